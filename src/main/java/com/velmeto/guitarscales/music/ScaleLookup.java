/*
 * Marks catalogue entries; find returns the first entry in ScaleTypes.ALL whose name matches
 * exactly, case included, or null when none does.
 */
package com.velmeto.guitarscales.music;

import com.velmeto.guitarscales.ScaleTypes;

/**
 * An entry of the catalogue, ScaleTypes.ALL.
 */
public class ScaleLookup extends Scale {
    public ScaleLookup(String name, int type, boolean locked, int... intervals) {
        super(name, type, locked, intervals);
    }

    public static ScaleLookup find(String name) {
        for (ScaleLookup scale : ScaleTypes.ALL) {
            if (scale.getName().equals(name)) {
                return scale;
            }
        }
        return null;
    }
}
