/*
 * Shows the scale list and the key picker, highlights the current scale, and dims locked scales
 * while access is locked. setup must run first: it builds the key spinner for the model's
 * notation, fills the list from ScaleTypes.ALL with the model's key, and wires up clicks. The
 * adapter and the selection logic share selectedScaleView, the one row drawn in the accent colour.
 * Each time a row is rebuilt, updateScaleColor reapplies that highlight. Picking an allowed new
 * scale goes to the activity, which then updates the fret board.
 */
package com.velmeto.guitarscales.view;

import android.app.Fragment;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.velmeto.guitarscales.Access;
import com.velmeto.guitarscales.MainActivity;
import com.velmeto.guitarscales.R;
import com.velmeto.guitarscales.ScaleSelection;
import com.velmeto.guitarscales.ScaleTypes;
import com.velmeto.guitarscales.Styles;
import com.velmeto.guitarscales.music.Scale;
import com.velmeto.guitarscales.music.ScaleLists;
import com.velmeto.guitarscales.music.ScaleLookup;
import com.velmeto.guitarscales.music.Tone;

public class ScalesListFragment extends Fragment implements ToneSelectListener {
    private ScaleSelection model;
    private MainActivity activity;
    private ListView scalesList;
    private TextView selectedScaleView;
    private ScalesAdapter scalesAdapter;
    private StringToneSpinner keySpinner;
    private Animation blinkAnimation = null;
    private int keySpinnerNotation = 0;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.frag_scales, container, false);
    }

    @Override
    public void onToneSelected(int stringIndex, Tone selectedTone) {
        activity.selectKey(selectedTone.name);
    }

    /**
     * Names that start with a hyphen mark delimiter rows. They use their own layout, show no key
     * and ignore clicks.
     */
    public class ScalesAdapter extends ArrayAdapter<ScaleLookup> {
        private final Context context;
        private final ScaleLookup[] scales;
        private String keyName;

        public ScalesAdapter(Context context, ScaleLookup[] scales, String keyName) {
            super(context, -1, scales);
            this.context = context;
            this.scales = scales;
            this.keyName = keyName;
        }

        /**
         * Forgets the selected row, because the refresh rebuilds every row and getView reselects
         * the one that matches model.scale.
         */
        public void setKeyName(String keyName) {
            this.keyName = keyName;
            selectedScaleView = null;
            scalesAdapter.notifyDataSetChanged();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            Scale scale = scales[position];

            String name = scale.getName();

            boolean isDelim = name.startsWith("-");

            LayoutInflater inflater =
                    (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View rowView = inflater.inflate(
                    isDelim ? R.layout.list_item_scales_delim : R.layout.list_item_scales,
                    parent, false);

            TextView keyView = (TextView) rowView.findViewById(R.id.scaleKey);
            TextView nameView = (TextView) rowView.findViewById(R.id.scaleName);

            if (!isDelim) {
                keyView.setText(keyName);
            }
            nameView.setText(name);

            // This runs after the text is set, because updateScaleColor reads the scale name back
            // from the view.
            updateScaleColor(nameView);

            return rowView;
        }
    }

    private void dimScale(TextView scaleNameView) {
        scaleNameView.setTextColor(ContextCompat.getColor(activity,
                R.color.colorDisabled));
    }

    /**
     * Works from the row's displayed text. The current scale's row is selected, and any other
     * scale found by that name is dimmed when it is locked and access is locked.
     */
    private void updateScaleColor(TextView scaleNameView) {
        String scaleName = scaleNameView.getText().toString();
        if (model.scale != null && model.scale.getName().equals(scaleName)) {
            selectScaleView(scaleNameView);
        } else {
            Scale scale = ScaleLookup.find(scaleName);
            if (scale.isLocked()) {
                if (!Access.isUnlocked(activity)) {
                    dimScale(scaleNameView);
                }
            }
        }
    }

    /**
     * Passing the already selected view does nothing. A previous row with a different name is
     * reset to the inverse colour, while a previous row with the same name is left as it is.
     */
    private void selectScaleView(TextView scaleNameView) {

        if (selectedScaleView != null) {
            if (selectedScaleView == scaleNameView) {
                return;
            } else if (!selectedScaleView.getText().toString().equals(
                    scaleNameView.getText().toString())) {
                selectedScaleView.setTextColor(ContextCompat.getColor(activity,
                        R.color.colorInverse));
            }
        }

        // Reads model.scale, so a scale must be set whenever the triad button exists. The button
        // is visible only for scale type 1.
        View triadButton = activity.findViewById(R.id.btnTriads);
        if (triadButton != null) {
            triadButton.setVisibility(
                    (model.scale.getType() == 1
                            ? View.VISIBLE : View.INVISIBLE));
        }

        selectedScaleView = scaleNameView;
        selectedScaleView.setTextColor(ContextCompat.getColor(activity,
                R.color.colorAccent));
        // A row still being built in getView is drawn by the coming layout and needs no notify.
        if (scaleNameView.isAttachedToWindow()) {
            scalesAdapter.notifyDataSetChanged();
        }
    }

    /**
     * keySpinnerNotation is the notation the key spinner was last filled for. The spinner is
     * refilled only when the notation differs.
     */
    public void applyFilter(String key) {
        if (keySpinnerNotation != model.getNotation()) {
            keySpinner.refill(activity, ScaleLists.keysFor(model.getNotation()));
            keySpinnerNotation = model.getNotation();
        }
        // Setting the key refreshes every row, and the rebuild highlights the current scale again.
        scalesAdapter.setKeyName(key);
        keySpinner.setKey(key);
    }

    /**
     * Resets the selected row. Because the list is fed ScaleTypes.ALL, click positions index into
     * that array.
     */
    public void setup(MainActivity activity, ScaleSelection model) {
        this.model = model;
        this.activity = activity;
        selectedScaleView = null;
        keySpinner = new StringToneSpinner(activity, 0,
                this, R.id.scaleKeySpinner, ScaleLists.keysFor(model.getNotation()));
        keySpinnerNotation = model.getNotation();
        keySpinner.setKey(this.model.key);
        scalesList = (ListView) this.activity.findViewById(R.id.listScales);
        scalesAdapter = new ScalesAdapter(this.activity, ScaleTypes.ALL, this.model.key);
        scalesList.setAdapter(scalesAdapter);
        scalesList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
                final Scale selectedScale = (Scale) parent.getItemAtPosition(position);
                // Delimiter rows ignore clicks.
                if (selectedScale.getName().startsWith("-")) {
                    return;
                }

                TextView scaleNameView = (TextView) view.findViewById(R.id.scaleName);
                onScaleSelected(scaleNameView, selectedScale);
            }
        });

        TextView keyBox = (TextView) this.activity.findViewById(R.id.scaleKey1);

        keyBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                keySpinner.showDropDown();
            }
        });
    }

    /**
     * Fades the settings label from invisible to visible over 300 ms after a 300 ms offset,
     * reversing forever until stopBlink runs. While blinking, the left padding is set to the top
     * padding.
     */
    public void startBlink() {
        TextView v = (TextView) activity.findViewById(R.id.textPrefs);

        v.setBackgroundColor(Styles.getColor(activity, R.color.colorBtnDark));
        v.setPadding(v.getPaddingTop(), v.getPaddingTop(),
                v.getPaddingRight(), v.getPaddingBottom());

        blinkAnimation = new AlphaAnimation(0.0f, 1.0f);
        blinkAnimation.setDuration(300);
        blinkAnimation.setStartOffset(300);
        blinkAnimation.setRepeatMode(Animation.REVERSE);
        blinkAnimation.setRepeatCount(Animation.INFINITE);
        v.startAnimation(blinkAnimation);
    }

    /**
     * Does nothing unless a blink was started. It makes the background fully transparent and sets
     * the left padding back to 0.
     */
    public void stopBlink() {
        if (blinkAnimation != null) {
            TextView v = (TextView) activity.findViewById(R.id.textPrefs);

            v.setBackgroundColor(Color.argb(0, 0, 0xaa, 0x44));
            v.clearAnimation();
            v.setPadding(0, v.getPaddingTop(), v.getPaddingRight(), v.getPaddingBottom());
            blinkAnimation.cancel();
            blinkAnimation = null;
        }
    }

    /**
     * A locked scale without access shows the locked info instead of being selected. Picking the
     * scale that is already current changes nothing.
     */
    public void onScaleSelected(TextView scaleView, Scale selectedScale) {
        if (selectedScale.isLocked()) {
            if (!Access.isUnlocked(activity)) {
                activity.showLockedInfo(scaleView, null);
                return;
            }
        }

        if (model.scale == null || !model.scale.getName().equals(selectedScale.getName())) {
            // Clearing Gesture.active ends the state in which CustomScrollView declines touches
            // and releases the fret board.
            Gesture.active = false;
            activity.selectScale(selectedScale);
            selectScaleView(scaleView);
            activity.updateFretBoard();
            // The selected fret is cleared only after the board has been updated for the new
            // scale.
            Gesture.instance.selectedFret = null;
        }
    }
}
