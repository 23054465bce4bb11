/*
 * Receives a tone the user chose for the string at stringIndex, as StringToneSpinner reports it.
 */
package com.velmeto.guitarscales.view;

import com.velmeto.guitarscales.music.Tone;

public interface ToneSelectListener {
    void onToneSelected(int stringIndex, Tone tone);
}
