/*
 * Shows the triads of the current scale as rows of clickable text views, plus a clear button, and
 * fills in the scale's key, name and whole/half-step pattern. setup must supply the activity and
 * the shared ScaleSelection before rebuild is called, because rebuild reads the scale and finds
 * its views through the activity. Clicking a triad highlights it through selectView and passes the
 * triad to the activity. The clear button empties the shared selection and passes null to the
 * activity.
 */
package com.velmeto.guitarscales.view;

import android.app.Fragment;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.TextView;

import com.velmeto.guitarscales.MainActivity;
import com.velmeto.guitarscales.R;
import com.velmeto.guitarscales.ScaleSelection;
import com.velmeto.guitarscales.Styles;
import com.velmeto.guitarscales.model.Triad;

import java.util.List;

public class TriadsListFragment extends Fragment {
  private MainActivity      activity;
  private ScaleSelection    selection;

  /**
   * Selected View
   */
  private TextView selectedView    = null;
  /**
   * Records whether the highlighted view was bold before it was highlighted, so that deselecting
   * it restores bold rather than italic.
   */
  private boolean  selectedBold    = false;

  /**
   * Selects a View
   */
  private void selectView(TextView view) {
    // Puts the previous view back to the Inverse style with its remembered weight before the
    // highlight moves.
    if (this.selectedView != null) {
      Styles.applyStyle(activity, selectedView, R.style.Inverse);
      if (selectedBold == true) {
        this.selectedView.setTypeface(null, Typeface.BOLD);
      } else {
        this.selectedView.setTypeface(null, Typeface.ITALIC);
      }
    }
    this.selectedView = view;
    if (this.selectedView != null) {
      // The weight is read before the bold typeface is applied below, since afterwards every
      // highlighted view would look bold.
      Typeface tf = view.getTypeface();
      if (tf != null && tf.isBold()) {
        selectedBold = true;
      } else {
        selectedBold = false;
      }
      Styles.applyStyle(activity, selectedView, R.style.Accent);
      view.setTypeface(null, Typeface.BOLD);
    } else {
      selectedBold = false;
    }
  }

  /**
   * Adds a triad view to layout
   */
  private void addTriadButton(LinearLayout row, Triad c, LayoutParams layoutParams, boolean bold) {
    TextView cv = new TextView(activity);
    Styles.applyStyle(activity, cv, R.style.Inverse);
    cv.setText(c.name);
    if (bold) {
      cv.setTypeface(null, Typeface.BOLD);
    } else {
      cv.setTypeface(null, Typeface.ITALIC);
    }
    cv.setLayoutParams(layoutParams);
    cv.setTag(c);
    cv.setClickable(true);
    cv.setOnClickListener(new OnClickListener() {
      @Override
      public void onClick(View v) {
        // The tag set from this triad in addTriadButton is how the shared listener knows which
        // triad was clicked.
        Triad c = (Triad) v.getTag();
        selectView((TextView) v);
        activity.onTriadSelected(c);
      }
    });
    row.addView(cv);
  }

