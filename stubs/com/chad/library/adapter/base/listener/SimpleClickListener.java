// Stand-in for com.chad.library.adapter.base.listener.SimpleClickListener (BaseRecyclerViewAdapterHelper
// 2.x): added with RecyclerView.addOnItemTouchListener, it watches the touches on the list and
// reports taps and long presses on rows of a BaseQuickAdapter. A tap inside a child view registered
// with BaseViewHolder.addOnClickListener is a child click. Positions are data positions (the header
// row is not counted); taps on the header and empty rows are not reported.
package com.chad.library.adapter.base.listener;

import android.graphics.Rect;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

@SuppressWarnings("rawtypes")
public abstract class SimpleClickListener implements RecyclerView.OnItemTouchListener {
    private RecyclerView recyclerView;
    private GestureDetector gestureDetector;

    public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
    }

    public void onItemLongClick(BaseQuickAdapter adapter, View view, int position) {
    }

    public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
    }

    public void onItemChildLongClick(BaseQuickAdapter adapter, View view, int position) {
    }

    @Override
    public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
        if (rv != recyclerView) {
            recyclerView = rv;
            gestureDetector = new GestureDetector(rv.getContext(), new GestureDetector.SimpleOnGestureListener() {
                @Override
                public boolean onSingleTapUp(MotionEvent e) {
                    dispatch(e, false);
                    return true;
                }

                @Override
                public void onLongPress(MotionEvent e) {
                    dispatch(e, true);
                }
            });
        }
        gestureDetector.onTouchEvent(e);
        return false;
    }

    @Override
    public void onTouchEvent(RecyclerView rv, MotionEvent e) {
    }

    @Override
    public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {
    }

    private void dispatch(MotionEvent e, boolean longPress) {
        View row = recyclerView.findChildViewUnder(e.getX(), e.getY());
        if (row == null || !(recyclerView.getAdapter() instanceof BaseQuickAdapter)) return;
        BaseQuickAdapter adapter = (BaseQuickAdapter) recyclerView.getAdapter();
        RecyclerView.ViewHolder holder = recyclerView.getChildViewHolder(row);
        int viewType = holder.getItemViewType();
        if (!(holder instanceof BaseViewHolder) || viewType == BaseQuickAdapter.HEADER_VIEW || viewType == BaseQuickAdapter.EMPTY_VIEW)
            return;
        int position = holder.getLayoutPosition() - adapter.getHeaderLayoutCount();
        if (position < 0) return;
        if (!longPress) {
            BaseViewHolder baseHolder = (BaseViewHolder) holder;
            for (int id : baseHolder.getChildClickViewIds()) {
                View child = baseHolder.getView(id);
                if (child != null && child.isShown() && child.isEnabled() && isInside(child, e)) {
                    onItemChildClick(adapter, child, position);
                    return;
                }
            }
            onItemClick(adapter, row, position);
        } else {
            // A long press here always goes to onItemLongClick, so onItemChildLongClick is never
            // called; the library sends it there for child views registered with
            // addOnLongClickListener, which this holder lacks.
            onItemLongClick(adapter, row, position);
        }
    }

    private boolean isInside(View child, MotionEvent e) {
        Rect rect = new Rect(0, 0, child.getWidth(), child.getHeight());
        recyclerView.offsetDescendantRectToMyCoords(child, rect);
        return rect.contains((int) e.getX(), (int) e.getY());
    }
}
