/*
 * Hosts the BookmarksFragment declared in the layout and returns a picked bookmark to the caller.
 * On a pick it sets RESULT_OK with a Parceler-wrapped "bookmark" extra; otherwise the result is
 * RESULT_CANCELED. Leaving while the fragment reports unsaved changes first asks whether to save.
 * Message events posted on the default EventBus appear as a snackbar between onStart and onStop.
 * When started with numSura and numAyat extras, it shows the existing bookmark for that ayat or
 * opens the add dialog.
 */
package com.selvario.quran.activities;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.selvario.quran.R;
import com.selvario.quran.fragments.bookmark.AddBookmarkDialogFragment;
import com.selvario.quran.fragments.bookmark.BookmarksFragment;
import com.selvario.quran.pojo.Message;
import com.selvario.quran.pojo.bookmarks.Bookmark;
import com.selvario.quran.pojo.quran.Ayat;
import com.selvario.quran.utils.Utils;
import com.selvario.quran.utils.helpers.BookmarkHelper;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.snackbar.Snackbar;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.parceler.Parcels;

public class BookmarksActivity
        extends AppCompatActivity
        implements BookmarksFragment.OnBookmarksListener,
        AddBookmarkDialogFragment.OnAddBookmarkListener
{

    /**
     * Looked up from the layout in onCreate and may be null, so every use is guarded.
     */
    private BookmarksFragment bookmarksFragment;
    private EventBus bus;
    private Snackbar snackbar;

    /**
     * Preselects the fragment's current filter, or 0 if there is no fragment. The item listener is
     * null, so a choice takes effect only on OK. Positions 0, 1 and 2 map to sura/ayat, creation
     * and modification order, the order of ss.
     */
    private void handleSortAction()
    {
        CharSequence[] ss = { getString(R.string.filter_sura_ayat),
                getString(R.string.filter_creation),
                getString(R.string.filter_modification) };
        int styleDialog = Utils.isDarkTheme(this) ? R.style.AlertDialogDarkTheme : R.style.AlertDialogLightTheme;
        int filterType = 0;
        if ( bookmarksFragment != null ) filterType = bookmarksFragment.getCurrentFilterType();
        AlertDialog.Builder adb = new AlertDialog.Builder(this, styleDialog)
                .setTitle(R.string.filter)
                .setSingleChoiceItems(ss, filterType, null)
                .setPositiveButton(R.string.ok,  (dialog, which) -> {
                    int selectedPosition  = ((AlertDialog)dialog).getListView().getCheckedItemPosition();
                    if ( bookmarksFragment != null ) bookmarksFragment.sort(selectedPosition);
                })
                .setNegativeButton(R.string.cancel, null);
        adb.create().show();
    }

    @Override
    public void onBackPressed()
    {
        // Set first so that any back exit without a pick returns RESULT_CANCELED together with the
        // starting intent.
        setResult(RESULT_CANCELED, getIntent());
        int styleDialog = Utils.isDarkTheme(this) ? R.style.AlertDialogDarkTheme : R.style.AlertDialogLightTheme;
        // Both dialog buttons call super.onBackPressed directly, which skips this override and
        // keeps the prompt from reopening. Cancel leaves without saving.
        if ( bookmarksFragment != null && bookmarksFragment.shouldSaveChanges() )
        {
            new AlertDialog.Builder(this, styleDialog)
                    .setTitle(R.string.save)
                    .setMessage(R.string.save_modifications_before_quitting)
                    .setPositiveButton(R.string.save, new DialogInterface.OnClickListener()
                    {
                        public void onClick(DialogInterface dialog, int whichButton)
                        {
                            bookmarksFragment.saveChanges();
                            BookmarksActivity.super.onBackPressed();
                        }
                    }).setNegativeButton(R.string.cancel, (dialog, which) -> {
                        BookmarksActivity.super.onBackPressed();
                    }).show();
        }
        else
        {
            super.onBackPressed();
        }
    }

    /**
     * Called by AddBookmarkDialogFragment once a new bookmark is built; the fragment adds it to
     * its list.
     */
    @Override
    public void onBookmarkAdded(Bookmark bookmark)
    {
        if (bookmarksFragment != null)
        {
            bookmarksFragment.addBookmark(bookmark);
        }
        else Utils.log("didn't find bookmarks fragment");
    }

    /**
     * Uses the same save prompt as onBackPressed, but the save path also returns the clicked
     * bookmark. Cancel drops the edits and leaves without attaching the bookmark.
     */
    @Override
    public void onBookmarkClicked(final Bookmark bookmark)
    {
        int styleDialog = Utils.isDarkTheme(this) ? R.style.AlertDialogDarkTheme : R.style.AlertDialogLightTheme;
        if ( bookmarksFragment != null && bookmarksFragment.shouldSaveChanges() )
        {
            new AlertDialog.Builder(this, styleDialog)
                    .setTitle(R.string.save)
                    .setMessage(R.string.save_modifications_before_quitting)
                    .setPositiveButton(R.string.save, new DialogInterface.OnClickListener()
                    {

                        public void onClick(DialogInterface dialog, int whichButton)
                        {
                            bookmarksFragment.saveChanges();
                            // The starting intent is reused as the result, so the caller gets back
                            // its own extras plus "bookmark".
                            Intent result = getIntent();
                            result.putExtra("bookmark", Parcels.wrap(bookmark));
                            setResult(RESULT_OK, result);
                            BookmarksActivity.super.onBackPressed();
                        }
                    }).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener()
            {
                public void onClick(DialogInterface dialog, int whichButton)
                {
                    BookmarksActivity.super.onBackPressed();
                }
            }).show();
        }
        else
        {
            Intent result = getIntent();
            result.putExtra("bookmark", Parcels.wrap(bookmark));
            setResult(RESULT_OK, result);
            super.onBackPressed();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // The theme and bar tint are applied before setContentView so the layout inflates with
        // them.
        Utils.lollipopBarsTint(this);
        Utils.establishTheme(this);
        setContentView(R.layout.activity_bookmarks);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        Utils.materialTransitions(this);

        FloatingActionButton fab = findViewById(R.id.fab);
        fab.setOnClickListener(v -> {
            // A null argument opens the add dialog without a preset ayat.
            AddBookmarkDialogFragment
                    .newInstance(null)
                    .show(getSupportFragmentManager(), "add_bookmark_dialog");
        });

        if ( getSupportActionBar() != null )
        {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setTitle("");
        }
        // Valid only after setContentView, because the fragment is declared in activity_bookmarks.
        bookmarksFragment = (BookmarksFragment) getSupportFragmentManager().findFragmentById(R.id.fragment);
        bus = EventBus.getDefault();

        Bundle starter = getIntent().getExtras();
        if ( starter != null )
        {
            // getInt returns 0 when a key is missing.
            int surahNo = starter.getInt("numSura");
            int ayatNo = starter.getInt("numAyat");
            if ( bookmarksFragment != null )
            {
                // isBookmark returns the stored bookmark for this ayat, or null if there is none.
                Bookmark b = BookmarkHelper.getInstance(this).isBookmark(new Ayat(surahNo, ayatNo));
                if ( b != null )
                {
                    bookmarksFragment.showBookmark( b );
                }
                else if ( savedInstanceState == null )
                {
                    AddBookmarkDialogFragment dialogFragment = AddBookmarkDialogFragment.newInstance(surahNo, ayatNo);
                    dialogFragment.show(getSupportFragmentManager(), "add_bookmark_fragment");
                }
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_bookmarks, menu);
        return true;
    }

    @Subscribe
    public void onMessageEvent(final Message message)
    {
        // The previous snackbar is dismissed first so only one message is visible at a time.
        if (snackbar != null) snackbar.dismiss();
        snackbar = Snackbar
                .make(findViewById(R.id.fab), message.getMessage(), Snackbar.LENGTH_LONG);
        snackbar.setAction(R.string.ok, v -> {
            snackbar.dismiss();
        }).setActionTextColor(Color.WHITE).setTextColor(Color.WHITE).show();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        // Handle item selection
        int id = item.getItemId();
        // The toolbar Up button goes through onBackPressed, so it also gets the save prompt and
        // the cancelled result.
        if (id == android.R.id.home)
        {
            onBackPressed();
            return true;
        }
        else if ( id == R.id.action_sort )
        {
            handleSortAction();
            return true;
        }
        else if ( id ==R.id.action_save)
        {
            if ( bookmarksFragment != null )
                bookmarksFragment.saveChanges();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onResume()
    {
        Utils.processScreenRotation(this);
        super.onResume();
    }

    @Override
    public void onStart()
    {
        super.onStart();
        // Registration in onStart is paired with unregistration in onStop. EventBus throws if an
        // object registers twice, and events arrive only while the activity is visible.
        bus.register(this);
    }

    @Override
    public void onStop()
    {
        super.onStop();
        bus.unregister(this);
    }

}
