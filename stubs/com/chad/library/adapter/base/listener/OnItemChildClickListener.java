// Stand-in for com.chad.library.adapter.base.listener.OnItemChildClickListener
// (BaseRecyclerViewAdapterHelper 2.x): a SimpleClickListener whose child-view taps go to
// onSimpleItemChildClick.
package com.chad.library.adapter.base.listener;

import android.view.View;

import com.chad.library.adapter.base.BaseQuickAdapter;

@SuppressWarnings("rawtypes")
public abstract class OnItemChildClickListener extends SimpleClickListener {
    @Override
    public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
        onSimpleItemChildClick(adapter, view, position);
    }

    public abstract void onSimpleItemChildClick(BaseQuickAdapter adapter, View view, int position);
}
