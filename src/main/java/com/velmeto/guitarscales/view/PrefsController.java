/*
 * Binds the settings screen controls to the shared ScaleSelection model and saves the model after
 * user edits. setupViews must run first: it stores the activity and model, attaches adapters and
 * listeners, and then refreshControls pushes the model values into the controls. Spinners apply a
 * selection only after a touch, and switches are disabled while code sets them. As a result,
 * programmatic updates are not taken as user edits. Changing the tuning, notation or sharps
 * rebuilds the eight string tone spinners. checkFirstOpen and markPrefsOpened track a first-visit
 * hint through a stored flag.
 */
package com.velmeto.guitarscales.view;

import android.app.Fragment;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;

import com.velmeto.guitarscales.Access;
import com.velmeto.guitarscales.MainActivity;
import com.velmeto.guitarscales.R;
import com.velmeto.guitarscales.ScaleSelection;
import com.velmeto.guitarscales.ScaleTypes.Tunings;
import com.velmeto.guitarscales.Styles;
import com.velmeto.guitarscales.music.ScaleLists;
import com.velmeto.guitarscales.music.Tone;
import com.velmeto.guitarscales.music.Tuning;

import java.util.List;

public class PrefsController extends Fragment {
    private MainActivity activity;
    private ScaleSelection model;
    private static SharedPreferences prefs;
    /**
     * Cached copy of prefs_ever_open. Once it is true, neither the hint check nor the write runs
     * again.
     */
    private boolean everOpened = false;
    /**
     * Cleared at the start of setupViews, but refreshControls then sets it again through the
     * setters it calls. setKeepScreenOn and setUseSounds never set it.
     */
    public boolean dirty = false;

    /**
     * Pushes each model value into its control with updateView true. Sharps map to halftones
     * position 0 and flats to 1, and the notation index is used as the spinner position directly.
     * setTuning runs with refreshTones true, so the string spinners are rebuilt here as well.
     */
    private void refreshControls() {
        Styles.setSpinnerSelection(
                (Spinner) activity.findViewById(R.id.halftones), model.isSharps() ? 0 : 1);
        Styles.setSpinnerSelection(
                (Spinner) activity.findViewById(R.id.spin_notation), model.getNotation());
        setTuning(model.tuning, true, true);
        setLeftHand(model.leftHand, true);
        setUseSounds(model.useSounds, true);
        setAllow3NoteGap(model.allow3NoteGap, true);
        setKeepScreenOn(model.keepScreenOn, true);
        setOutNotes(model.outNotes, true);
    }

