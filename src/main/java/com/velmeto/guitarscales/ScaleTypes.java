/*
 * Declares the fixed list of scales that the scale list and ScaleLookup.find work from, and the
 * three tunings. Each entry is a name, a type, a locked flag and then the semitone steps up from
 * the key; a real scale's steps add up to 12, so the last one returns to the octave. Rows whose
 * name starts with "-" have no steps, so isValid is false for them.
 */
package com.velmeto.guitarscales;

import com.velmeto.guitarscales.music.ScaleLookup;
import com.velmeto.guitarscales.music.Tuning;

/**
 * The scale catalogue: "-" rows are delimiters, type 1 scales have triads.
 */
public class ScaleTypes {
    /**
     * Order matters: the list shows rows by position, so row 2 is Dorian, row 14 Blues and row 17
     * Chromatic.
     */
    public static final ScaleLookup[] ALL = {
            new ScaleLookup("- Modes -", 0, false),
            new ScaleLookup("Major", 1, false, 2, 2, 1, 2, 2, 2, 1),
            new ScaleLookup("Dorian", 1, false, 2, 1, 2, 2, 2, 1, 2),
            new ScaleLookup("Phrygian", 1, true, 1, 2, 2, 2, 1, 2, 2),
            new ScaleLookup("Lydian", 1, true, 2, 2, 2, 1, 2, 2, 1),
            new ScaleLookup("Mixolydian", 1, false, 2, 2, 1, 2, 2, 1, 2),
            new ScaleLookup("Natural minor", 1, false, 2, 1, 2, 2, 1, 2, 2),
            new ScaleLookup("Locrian", 1, true, 1, 2, 2, 1, 2, 2, 2),
            new ScaleLookup("- Minor -", 0, false),
            new ScaleLookup("Harmonic minor", 1, false, 2, 1, 2, 2, 1, 3, 1),
            new ScaleLookup("Melodic minor", 1, true, 2, 1, 2, 2, 2, 2, 1),
            new ScaleLookup("- Pentatonic -", 0, false),
            new ScaleLookup("Major pentatonic", 1, false, 2, 2, 3, 2, 3),
            new ScaleLookup("Minor pentatonic", 1, false, 3, 2, 2, 3, 2),
            new ScaleLookup("Blues", 2, false, 3, 2, 1, 1, 3, 2),
            new ScaleLookup("- Other -", 0, false),
            new ScaleLookup("Whole tone", 2, true, 2, 2, 2, 2, 2, 2),
            new ScaleLookup("Chromatic", 1, false, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1)};

    /**
     * Positions 0, 1 and 2 of the tunings spinner, eight strings each.
     */
    public static class Tunings {
        /**
         * Pitch classes with C = 0, string 1 first; ALTERNATE differs from DEFAULT only on string
         * 6, where 4 becomes 2.
         */
        public static final Tuning DEFAULT = new Tuning("Standard", 4, 11, 7, 2, 9, 4, 11, 6);
        public static final Tuning ALTERNATE = new Tuning("Drop D", 4, 11, 7, 2, 9, 2, 11, 6);
        /**
         * Starts equal to DEFAULT, but ScaleSelection overwrites this array from the saved values,
         * so its contents change although the field is final.
         */
        public static final Tuning CUSTOM = new Tuning("Custom", 4, 11, 7, 2, 9, 4, 11, 6);
    }
}
