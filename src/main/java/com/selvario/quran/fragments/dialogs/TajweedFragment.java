/*
 * Dialog that lets the user turn tajweed display on or off and recolor each tajweed rule. The
 * switch only updates its subtitle while the dialog is open. Its value is written to the default
 * shared preferences and reported to the host activity when the dialog is dismissed. Tapping a
 * rule in the list opens an inline color picker. Confirming the picker saves that rule's color at
 * once through TajweedHelper and flags the change, so the dismiss callback fires even if the
 * switch was never touched.
 */
package com.selvario.quran.fragments.dialogs;

import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.selvario.quran.R;
import com.selvario.quran.utils.helpers.TajweedHelper;
import com.larswerkman.holocolorpicker.ColorPicker;
import com.larswerkman.holocolorpicker.OpacityBar;
import com.larswerkman.holocolorpicker.SVBar;

import java.util.ArrayList;
import java.util.List;

public class TajweedFragment extends DialogFragment {

    /**
     * Host activity, set in onAttach and cleared in onDetach; processDismiss skips the callback
     * while it is null.
     */
    private onTajweedFragmentListener mListener;
    private Switch tajweedSwitch;
    private SharedPreferences sharedPreferences;
    /**
     * Switch value read from preferences when the view is built; compared with the switch on
     * dismiss to decide whether to save and notify.
     */
    private boolean initialTajweedState;
    /**
     * Position of the last tapped rule, or -1 before any tap; the picker's OK button writes to
     * this position, so it must index both the list and the helper's stored colors.
     */
    private int recyclerIndex = -1;
    /**
     * Set when any color is confirmed and never reset, so the dismiss callback also fires for
     * color-only edits.
     */
    private boolean colorChanged = false;

    private RecyclerView mRecyclerView;

    /**
     * Builds one entry per stored rule color, pairing color i with label i. The label array must
     * be at least as long as the color array or the loop throws. The capacity of 17 only presizes
     * the list.
     */
    private List<TajweedColor> getTajweedColors() {

        int[] ruleColors = TajweedHelper.getRulesColor(getContext());
        String[] ruleLabel = TajweedHelper.getDefaultRulesLabel(getContext());

        List<TajweedColor> result = new ArrayList<>(17);

        for (int i = 0; i < ruleColors.length; i++) {
            result.add(new TajweedColor(ruleLabel [i], ruleColors[i]));
        }

        return result;
    }

