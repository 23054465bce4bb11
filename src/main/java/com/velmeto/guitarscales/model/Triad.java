/*
 * Builds the four kinds of triad on a note (major, minor, diminished, augmented) from the semitone
 * offsets in KINDS and names them with the scale's spelling of the root. triadsFor keeps only the
 * kinds whose third and fifth are both in the scale and moves the one built from every other scale
 * note to the front.
 */
package com.velmeto.guitarscales.model;

import com.velmeto.guitarscales.music.Scale;

import java.util.ArrayList;
import java.util.List;

/**
 * A triad on a note: major and augmented keep the note's capital, minor and diminished are in
 * lower case.
 */
public class Triad {
    private static final int[][] KINDS = {{4, 7}, {3, 7}, {3, 6}, {4, 8}};
    private static final String[] SUFFIXES = {"", "", "°", "+"};
    public final String name;
    public final int[] notes;

    public Triad(int note, Scale scale, boolean upper) {
        // upper picks kind 0 {4, 7} or kind 1 {3, 7}; the diminished and augmented kinds come only
        // from triadsFor.
        this(note, scale, upper ? 0 : 1);
    }

    private Triad(int note, Scale scale, int kind) {
        // Offsets wrap modulo 12: B (11) with {3, 6} gives 11, 2, 5.
        notes = new int[]{note, (note + KINDS[kind][0]) % 12, (note + KINDS[kind][1]) % 12};
        String noteName = scale.noteName(note);
        // kind % 3 == 0 holds for kinds 0 and 3, which keep the capital: D with kind 1 gives d, B
        // with kind 2 gives b°.
        name = (kind % 3 == 0 ? noteName : noteName.toLowerCase()) + SUFFIXES[kind];
    }

    private static int indexOf(int[] notes, int note) {
        for (int i = 0; i < notes.length; i++) {
            if (notes[i] == note) {
                return i;
            }
        }
        return -1;
    }

    /**
     * The triads on the note whose notes all lie in the scale; the one stacked in thirds of the
     * scale comes first.
     */
    public static List<Triad> triadsFor(int note, Scale scale) {
        int[] notes = scale.getNotes();
        int i = indexOf(notes, note);
        List<Triad> triads = new ArrayList<Triad>();
        for (int kind = 0; kind < KINDS.length; kind++) {
            Triad triad = new Triad(note, scale, kind);
            if (indexOf(notes, triad.notes[1]) >= 0 && indexOf(notes, triad.notes[2]) >= 0) {
                // C major on D (i = 1): notes[3] is 5 and notes[5] is 9, which match the minor
                // triad 2, 5, 9, so it is the scale's own triad.
                boolean own = triad.notes[1] == notes[(i + 2) % notes.length]
                        && triad.notes[2] == notes[(i + 4) % notes.length];
                // Own triads go to index 0 and the rest to the end, so the others keep KINDS
                // order.
                triads.add(own ? 0 : triads.size(), triad);
            }
        }
        return triads;
    }
}
