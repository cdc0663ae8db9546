package com.selvario.quran.utils;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.selvario.quran.R;

/**
 * The audio menu as a popup. A tap on an item closes it and hands the item's view id to the
 * context, when that context is an OnCardPopupListener.
 */
public class CardPopup extends PopupWindow {

    private static final int VERTICAL_ABOVE = 1;
    private static final int VERTICAL_BELOW = 2;
    private static final int HORIZONTAL_LEFT = 1;
    private static final int HORIZONTAL_RIGHT = 2;

    private static final int[] ITEM_IDS = {
            R.id.playlist_menu_btn, R.id.repeatAyats_menu_btn, R.id.autoplay_menu_btn,
            R.id.playback_speed_menu_btn, R.id.reciters_menu_btn, R.id.repeatSura_menu_btn,
            R.id.storage_menu_btn, R.id.fullscreen_audio_menu_btn, R.id.dlManager_menu_btn
    };

    public CardPopup(Context context) {
        super(LayoutInflater.from(context).inflate(R.layout.popup_audio_menu, null),
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        setOutsideTouchable(true);
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        View.OnClickListener onClick = v -> {
            dismiss();
            if (context instanceof OnCardPopupListener) {
                ((OnCardPopupListener) context).onPopupMenuClicked(v.getId());
            }
        };
        for (int id : ITEM_IDS) {
            getContentView().findViewById(id).setOnClickListener(onClick);
        }
    }

    /**
     * Places the popup above or below the anchor (vertPos) and to its left or right (horizPos);
     * any other value centres it on the anchor along that axis.
     */
    public void showOnAnchor(View anchor, int vertPos, int horizPos) {
        View content = getContentView();
        content.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        int width = content.getMeasuredWidth();
        int height = content.getMeasuredHeight();

        int x;
        if (horizPos == HORIZONTAL_LEFT) x = -width;
        else if (horizPos == HORIZONTAL_RIGHT) x = anchor.getWidth();
        else x = (anchor.getWidth() - width) / 2;

        int y;
        if (vertPos == VERTICAL_ABOVE) y = -(anchor.getHeight() + height);
        else if (vertPos == VERTICAL_BELOW) y = 0;
        else y = -(anchor.getHeight() + height) / 2;

        showAsDropDown(anchor, x, y);
    }

    public interface OnCardPopupListener {
        void onPopupMenuClicked(int viewId);
    }
}
