package com.selvario.quran.utils;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.selvario.quran.R;

/**
 * Side menu of the old reader. It holds two children: the sidebar (id animation_layout_sidebar),
 * on the left at the width its layout params give, and the content (id
 * animation_layout_content), filling the layout. Opening slides the content right by the
 * sidebar's width; closing slides it back.
 */
public class AnimationLayout extends ViewGroup {

    public interface Listener {
        void onSidebarOpened();

        void onSidebarClosed();

        /** A touch on the content while the sidebar is open; true consumes the touch. */
        boolean onContentTouchedWhenOpening();
    }

    private static final long DURATION = 300;

    private View mSidebar;
    private View mContent;
    private Listener mListener;
    private boolean mOpened;

    public AnimationLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        mSidebar = findViewById(R.id.animation_layout_sidebar);
        mContent = findViewById(R.id.animation_layout_content);
        mSidebar.setVisibility(INVISIBLE);
    }

    public void setListener(Listener listener) {
        mListener = listener;
    }

    public boolean isOpening() {
        return mOpened;
    }

    public void toggleSidebar() {
        if (mOpened) {
            closeSidebar();
        } else {
            openSidebar();
        }
    }

    public void openSidebar() {
        if (mOpened) return;
        mOpened = true;
        mSidebar.setVisibility(VISIBLE);
        mContent.animate().translationX(mSidebar.getWidth()).setDuration(DURATION).withEndAction(() -> {
            if (mListener != null) mListener.onSidebarOpened();
        });
    }

    public void closeSidebar() {
        if (!mOpened) return;
        mOpened = false;
        mContent.animate().translationX(0).setDuration(DURATION).withEndAction(() -> {
            mSidebar.setVisibility(INVISIBLE);
            if (mListener != null) mListener.onSidebarClosed();
        });
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        setMeasuredDimension(width, height);
        int exactWidth = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
        int exactHeight = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
        measureChild(mSidebar, exactWidth, exactHeight);
        mContent.measure(exactWidth, exactHeight);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        mSidebar.layout(0, 0, mSidebar.getMeasuredWidth(), mSidebar.getMeasuredHeight());
        mContent.layout(0, 0, r - l, b - t);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (mOpened && mListener != null && ev.getAction() == MotionEvent.ACTION_DOWN && ev.getX() >= mContent.getTranslationX()) {
            return mListener.onContentTouchedWhenOpening();
        }
        return false;
    }
}
