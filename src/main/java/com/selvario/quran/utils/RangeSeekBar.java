package com.selvario.quran.utils;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * A slider with two thumbs over whole steps from the scale's min to its max: thumb 0 starts the
 * range, thumb 1 ends it, and a dragged thumb never passes the other one. The range between them
 * is drawn in green, the thumb being dragged in orange.
 */
public class RangeSeekBar extends View {

    public interface RangeSeekBarListener {
        /** A thumb was dragged to a new value. */
        void onSeek(int thumb, float value);

        /** The thumbs are laid out for the first time. */
        void onCreate(int index, float value);
    }

    private static final int GREEN = Color.rgb(0x2E, 0x7D, 0x32);
    private static final int ORANGE = Color.rgb(0xEF, 0x6C, 0x00);

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float radius;
    private final float[] values = {0, 0};
    private float scaleMin = 0;
    private float scaleMax = 100;
    private int dragged = -1;
    private RangeSeekBarListener listener;

    public RangeSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        radius = 12 * getResources().getDisplayMetrics().density;
        paint.setStrokeWidth(radius / 3);
    }

    public void setScaleRangeMin(float min) {
        scaleMin = min;
        invalidate();
    }

    public void setScaleRangeMax(float max) {
        scaleMax = max;
        invalidate();
    }

    public void setThumbValue(int thumb, float value) {
        values[thumb] = Math.max(scaleMin, Math.min(scaleMax, value));
        invalidate();
    }

    public float getThumbValue(int thumb) {
        return values[thumb];
    }

    public void setListener(RangeSeekBarListener listener) {
        this.listener = listener;
    }

    /** The x of a value: the scale runs between the centres of the thumbs at both ends. */
    private float xOf(float value) {
        float span = scaleMax - scaleMin;
        return radius + (getWidth() - 2 * radius) * (span == 0 ? 0 : (value - scaleMin) / span);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec), resolveSize((int) (3 * radius), heightMeasureSpec));
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (oldw == 0 && listener != null) {
            listener.onCreate(0, values[0]);
            listener.onCreate(1, values[1]);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float y = getHeight() / 2f;
        paint.setColor(Color.LTGRAY);
        canvas.drawLine(radius, y, getWidth() - radius, y, paint);
        paint.setColor(GREEN);
        canvas.drawLine(xOf(values[0]), y, xOf(values[1]), y, paint);
        for (int i = 0; i < 2; i++) {
            paint.setColor(i == dragged ? ORANGE : GREEN);
            canvas.drawCircle(xOf(values[i]), y, radius, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX();
        switch (event.getActionMasked()) {
        case MotionEvent.ACTION_DOWN:
            // The nearer thumb; when both stand on one step, the one that can move towards the touch.
            float d0 = Math.abs(x - xOf(values[0]));
            float d1 = Math.abs(x - xOf(values[1]));
            dragged = d0 < d1 || (d0 == d1 && x < xOf(values[0])) ? 0 : 1;
            getParent().requestDisallowInterceptTouchEvent(true);
            // fall through: the thumb jumps to the touch
        case MotionEvent.ACTION_MOVE:
            float value = Math.round(scaleMin + (x - radius) / (getWidth() - 2 * radius) * (scaleMax - scaleMin));
            value = Math.max(dragged == 0 ? scaleMin : values[0], Math.min(dragged == 0 ? values[1] : scaleMax, value));
            if (value != values[dragged]) {
                values[dragged] = value;
                if (listener != null) listener.onSeek(dragged, value);
            }
            break;
        case MotionEvent.ACTION_UP:
        case MotionEvent.ACTION_CANCEL:
            dragged = -1;
            break;
        }
        invalidate();
        return true;
    }
}
