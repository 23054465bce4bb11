/*
 * Runs the metronome controls: a play button and two tempo buttons, wired up in setup. Tempo moves
 * in steps of 5 within 40 to 320 and is pushed to the activity's metronome whenever one exists.
 * Play toggles between start and stop, and the play label's text serves as the running state. Each
 * start saves the tempo in default shared preferences. Because tempo and prefs are static, every
 * instance shares them.
 */
package com.velmeto.guitarscales.view;

import android.app.Fragment;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velmeto.guitarscales.MainActivity;
import com.velmeto.guitarscales.Metronome;
import com.velmeto.guitarscales.R;
import com.velmeto.guitarscales.ScaleSelection;

public class MetronomFragment extends Fragment {
    private final int minTempo = 40;
    private final int defaultTempo = 100;
    private final int maxTempo = 320;
    /**
     * Static, so it is shared by all instances. setup loads it from prefs_mtr_tempo and falls back
     * to 100.
     */
    private static int tempo;
    private TextView playLabel;
    private TextView tempoLabel;
    private ScaleSelection model;
    private MainActivity activity;
    private Resources resources;
    private static SharedPreferences prefs;
    /**
     * Uptime in milliseconds of the last accepted play click. Clicks less than 500 ms later are
     * ignored.
     */
    private long lastClickTime = 0;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.frag_metronom, container, false);
    }

    /**
     * Steps down by 5 and clamps at 40, so 42 becomes 37 and then 40. The value is shown and
     * applied to an existing metronome but not saved.
     */
    private void decreaseTempo(View view) {
        tempo -= 5;
        if (tempo < minTempo) {
            tempo = minTempo;
        }
        tempoLabel.setText(String.valueOf(tempo));
        Metronome metron = activity.getMetronome();
        if (metron != null) {
            metron.setTempo(tempo);
        }
    }

    private void togglePlay(View view) {

        long now = SystemClock.uptimeMillis();
        // A second click 300 ms after the first returns here, and lastClickTime keeps the first
        // click's time.
        if (now - lastClickTime < 500) {
            return;
        }

        lastClickTime = now;

        Metronome metron = activity.getMetronome();

        // This check comes after the debounce, so a refused click still starts the 500 ms window.
        if (!activity.canPlaySound()) {
            return;
        }

        // The label shows the stop text only while playing, so comparing it tells whether to stop
        // or start.
        if (playLabel.getText().toString().equals(getResources().getString(R.string.lbl_metron_stop))) {
            metron.stop();
            updatePlayLabel(false);
        }
        else {
            updatePlayLabel(true);
            // The listener puts the label back to the start text when the metronome reports that
            // it stopped.
            metron.start(tempo, new Metronome.StopListener() {
                @Override
                public void onStopped() {
                    updatePlayLabel(false);
                }
            });
            // Only a started tempo is written to preferences. Changes made with the tempo buttons
            // alone live only in the static field.
            SharedPreferences.Editor edit = prefs.edit();
            edit.putInt("prefs_mtr_tempo", tempo);
            edit.commit();
        }

        SystemClock.sleep(250);
    }

    /**
     * Steps up by 5 and clamps at 320, so 318 becomes 323 and then 320.
     */
    private void increaseTempo(View view) {
        tempo += 5;
        if (tempo > maxTempo) {
            tempo = maxTempo;
        }
        tempoLabel.setText(String.valueOf(tempo));
        Metronome metron = activity.getMetronome();
        if (metron != null) {
            metron.setTempo(tempo);
        }
    }

    /**
     * Reached both from the click path and from the metronome's stop listener.
     */
    private synchronized void updatePlayLabel(boolean playing) {
        if (playing) {
            playLabel.setText(getResources().getString(R.string.lbl_metron_stop));
        }
        else {
            playLabel.setText(getResources().getString(R.string.lbl_metron_start));
        }
    }

    /**
     * Must run before any click, since it fills activity, prefs and the labels the handlers use.
     * Views are found through the activity, so this layout must already be attached there.
     */
    public void setup(MainActivity activity, final ScaleSelection model) {
        prefs = PreferenceManager.getDefaultSharedPreferences(activity);
        this.activity = activity;
        this.model = model;
        resources = activity.getResources();
        tempo = prefs.getInt("prefs_mtr_tempo", defaultTempo);

        playLabel = (TextView) activity.findViewById(R.id.lblMetronPlay);
        tempoLabel = (TextView) activity.findViewById(R.id.lblTempo);
        tempoLabel.setText(String.valueOf(tempo));
        LinearLayout button = (LinearLayout) activity.findViewById(R.id.btnMetronPlay);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                togglePlay(view);
            }
        });
        button = (LinearLayout) activity.findViewById(R.id.btnMetronMax);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                increaseTempo(view);
            }
        });
        button = (LinearLayout) activity.findViewById(R.id.btnMetronMin);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                decreaseTempo(view);
            }
        });
    }
}
