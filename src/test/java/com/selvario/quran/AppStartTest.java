/*
 * Launches the app the way the launcher does and checks that the home screen lists all 114 suras.
 * JobTestSupport.startHome supplies the started home activity. collectTexts then walks the window
 * for its visible texts, leaving out the sura list itself. Each list row is created and bound
 * through the adapter and added as one indented line, so the printout covers every sura and not
 * only the rows the list has laid out.
 */
package com.selvario.quran;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.selvario.quran.activities.SuraListActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Starts the app the way the launcher does and follows it to the home screen. Also the README's
 * start command: it prints what the home screen shows.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Test
    public void launcherOpensHomeScreenWithAllSuras() {
        SuraListActivity home = JobTestSupport.startHome();
        RecyclerView list = home.findViewById(R.id.recyclerView);
        RecyclerView.Adapter adapter = list.getAdapter();
        // The adapter must hold one item per sura before its rows are read back.
        assertEquals(114, adapter.getItemCount());

        StringBuilder screen = new StringBuilder();
        // The list is passed as the view to skip, so its partly laid-out rows are not mixed into
        // the screen text; the rows are added in full by the loop below.
        collectTexts(home.getWindow().getDecorView(), screen, list);
        // Binding each position by hand reaches rows that a RecyclerView would not have created
        // because they are off screen.
        for (int i = 0; i < adapter.getItemCount(); i++) {
            RecyclerView.ViewHolder holder = adapter.createViewHolder(list, adapter.getItemViewType(i));
            adapter.bindViewHolder(holder, i);
            StringBuilder row = new StringBuilder();
            collectTexts(holder.itemView, row, null);
            // A row's texts arrive one per line; they are joined with spaces into one indented
            // line, so each sura is searchable as a single string such as "1 - Al-Fatiha".
            screen.append("  ").append(row.toString().trim().replace('\n', ' ')).append('\n');
        }
        System.out.println("Home screen (" + home.getClass().getSimpleName() + "):\n" + screen);
        assertTrue(screen.toString().contains("1 - Al-Fatiha"));
        assertTrue(screen.toString().contains("114 - An-Nas"));
    }

    /**
     * Depth-first walk that appends each visible, non-empty TextView's text followed by a newline.
     * An invisible view, or the view equal to skip, cuts off its whole subtree. A null skip never
     * matches.
     */
    private static void collectTexts(View view, StringBuilder out, View skip) {
        if (view == skip || view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) collectTexts(group.getChildAt(i), out, skip);
        }
    }
}
