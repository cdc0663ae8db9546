// Stand-in for com.daasuu.bl.BubbleLayout (BubbleLayout library): a FrameLayout drawn as a
// solid-coloured rounded rectangle with a triangular arrow on one side. The padding keeps the
// children inside the bubble, clear of the arrow.
package com.daasuu.bl;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class BubbleLayout extends FrameLayout {
    /**
     * The colour is fixed and no stroke is drawn, unlike the library, which lets both be set.
     */
    private static final int COLOR = 0xFF37474F;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path path = new Path();
    private final float density;
    private ArrowDirection arrowDirection = ArrowDirection.LEFT;
    private float arrowWidth, arrowHeight, arrowPosition, cornersRadius;

    public BubbleLayout(Context context) {
        this(context, null);
    }

    public BubbleLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * The attrs reach FrameLayout but no bubble settings are read from them, so XML arrow, corner
     * and colour attributes have no effect here, unlike the library, which reads them.
     */
    public BubbleLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        density = context.getResources().getDisplayMetrics().density;
        arrowWidth = 12 * density;
        arrowHeight = 8 * density;
        arrowPosition = 12 * density;
        cornersRadius = 6 * density;
        paint.setColor(COLOR);
        setWillNotDraw(false);
        updatePadding();
    }

    public void setArrowDirection(ArrowDirection arrowDirection) {
        this.arrowDirection = arrowDirection;
        updatePadding();
    }

    public void setArrowWidth(float arrowWidth) {
        this.arrowWidth = arrowWidth;
        invalidate();
    }

    public void setArrowHeight(float arrowHeight) {
        this.arrowHeight = arrowHeight;
        updatePadding();
    }

    /** Distance of the arrow from the top (LEFT arrow) or from the left (TOP arrow). */
    public void setArrowPosition(float arrowPosition) {
        this.arrowPosition = arrowPosition;
        invalidate();
    }

    private void updatePadding() {
        int pad = (int) (8 * density);
        int arrow = (int) arrowHeight;
        setPadding(pad + (arrowDirection == ArrowDirection.LEFT ? arrow : 0),
                pad + (arrowDirection == ArrowDirection.TOP ? arrow : 0), pad, pad);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float left = arrowDirection == ArrowDirection.LEFT ? arrowHeight : 0;
        float top = arrowDirection == ArrowDirection.TOP ? arrowHeight : 0;
        path.reset();
        path.addRoundRect(new RectF(left, top, getWidth(), getHeight()), cornersRadius, cornersRadius, Path.Direction.CW);
        if (arrowHeight > 0 && arrowWidth > 0) {
            if (arrowDirection == ArrowDirection.LEFT) {
                path.moveTo(left, arrowPosition);
                path.lineTo(0, arrowPosition + arrowWidth / 2);
                path.lineTo(left, arrowPosition + arrowWidth);
            } else {
                path.moveTo(arrowPosition, top);
                path.lineTo(arrowPosition + arrowWidth / 2, 0);
                path.lineTo(arrowPosition + arrowWidth, top);
            }
            path.close();
        }
        canvas.drawPath(path, paint);
    }
}
