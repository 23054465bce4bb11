/*
 * Draws the neck from the shared ScaleSelection model and the hand position kept in Gesture, and
 * turns touches into changes of that position. onDraw gives each string a column and each fret a
 * row, FRETS rows tall; a dot's colour depends on the root, the selected triad and whether the
 * fret is inside the position. A down inside the position sets Gesture.active and scrollLocked,
 * which are cleared on up or cancel, so the scroll view can leave the neck alone while the
 * position is dragged. setModel must run before the first draw.
 */
package com.velmeto.guitarscales.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.velmeto.guitarscales.R;
import com.velmeto.guitarscales.ScaleSelection;
import com.velmeto.guitarscales.Styles;

/**
 * The neck, open strings at the top: a dot on every fret of every string whose tone is in the
 * scale. A tap selects a hand position; a drag that starts inside the position moves it.
 */
public class FretBoard extends View {
    /**
     * Frets 0 to 24, where row 0 holds the open strings.
     */
    private static final int FRETS = 25;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * 40 dp in pixels; the view is always FRETS * fretHeight tall, whatever height the parent
     * offers.
     */
    private final float fretHeight;
    private ScaleSelection model;
    private boolean scrollLocked = false;
    /**
     * The fret under the finger at the last down or move, so each move shifts the position by the
     * frets crossed since the previous event.
     */
    private int dragFret;

    public FretBoard(Context context, AttributeSet attrs) {
        super(context, attrs);
        fretHeight = 40 * getResources().getDisplayMetrics().density;
        paint.setTextAlign(Paint.Align.CENTER);
    }

    public void setModel(ScaleSelection model) {
        this.model = model;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), (int) (FRETS * fretHeight));
    }

    private static boolean contains(int[] notes, int pitch) {
        for (int note : notes) {
            if (note == pitch) {
                return true;
            }
        }
        return false;
    }

    private int lastFret() {
        // A position spans 4 frets, or 5 with allow3NoteGap: from fret 5 it ends at 8, or at 9. It
        // unboxes selectedFret, so it is only called when a position is set.
        return Gesture.instance.selectedFret + (model.allow3NoteGap ? 4 : 3);
    }

    private boolean inPosition(int fret) {
        Integer selectedFret = Gesture.instance.selectedFret;
        // With no position every fret counts as inside.
        return selectedFret == null || (fret >= selectedFret && fret <= lastFret());
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int strings = model.tuning.pitches.length;
        // Float division makes the columns fill the width exactly; the radius is 40% of the
        // smaller side of a cell.
        float stringWidth = getWidth() / (float) strings;
        float radius = Math.min(stringWidth, fretHeight) * 0.4f;
        int[] notes = model.scale.getNotes();
        canvas.drawColor(Color.rgb(0x4e, 0x34, 0x2e));
        if (Gesture.instance.selectedFret != null) {
            paint.setColor(Color.rgb(0x79, 0x55, 0x48));
            // The band runs from selectedFret through lastFret inclusive, hence lastFret() + 1.
            canvas.drawRect(0, Gesture.instance.selectedFret * fretHeight, getWidth(), (lastFret() + 1) * fretHeight, paint);
        }
        paint.setColor(Color.LTGRAY);
        paint.setTextSize(radius);
        for (int fret = 1; fret < FRETS; fret++) {
            canvas.drawLine(0, fret * fretHeight, getWidth(), fret * fretHeight, paint);
        }
        for (int string = 0; string < strings; string++) {
            // String 1 is drawn in the rightmost column unless leftHand mirrors it: with 8
            // strings, index 0 is column 7, or column 0 left-handed.
            float x = ((model.leftHand ? string : strings - 1 - string) + 0.5f) * stringWidth;
            paint.setColor(Color.LTGRAY);
            canvas.drawLine(x, 0, x, getHeight(), paint);
            for (int fret = 0; fret < FRETS; fret++) {
                // Each fret adds a semitone to the open pitch: open pitch 11 at fret 1 gives 0.
                int pitch = (model.tuning.pitches[string] + fret) % 12;
                // Skips pitches outside the scale, and notes outside the position unless outNotes
                // asks to show them.
                if (!contains(notes, pitch) || !(inPosition(fret) || model.outNotes)) {
                    continue;
                }
                // Colour order: root or plain note first, then triad membership overrides it, then
                // being outside the position overrides both.
                int color = pitch == notes[0] ? R.color.colorAccent : R.color.colorInverse;
                if (model.selectedTriad != null) {
                    color = contains(model.selectedTriad.notes, pitch) ? R.color.colorAccent : R.color.colorDisabled;
                }
                if (!inPosition(fret)) {
                    color = R.color.colorDisabled;
                }
                float y = (fret + 0.5f) * fretHeight;
                paint.setColor(Styles.getColor(getContext(), color));
                canvas.drawCircle(x, y, radius, paint);
                paint.setColor(Color.BLACK);
                // The baseline is lowered by a third of the radius so the label sits near the
                // dot's centre.
                canvas.drawText(model.scale.noteName(pitch), x, y + radius / 3, paint);
            }
        }
    }

    public boolean isScrollLocked() {
        return scrollLocked;
    }

    public void release() {
        scrollLocked = false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The row under the finger, clamped to 0..FRETS - 1 so touches past either end still map
        // to a fret.
        int fret = Math.max(0, Math.min(FRETS - 1, (int) (event.getY() / fretHeight)));
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                dragFret = fret;
                // A down starts a drag only inside an existing position; otherwise the up will
                // place a new one.
                Gesture.active = Gesture.instance.selectedFret != null && inPosition(fret);
                scrollLocked = Gesture.active;
                break;
            case MotionEvent.ACTION_MOVE:
                if (Gesture.active) {
                    scrollLocked = true;
                    // Shifts by the frets crossed since the last event and never below fret 0:
                    // from 5, a move from row 6 to row 8 gives 7.
                    Gesture.instance.selectedFret = Math.max(0, Gesture.instance.selectedFret + fret - dragFret);
                    dragFret = fret;
                    invalidate();
                }
                break;
            case MotionEvent.ACTION_UP:
                // Without an active drag the gesture counts as a tap, and the position jumps to
                // the fret under the finger.
                if (!Gesture.active) {
                    Gesture.instance.selectedFret = fret;
                    invalidate();
                }
                Gesture.active = false;
                // Clears scrollLocked so the scroll view may scroll again.
                release();
                break;
            case MotionEvent.ACTION_CANCEL:
                // A cancel ends the drag without placing a position.
                Gesture.active = false;
                release();
        }
        // Always consumed, so the board receives the rest of a gesture after its down.
        return true;
    }
}
