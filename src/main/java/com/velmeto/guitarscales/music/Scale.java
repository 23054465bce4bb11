/*
 * Stores a scale's intervals with a key, a notation and a sharps setting; getNotes walks the
 * intervals up from the key to list the pitch classes, and note and key names come from
 * ScaleLists. inKey returns a copy placed on another key, so a catalogue entry keeps key 0
 * whatever is selected.
 */
package com.velmeto.guitarscales.music;

/**
 * A scale in a key. Intervals are semitone steps that end back at the octave; a delimiter row
 * has none.
 */
public class Scale {
    private final String name;
    private final int type;
    private final boolean locked;
    private final int[] intervals;
    /**
     * Pitch 0 to 11, also used as the index into keysFor in getKeyName.
     */
    private int key = 0;
    private int notation = 0;
    private boolean sharps = true;

    public Scale(String name, int type, boolean locked, int... intervals) {
        this.name = name;
        this.type = type;
        this.locked = locked;
        // The array is kept, not copied, and inKey passes the same array on, so every keyed copy
        // of a scale shares it.
        this.intervals = intervals;
    }

    /**
     * The same scale on the key's pitch, naming its notes in the notation and half tones given.
     */
    public Scale inKey(int key, int notation, boolean sharps) {
        // The copy is a plain Scale even when this is a ScaleLookup.
        Scale scale = new Scale(name, type, locked, intervals);
        scale.key = key;
        scale.notation = notation;
        scale.sharps = sharps;
        return scale;
    }

    public String getName() {
        return name;
    }

    public int getType() {
        return type;
    }

    public boolean isLocked() {
        return locked;
    }

    public boolean isValid() {
        return intervals.length > 0;
    }

    public int[] getIntervals() {
        return intervals;
    }

    public int[] getNotes() {
        // One note per interval, so the last interval, which reaches the octave, adds no note:
        // Major on 2 gives 2, 4, 6, 7, 9, 11, 1, and a delimiter row gives an empty array.
        int[] notes = new int[intervals.length];
        int pitch = key;
        for (int i = 0; i < notes.length; i++) {
            notes[i] = pitch % 12;
            pitch += intervals[i];
        }
        return notes;
    }

    public String getKeyName() {
        // Key names use keysFor's fixed spellings, while noteName follows the sharps setting.
        return ScaleLists.keysFor(notation).get(key).name;
    }

    public String noteName(int pitch) {
        return ScaleLists.toneName(pitch, notation, sharps);
    }
}
