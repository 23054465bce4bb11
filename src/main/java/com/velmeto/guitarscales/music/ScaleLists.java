/*
 * Names the twelve pitch classes with letter or solfège naturals: BELOW gives the natural at or
 * below each pitch, and a pitch that shares its natural with the pitch below it is a half tone,
 * named with # after that natural or with b after the next one.
 */
package com.velmeto.guitarscales.music;

import java.util.ArrayList;
import java.util.List;

/**
 * Tone names. A notation is a position in R.array.notations_list.
 */
public class ScaleLists {
    private static final String[][] NATURALS = {
            {"C", "D", "E", "F", "G", "A", "B"},
            {"Do", "Re", "Mi", "Fa", "Sol", "La", "Si"}};
    // The natural at or below each pitch class.
    private static final int[] BELOW = {0, 0, 1, 1, 2, 3, 3, 4, 4, 5, 5, 6};

    /**
     * A half tone is named after the natural below it with sharps, after the one above with flats.
     */
    public static String toneName(int pitch, int notation, boolean sharps) {
        String[] names = NATURALS[notation];
        // pitch == 0 is tested first so BELOW[pitch - 1] never reads index -1; pitch must be 0 to
        // 11.
        if (pitch == 0 || BELOW[pitch] != BELOW[pitch - 1]) {
            return names[BELOW[pitch]];
        }
        // Pitch 6: BELOW is 3, so F# with sharps or names[4] + "b" = Gb with flats, and Solb in
        // notation 1.
        return sharps ? names[BELOW[pitch]] + "#" : names[BELOW[pitch] + 1] + "b";
    }

    /**
     * The twelve keys with their usual names: C#, Eb, F#, Ab and Bb.
     */
    public static List<Tone> keysFor(int notation) {
        List<Tone> keys = new ArrayList<Tone>();
        for (int pitch = 0; pitch < 12; pitch++) {
            // Only pitches 1 and 6 use sharps, so 3, 8 and 10 take flats.
            keys.add(new Tone(pitch, toneName(pitch, notation, pitch == 1 || pitch == 6)));
        }
        return keys;
    }
}
