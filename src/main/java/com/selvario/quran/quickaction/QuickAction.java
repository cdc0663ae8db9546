package com.selvario.quran.quickaction;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

/**
 * A popup menu of ActionItems shown at an anchor view, in a row (orientation 0) or a column (1).
 * A click on an item goes to the listener, then the popup closes.
 */
public class QuickAction {

    public interface OnActionItemClickListener {
        void onItemClick(QuickAction source, int pos, int actionId);
    }

    private final Context context;
    private final LinearLayout track;
    private final PopupWindow window;
    private OnActionItemClickListener listener;
    private int animStyle;

    public QuickAction(Context context, int orientation) {
        this.context = context;
        track = new LinearLayout(context);
        track.setOrientation(orientation);
        track.setBackgroundColor(Color.DKGRAY);
        window = new PopupWindow(track, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        // A background lets a touch outside the popup close it.
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

    public void addActionItem(ActionItem item) {
        final int pos = track.getChildCount();
        int padding = (int) (10 * context.getResources().getDisplayMetrics().density);
        TextView view = new TextView(context);
        view.setText(item.title);
        view.setTextColor(Color.WHITE);
        view.setGravity(Gravity.CENTER_VERTICAL);
        view.setPadding(padding, padding, padding, padding);
        view.setCompoundDrawablePadding(padding);
        view.setCompoundDrawablesWithIntrinsicBounds(item.icon, null, null, null);
        view.setBackgroundResource(android.R.drawable.list_selector_background);
        view.setOnClickListener(v -> {
            if (listener != null) listener.onItemClick(this, pos, item.actionId);
            dismiss();
        });
        track.addView(view);
    }

    public void setOnActionItemClickListener(OnActionItemClickListener listener) {
        this.listener = listener;
    }

    /** Where the popup grows from: 1 its left edge, 2 its right edge, anything else its middle. */
    public void setAnimStyle(int animStyle) {
        this.animStyle = animStyle;
    }

    public void show(View anchor) {
        float pivotX = animStyle == 1 ? 0f : animStyle == 2 ? 1f : 0.5f;
        ScaleAnimation grow = new ScaleAnimation(0.5f, 1f, 0.5f, 1f, Animation.RELATIVE_TO_SELF, pivotX, Animation.RELATIVE_TO_SELF, 0f);
        grow.setDuration(150);
        track.startAnimation(grow);
        window.showAsDropDown(anchor);
    }

    public void dismiss() {
        window.dismiss();
    }
}
