// Stand-in for com.astuetz.viewpager.extensions.ScrollingTabsView (ViewPagerExtensions library):
// a horizontal scrolling row with one tab per page of the ViewPager, each the TabsAdapter's view.
// A tapped tab selects its page; onPageSelected marks its tab selected and scrolls it to the
// middle. It does not listen to the pager itself: its owner forwards onPageSelected.
package com.astuetz.viewpager.extensions;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

public class ScrollingTabsView extends HorizontalScrollView {
    private final LinearLayout tabs;
    private TabsAdapter adapter;
    private ViewPager pager;
    private int selected;

    public ScrollingTabsView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setHorizontalScrollBarEnabled(false);
        tabs = new LinearLayout(context);
        addView(tabs, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
    }

    public void setAdapter(TabsAdapter adapter) {
        this.adapter = adapter;
        initTabs();
    }

    public void setViewPager(ViewPager pager) {
        this.pager = pager;
        initTabs();
    }

    private void initTabs() {
        tabs.removeAllViews();
        if (adapter == null || pager == null || pager.getAdapter() == null) return;
        for (int i = 0; i < pager.getAdapter().getCount(); i++) {
            final int position = i;
            View tab = adapter.getView(i);
            tab.setOnClickListener(v -> pager.setCurrentItem(position));
            tabs.addView(tab);
        }
        onPageSelected(pager.getCurrentItem());
    }

    public void onPageSelected(int position) {
        selected = position;
        for (int i = 0; i < tabs.getChildCount(); i++) {
            tabs.getChildAt(i).setSelected(i == position);
        }
        scrollToSelected();
    }

    private void scrollToSelected() {
        View tab = tabs.getChildAt(selected);
        if (tab != null) smoothScrollTo(tab.getLeft() + tab.getWidth() / 2 - getWidth() / 2, 0);
    }

    /** The tabs have their places only after layout: scroll the selected one into view then. */
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        if (changed) scrollToSelected();
    }
}