    /**
     * Builds a new StringToneSpinner for the given view id and string index, reporting picks to a
     * new FretBoardChangeCallback. It then shows the string's current pitch as a name in the
     * current notation and sharp or flat spelling.
     */
    private void setupStringTones(int toneSpinnerId, int stringIndex, List<Tone> tones) {
        StringToneSpinner toneSpinner = new StringToneSpinner(activity, stringIndex, new FretBoardChangeCallback(), toneSpinnerId, tones);
        toneSpinner.setKey(
                ScaleLists.toneName(
                        model.tuning.pitches[stringIndex], model.getNotation(), model.isSharps()));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.frag_prefs, container, false);
    }

    /**
     * Always returns true. The views are looked up through the activity, so the fragment's layout
     * must already be in place.
     */
    public boolean setupViews(MainActivity activity, ScaleSelection model) {
        this.activity = activity;
        this.model = model;
        prefs = PreferenceManager.getDefaultSharedPreferences(activity);

        dirty = false;

        ArrayAdapter<String> halftonesAdapter = new ArrayAdapter<String>(
                this.activity, android.R.layout.simple_spinner_item,
                getResources().getStringArray(R.array.half_tones));
        halftonesAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        Spinner halftonesSpinner = (Spinner) this.activity.findViewById(R.id.halftones);

        halftonesSpinner.setAdapter(halftonesAdapter);
        // One object serves as both the touch and the selection listener, so the touch it sees
        // arms the selection it receives.
        final HalftonesSpinnerListener halftonesSpinnerListener = new HalftonesSpinnerListener();
        halftonesSpinner.setOnItemSelectedListener(halftonesSpinnerListener);
        halftonesSpinner.setOnTouchListener(halftonesSpinnerListener);

        ArrayAdapter<String> notationAdapter = new ArrayAdapter<String>(
                this.activity, android.R.layout.simple_spinner_item,
                getResources().getStringArray(R.array.notations_list));
        notationAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        Spinner notationSpinner = (Spinner) this.activity.findViewById(R.id.spin_notation);

        notationSpinner.setAdapter(notationAdapter);
        final NotationSpinnerListener notationSpinnerListener = new NotationSpinnerListener();
        notationSpinner.setOnItemSelectedListener(notationSpinnerListener);
        notationSpinner.setOnTouchListener(notationSpinnerListener);

        ArrayAdapter<String> tuningAdapter = new ArrayAdapter<String>(
                this.activity, android.R.layout.simple_spinner_item,
                Styles.getStringArray(this.activity, R.array.tunings_list));
        tuningAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        Spinner tuningSpinner = (Spinner) this.activity.findViewById(R.id.tuningType);

        tuningSpinner.setAdapter(tuningAdapter);
        final TuningSpinnerListener tuningSpinnerListener = new TuningSpinnerListener();

        tuningSpinner.setOnItemSelectedListener(tuningSpinnerListener);
        tuningSpinner.setOnTouchListener(tuningSpinnerListener);

        Switch leftHand = (Switch) this.activity.findViewById(R.id.left_hand_switch);

        leftHand.setOnCheckedChangeListener(new Switch.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton view, boolean isChecked) {
            setLeftHand(isChecked ,false);
                // The model is always updated, but it is saved only while the switch is enabled.
                // The setters disable the switch while setting it from code, so those updates skip
                // the save.
                if (view.isEnabled()) {
                    model.save(activity);
                }
            }
        });

        Switch keepScreenOn = (Switch) this.activity.findViewById(R.id.keepscreen);

        keepScreenOn.setOnCheckedChangeListener(new Switch.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton view, boolean isChecked) {
                setKeepScreenOn(isChecked, false);
                if (view.isEnabled()) {
                    model.save(activity);
                }
            }
        });

        Switch outnotes = (Switch) this.activity.findViewById(R.id.out_notes);

        outnotes.setOnCheckedChangeListener(new Switch.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton view, boolean isChecked) {
                setOutNotes(isChecked ,false);
                if (view.isEnabled()) {
                    model.save(activity);
                }
            }
        });

        Switch allow3noteGap = (Switch) this.activity.findViewById(R.id.allow_3note_gap);

        allow3noteGap.setOnCheckedChangeListener(new Switch.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton view, boolean isChecked) {
                setAllow3NoteGap(isChecked, false);
                if (view.isEnabled()) {
                    model.save(activity);
                }
            }
        });

        Switch useSounds = (Switch) this.activity.findViewById(R.id.use_sounds);

        useSounds.setOnCheckedChangeListener(new Switch.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton view, boolean isChecked) {
                setUseSounds(isChecked, false);
                if (view.isEnabled()) {
                    model.save(activity);
                }
                // Sounds are initialised on any switch-on, including one made from code, because
                // this check does not look at isEnabled.
                if (isChecked) {
                    activity.initSounds();
                }
            }
        });

        TextView lblPrefs = (TextView) this.activity.findViewById(R.id.lblPrefs);
        // If the package lookup fails, the label keeps the text from the layout.
        try {
            PackageInfo pInfo = this.activity.getPackageManager().getPackageInfo(this.activity.getPackageName(), 0);
            lblPrefs.setText(this.activity.getResources().getString(R.string.app_settings) + " " + pInfo.versionName);
        }
        catch(PackageManager.NameNotFoundException e) {
        }

        // Each setter re-enables its switch after setting it. Disabling the 3-note-gap switch
        // after this call therefore keeps it off while access is locked.
        refreshControls();

        View allow3NoteGapView = activity.findViewById(R.id.allow_3note_gap);

        if (!Access.isUnlocked(activity)) {
            allow3NoteGapView.setEnabled(false);
        }

        return true;
    }

    /**
     * Selection events also arrive when the adapter is set and when code calls setSelection.
     * touched is set by a touch and cleared once consumed, so only a user pick changes the model.
     * Position 0 means sharps.
     */
    private class HalftonesSpinnerListener implements AdapterView.OnItemSelectedListener, View.OnTouchListener {
        boolean touched = false;

        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
            if (touched) {
                touched = false;
                dirty = true;
                model.setSharps(pos == 0);
                model.save(activity);
                // Tone names depend on the sharp or flat spelling, so the string spinners are
                // rebuilt.
                refreshTones();
            }
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {
        }

        @Override
        public boolean onTouch(View view, MotionEvent motionEvent) {
            touched = true;
            return false;
        }
    }

    private class NotationSpinnerListener implements AdapterView.OnItemSelectedListener, View.OnTouchListener {
        boolean touched = false;

        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
            if (touched) {
                touched = false;
                dirty = true;
                // The spinner position is used directly as the notation index.
                model.setNotation(pos);
                model.save(activity);
                refreshTones();
            }
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {
        }

        @Override
        public boolean onTouch(View view, MotionEvent motionEvent) {
            touched = true;
            return false;
        }
    }

    private class TuningSpinnerListener implements AdapterView.OnItemSelectedListener, View.OnTouchListener {
        boolean touched = false;

        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
            if (touched) {
                // Position 1 selects the alternate tuning, 2 the custom one, and any other
                // position the default. refreshTones true rebuilds the string spinners for the new
                // pitches.
                Tuning tuning = pos == 1 ? Tunings.ALTERNATE
                        : pos == 2 ? Tunings.CUSTOM : Tunings.DEFAULT;
                setTuning(tuning, false, true);
                model.save(activity);
                touched = false;
            }
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {
        }

        @Override
        public boolean onTouch(View view, MotionEvent motionEvent) {
            touched = true;
            return false;
        }
    }

    /**
     * A tone pick on any string switches the model to the custom tuning.
     */
    private class FretBoardChangeCallback implements ToneSelectListener {

        @Override
        public void onToneSelected(int stringIndex, Tone selectedTone) {
            // When another tuning is active, its pitches are copied into the custom tuning first,
            // so only the picked string changes. For example, picking a tone for string index 1
            // under the default tuning keeps the default pitches on all other strings.
            if (model.tuning != Tunings.CUSTOM) {
                Tunings.CUSTOM.copyFrom(model.tuning, false);
            }
            Tunings.CUSTOM.pitches[stringIndex] = selectedTone.pitch;
            // updateView true makes the tuning spinner show the custom entry. refreshTones false
            // leaves the string spinners as they are.
            setTuning(Tunings.CUSTOM, true, false);
            model.save(activity);
        }
    }

    /**
     * Computes the tone list once for the current notation and spelling, then rebuilds spinners
     * for string indices 0 to 7. Those indices read model.tuning.pitches, so every tuning needs at
     * least eight pitches.
     */
    public void refreshTones() {
        List<Tone> tones = model.tuning.getTones(model.getNotation(), model.isSharps());
        setupStringTones(R.id.string1Tone, 0, tones);
        setupStringTones(R.id.string2Tone, 1, tones);
        setupStringTones(R.id.string3Tone, 2, tones);
        setupStringTones(R.id.string4Tone, 3, tones);
        setupStringTones(R.id.string5Tone, 4, tones);
        setupStringTones(R.id.string6Tone, 5, tones);
        setupStringTones(R.id.string7Tone, 6, tones);
        setupStringTones(R.id.string8Tone, 7, tones);
    }

    /**
     * Reads the stored flag only while the cached one is false, and shows the hint if it is still
     * unset. Needs setupViews to have run, since it uses prefs and activity.
     */
    public void checkFirstOpen() {
        if (!everOpened) {
            everOpened = prefs.getBoolean("prefs_ever_open", false);
            if (!everOpened) {
                activity.showPrefsHint();
            }
        }
    }

    public void setAllow3NoteGap(boolean allow, boolean updateView) {
        dirty = true;
        model.allow3NoteGap = allow;
        if (updateView) {
            // The switch is disabled around setChecked so that its change listener skips the save.
            // It always ends enabled.
            Switch allow3note = (Switch) activity.findViewById(R.id.allow_3note_gap);
            allow3note.setEnabled(false);
            allow3note.setChecked(model.allow3NoteGap);
            allow3note.setEnabled(true);
        }
    }

    /**
     * The window's keep-screen-on flag follows the value whether or not the view is updated.
     */
    public void setKeepScreenOn(boolean setKeepScreenOn, boolean updateView) {
        model.keepScreenOn = setKeepScreenOn;
        if (updateView) {
            Switch keepScreenOn = (Switch) activity.findViewById(R.id.keepscreen);
            keepScreenOn.setEnabled(false);
            keepScreenOn.setChecked(model.keepScreenOn);
            keepScreenOn.setEnabled(true);
        }
        if (setKeepScreenOn) {
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
        else {
            activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
    }

    public void setLeftHand(boolean setLeftHand, boolean updateView) {
        dirty = true;
        model.leftHand = setLeftHand;
        if (updateView) {
            Switch leftHand = (Switch) activity.findViewById(R.id.left_hand_switch);
            leftHand.setEnabled(false);
            leftHand.setChecked(model.leftHand);
            leftHand.setEnabled(true);
        }
    }

    public void setOutNotes(boolean setOutNotes, boolean updateView) {
        dirty = true;
        model.outNotes = setOutNotes;
        if (updateView) {
            Switch outNotes = (Switch) activity.findViewById(R.id.out_notes);
            outNotes.setEnabled(false);
            outNotes.setChecked(model.outNotes);
            outNotes.setEnabled(true);
        }
    }

    /**
     * commit writes the flag synchronously before it is cached and the hint is hidden. After the
     * first call this method does nothing.
     */
    public void markPrefsOpened() {
        if (!everOpened) {
            SharedPreferences.Editor edit = prefs.edit();
            edit.putBoolean("prefs_ever_open", true);
            edit.commit();
            everOpened = true;
            activity.hidePrefsHint();
        }
    }

    /**
     * Clears the gesture state, stores the given tuning object in the model, and selects the
     * spinner row that matches tuning.id. Returns the same tuning it was given.
     */
    public Tuning setTuning(Tuning tuning, boolean updateView, boolean refreshTones) {
        Gesture.clear();
        dirty = true;
        model.tuning = tuning;
        if (updateView) {
            Spinner spinner = (Spinner) activity.findViewById(R.id.tuningType);
            Styles.setSpinnerSelection(spinner,
                    Styles.findSpinnerPosition(spinner, tuning.id));
        }
        if (refreshTones) {
            refreshTones();
        }

        return tuning;
    }

    /**
     * ShowHiddenPrefs runs only when sounds are turned off with updateView true. The switch's own
     * listener passes false, so it never reaches that call.
     */
    public void setUseSounds(boolean use, boolean updateView) {
        model.useSounds = use;
        if (updateView) {
            Switch useSounds = (Switch) activity.findViewById(R.id.use_sounds);
            useSounds.setEnabled(false);
            useSounds.setChecked(model.useSounds);
            useSounds.setEnabled(true);
            if (!use) {
                activity.ShowHiddenPrefs(null);
            }
        }
    }
}
