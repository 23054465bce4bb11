/*
 * Builds the one screen and hands a single shared ScaleSelection model to the neck view and to
 * every fragment, then routes user choices back through it. selectKey and selectScale change the
 * model, save it and refresh the views that depend on it, while togglePrefs rebuilds them only
 * after the settings changed something. Fragments call back into the activity for sound, the
 * blinking hint and locked-item messages. The metronome exists only once initSounds has run, and
 * it is stopped on every pause.
 */
package com.velmeto.guitarscales;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import com.velmeto.guitarscales.model.Triad;
import com.velmeto.guitarscales.music.Scale;
import com.velmeto.guitarscales.music.Tone;
import com.velmeto.guitarscales.music.ScaleLists;
import com.velmeto.guitarscales.view.CustomScrollView;
import com.velmeto.guitarscales.view.FretBoard;
import com.velmeto.guitarscales.view.MetronomFragment;
import com.velmeto.guitarscales.view.PrefsController;
import com.velmeto.guitarscales.view.ScalesListFragment;
import com.velmeto.guitarscales.view.TriadsListFragment;

/**
 * One screen: the neck beside the scale list (or the triads or the settings) over the metronome.
 */
public class MainActivity extends Activity {
    private ScaleSelection model;
    private ScalesListFragment scalesFragment;
    private TriadsListFragment triadsFragment;
    private PrefsController prefsController;
    private FretBoard fretBoard;
    private Metronome metronome = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // The model is made before the board and fragments receive it below, and it loads the
        // saved settings at once.
        model = new ScaleSelection(this);
        scalesFragment = (ScalesListFragment) getFragmentManager().findFragmentById(R.id.fragScales);
        triadsFragment = (TriadsListFragment) getFragmentManager().findFragmentById(R.id.fragTriads);
        prefsController = (PrefsController) getFragmentManager().findFragmentById(R.id.fragPrefs);
        fretBoard = (FretBoard) findViewById(R.id.fretBoard);
        // The board reads the model in onDraw, so the model has to be set before the first draw.
        fretBoard.setModel(model);
        ((CustomScrollView) findViewById(R.id.neckScroll)).setFretBoard(fretBoard);

        // All fragments share this one model object, so a change made through one is seen by the
        // others on their next rebuild.
        prefsController.setupViews(this, model);
        scalesFragment.setup(this, model);
        triadsFragment.setup(this, model);
        ((MetronomFragment) getFragmentManager().findFragmentById(R.id.fragMetronom)).setup(this, model);
        prefsController.checkFirstOpen();

        findViewById(R.id.textPrefs).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                togglePrefs();
            }
        });
        findViewById(R.id.btnTriads).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                View triads = findViewById(R.id.fragTriads);
                // The same button opens and closes the triads panel, and the panel is rebuilt
                // either way.
                triads.setVisibility(triads.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
                triadsFragment.rebuild();
            }
        });
    }

    /**
     * Opening shows the settings instead of the lists; closing after a change redraws everything
     * in the new settings.
     */
    private void togglePrefs() {
        View prefs = findViewById(R.id.fragPrefs);
        // open is true when the panel was hidden, so one method both opens and closes it.
        boolean open = prefs.getVisibility() != View.VISIBLE;
        prefs.setVisibility(open ? View.VISIBLE : View.GONE);
        findViewById(R.id.lists).setVisibility(open ? View.GONE : View.VISIBLE);
        if (open) {
            prefsController.markPrefsOpened();
        } else if (prefsController.dirty) {
            prefsController.dirty = false;
            // applyFilter gets the key name in the new naming, e.g. Do instead of C after a
            // notation change.
            scalesFragment.applyFilter(model.key);
            triadsFragment.rebuild();
            updateFretBoard();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The metronome exists only after initSounds, so a pause before that has nothing to stop;
        // stop also tells the last start's listener.
        if (metronome != null) {
            metronome.stop();
        }
    }

    public Metronome getMetronome() {
        return metronome;
    }

    public boolean canPlaySound() {
        // False until initSounds has made the metronome, and false whenever sounds are off in the
        // settings.
        return model.useSounds && metronome != null;
    }

    public void initSounds() {
        // Later calls keep the first metronome, so its handler and tone generator are made only
        // once.
        if (metronome == null) {
            metronome = new Metronome();
        }
    }

    public void showPrefsHint() {
        scalesFragment.startBlink();
    }

    public void hidePrefsHint() {
        scalesFragment.stopBlink();
    }

    public void ShowHiddenPrefs(View view) {
        findViewById(R.id.hiddenPrefs).setVisibility(View.VISIBLE);
    }

    public void selectKey(String name) {
        // Searches the twelve keys in the current notation; a name matching none leaves the model
        // unchanged, but it is still saved and the views are still refreshed.
        for (Tone key : ScaleLists.keysFor(model.getNotation())) {
            if (key.name.equals(name)) {
                // select keeps the current scale, moves it to the key's pitch and drops any
                // selected triad.
                model.select(model.scale, key.pitch);
            }
        }
        model.save(this);
        scalesFragment.applyFilter(model.key);
        triadsFragment.rebuild();
        updateFretBoard();
    }

    public void showLockedInfo(View view, String text) {
        // A null text falls back to the general locked message.
        Toast.makeText(this, text != null ? text : getString(R.string.locked_info), Toast.LENGTH_SHORT).show();
    }

    public void selectScale(Scale scale) {
        // keyPitch keeps the current key, so only the scale changes; select also drops the
        // selected triad.
        model.select(scale, model.keyPitch());
        model.save(this);
        triadsFragment.rebuild();
    }

    public void updateFretBoard() {
        fretBoard.invalidate();
    }

    public void onTriadSelected(Triad triad) {
        // The triad is set directly, without select, so scale and key stay as they are; the next
        // draw colours the triad's notes.
        model.selectedTriad = triad;
        updateFretBoard();
    }
}
