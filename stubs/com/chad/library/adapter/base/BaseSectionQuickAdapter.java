// Stand-in for com.chad.library.adapter.base.BaseSectionQuickAdapter (BaseRecyclerViewAdapterHelper
// 2.x): items whose isHeader is set are shown with the section header layout and bound in
// convertHead(); the others use the item layout and convert().
package com.chad.library.adapter.base;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.chad.library.adapter.base.entity.SectionEntity;

import java.util.List;

public abstract class BaseSectionQuickAdapter<T extends SectionEntity, K extends BaseViewHolder> extends BaseQuickAdapter<T, K> {
    public static final int SECTION_HEADER_VIEW = 0x444;

    private final int sectionHeadResId;

    public BaseSectionQuickAdapter(int layoutResId, int sectionHeadResId, List<T> data) {
        super(layoutResId, data);
        this.sectionHeadResId = sectionHeadResId;
    }

    protected abstract void convertHead(K helper, T item);

    @Override
    public int getItemViewType(int position) {
        int viewType = super.getItemViewType(position);
        if (viewType == 0) {
            T item = getItem(position - getHeaderLayoutCount());
            if (item != null && item.isHeader) return SECTION_HEADER_VIEW;
        }
        return viewType;
    }

    @Override
    protected K onCreateDefViewHolder(ViewGroup parent, int viewType) {
        if (viewType == SECTION_HEADER_VIEW)
            return holderFor(LayoutInflater.from(parent.getContext()).inflate(sectionHeadResId, parent, false));
        return super.onCreateDefViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(K holder, int position) {
        // This stub only binds the section header row; the library also stretches it across every
        // column of a grid.
        if (holder.getItemViewType() == SECTION_HEADER_VIEW)
            convertHead(holder, getItem(position - getHeaderLayoutCount()));
        else
            super.onBindViewHolder(holder, position);
    }
}
