// Stand-in for com.astuetz.viewpager.extensions.TabsAdapter (ViewPagerExtensions library): gives
// ScrollingTabsView the view of each tab.
package com.astuetz.viewpager.extensions;

import android.view.View;

public interface TabsAdapter {
    View getView(int position);
}
