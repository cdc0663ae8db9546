// Stand-in for com.andremion.floatingnavigationview.FloatingNavigationView: a floating action
// button that opens its navigation menu as a popup menu anchored to itself; a tapped item goes to
// the NavigationView.OnNavigationItemSelectedListener. The menu comes from the layout attribute
// app:menu (the "menu" attribute that the material library declares).
package com.andremion.floatingnavigationview;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.Menu;

import androidx.appcompat.widget.PopupMenu;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.navigation.NavigationView;

/**
 * Keeps an opened flag that open() and close() set and the popup's dismiss listener clears. A tap
 * on the button calls open(). Built without attributes, or when the app declares no menu
 * attribute, the menu stays empty.
 */
public class FloatingNavigationView extends FloatingActionButton {
    private PopupMenu popupMenu;
    private boolean opened;
    private NavigationView.OnNavigationItemSelectedListener listener;

    public FloatingNavigationView(Context context) {
        super(context);
        init(null);
    }

    public FloatingNavigationView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs);
    }

    public FloatingNavigationView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(attrs);
    }

    private void init(AttributeSet attrs) {
        popupMenu = new PopupMenu(getContext(), this);
        int menuAttr = getResources().getIdentifier("menu", "attr", getContext().getPackageName());
        if (attrs != null && menuAttr != 0) {
            TypedArray a = getContext().obtainStyledAttributes(attrs, new int[]{menuAttr});
            int menuRes = a.getResourceId(0, 0);
            a.recycle();
            if (menuRes != 0) popupMenu.inflate(menuRes);
        }
        popupMenu.setOnMenuItemClickListener(item -> listener != null && listener.onNavigationItemSelected(item));
        popupMenu.setOnDismissListener(menu -> opened = false);
        setOnClickListener(v -> open());
    }

    public Menu getMenu() {
        return popupMenu.getMenu();
    }

    public void setNavigationItemSelectedListener(NavigationView.OnNavigationItemSelectedListener listener) {
        this.listener = listener;
    }

    public void open() {
        popupMenu.show();
        opened = true;
    }

    public void close() {
        popupMenu.dismiss();
        opened = false;
    }

    public boolean isOpened() {
        return opened;
    }
}