    /**
     * Wires the switch, the rule list and the color picker panel; it reads sharedPreferences, so
     * it must run after onCreate, which it does from onCreateView.
     */
    private void initView(View v) {

        final LinearLayout colorPickerLL = v.findViewById(R.id.colorPickerLL);
        // The picker panel stays hidden until a rule is tapped.
        colorPickerLL.setVisibility(View.GONE);

        final TextView tajweedSubtitle = v.findViewById(R.id.tajweedSubtitle);
        tajweedSwitch = v.findViewById(R.id.tajweedSwitch);

        initialTajweedState = sharedPreferences.getBoolean(getString(R.string.tajweed_key), false);
        String subtitleTxt = getString(initialTajweedState ? R.string.tajweed_summary_on : R.string.tajweed_summary_off);

        tajweedSubtitle.setText(subtitleTxt);
        tajweedSwitch.setChecked(initialTajweedState);
        // Only the subtitle follows the switch here; saving waits for processDismiss.
        tajweedSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                String subtitleTxt = getString(isChecked ? R.string.tajweed_summary_on : R.string.tajweed_summary_off);
                tajweedSubtitle.setText(subtitleTxt);
            }
        });

        final ColorPicker colorPicker = v.findViewById(R.id.picker);
        SVBar svBar = v.findViewById(R.id.svbar);
        OpacityBar opacityBar = v.findViewById(R.id.opacitybar);
        colorPicker.addSVBar(svBar);
        colorPicker.addOpacityBar(opacityBar);
        // With the old center color hidden, the center shows only the color set through
        // setNewCenterColor and the wheel.
        colorPicker.setShowOldCenterColor(false);

        final TextView tajweedColorPickerTxt = v.findViewById(R.id.colorPickerTitle);

        Button okColorPickerBtn = v.findViewById(R.id.okBtn);
        Button cancelColorPickerBtn = v.findViewById(R.id.cancelBtn);

        mRecyclerView = v.findViewById(R.id.recyclerView);

        mRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));

        // The same list object backs the adapter, so editing an entry in place and calling
        // notifyDataSetChanged redraws it.
        final List<TajweedColor> colors = getTajweedColors();

        final TajweedColorsAdapters adapter = new TajweedColorsAdapters(R.layout.item_tajweed_colors, colors);

        mRecyclerView.setAdapter(adapter);
        mRecyclerView.addOnItemTouchListener(new OnItemClickListener() {
            @Override
            public void onSimpleItemClick(BaseQuickAdapter ba, View view, int position) {

                if (colorPickerLL.getVisibility() != LinearLayout.VISIBLE) { // Open the Color picker layout
                    colorPickerLL.setVisibility(View.VISIBLE);
                }

                // Kept for the OK button; tapping another row while the panel is open retargets
                // the picker.
                recyclerIndex = position;

                TajweedColor item = colors.get(position);

                tajweedColorPickerTxt.setText(item.getTitle());

                // Both the wheel and its center start at the rule's current color.
                colorPicker.setColor(item.getColor());
                colorPicker.setNewCenterColor(item.getColor());

            }
        });

        // Cancel only hides the panel and saves nothing; recyclerIndex still holds the last tapped
        // row.
        cancelColorPickerBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                colorPickerLL.setVisibility(View.GONE);
            }
        });

        okColorPickerBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                colorPickerLL.setVisibility(View.GONE);

                // recyclerIndex stays -1 until a row is tapped, so OK without a selection only
                // closes the panel.
                if (recyclerIndex >= 0) {

                    // The color is stored immediately, independent of the switch and of how the
                    // dialog is later closed.
                    TajweedHelper.saveRuleColor(getContext(), recyclerIndex, colorPicker.getColor());

                    TajweedColor item = colors.get(recyclerIndex);

                    item.setColor(colorPicker.getColor());

                    adapter.notifyDataSetChanged();

                    colorChanged = true;

                }

            }
        });

        Button closeBtn = v.findViewById(R.id.closeBtn);

        closeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Dismissing runs onDismiss, which saves the switch and notifies the host.
                dismissAllowingStateLoss();
            }
        });

    }

    public TajweedFragment() {
        // Required empty public constructor
    }

    /**
     * Sets the no-title style before the dialog is created; the arguments bundle carries no
     * values.
     */
    public static TajweedFragment newInstance() {
        TajweedFragment f = new TajweedFragment();
        f.setStyle(STYLE_NO_TITLE, 0);
        Bundle args = new Bundle();
        f.setArguments(args);
        return f;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host activity must implement the listener, otherwise attaching fails with a
        // RuntimeException.
        if (context instanceof onTajweedFragmentListener) {
            mListener = (onTajweedFragmentListener) context;
        } else {
            throw new RuntimeException(context.toString() + " must implement onTajweedFragmentListener");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getArguments();
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getContext());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_tajweed, container, false);
        initView(view);
        return view;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    /**
     * Sizes the dialog to a fraction of the screen on every resume; a 1080 by 1920 pixel display
     * gives 1080 / 1.1 = 981 by 1920 / 1.02 = 1882 pixels after truncation to int.
     */
    @Override
    public void onResume() {
        super.onResume();

        DisplayMetrics metrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
        int height = metrics.heightPixels;
        int width = metrics.widthPixels;

        int dialogWidth = (int) (width / 1.1);
        int dialogHeight = (int) (height / 1.02);

        Window window = getDialog().getWindow();
        window.setLayout(dialogWidth, dialogHeight);
    }

    /**
     * Implemented by the host activity; receives the final switch value when the switch or any
     * rule color changed.
     */
    public interface onTajweedFragmentListener {
        void onUpdateTajweed(boolean enabled);
    }

    /**
     * Saves the switch only when it differs from the value read at start, using apply so the write
     * completes in the background, then calls the listener.
     */
    private void processDismiss() {

        boolean newVal = tajweedSwitch.isChecked();

        if (initialTajweedState != tajweedSwitch.isChecked()) {
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putBoolean(getString(R.string.tajweed_key), newVal);
            editor.apply();
        }

        // For example, leaving the switch off but recoloring one rule still calls
        // onUpdateTajweed(false).
        if (mListener != null && ((initialTajweedState != newVal) || (colorChanged))) {
            mListener.onUpdateTajweed(newVal);
        }

    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // Runs before the superclass dismiss handling, for the close button and for any other way
        // the dialog is dismissed.
        processDismiss();
        super.onDismiss(dialog);
    }

    /**
     * Internal adapter to display tajweed rule colors
     */
    public class TajweedColorsAdapters extends BaseQuickAdapter<TajweedColor, BaseViewHolder> {

        public TajweedColorsAdapters(int layoutResId, @Nullable List<TajweedColor> data) {
            super(layoutResId, data);
        }

        @Override
        public void convert(BaseViewHolder helper, TajweedColor item) {

            // Paints each row's swatch with the rule color and shows its label.
            helper.setBackgroundColor(R.id.tajweedColorView, item.getColor())
                    .setText(R.id.tajweedColorTxt, item.getTitle());

        }
    }

    /**
     * class to hold colors data
     */
    public class TajweedColor {

        /**
         * Label and color of one rule; only the color can change after creation.
         */
        private String title;
        private int color;

        public TajweedColor(String t, int c) {
            title = t;
            color = c;
        }

        public int getColor() {
            return color;
        }

        public String getTitle() {
            return title;
        }

        public void setColor(int color) {
            this.color = color;
        }
    }

}
