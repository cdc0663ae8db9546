/*
 * Shows the saved bookmarks in a list, or in a grid on tablets. From each row the user can open
 * the bookmark, edit or share its note, or delete it, and the list can be re-sorted by sura and
 * ayat, by creation time or by modification time. onCreateView loads the bookmarks into a
 * BookmarkAdapter, which sorts its list in place, and routes row clicks to the note dialog, to
 * removal, or to the host activity's OnBookmarksListener. Deletes, note edits and additions set
 * modificationDetected; the host polls this with shouldSaveChanges and calls saveChanges, which
 * writes a copy of the adapter data on a background task.
 */
package com.selvario.quran.fragments.bookmark;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ShareCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.chad.library.adapter.base.listener.OnItemChildClickListener;
import com.selvario.quran.R;
import com.selvario.quran.adapters.GridAutofitLayoutManager;
import com.selvario.quran.pojo.bookmarks.Bookmark;
import com.selvario.quran.pojo.quran.Ayat;
import com.selvario.quran.pojo.quran.Sura;
import com.selvario.quran.utils.Utils;
import com.selvario.quran.utils.helpers.BookmarkHelper;
import com.selvario.quran.utils.helpers.SuraHelper;
import com.google.android.material.snackbar.Snackbar;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * A simple {@link Fragment} subclass that shows bookmarks on screen.
 */
public class BookmarksFragment extends Fragment
{
	/**
	 * Sort keys accepted by sort(int); any other value leaves the order unchanged but is still
	 * stored as the adapter's current filter type.
	 */
	public static final int FILTER_SURA_AYAT = 0, FILTER_CREATED = 1, FILTER_MODIFIED = 2;

	private TextView bookmarksCountTxt;
	private boolean showTranscript;
	private RecyclerView mRecyclerView;
	private BookmarkAdapter adapter;
	/**
	 * Set by a delete, a saved note or an added bookmark, and cleared when a new view is built or
	 * when saveChanges starts.
	 */
	private boolean modificationDetected = false;

	private OnBookmarksListener mListener;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View view = inflater.inflate(R.layout.fragment_bookmarks, container, false);
		showTranscript = Utils.showTranscription(getContext());
		bookmarksCountTxt = view.findViewById(R.id.bookmarksCountTxt);

		mRecyclerView = view.findViewById(R.id.recyclerView);
		// Tablets get a GridAutofitLayoutManager built with 500 as its argument; other devices get
		// a single vertical list.
		if (!Utils.isTablet(getContext()))
			mRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
		else
			mRecyclerView.setLayoutManager(new GridAutofitLayoutManager(getContext(), 500));
		// A newly built view loads its bookmarks afresh, so it starts with no pending changes.
		modificationDetected = false;

		ArrayList<Bookmark> bookmarks = BookmarkHelper.getInstance(getContext()).getBookmarks(true);
		adapter = new BookmarkAdapter(R.layout.item_bookmark_content, bookmarks, getContext());
		// The first display is always ordered by sura and ayat, whatever filter an earlier view
		// used.
		adapter.sort(FILTER_SURA_AYAT);
		adapter.openLoadAnimation(1);
		adapter.isFirstOnly(false);
		bookmarksCountTxt.setText(getString(R.string.x_bookmarks, adapter.getItemCount()));

