/*
 * Unit tests fix how tones are spelled and which triads are found on a scale note. The first test
 * checks ScaleLists naming by pitch class, notation and sharp or flat choice. The second builds
 * scales with ScaleLookup.find(...).inKey(...) and compares the names from Triad.triadsFor, joined
 * as a list string.
 */
package com.velmeto.guitarscales;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import com.velmeto.guitarscales.model.Triad;
import com.velmeto.guitarscales.music.Scale;
import com.velmeto.guitarscales.music.ScaleLists;
import com.velmeto.guitarscales.music.ScaleLookup;
import com.velmeto.guitarscales.music.Tone;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

public class MusicTest {
    @Test
    public void tonesAreNamedInNotationAndHalfTones() {
        assertEquals("A#", ScaleLists.toneName(10, 0, true));
        assertEquals("Bb", ScaleLists.toneName(10, 0, false));
        // Notation 1 gives solfège names, so pitch class 10 becomes Sib instead of Bb.
        assertEquals("Sib", ScaleLists.toneName(10, 1, false));
        assertEquals("Do#", ScaleLists.toneName(1, 1, true));
        // Pitch class 11 has no accidental, so the sharp flag changes nothing.
        assertEquals("B", ScaleLists.toneName(11, 0, false));
        List<String> keys = new ArrayList<String>();
        for (Tone key : ScaleLists.keysFor(0)) {
            keys.add(key.name);
        }
        // Keys for notation 0 mix spellings: sharps for C# and F#, flats for Eb, Ab and Bb.
        assertEquals("[C, C#, D, Eb, E, F, F#, G, Ab, A, Bb, B]", keys.toString());
    }

    /**
     * Keeps triadsFor's order, so each expected string depends on that order.
     */
    private static String names(int note, Scale scale) {
        List<String> names = new ArrayList<String>();
        for (Triad triad : Triad.triadsFor(note, scale)) {
            names.add(triad.name);
        }
        return names.toString();
    }

    @Test
    public void triadsLieInTheScaleWithItsOwnFirst() {
        Scale blues = ScaleLookup.find("Blues").inKey(0, 0, false);
        assertEquals("[eb, Eb]", names(3, blues));
        assertEquals("[c, c°]", names(0, blues));
        Scale harmonicMinor = ScaleLookup.find("Harmonic minor").inKey(9, 0, true);
        // A harmonic minor as pitch classes; its raised seventh, 8 (G#), gives C+ on 0 and both
        // triads on 8.
        assertArrayEquals(new int[]{9, 11, 0, 2, 4, 5, 8}, harmonicMinor.getNotes());
        assertEquals("[C+]", names(0, harmonicMinor));
        assertEquals("[g#°, G#+]", names(8, harmonicMinor));
    }
}
