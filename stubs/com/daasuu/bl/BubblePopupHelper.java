// Stand-in for com.daasuu.bl.BubblePopupHelper (BubbleLayout library): wraps a BubbleLayout in a
// focusable PopupWindow of wrap-content size with a transparent background, so only the bubble
// shows and a touch outside dismisses it.
package com.daasuu.bl;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.ViewGroup;
import android.widget.PopupWindow;

public class BubblePopupHelper {

    private BubblePopupHelper() {
    }

    public static PopupWindow create(Context context, BubbleLayout bubbleLayout) {
        PopupWindow popup = new PopupWindow(context);
        popup.setContentView(bubbleLayout);
        popup.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        popup.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        popup.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        popup.setOutsideTouchable(true);
        popup.setFocusable(true);
        return popup;
    }
}
