/*
 * Runs MainActivity under Robolectric with native graphics and checks its behaviour through the
 * views: pixel colours of the drawn neck, row texts and colours, spinner picks, switches, toasts
 * and played tones. Helpers read the board by drawing it into a bitmap and sampling a point inside
 * a dot, pick spinner items as a user does so the touch-gated listeners fire, and idle the main
 * looper after clicks so posted work runs. Billing and Gesture state is static and outlives a
 * test, so tearDown resets both.
 */
package com.velmeto.guitarscales;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.database.DataSetObserver;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.velmeto.guitarscales.view.CustomScrollView;
import com.velmeto.guitarscales.view.FretBoard;
import com.velmeto.guitarscales.view.Gesture;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowToneGenerator;
import org.robolectric.util.ReflectionHelpers;

import java.io.FileOutputStream;
import java.util.concurrent.TimeUnit;

import appstore.Billing;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MainActivityTest {
    /**
     * The background that onDraw paints, with full alpha; a sample equal to it means there is no
     * dot.
     */
    private static final int NONE = 0xFF4E342E;
    private MainActivity activity;

    @After
    public void tearDown() {
        Billing.setPurchasedForTest(Access.UNLOCK, false);
        Gesture.clear();
    }

    private MainActivity start() {
        // setup runs create, start and resume; a second call within a test builds a new activity
        // over the same saved preferences, which checks what comes back.
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        return activity;
    }

    private <T extends View> T view(int id) {
        return (T) activity.findViewById(id);
    }

    private void click(int id) {
        view(id).performClick();
        // Idling runs the work the click posted to the main looper before the next assertion.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Picks an item as a user does: a touch first, then the selection. */
    private void pick(int spinnerId, int position) {
        Spinner spinner = view(spinnerId);
        // The touch sets the spinner's touched flag; without it StringToneSpinner would drop the
        // selection.
        spinner.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        spinner.setSelection(position);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private int color(int colorId) {
        return activity.getColor(colorId);
    }

    /** The colour of the dot on the screen column (left to right) and fret, NONE where there is none. */
    private int dot(int column, int fret) {
        FretBoard board = view(R.id.fretBoard);
        Bitmap bitmap = Bitmap.createBitmap(board.getWidth(), board.getHeight(), Bitmap.Config.ARGB_8888);
        board.draw(new Canvas(bitmap));
        // Eight columns and 25 rows match the default tuning's strings and FRETS.
        float width = board.getWidth() / 8f;
        float height = board.getHeight() / 25f;
        float radius = Math.min(width, height) * 0.4f;
        // Samples right of and above the centre, inside the dot but away from the black label
        // drawn at its centre: x is (column + 0.5) * width + radius / 2.
        return bitmap.getPixel((int) ((column + 0.5f) * width + radius / 2), (int) ((fret + 0.5f) * height - radius * 0.6f));
    }

    private View row(int position) {
        ListView list = view(R.id.listScales);
        // Scrolls the row into view so getChildAt can reach it; children count from the first
        // visible position.
        list.setSelection(position);
        shadowOf(Looper.getMainLooper()).idle();
        return list.getChildAt(position - list.getFirstVisiblePosition());
    }

    private void clickRow(int position) {
        ListView list = view(R.id.listScales);
        list.performItemClick(row(position), position, position);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    private void assertKeyOnScaleRows(String key) {
        ListView list = view(R.id.listScales);
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            // Delimiter rows carry no key.
            if (!text(row, R.id.scaleName).startsWith("-")) {
                assertEquals(key, text(row, R.id.scaleKey));
            }
        }
    }

    @Test
    public void startShowsNeckListAndMetronome() throws Exception {
        start();
        View root = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // Writes the screen to target/screen.png; the test does not check the file.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, new FileOutputStream("target/screen.png"));

        // C major: C on the B string at fret 1 is the root, B open is a note, F# open is none.
        assertEquals(color(R.color.colorAccent), dot(6, 1));
        assertEquals(color(R.color.colorInverse), dot(6, 0));
        assertEquals(NONE, dot(0, 0));
        assertKeyOnScaleRows("C");
        assertEquals("100", text(root, R.id.lblTempo));
        // The settings label blinks at first start; once the settings have been opened it stays
        // still, even after a restart.
        assertNotNull(view(R.id.textPrefs).getAnimation());

        click(R.id.textPrefs);
        assertNull(view(R.id.textPrefs).getAnimation());
        start();
        assertNull(view(R.id.textPrefs).getAnimation());
    }

    @Test
    public void pickingAKeyRekeysListAndNeck() {
        start();
        // Clicking the key label opens the key spinner's popup, so the selection made in code next
        // counts as a user pick and moves the key to D.
        view(R.id.scaleKey1).performClick();
        Object popup = ReflectionHelpers.getField(view(R.id.scaleKeySpinner), "mPopup");
        assertTrue((Boolean) ReflectionHelpers.callInstanceMethod(popup, "isShowing"));
        ((Spinner) view(R.id.scaleKeySpinner)).setSelection(2);
        shadowOf(Looper.getMainLooper()).idle();
        assertKeyOnScaleRows("D");
        // Column 4 is the string with open pitch 2, now the root.
        assertEquals(color(R.color.colorAccent), dot(4, 0));

        pick(R.id.scaleKeySpinner, 6);
        assertKeyOnScaleRows("F#");
        // Column 0 has open pitch 6, the new root, while column 4's open pitch 2 is not in F#
        // major.
        assertEquals(color(R.color.colorAccent), dot(0, 0));
        assertEquals(NONE, dot(4, 0));

        start();
        // The key comes back from preferences after a restart.
        assertEquals("F#", ((Spinner) view(R.id.scaleKeySpinner)).getSelectedItem().toString());
        assertKeyOnScaleRows("F#");
    }

    @Test
    public void clickingRowsSelectsScales() {
        start();
        ListView list = view(R.id.listScales);
        final int[] changes = {0};
        list.getAdapter().registerDataSetObserver(new DataSetObserver() {
            @Override
            public void onChanged() {
                changes[0]++;
            }
        });
        // Scrolling down and back must not change the adapter's data.
        list.scrollListBy(400);
        list.scrollListBy(-400);
        assertEquals(0, changes[0]);
        clickRow(2);
        TextView dorian = row(2).findViewById(R.id.scaleName);
        assertEquals("Dorian", dorian.getText().toString());
        assertEquals(color(R.color.colorAccent), dorian.getCurrentTextColor());
        assertEquals(color(R.color.colorInverse), ((TextView) row(1).findViewById(R.id.scaleName)).getCurrentTextColor());
        // C Dorian has no pitch 11, so the open string in column 6 shows nothing.
        assertEquals(NONE, dot(6, 0));
        // Column 0 has open pitch 6, so fret 4 gives 10, which is in C Dorian.
        assertEquals(color(R.color.colorInverse), dot(0, 4));
        assertEquals(View.VISIBLE, view(R.id.btnTriads).getVisibility());

        // Blues is type 2, which hides the triads button; the choice is saved at once, as a fresh
        // ScaleSelection shows.
        list.performItemClick(row(14), 14, 14);
        assertEquals(View.INVISIBLE, view(R.id.btnTriads).getVisibility());
        assertEquals("Blues", new ScaleSelection(activity).scale.getName());
        // Row 0 is a delimiter, and clicking it leaves the saved scale alone.
        clickRow(0);
        assertEquals("Blues", new ScaleSelection(activity).scale.getName());

        start();
        assertEquals(color(R.color.colorAccent), ((TextView) row(14).findViewById(R.id.scaleName)).getCurrentTextColor());
    }

    @Test
    public void lockedScaleNeedsTheUnlock() {
        start();
        TextView phrygian = row(3).findViewById(R.id.scaleName);
        assertEquals(color(R.color.colorDisabled), phrygian.getCurrentTextColor());
        clickRow(3);
        // Phrygian is locked, so the click shows the general locked message and the saved scale
        // stays Major.
        assertEquals(activity.getString(R.string.locked_info), ShadowToast.getTextOfLatestToast());
        assertEquals("Major", new ScaleSelection(activity).scale.getName());

        // With the unlock bought, the restarted list shows Phrygian enabled and it can be chosen.
        Billing.setPurchasedForTest(Access.UNLOCK, true);
        start();
        assertEquals(color(R.color.colorInverse), ((TextView) row(3).findViewById(R.id.scaleName)).getCurrentTextColor());
        clickRow(3);
        assertEquals("Phrygian", new ScaleSelection(activity).scale.getName());
    }

    private View triadButton(int row, int index) {
        return ((ViewGroup) ((ViewGroup) view(R.id.triadsContainer)).getChildAt(row)).getChildAt(index);
    }

    @Test
    public void triadsOfTheScaleMarkTheNeck() {
        start();
        click(R.id.btnTriads);
        assertEquals(View.VISIBLE, view(R.id.fragTriads).getVisibility());
        assertEquals("Major", text(activity.getWindow().getDecorView(), R.id.lblScale1));
        assertEquals("C", text(activity.getWindow().getDecorView(), R.id.lblKey1));
        assertEquals("W-W-H-W-W-W-H", text(activity.getWindow().getDecorView(), R.id.intervalsText));
        // Each note's own triad in C major, first in its row and bold.
        String[] names = {"C", "d", "e", "F", "G", "a", "b°"};
        for (int i = 0; i < names.length; i++) {
            TextView button = (TextView) triadButton(i, 0);
            assertEquals(names[i], button.getText().toString());
            assertTrue(button.getTypeface().isBold());
        }

        // The d triad (2, 5, 9) lights the open string in column 4 and fret 2 of column 5 (7 + 2 =
        // 9), while C on column 6 fret 1 turns grey.
        triadButton(1, 0).performClick();
        assertEquals(color(R.color.colorAccent), dot(4, 0));
        assertEquals(color(R.color.colorAccent), dot(5, 2));
        assertEquals(color(R.color.colorDisabled), dot(6, 1));
        // After this click the neck shows plain scale colours again: root C in the accent colour,
        // open D in the inverse colour.
        triadButton(7, 0).performClick();
        assertEquals(color(R.color.colorAccent), dot(6, 1));
        assertEquals(color(R.color.colorInverse), dot(4, 0));

        // Choosing another scale rebuilds the triad rows for it: seven for Chromatic, three for
        // Major pentatonic.
        clickRow(17);
        assertEquals(7, ((ViewGroup) view(R.id.triadsContainer)).getChildCount());
        assertEquals("c#", ((TextView) triadButton(0, 3)).getText().toString());
        clickRow(12);
        assertEquals(3, ((ViewGroup) view(R.id.triadsContainer)).getChildCount());
        assertEquals("a", ((TextView) triadButton(1, 0)).getText().toString());
    }

    @Test
    public void metronomeClicksAtTheTempo() {
        start();
        for (int i = 0; i < 3; i++) {
            // Each click adds 5 from 100; the tempo stops at 320 going up and at 40 going down.
            click(R.id.btnMetronMax);
        }
        assertEquals("115", text(activity.getWindow().getDecorView(), R.id.lblTempo));
        for (int i = 0; i < 60; i++) {
            click(R.id.btnMetronMax);
        }
        assertEquals("320", text(activity.getWindow().getDecorView(), R.id.lblTempo));
        for (int i = 0; i < 60; i++) {
            click(R.id.btnMetronMin);
        }
        assertEquals("40", text(activity.getWindow().getDecorView(), R.id.lblTempo));
        // Sixteen steps of 5 from 40 give 120, a click every 500 ms.
        for (int i = 0; i < 16; i++) {
            click(R.id.btnMetronMax);
        }

        int played = ShadowToneGenerator.getPlayedTones().size();
        click(R.id.btnMetronPlay);
        assertEquals(activity.getString(R.string.lbl_metron_stop), text(activity.getWindow().getDecorView(), R.id.lblMetronPlay));
        // The first click sounds as soon as play is pressed, the next 500 ms later.
        assertEquals(played + 1, ShadowToneGenerator.getPlayedTones().size());
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
        assertEquals(played + 2, ShadowToneGenerator.getPlayedTones().size());
        // The click already posted keeps its 500 ms delay and the next uses 60000 / 125 = 480 ms,
        // so 980 ms bring two more clicks.
        click(R.id.btnMetronMax);
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
        ShadowLooper.idleMainLooper(480, TimeUnit.MILLISECONDS);
        assertEquals(played + 4, ShadowToneGenerator.getPlayedTones().size());
        click(R.id.btnMetronPlay);
        assertEquals(activity.getString(R.string.lbl_metron_start), text(activity.getWindow().getDecorView(), R.id.lblMetronPlay));
        // After stop no more clicks come, however long the looper runs.
        ShadowLooper.idleMainLooper(2000, TimeUnit.MILLISECONDS);
        assertEquals(played + 4, ShadowToneGenerator.getPlayedTones().size());

        // A fresh activity reads the saved tempo 120; pausing it stops the metronome, and the stop
        // listener turns the label back.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        assertEquals("120", text(activity.getWindow().getDecorView(), R.id.lblTempo));
        click(R.id.btnMetronPlay);
        controller.pause();
        assertEquals(activity.getString(R.string.lbl_metron_start), text(activity.getWindow().getDecorView(), R.id.lblMetronPlay));

        start();
        // With sounds switched off, play does nothing: no tone, and the label stays on start.
        click(R.id.use_sounds);
        ShadowLooper.idleMainLooper(1000, TimeUnit.MILLISECONDS);
        played = ShadowToneGenerator.getPlayedTones().size();
        click(R.id.btnMetronPlay);
        assertEquals(activity.getString(R.string.lbl_metron_start), text(activity.getWindow().getDecorView(), R.id.lblMetronPlay));
        assertEquals(played, ShadowToneGenerator.getPlayedTones().size());
    }

    private String selected(int spinnerId) {
        return ((Spinner) view(spinnerId)).getSelectedItem().toString();
    }

    private boolean checked(int switchId) {
        return ((android.widget.Switch) view(switchId)).isChecked();
    }

    private void touch(View view, int action, float y) {
        // x = 100 lies on the board; only y picks the fret.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 100, y, 0));
    }

    private void tap(int fret) {
        View board = view(R.id.fretBoard);
        // A down and an up in the middle of the fret's row, a tap that places the position there.
        touch(board, MotionEvent.ACTION_DOWN, (fret + 0.5f) * board.getHeight() / 25);
        touch(board, MotionEvent.ACTION_UP, (fret + 0.5f) * board.getHeight() / 25);
    }

    @Test
    public void settingsWorkAndComeBack() {
        start();
        click(R.id.textPrefs);
        assertEquals(View.VISIBLE, view(R.id.fragPrefs).getVisibility());
        assertEquals("Settings 1.0", text(view(R.id.fragPrefs), R.id.lblPrefs));
        // With flats the string whose open pitch is 6 is named Gb, and Solb once the notation is
        // solfège.
        pick(R.id.halftones, 1);
        assertEquals("Gb", selected(R.id.string8Tone));
        pick(R.id.spin_notation, 1);
        assertEquals("Solb", selected(R.id.string8Tone));
        // Tuning 1 is ALTERNATE, which lowers string 6 to pitch 2, named Re.
        pick(R.id.tuningType, 1);
        assertEquals("Re", selected(R.id.string6Tone));
        // Changing one string switches the tuning to Custom and keeps the other strings, so string
        // 6 stays Re.
        pick(R.id.string1Tone, 5);
        assertEquals("Custom", selected(R.id.tuningType));
        assertEquals("Re", selected(R.id.string6Tone));
        click(R.id.left_hand_switch);
        click(R.id.out_notes);
        click(R.id.keepscreen);
        assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
        // Still disabled without the unlock; after the unlock below it can be switched.
        assertFalse(view(R.id.allow_3note_gap).isEnabled());
        View hidden = view(R.id.hiddenPrefs);
        assertEquals(View.GONE, hidden.getVisibility());
        ViewGroup group = (ViewGroup) hidden.getParent();
        // Clicking the view just before hiddenPrefs shows the hidden group.
        group.getChildAt(group.indexOfChild(hidden) - 1).performClick();
        assertEquals(View.VISIBLE, hidden.getVisibility());
        click(R.id.use_sounds);
        // With sounds off canPlaySound is false, whether or not a metronome exists.
        assertFalse(activity.canPlaySound());

        click(R.id.textPrefs);
        assertEquals(View.GONE, view(R.id.fragPrefs).getVisibility());
        // Closing after changes rebuilds the list and the triads in solfège.
        assertKeyOnScaleRows("Do");
        assertEquals("Do", text(view(R.id.fragTriads), R.id.lblKey1));
        // Left hand: the custom F string is now on the left, the dropped D string sixth.
        assertEquals(color(R.color.colorInverse), dot(0, 0));
        // Column 5 is string 6, now open pitch 2, so fret 2 gives 4, which is in C major.
        assertEquals(color(R.color.colorInverse), dot(5, 2));
        // A position at 5 covers frets 5 to 8, and out-of-position notes are hidden, so frets 2
        // and 9 show nothing.
        tap(5);
        assertEquals(NONE, dot(5, 2));
        assertEquals(NONE, dot(5, 9));

        Billing.setPurchasedForTest(Access.UNLOCK, true);
        start();
        // After a restart every setting is read back from preferences.
        assertEquals("Solb", selected(R.id.string8Tone));
        assertEquals("Fa", selected(R.id.string1Tone));
        assertEquals("Custom", selected(R.id.tuningType));
        assertTrue(checked(R.id.left_hand_switch) && checked(R.id.keepscreen) && !checked(R.id.out_notes) && !checked(R.id.use_sounds));
        assertEquals(View.VISIBLE, view(R.id.hiddenPrefs).getVisibility());
        click(R.id.keepscreen);
        assertEquals(0, activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        click(R.id.use_sounds);
        assertTrue(activity.canPlaySound());
        click(R.id.allow_3note_gap);
        // With the gap allowed the position from 5 runs to 9, so fret 9 of column 5 (2 + 9 = 11)
        // is shown again.
        tap(5);
        assertEquals(color(R.color.colorInverse), dot(5, 9));

        click(R.id.textPrefs);
        // Back to letter names: once the settings close, the key spinner shows C again.
        pick(R.id.spin_notation, 0);
        click(R.id.textPrefs);
        assertEquals("C", selected(R.id.scaleKeySpinner));
    }


    @Test
    public void touchingTheNeckMovesThePosition() {
        start();
        FretBoard board = view(R.id.fretBoard);
        CustomScrollView scroll = view(R.id.neckScroll);
        float fret = board.getHeight() / 25f;
        // Touches are sent to the scroll view around the board, as a real finger's would be.
        touch(scroll, MotionEvent.ACTION_DOWN, 5.5f * fret);
        touch(scroll, MotionEvent.ACTION_UP, 5.5f * fret);
        assertEquals(5, (int) Gesture.instance.selectedFret);
        // Position 5 to 8: C at fret 1 of column 6 is outside and grey, while column 7 at fret 5
        // (4 + 5 = 9) is inside.
        assertEquals(color(R.color.colorDisabled), dot(6, 1));
        assertEquals(color(R.color.colorInverse), dot(7, 5));

        // A down inside the position and a move of two frets drag it from 5 to 7 and lock
        // scrolling.
        touch(scroll, MotionEvent.ACTION_DOWN, 6.5f * fret);
        touch(scroll, MotionEvent.ACTION_MOVE, 8.5f * fret);
        assertEquals(7, (int) Gesture.instance.selectedFret);
        assertTrue(board.isScrollLocked() && Gesture.active);
        MotionEvent move = MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 100, 3 * fret, 0);
        // While the board holds the drag, the scroll view neither intercepts nor handles moves and
        // stays at 0.
        assertFalse(scroll.onInterceptTouchEvent(move) || scroll.onTouchEvent(move));
        assertEquals(0, scroll.getScrollY());
        touch(scroll, MotionEvent.ACTION_UP, 8.5f * fret);
        assertFalse(board.isScrollLocked() || Gesture.active);

        // A down at fret 14 is outside the position 7 to 10, so the gesture scrolls the neck and
        // leaves the position at 7.
        touch(scroll, MotionEvent.ACTION_DOWN, 14.5f * fret);
        touch(scroll, MotionEvent.ACTION_MOVE, 10.5f * fret);
        touch(scroll, MotionEvent.ACTION_MOVE, 4.5f * fret);
        touch(scroll, MotionEvent.ACTION_UP, 4.5f * fret);
        assertTrue(scroll.getScrollY() > 0);
        assertEquals(7, (int) Gesture.instance.selectedFret);

        clickRow(2);
        // Selecting another scale clears the hand position.
        assertNull(Gesture.instance.selectedFret);
    }
}
