/*
 * Makes RecyclerView smooth scrolls end with the target row aligned to the top edge, not just
 * brought into view. smoothScrollToPosition builds a TopSnappedSmoothScroller, which takes its
 * direction from this layout manager and its snap rule from SNAP_TO_START. It then sets the scroll
 * speed from MILLISECONDS_PER_INCH and starts the scroll.
 */
package com.selvario.quran.adapters;

import android.content.Context;
import android.graphics.PointF;
import android.util.DisplayMetrics;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.LinearSmoothScroller;
import androidx.recyclerview.widget.RecyclerView;

public class SnappingLinearLayoutManager extends LinearLayoutManager {
    public SnappingLinearLayoutManager(Context context, int orientation, boolean reverseLayout) {
        super(context, orientation, reverseLayout);
    }

    public class TopSnappedSmoothScroller extends LinearSmoothScroller {
        public TopSnappedSmoothScroller(Context context) {
            super(context);
        }

        @Override
        public PointF computeScrollVectorForPosition(int targetPosition) {
            return SnappingLinearLayoutManager.this.computeScrollVectorForPosition(targetPosition);
        }

        @Override
        public int getVerticalSnapPreference() {
            // Only the vertical alignment is forced to the start; the horizontal alignment keeps
            // the LinearSmoothScroller default.
            return LinearSmoothScroller.SNAP_TO_START;
        }
    }

    @Override
    public void smoothScrollToPosition(RecyclerView recyclerView, RecyclerView.State state, int position) {
        RecyclerView.SmoothScroller smoothScroller = new TopSnappedSmoothScroller(recyclerView.getContext()) {
            public PointF computeScrollVectorForPosition(int targetPosition) {
                // Reports the target's direction relative to the laid-out rows, so the scroll run
                // before the target is laid out moves toward it.
                return super.computeScrollVectorForPosition(targetPosition);
            }


            //This returns the milliseconds it takes to
            //scroll one pixel.
            @Override
            public float calculateSpeedPerPixel(DisplayMetrics displayMetrics) {
                // Milliseconds per pixel is 2 / densityDpi, e.g. 2 / 480 ≈ 0.0042 ms on a 480 dpi
                // screen, so the scroll is very fast and still scales with screen density.
                return MILLISECONDS_PER_INCH / displayMetrics.densityDpi;
            }
        };

        smoothScroller.setTargetPosition(position);
        startSmoothScroll(smoothScroller);
    }

    private static final float MILLISECONDS_PER_INCH = 2f;

}
