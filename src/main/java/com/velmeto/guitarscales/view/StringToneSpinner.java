/*
 * Fills a Spinner with Tone items and passes a selection to the ToneSelectListener with this
 * spinner's string index, but only after a touch or showDropDown has set touched. Selections made
 * in code, such as setKey or the selection the spinner makes after a new adapter, find touched
 * false and are not reported, so restoring saved values does not look like a user choice.
 */
package com.velmeto.guitarscales.view;

import android.app.Activity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import com.velmeto.guitarscales.Styles;
import com.velmeto.guitarscales.music.Tone;

import java.util.List;

/**
 * A tone spinner for one string (or the key). Only picks that follow a touch reach the listener.
 */
public class StringToneSpinner implements AdapterView.OnItemSelectedListener, View.OnTouchListener {
    private final int stringIndex;
    private final ToneSelectListener listener;
    private final Spinner spinner;
    private boolean touched = false;

    public StringToneSpinner(Activity activity, int stringIndex, ToneSelectListener listener, int spinnerId, List<Tone> tones) {
        this.stringIndex = stringIndex;
        this.listener = listener;
        spinner = (Spinner) activity.findViewById(spinnerId);
        // The listeners are attached after filling; a selection callback for the first item then
        // finds touched still false.
        refill(activity, tones);
        spinner.setOnItemSelectedListener(this);
        spinner.setOnTouchListener(this);
    }

    public void refill(Activity activity, List<Tone> tones) {
        // A new adapter each time; setting it resets the selection, so callers show the wanted
        // value again with setKey.
        ArrayAdapter<Tone> adapter = new ArrayAdapter<Tone>(activity, android.R.layout.simple_spinner_item, tones);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner.setAdapter(adapter);
    }

    public void setKey(String name) {
        // Matches by shown name, so the name must be in the current notation and spelling; an
        // unknown name selects position 0.
        Styles.setSpinnerSelection(spinner, Styles.findSpinnerPosition(spinner, name));
    }

    public void showDropDown() {
        // Set before opening, so the pick made in the popup is reported as though the spinner had
        // been touched.
        touched = true;
        spinner.performClick();
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
        if (touched) {
            // Reset on use, so only the first selection after a touch is reported.
            touched = false;
            listener.onToneSelected(stringIndex, (Tone) parent.getItemAtPosition(pos));
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        touched = true;
        // Returns false so the spinner still handles the touch and opens its popup.
        return false;
    }
}
