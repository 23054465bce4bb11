/*
 * Holds the open-string pitches of one tuning under a changeable id. copyFrom overwrites this
 * tuning's pitches in place, and getTones lists the twelve named tones offered for a string.
 */
package com.velmeto.guitarscales.music;

import java.util.ArrayList;
import java.util.List;

/**
 * Open string pitches, string 1 first. id is the entry in R.array.tunings_list.
 */
public class Tuning {
    public String id;
    public final int[] pitches;

    public Tuning(String id, int... pitches) {
        this.id = id;
        this.pitches = pitches;
    }

    public void copyFrom(Tuning other, boolean withId) {
        // Copies as many pitches as this tuning has strings, so other needs at least that many;
        // the array object stays the same, so anyone holding it sees the new pitches.
        System.arraycopy(other.pitches, 0, pitches, 0, pitches.length);
        if (withId) {
            id = other.id;
        }
    }

    public List<Tone> getTones(int notation, boolean sharps) {
        List<Tone> tones = new ArrayList<Tone>();
        for (int pitch = 0; pitch < 12; pitch++) {
            // Unlike keysFor, every half tone here follows the sharps flag.
            tones.add(new Tone(pitch, ScaleLists.toneName(pitch, notation, sharps)));
        }
        return tones;
    }
}
