/*
 * Schedules the click Runnable on a Handler of the main looper; each run beeps and reposts itself
 * after 60000 / tempo ms, so the chain goes on until stop removes it. start removes any pending
 * click first, so a second start replaces the chain instead of running two. setTempo only changes
 * the field that the next repost reads.
 */
package com.velmeto.guitarscales;

import android.media.AudioManager;
import android.media.ToneGenerator;
import android.os.Handler;
import android.os.Looper;

/**
 * Plays a click every 60000 / tempo ms on the main thread until stopped.
 */
public class Metronome {
    public interface StopListener {
        void onStopped();
    }

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final ToneGenerator toneGenerator = new ToneGenerator(AudioManager.STREAM_MUSIC, 100);
    private StopListener stopListener = null;
    /**
     * Read on every click, so a new tempo applies from the next repost onward.
     */
    private int tempo;

    private final Runnable click = new Runnable() {
        @Override
        public void run() {
            toneGenerator.startTone(ToneGenerator.TONE_PROP_BEEP, 50);
            // Integer division: at 120 the delay is 500 ms, at 125 it is 480 ms, at 320 it is 187
            // ms.
            handler.postDelayed(this, 60000 / tempo);
        }
    };

    public void start(int tempo, StopListener stopListener) {
        // Removing first means a restart never leaves two click chains posted.
        handler.removeCallbacks(click);
        this.tempo = tempo;
        this.stopListener = stopListener;
        handler.post(click);
    }

    /**
     * Tells the listener of the last start, once.
     */
    public void stop() {
        handler.removeCallbacks(click);
        if (stopListener != null) {
            StopListener listener = stopListener;
            // Cleared before the call, so a listener that calls stop again is not told twice.
            stopListener = null;
            listener.onStopped();
        }
    }

    public void setTempo(int tempo) {
        this.tempo = tempo;
    }
}
