package com.selvario.quran.utils;

import android.content.Context;
import android.text.Layout;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.Scroller;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * Text that rolls upwards: run() scrolls it from below the view's bottom until it has left the
 * top, at speed pixels per second, and starts again when continuous scrolling is on.
 */
public class ScrollingTextView extends AppCompatTextView implements Runnable {

    private final Scroller scroller;
    private float speed = 50f;
    private boolean continuousScrolling;
    private boolean scrolling;

    public ScrollingTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        scroller = new Scroller(context, new LinearInterpolator());
        setScroller(scroller);
    }

    public void setContinuousScrolling(boolean continuousScrolling) {
        this.continuousScrolling = continuousScrolling;
    }

    public void setSpeed(float speed) {
        this.speed = speed;
    }

    @Override
    public void run() {
        Layout layout = getLayout();
        // Before the first layout pass the text height is unknown, so the start waits for it.
        if (layout == null || getHeight() == 0) {
            addOnLayoutChangeListener(new OnLayoutChangeListener() {
                @Override
                public void onLayoutChange(View v, int left, int top, int right, int bottom,
                                           int oldLeft, int oldTop, int oldRight, int oldBottom) {
                    removeOnLayoutChangeListener(this);
                    run();
                }
            });
            return;
        }
        int distance = layout.getHeight() + getHeight();
        scroller.startScroll(0, -getHeight(), 0, distance, (int) (distance * 1000 / speed));
        scrolling = true;
        invalidate();
    }

    @Override
    public void computeScroll() {
        super.computeScroll();
        if (scrolling && scroller.isFinished()) {
            scrolling = false;
            if (continuousScrolling) post(this);
        }
    }
}
