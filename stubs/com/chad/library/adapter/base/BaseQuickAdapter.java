// Stand-in for com.chad.library.adapter.base.BaseQuickAdapter (BaseRecyclerViewAdapterHelper 2.x):
// a RecyclerView adapter whose rows are inflated from one layout and bound in convert(), with an
// optional header row (the views given to addHeaderView), an optional empty view shown while the
// data list is empty, and an optional load animation on rows coming into view.
package com.chad.library.adapter.base;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

/**
 * This stub has no footer, loading or load-more rows and sets no span sizes, so on a
 * GridLayoutManager the header and empty rows fill one cell; the library adds those rows and
 * stretches them across every column.
 */
public abstract class BaseQuickAdapter<T, K extends BaseViewHolder> extends RecyclerView.Adapter<K> {
    public static final int ALPHAIN = 1;
    public static final int SLIDEIN_BOTTOM = 3;
    public static final int SLIDEIN_LEFT = 4;
    public static final int SLIDEIN_RIGHT = 5;
    public static final int HEADER_VIEW = 0x111;
    public static final int EMPTY_VIEW = 0x555;

    private final int layoutResId;
    private List<T> data;
    private LinearLayout headerLayout;
    private FrameLayout emptyLayout;
    private int animationType;
    private boolean firstOnly = true;
    private int lastAnimatedPosition = -1;

    public BaseQuickAdapter(int layoutResId, List<T> data) {
        this.layoutResId = layoutResId;
        this.data = data == null ? new ArrayList<>() : data;
    }

    protected abstract void convert(K helper, T item);

    public List<T> getData() {
        return data;
    }

    /** Item at a data position (header not counted), or null outside the data. */
    public T getItem(int position) {
        return position >= 0 && position < data.size() ? data.get(position) : null;
    }

    public void setNewData(List<T> data) {
        this.data = data == null ? new ArrayList<>() : data;
        lastAnimatedPosition = -1;
        notifyDataSetChanged();
    }

    public void addData(T item) {
        boolean emptyWasShown = isEmptyShown();
        data.add(item);
        if (emptyWasShown) notifyDataSetChanged();
        else notifyItemInserted(getHeaderLayoutCount() + data.size() - 1);
    }

    public void addData(int position, T item) {
        boolean emptyWasShown = isEmptyShown();
        data.add(position, item);
        if (emptyWasShown) notifyDataSetChanged();
        else notifyItemInserted(getHeaderLayoutCount() + position);
    }

    public void remove(int position) {
        data.remove(position);
        if (isEmptyShown()) notifyDataSetChanged();
        else notifyItemRemoved(getHeaderLayoutCount() + position);
    }

    public void addHeaderView(View header) {
        if (headerLayout == null) {
            headerLayout = new LinearLayout(header.getContext());
            headerLayout.setOrientation(LinearLayout.VERTICAL);
            headerLayout.setLayoutParams(new RecyclerView.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        headerLayout.addView(header, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        if (headerLayout.getChildCount() == 1) notifyItemInserted(0);
    }

    public void removeAllHeaderView() {
        if (getHeaderLayoutCount() == 0) return;
        headerLayout.removeAllViews();
        notifyItemRemoved(0);
    }

    /** 1 while header views are set (they share one row at adapter position 0), else 0. */
    public int getHeaderLayoutCount() {
        return headerLayout != null && headerLayout.getChildCount() > 0 ? 1 : 0;
    }

    public void setEmptyView(View emptyView) {
        if (emptyLayout == null) {
            emptyLayout = new FrameLayout(emptyView.getContext());
            emptyLayout.setLayoutParams(new RecyclerView.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
        emptyLayout.removeAllViews();
        emptyLayout.addView(emptyView);
        notifyDataSetChanged();
    }

    private boolean isEmptyShown() {
        return emptyLayout != null && emptyLayout.getChildCount() > 0 && data.isEmpty();
    }

    public void openLoadAnimation() {
        openLoadAnimation(ALPHAIN);
    }

    public void openLoadAnimation(int animationType) {
        this.animationType = animationType;
    }

    /** true: a row animates only the first time its position comes into view. */
    public void isFirstOnly(boolean firstOnly) {
        this.firstOnly = firstOnly;
    }

    protected void startAnim(Animator anim, int index) {
        anim.setDuration(300);
        anim.start();
    }

    @Override
    public int getItemCount() {
        return getHeaderLayoutCount() + (isEmptyShown() ? 1 : data.size());
    }

    @Override
    public int getItemViewType(int position) {
        if (position < getHeaderLayoutCount()) return HEADER_VIEW;
        return isEmptyShown() ? EMPTY_VIEW : 0;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public K onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == HEADER_VIEW) return holderFor(headerLayout);
        if (viewType == EMPTY_VIEW) return holderFor(emptyLayout);
        return onCreateDefViewHolder(parent, viewType);
    }

    protected K onCreateDefViewHolder(ViewGroup parent, int viewType) {
        return holderFor(LayoutInflater.from(parent.getContext()).inflate(layoutResId, parent, false));
    }

    @SuppressWarnings("unchecked")
    K holderFor(View view) {
        // A header or empty row view still held by an old row is moved to the new one.
        if (view.getParent() instanceof ViewGroup) ((ViewGroup) view.getParent()).removeView(view);
        return (K) new BaseViewHolder(view);
    }

    @Override
    public void onBindViewHolder(K holder, int position) {
        int viewType = holder.getItemViewType();
        if (viewType == HEADER_VIEW || viewType == EMPTY_VIEW) return;
        convert(holder, getItem(position - getHeaderLayoutCount()));
    }

    @Override
    public void onViewAttachedToWindow(K holder) {
        super.onViewAttachedToWindow(holder);
        int viewType = holder.getItemViewType();
        if (animationType == 0 || viewType == HEADER_VIEW || viewType == EMPTY_VIEW) return;
        int position = holder.getLayoutPosition();
        if (firstOnly && position <= lastAnimatedPosition) return;
        View view = holder.itemView;
        int width = view.getRootView().getWidth();
        Animator anim;
        switch (animationType) {
            case SLIDEIN_BOTTOM:
                anim = ObjectAnimator.ofFloat(view, "translationY", view.getMeasuredHeight(), 0);
                break;
            case SLIDEIN_LEFT:
                anim = ObjectAnimator.ofFloat(view, "translationX", -width, 0);
                break;
            case SLIDEIN_RIGHT:
                anim = ObjectAnimator.ofFloat(view, "translationX", width, 0);
                break;
            // Any type but the three slides fades in, so the library's scale-in type also gives a
            // fade here.
            default:
                anim = ObjectAnimator.ofFloat(view, "alpha", 0f, 1f);
        }
        startAnim(anim, position);
        lastAnimatedPosition = Math.max(lastAnimatedPosition, position);
    }
}