  /**
   * Loads triads for the selected scale
   */
  private void buildTriadRows(LinearLayout linearLayout) {
    LinearLayout row = null;

    LayoutParams rowParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
    rowParams.setMargins(0, 0, 0, 40);

    LayoutParams buttonParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
    buttonParams.setMargins(0, 0, 32, 0);
    int[] notes = selection.scale.getNotes();
    
    // Chromatic requires special treatment
    if(notes.length == 12) {
      for(int i=0;i<notes.length;i++) {
        if (i % 2 == 0) {
          row = new LinearLayout(activity);
          row.setLayoutParams(rowParams);
          row.setOrientation(LinearLayout.HORIZONTAL);
          linearLayout.addView(row);          
        }
        Triad uc = new Triad(notes[i], selection.scale, true);
        addTriadButton(row, uc, buttonParams, false);
        Triad lc = new Triad(notes[i], selection.scale, false);
        addTriadButton(row, lc, buttonParams, false);
      }      
    } else {
      for (int i = 0; i < notes.length; i++) {
        row = new LinearLayout(activity);
        row.setLayoutParams(rowParams);
        row.setOrientation(LinearLayout.HORIZONTAL);
        List<Triad> chords = Triad.triadsFor(notes[i], selection.scale);
        for (int j = 0; j < chords.size(); j++) {
          // Breaks a note's triads across rows. A new row starts at index 3 and again at every
          // even index after it. For 7 triads this gives [0,1,2], [3], [4,5], [6]. Each
          // continuation row opens with an Invisible-styled label carrying the first triad's name,
          // so its buttons line up under the first row.
          if (j == 3 || (j>3 && j%2 == 0)) {
            linearLayout.addView(row);
            row = new LinearLayout(activity);
            row.setLayoutParams(rowParams);
            row.setOrientation(LinearLayout.HORIZONTAL);
            
            TextView label = new TextView(activity);
            Styles.applyStyle(activity, label, R.style.Invisible);
            label.setText(chords.get(0).name);
            label.setTypeface(null, Typeface.BOLD);
            label.setLayoutParams(buttonParams);
            row.addView(label);
          }
          // Only the first triad for each note is bold, and the rest are italic.
          boolean bold = (j==0);
          addTriadButton(row, chords.get(j), buttonParams, bold);
        }
        // A note with no triads adds no row. Otherwise the last, still-open row is added here.
        if(chords.size() > 0) {
          linearLayout.addView(row);
        }
      }      
    }
    
    LayoutParams clrBtnParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
    clrBtnParams.setMargins(0, 60, 0, 20);
    // Add a clear button
    LinearLayout clrBtnRow = new LinearLayout(activity);
    clrBtnRow.setLayoutParams(clrBtnParams);
    clrBtnRow.setOrientation(LinearLayout.HORIZONTAL);

    // Clear button
    TextView clear = new TextView(activity);
    Styles.applyStyle(activity, clear, R.style.Inverse);
    clear.setText(activity.getResources().getString(R.string.CLEAR));
    clear.setTypeface(null, Typeface.BOLD);
    clear.setLayoutParams(buttonParams);
    clear.setClickable(true);
    clear.setOnClickListener(new OnClickListener() {
      @Override
      public void onClick(View v) {
        clearSelection();
        activity.onTriadSelected(null);
      }
    });
    clrBtnRow.addView(clear);
    linearLayout.addView(clrBtnRow);
  }

  /**
   * Populates UI with Scale Intervals
   */
  private void showIntervals() {
    TextView tv = (TextView) activity.findViewById(R.id.intervalsText);
    int[] intervals = selection.scale.getIntervals();
    StringBuilder ib = new StringBuilder("");
    for (int i = 0, il = intervals.length; i < il; i++) {
      int step = intervals[i];
      // Each interval becomes one W per two steps and one H for a remainder: 2 gives "W", 3 gives
      // "WH", 1 gives "H". Dashes go between intervals but not after the last.
      int wc = step / 2;
      int hc = step % 2;
      for (int w = wc; w > 0; w--) {
        ib.append('W');
      }
      for (int w = hc; w > 0; w--) {
        ib.append('H');
      }
      if (i < il - 1) {
        ib.append('-');
      }
    }
    tv.setText(ib.toString());
  }

  /**
   * Populates UI with Scale Labels
   */
  private void showScaleLabels() {
    TextView lblScale = (TextView) activity.findViewById(R.id.lblScale1);
    TextView key = (TextView) activity.findViewById(R.id.lblKey1);
    key.setText(selection.scale.getKeyName());
    lblScale.setText(selection.scale.getName());
  }

  /**
   * Sets selection to null and selectedView to null.
   */
  public void clearSelection() {
    selection.selectedTriad = null;
    // Passing null only restores the old view's style and clears the remembered weight.
    selectView(null);
  }

  public void setup(MainActivity _activity, ScaleSelection _selection) {
    activity = _activity;
    selection = _selection;
  }

  public void rebuild() {
    // Without a valid scale, the views already shown are left as they are.
    if (selection.scale == null || !selection.scale.isValid()) {
      return;
    }
    // The old views are removed just below, so the highlight is dropped without restyling them.
    selectedView = null;
    LinearLayout container = (LinearLayout) activity.findViewById(R.id.triadsContainer);
    container.removeAllViews();
    buildTriadRows(container);
    showScaleLabels();
    showIntervals();
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    // The inflated layout holds the containers and labels that rebuild later looks up through the
    // activity.
    return inflater.inflate(R.layout.frag_triads, container, false);
  }
}
