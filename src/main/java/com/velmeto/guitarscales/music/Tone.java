/*
 * Pairs a pitch class with its display name; toString returns the name, which ArrayAdapter shows
 * and findSpinnerPosition matches.
 */
package com.velmeto.guitarscales.music;

/**
 * A named pitch class, C = 0. The name is what a spinner shows.
 */
public class Tone {
    public final int pitch;
    public final String name;

    public Tone(int pitch, String name) {
        this.pitch = pitch;
        this.name = name;
    }

    @Override
    public String toString() {
        return name;
    }
}
