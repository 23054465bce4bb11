/*
 * Holds the current scale, key and display settings, loading them from the default
 * SharedPreferences on construction and writing all of them back in save. Every change of key,
 * notation or sharps goes through select, which rebuilds scale in the current names and clears the
 * triad. keyPitch reads the key back from the scale's first note, so key and scale stay in step.
 * The custom tuning's pitches live in the static Tunings.CUSTOM, shared by every instance, and
 * each constructor overwrites them from the saved values.
 */
package com.velmeto.guitarscales;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.velmeto.guitarscales.ScaleTypes.Tunings;
import com.velmeto.guitarscales.model.Triad;
import com.velmeto.guitarscales.music.Scale;
import com.velmeto.guitarscales.music.ScaleLists;
import com.velmeto.guitarscales.music.ScaleLookup;
import com.velmeto.guitarscales.music.Tuning;

/**
 * The model: what the neck shows and the settings, kept in the default SharedPreferences.
 */
public class ScaleSelection {
    public Scale scale;
    public String key;
    /**
     * Only DEFAULT, ALTERNATE or CUSTOM; the constructor picks one by its saved id.
     */
    public Tuning tuning = Tunings.DEFAULT;
    /**
     * null means no triad is highlighted; select resets it to null.
     */
    public Triad selectedTriad = null;
    public boolean leftHand;
    public boolean useSounds;
    public boolean allow3NoteGap;
    public boolean keepScreenOn;
    public boolean outNotes;
    /**
     * Private, so changes go through setSharps, which re-spells the scale.
     */
    private boolean sharps;
    private int notation;

    public ScaleSelection(Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        sharps = prefs.getBoolean("prefs_sharps", true);
        notation = prefs.getInt("prefs_notation", 0);
        leftHand = prefs.getBoolean("prefs_left_hand", false);
        useSounds = prefs.getBoolean("prefs_use_sounds", true);
        allow3NoteGap = prefs.getBoolean("prefs_3note_gap", false);
        keepScreenOn = prefs.getBoolean("prefs_keep_screen", false);
        outNotes = prefs.getBoolean("prefs_out_notes", true);
        for (int i = 0; i < Tunings.CUSTOM.pitches.length; i++) {
            // Each saved value falls back to the pitch already in CUSTOM, so a missing entry keeps
            // the built-in one.
            Tunings.CUSTOM.pitches[i] = prefs.getInt("prefs_custom" + i, Tunings.CUSTOM.pitches[i]);
        }
        // An id matching neither ALTERNATE nor CUSTOM leaves the DEFAULT tuning.
        String tuningId = prefs.getString("prefs_tuning", tuning.id);
        for (Tuning t : new Tuning[]{Tunings.ALTERNATE, Tunings.CUSTOM}) {
            if (t.id.equals(tuningId)) {
                tuning = t;
            }
        }
        // With nothing saved this is Major on pitch 0, which is C in notation 0.
        select(ScaleLookup.find(prefs.getString("prefs_scale", "Major")), prefs.getInt("prefs_key", 0));
    }

    /**
     * Puts the scale on the key's pitch, in the current names. A triad of the old scale is dropped.
     */
    public void select(Scale scale, int keyPitch) {
        // keyPitch indexes the twelve keys, so it must be 0 to 11; the key name uses the fixed key
        // spellings of keysFor, not the sharps setting.
        key = ScaleLists.keysFor(notation).get(keyPitch).name;
        // inKey returns a new Scale, so the catalogue entry passed in is not changed.
        this.scale = scale.inKey(keyPitch, notation, sharps);
        selectedTriad = null;
    }

    public int keyPitch() {
        // The first note of getNotes is key % 12, so the key is read back from the scale rather
        // than stored twice.
        return scale.getNotes()[0];
    }

    public boolean isSharps() {
        return sharps;
    }

    public void setSharps(boolean sharps) {
        this.sharps = sharps;
        // Re-selecting re-spells the scale's notes; it also clears the selected triad.
        select(scale, keyPitch());
    }

    public int getNotation() {
        return notation;
    }

    public void setNotation(int notation) {
        this.notation = notation;
        // Re-selecting renames key and notes in the new notation, e.g. C becomes Do.
        select(scale, keyPitch());
    }

    public void save(Context context) {
        SharedPreferences.Editor edit = PreferenceManager.getDefaultSharedPreferences(context).edit();
        edit.putBoolean("prefs_sharps", sharps);
        edit.putInt("prefs_notation", notation);
        edit.putBoolean("prefs_left_hand", leftHand);
        edit.putBoolean("prefs_use_sounds", useSounds);
        edit.putBoolean("prefs_3note_gap", allow3NoteGap);
        edit.putBoolean("prefs_keep_screen", keepScreenOn);
        edit.putBoolean("prefs_out_notes", outNotes);
        for (int i = 0; i < Tunings.CUSTOM.pitches.length; i++) {
            edit.putInt("prefs_custom" + i, Tunings.CUSTOM.pitches[i]);
        }
        edit.putString("prefs_tuning", tuning.id);
        // Saved by name and found again with ScaleLookup.find, so the name must match a catalogue
        // entry exactly.
        edit.putString("prefs_scale", scale.getName());
        edit.putInt("prefs_key", keyPitch());
        // commit writes before returning, so a ScaleSelection made right after, as the tests do,
        // reads the new values.
        edit.commit();
    }
}