		mRecyclerView.setAdapter(adapter);
		// Only child views registered with addOnClickListener in onCreateDefViewHolder reach this
		// switch, so a new clickable id must be added in both places.
		mRecyclerView.addOnItemTouchListener(new OnItemChildClickListener()
		{
			@Override
			public void onItemChildClick(BaseQuickAdapter adapter, View view, int position)
			{
				super.onItemChildClick(adapter, view, position);
				switch (view.getId())
				{
					case R.id.notepadBtn:
						showNotes(position);
						break;
					case R.id.deleteBtn:
						// Removing shifts every later row up by one, so all rows from this
						// position are rebound and the count label is refreshed.
						adapter.remove(position);
						adapter.notifyItemRangeChanged(position, adapter.getItemCount());
						modificationDetected = true;
						bookmarksCountTxt.setText(getString(R.string.x_bookmarks, adapter.getItemCount()));
						break;
					case R.id.container:
						// mListener is null between onDetach and the next onAttach, so container
						// clicks are ignored then.
						if (mListener != null)
						{
							if (adapter != null)
								mListener.onBookmarkClicked((Bookmark) adapter.getItem(position));
						}
				}
			}

			@Override
			public void onSimpleItemChildClick(BaseQuickAdapter adapter, View view, int position)
			{
			}
		});
		return view;
	}

	@Override
	public void onAttach(@NonNull Context context)
	{
		super.onAttach(context);

		// Attaching to a host that does not implement OnBookmarksListener fails at once rather
		// than on the first click.
		if (context instanceof OnBookmarksListener)
			mListener = (OnBookmarksListener) context;
		else
			throw new RuntimeException(context.toString() + " must implement OnBookmarksListener");
	}

	@Override
	public void onDetach()
	{
		super.onDetach();
		mListener = null;
	}

	/**
	 * This interface must be implemented by activities that contain this
	 * fragment to allow an interaction in this fragment to be communicated
	 * to the activity.
	 */
	public interface OnBookmarksListener
	{
		void onBookmarkClicked(Bookmark bookmark);
	}

	/**
	 * Edits the note of the Bookmark object held in the adapter data itself, so OK changes the
	 * list in place, while cancel or dismissing the dialog discards the typed text.
	 */
	private void showNotes(final int position)
	{
		final Bookmark bookmark = adapter.getItem(position);

		final View fragmentView = getActivity().getLayoutInflater().inflate(R.layout.item_bookmark_note, null);
		int styleId = (Utils.isDarkTheme(getContext()) ? R.style.AlertDialogDarkTheme : R.style.AlertDialogLightTheme);
		final AlertDialog.Builder noteBuilder = new AlertDialog.Builder(getContext(), styleId);
		noteBuilder.setView(fragmentView);

		final AlertDialog alertDialog = noteBuilder.create();

		final EditText noteEditTxt = fragmentView.findViewById(R.id.noteEditTxt);
		Button shareBtn = fragmentView.findViewById(R.id.shareBtn);
		TextView suraAyatTxt = fragmentView.findViewById(R.id.suraAyatTxt);
		String title = getString(R.string.sura_x_ayat_x, bookmark.getNumSura(), bookmark.getNumAyat());
		suraAyatTxt.setText(title);

		// A bookmark with no note opens with an empty field.
		if (bookmark.getNote() != null)
			noteEditTxt.setText(bookmark.getNote());

		fragmentView.findViewById(R.id.cancelBtn).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				alertDialog.dismiss();
			}
		});

		fragmentView.findViewById(R.id.okBtn).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// An empty field stores an empty string, which convert then shows as " --- " with
				// the empty notepad icon.
				bookmark.setNote(noteEditTxt.getText().toString());
				modificationDetected = true;
				alertDialog.dismiss();
				if (adapter != null)
				{
					adapter.notifyItemChanged(position);
				}
			}
		});

		// Share reads the current text of the field, so it can send a note that was never saved
		// with OK.
		shareBtn.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				String title = getString(R.string.sura_x_ayat_x, bookmark.getNumSura(), bookmark.getNumAyat());
				String postfix = getString(R.string.sent_from_appname);
				String note = noteEditTxt.getText().toString();
				// The shared text is the sura/ayat title, a blank line, the note, a blank line,
				// then the app postfix.
				String fullNote = title + "\n\n" + note + "\n\n" + postfix;

				ShareCompat.IntentBuilder.from(getActivity())
						.setText(fullNote)
						.setType("text/plain")
						.setChooserTitle(R.string.share)
						.startChooser();
			}
		});

		alertDialog.show();
	}

	public void saveChanges()
	{
		// The background task gets a snapshot, so later UI changes to the adapter list do not
		// affect the save; the strings are resolved here on the calling thread before the task
		// starts.
		final ArrayList<Bookmark> bookmarks = new ArrayList<>(adapter.getData());
		final String modificationsSaved = getString(R.string.modifications_saved);
		final String modificationsNotSaved = getString(R.string.modifications_not_saved);

		// The flag is cleared before the save runs and is not set again by the task, whether or
		// not the save succeeds.
		modificationDetected = false;

		new AsyncTask<Void, Void, Void>()
		{
			@Override
			public Void doInBackground(Void... voids)
			{
				BookmarkHelper.getInstance(getContext()).saveBookmarks(bookmarks, modificationsSaved, modificationsNotSaved);

				return null;
			}
		}.execute();
	}

	public boolean shouldSaveChanges()
	{
		return modificationDetected;
	}

	public void showBookmark(Bookmark bookmark)
	{
		if (bookmark != null)
		{
			// getBookmarkPosition returns 0 when there is no match, so a missing bookmark scrolls
			// to and wobbles the first row.
			int position = adapter.getBookmarkPosition(bookmark);
			mRecyclerView.scrollToPosition(position);
			final int finalPosition = position;
			// The delay lets the scroll lay out the target row; if its holder is still not found,
			// nothing animates.
			new Handler().postDelayed(new Runnable()
			{
				public void run()
				{
					RecyclerView.ViewHolder holder = mRecyclerView.findViewHolderForAdapterPosition(finalPosition);
					if (holder != null)
					{
						// Wobbles the row by 5 degrees each way over 1.5 seconds.
						ObjectAnimator rotationAnimation = ObjectAnimator.ofFloat(holder.itemView, "rotation", 0, 5, 0, -5, 0, 5, 0).setDuration(1500);
						rotationAnimation.start();
					}
				}
			}, 500);
		}
	}

	public int getCurrentFilterType()
	{
		if (adapter != null)
		{
			return adapter.getCurrentFilterType();
		}
		// Before the view and adapter exist, the default sura/ayat order is reported.
		return FILTER_SURA_AYAT;
	}

	public void addBookmark(Bookmark bookmark)
	{
		if (adapter != null)
		{
			int i = 0;
			// i tracks the row index in the current display order, so it can scroll to an existing
			// entry with the same sura and ayat.
			for (Bookmark thisBookmark : adapter.getData())
			{
				if (thisBookmark.compareSuraAyat(bookmark) == 0)
				{
					Snackbar.make(mRecyclerView, R.string.bookmark_exists, Snackbar.LENGTH_LONG).show();
					mRecyclerView.scrollToPosition(i);
					final int position = i;
					new Handler().postDelayed(new Runnable()
					{
						public void run()
						{
							RecyclerView.ViewHolder holder = mRecyclerView.findViewHolderForAdapterPosition(position);
							if (holder != null)
							{
								// Shakes the duplicate row sideways with shrinking swings over one
								// second instead of adding a second copy.
								ObjectAnimator rotationAnimation = ObjectAnimator.ofFloat(holder.itemView, "translationX",0, 25, -25, 25, -25,15, -15, 6, -6, 0).setDuration(1000);
								rotationAnimation.start();
							}
						}
					}, 200);
					return;
				}
				i++;
			}

			adapter.addData(bookmark);
			// Re-sorting with the current filter moves the new entry into place; its position is
			// then found again by sura and ayat for the scroll.
			adapter.sort();
			modificationDetected = true;
			mRecyclerView.scrollToPosition(adapter.getBookmarkPosition(bookmark));
			bookmarksCountTxt.setText(getString(R.string.x_bookmarks, adapter.getItemCount()));
		}
	}


	public void sort(int type)
	{
		if (adapter != null)
		{
			adapter.sort(type);
		}
	}

	public class BookmarkAdapter extends BaseQuickAdapter<Bookmark, BaseViewHolder>
	{
		/**
		 * The same list handed to the base adapter; sort reorders this list in place.
		 */
		private List<Bookmark> bookmarks;
		private Sura[] suraInfos;
		private boolean isArabicChar;
		private Typeface arabicFont;
		/**
		 * Starts at 0, which is FILTER_SURA_AYAT, until sort(int) is called.
		 */
		private int currentFilterType;

		public BookmarkAdapter(int layoutResId, List<Bookmark> bookmarks, Context context)
		{
			super(layoutResId, bookmarks);
			this.bookmarks = bookmarks;
			// In convert this array is indexed directly by sura number.
			suraInfos = SuraHelper.getInstance(context).loadSurasInfo();
			isArabicChar = Utils.isTitleArabic(context);
			arabicFont = Typeface.createFromAsset(context.getAssets(), "fonts/1.ttf");
		}

		@Override
		public BaseViewHolder onCreateDefViewHolder(ViewGroup parent, int viewType)
		{
			BaseViewHolder holder = super.onCreateDefViewHolder(parent, viewType);
			// Registers the three clickable children that the fragment's click listener switches
			// on, and sets the Arabic font on the excerpt text.
			holder.addOnClickListener(R.id.notepadBtn)
					.addOnClickListener(R.id.deleteBtn)
					.addOnClickListener(R.id.container)
					.setTypeface(R.id.transcriptExcerptTxt, arabicFont);
			return holder;
		}

		@Override
		public void convert(BaseViewHolder helper, Bookmark item)
		{
			int suraNumber = item.getNumSura();
			int ayatNumber = item.getNumAyat();
			Ayat ayat = SuraHelper.getInstance(BookmarksFragment.this.getContext()).getAyat(suraNumber, ayatNumber);

			String created = Utils.getTimeString(item.getCreationDate());
			String lastModified = Utils.getTimeString(item.getModifiedDate());
			String transcriptOrTranslation;

			if (showTranscript)
				transcriptOrTranslation = SuraHelper.getInstance(BookmarksFragment.this.getContext()).getAyatTranscription(ayat);
			else
				transcriptOrTranslation = ayat.getTranslation();

			// With Arabic titles the excerpt shows the Uthmani text; otherwise it shows the
			// transcription or the translation, depending on showTranscript.
			String mainText = (isArabicChar ? ayat.getArabicUthmani() : transcriptOrTranslation);
			// A null or whitespace-only note is shown as " --- ".
			String note = (item.getNote() == null || item.getNote().trim().equals("") ? " --- " : item.getNote());
			// The sura name follows the same transcription setting as the excerpt: the transcribed
			// name when it is on, the Arabic name when it is off.
			String suraName = (showTranscript ?
					suraInfos[suraNumber].getTranscriptionName() :
					suraInfos[suraNumber].getArabicName());

			helper.setText(R.id.suraAyatTxt, getString(R.string.sura_x_ayat_x, suraNumber, ayatNumber))
					.setText(R.id.translationExcerptTxt, ayat.getTranslation())
					.setText(R.id.transcriptExcerptTxt, mainText)
					.setText(R.id.noteExcerptTxt, note)
					.setText(R.id.createdTxt, getString(R.string.created_on, created))
					.setText(R.id.lastModifiedTxt, getString(R.string.last_modified_on, lastModified))
					.setText(R.id.suraNameTxt, suraName)
					.setVisible(R.id.lastModifiedTxt, item.getCreationDate() != item.getModifiedDate());
			String note1 = item.getNote();
			note1 = (note1 == null ? "" : note1.trim());
			ImageView notepadImg = helper.getView(R.id.notepadBtn);
			// The icon depends on the trimmed note, so a note of only spaces counts as empty.
			int resourceId = (note1.length() > 0 ? R.drawable.ic_notepad_with_spring : R.drawable.ic_notepad_empty);
			if (notepadImg != null)
				notepadImg.setImageResource(resourceId);
		}

		/**
		 * Linear scan that matches by sura and ayat numbers, not by object identity; returning 0
		 * when nothing matches cannot be told apart from a match on the first row.
		 */
		public int getBookmarkPosition(Bookmark examined)
		{
			for (int i = 0; i < getItemCount(); ++i)
			{
				Bookmark bookmark = getItem(i);
				if (bookmark.getNumSura() == examined.getNumSura() && bookmark.getNumAyat() == examined.getNumAyat())
					return i;
			}
			return 0;
		}

		public void sort()
		{
			sort(currentFilterType);
		}

		public int getCurrentFilterType()
		{
			return currentFilterType;
		}

		/**
		 * The three checks are independent, and an unknown type sorts nothing; callers read the
		 * stored type back through getCurrentFilterType.
		 */
		public void sort(int filterType)
		{
			if (filterType == FILTER_SURA_AYAT)
			{
				Collections.sort(bookmarks, new Comparator<Bookmark>()
				{
					@Override
					public int compare(Bookmark o1, Bookmark o2)
					{
						return o1.compareSuraAyat(o2);
					}
				});
			}
			if (filterType == FILTER_CREATED)
			{
				Collections.sort(bookmarks, new Comparator<Bookmark>()
				{
					@Override
					public int compare(Bookmark o1, Bookmark o2)
					{
						return o1.compareCreated(o2);
					}
				});
			}
			if (filterType == FILTER_MODIFIED)
			{
				Collections.sort(bookmarks, new Comparator<Bookmark>()
				{
					@Override
					public int compare(Bookmark o1, Bookmark o2)
					{
						return o1.compareModified(o2);
					}
				});
			}
			currentFilterType = filterType;
			// Rebinds every row after reordering a non-empty list; an empty list falls back to a
			// full refresh.
			if (bookmarks.size() > 0)
				notifyItemRangeChanged(0, bookmarks.size());
			else
				notifyDataSetChanged();

		}
	}
}
