/*
 * Lets the scroll view give touches to its content instead of scrolling while a gesture runs or
 * the fret board locks scrolling. While Gesture.active is set, both touch hooks call release on
 * the fret board and decline the event. Otherwise the normal ScrollView handling runs unless the
 * fret board reports isScrollLocked.
 */
package com.velmeto.guitarscales.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ScrollView;

public class CustomScrollView extends ScrollView {
    /**
     * Stays null until setFretBoard is called. A null board never blocks scrolling.
     */
    private FretBoard fretBoard = null;

    public CustomScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    private boolean canScroll() {
        return fretBoard == null || !fretBoard.isScrollLocked();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (Gesture.active) {
            if (fretBoard != null) {
                fretBoard.release();
            }
            return false;
        }
        else if (canScroll()) {
            return super.onInterceptTouchEvent(ev);
        }
        else {
            return false;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (Gesture.active) {
            if (fretBoard != null) {
                fretBoard.release();
            }
            return false;
        }
        else if (canScroll()) {
            return super.onTouchEvent(ev);
        }
        else {
            return false;
        }
    }

    public void setFretBoard(FretBoard fretBoard) {
        this.fretBoard = fretBoard;
    }
}
