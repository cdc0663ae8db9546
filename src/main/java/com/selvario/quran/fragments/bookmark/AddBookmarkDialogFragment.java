/*
 * Shows a dialog where the user picks a sura and ayat with seek bars and plus/minus buttons, sees
 * that ayat's Arabic text with either its transcription or its translation, edits a note, and on
 * OK passes a new Bookmark to the host activity through OnAddBookmarkListener. It has two modes:
 * given sura/ayat numbers it shows the pickers, while given an existing bookmark it hides them and
 * only edits that ayat's note. In picker mode, moving the sura seek bar runs initAyatPart, which
 * reloads that sura's ayats and bounds the ayat seek bar. Moving the ayat seek bar runs
 * updateExcerpts, which sets currentAyat, the ayat that OK saves.
 */
package com.selvario.quran.fragments.bookmark;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.selvario.quran.R;
import com.selvario.quran.pojo.bookmarks.Bookmark;
import com.selvario.quran.pojo.quran.Ayat;
import com.selvario.quran.pojo.quran.Sura;
import com.selvario.quran.utils.Utils;
import com.selvario.quran.utils.helpers.BookmarkHelper;
import com.selvario.quran.utils.helpers.SuraHelper;

import java.util.ArrayList;

import org.parceler.Parcels;

/**
 * 
 * A simple {@link DialogFragment} subclass. Use the
 * {@link AddBookmarkDialogFragment#newInstance} factory method to create an
 * instance of this fragment.
 * 
 */
public class AddBookmarkDialogFragment extends DialogFragment {

	/**
	 * Argument keys; -1 under both means no start position was given, which the bookmark factory
	 * always sets.
	 */
	private static final String SURA_PARAM = "suraParam";
	private static final String AYAT_PARAM = "ayatParam";
	private OnAddBookmarkListener mListener;
	/**
	 * Start position from the arguments. initAyat is applied once by initAyatPart and then reset
	 * to -1, so later sura changes do not re-apply it.
	 */
	private int initSura;
	private int initAyat;

	private TextView suraTxt;
	private SeekBar suraSeekbar;
	private Button suraPlusBtn;
	private Button suraMinusBtn;
	private TextView ayatTxt;
	private SeekBar ayatSeekbar;
	private Button ayatPlusBtn;
	private Button ayatMinusBtn;
	private TextView arabicExcerptTxt;
	private TextView transcriptExcerptTxt;

	private Sura[] surasInfos;
	/**
	 * Ayats of the selected sura. The ayat seek bar's progress is an index into this array, not an
	 * ayat number.
	 */
	private Ayat[] currentAyats;
	/**
	 * Ayat saved by OK: set by updateExcerpts in picker mode, or built in onCreate from the
	 * bookmark in edit mode with empty text fields.
	 */
	private Ayat currentAyat;
	private boolean showTranscript;
	private LinearLayout llSumup;
	private LinearLayout llTopCommands;
	private TextView noteTitleTxt;
	private EditText noteEdit;
	private Button cancelBtn;
	private Button okBtn;
	/**
	 * True in edit mode, where the pickers stay hidden and currentAyat never changes.
	 */
	private boolean hideTopPanels;
	private ArrayList<Bookmark> bookmarks;
	private Bookmark existingBookmark;

	public AddBookmarkDialogFragment() {
		// Required empty public constructor
	}

	/**
	 * Use this factory method to create a new instance of this fragment using
	 * the provided parameters.
	 * 
	 * @return A new instance of fragment AddBookmarkDialogFragment.
	 */
	public static AddBookmarkDialogFragment newInstance(int suraNum, int ayatNum) {

		AddBookmarkDialogFragment fragment = new AddBookmarkDialogFragment();
		fragment.setStyle(DialogFragment.STYLE_NO_TITLE, 0);
		Bundle args = new Bundle();
		args.putInt(SURA_PARAM, suraNum);
		args.putInt(AYAT_PARAM, ayatNum);
		fragment.setArguments(args);

		return fragment;
	}

	/**
	 * Edit mode: the bookmark travels wrapped as a Parcelable, and both positions are -1 because
	 * the pickers are not used.
	 */
	public static AddBookmarkDialogFragment newInstance(Bookmark bookmark) {

		AddBookmarkDialogFragment fragment = new AddBookmarkDialogFragment();
		fragment.setStyle(DialogFragment.STYLE_NO_TITLE, 0);
		Bundle args = new Bundle();
		args.putParcelable("bookmark", Parcels.wrap(bookmark));
		args.putInt(SURA_PARAM, -1);
		args.putInt(AYAT_PARAM, -1);
		fragment.setArguments(args);

		return fragment;
	}

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		// The host activity must implement the listener; otherwise attaching fails with a
		// ClassCastException naming the context.
		try {
			mListener = (OnAddBookmarkListener) context;
		} catch (final ClassCastException e) {
			throw new ClassCastException(context.toString()
					+ " must implement OnAddBookmarkListener");
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (getArguments() != null) {
			existingBookmark = Parcels.unwrap(getArguments()
					.getParcelable("bookmark"));
			// Without a "bookmark" argument the unwrap yields no bookmark and the dialog stays in
			// picker mode.
			if (existingBookmark != null) {
				hideTopPanels = true;
				currentAyat = new Ayat(existingBookmark.getNumSura(),
						existingBookmark.getNumAyat(), "", "");
			}

			initSura = getArguments().getInt(SURA_PARAM);
			initAyat = getArguments().getInt(AYAT_PARAM);
		}

		// Loaded before the view exists because initAyatPart indexes into surasInfos.
		surasInfos = SuraHelper.getInstance(getContext()).loadSurasInfo();
		showTranscript = Utils.showTranscription(getContext());
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflate the layout for this fragment
		View rootView = inflater.inflate(R.layout.fragment_addbookmark_dialog,
				container, false);
		initFindviews(rootView);

		// If the font asset cannot be loaded, the error is ignored and the default typeface stays.
		try {
			// Custom font style
			Typeface typeFace = Typeface.createFromAsset(requireActivity()
					.getAssets(), "fonts/1.ttf");
			arabicExcerptTxt.setTypeface(typeFace);
		} catch (final Exception e) {
		}

		if (!hideTopPanels) {
			llSumup.setVisibility(View.VISIBLE);
			llTopCommands.setVisibility(View.VISIBLE);

			initSeekbars();
			initBtns();

			// Without a start position the dialog opens on the first sura; initAyatPart then
			// clamps the ayat progress into that sura's range.
			if (initSura == -1 || initAyat == -1) {
				suraSeekbar.setProgress(0);// Al fatiha (1er sourate)

				ayatSeekbar.setProgress(1);
				setupSeekBarListeners();
				initAyatPart();
			} else {
				// Listeners are removed so setting the sura progress does not run initAyatPart
				// through the listener; it runs once explicitly below, which also covers the case
				// where the progress does not change and no callback would fire.
				suraSeekbar.setOnSeekBarChangeListener(null);
				ayatSeekbar.setOnSeekBarChangeListener(null);

				// Progress is 0-based, so sura 2 maps to progress 1.
				suraSeekbar.setProgress(initSura - 1);
				setupSeekBarListeners();
				initAyatPart();
			}
		} else {
			llSumup.setVisibility(View.GONE);
			llTopCommands.setVisibility(View.GONE);
			noteTitleTxt.setText(getString(R.string.sura_x_ayat_x,
					currentAyat.getNumSura(), currentAyat.getNumAyat()));
			noteEdit.setText(existingBookmark.getNote());
		}

		cancelBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		okBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Built from currentAyat, so in picker mode it is whichever ayat updateExcerpts
				// last selected.
				Bookmark b = new Bookmark(currentAyat.getNumSura(),
						currentAyat.getNumAyat(), noteEdit.getText()
								.toString());
				mListener.onBookmarkAdded(b);
				dismiss();
			}
		});

		return rootView;
	}

	@Override
	public void onDetach() {
		super.onDetach();
		// Cleared so the dialog holds no reference to the detached activity.
		mListener = null;
	}

	private void initAyatPart() {
		if (surasInfos != null) {
			// surasInfos is indexed directly by the 1-based sura number, hence the upper check
			// against its length.
			int sura = suraSeekbar.getProgress() + 1;
			if (sura >= 1 && sura < surasInfos.length) {
				Sura sourate = surasInfos[sura];
				if (sourate != null) {
					currentAyats = SuraHelper.getInstance(getContext())
							.loadSuraLazy(sourate.getNumSura()).getAyatsArray();

					if (showTranscript) {
						suraTxt.setText(sourate.getNumSura() + "-"
								+ sourate.getTranscriptionName());
					} else {
						suraTxt.setText(sourate.getNumSura() + "-"
								+ sourate.getArabicName());
					}

					// Suras 1 and 9 start the ayat seek bar at index 1; all others start at index
					// 0.
					int beginAyat = (sourate.getNumSura() == 1 || sourate
							.getNumSura() == 9) ? 1 : 0;
					int endAyat = currentAyats.length - 1;
					ayatSeekbar.setMax(endAyat);
					if (initAyat != -1) {
						// Clamps the requested index into [beginAyat, endAyat]: for example,
						// initAyat 300 with endAyat 6 gives 6, and initAyat 0 on sura 1 gives 1.
						int a = beginAyat <= initAyat ? (initAyat > endAyat ? endAyat
								: initAyat) : beginAyat;
						ayatSeekbar.setProgress(a);
						initAyat = -1;
					} else {
						// After a sura change the old ayat index may fall outside the new sura's
						// range, so it is pulled back inside.
						if (ayatSeekbar.getProgress() < beginAyat) {
							ayatSeekbar.setProgress(beginAyat);
						}
						if (ayatSeekbar.getProgress() > endAyat) {
							ayatSeekbar.setProgress(endAyat);
						}
					}

					updateExcerpts();
				}
			}
		}
	}

	private void initBtns() {
		suraPlusBtn
				.setOnClickListener(new android.view.View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// SeekBar clamps progress to [0, max], so these buttons cannot move past
						// the first or last sura.
						suraSeekbar.setProgress(suraSeekbar.getProgress() + 1);
					}
				});
		suraMinusBtn
				.setOnClickListener(new android.view.View.OnClickListener() {
					@Override
					public void onClick(View v) {
						suraSeekbar.setProgress(suraSeekbar.getProgress() - 1);
					}
				});
		ayatPlusBtn
				.setOnClickListener(new android.view.View.OnClickListener() {
					@Override
					public void onClick(View v) {
						ayatSeekbar.setProgress(ayatSeekbar.getProgress() + 1);
					}
				});
		ayatMinusBtn
				.setOnClickListener(new android.view.View.OnClickListener() {
					@Override
					public void onClick(View v) {
						int av = ayatSeekbar.getProgress();
						int sour = suraSeekbar.getProgress() + 1;
						// Stops at index 1 for suras 1 and 9, mirroring the lower bound in
						// initAyatPart.
						int a = (sour == 1 || sour == 9) ? 1 : 0;
						if (av > a) { // Attention à l'exception pour la
										// Fatiha
							ayatSeekbar.setProgress(av - 1);
						}
					}
				});
	}

	private void initFindviews(View rootView) {
		llSumup = (LinearLayout) rootView.findViewById(R.id.llSumup);
		llTopCommands = (LinearLayout) rootView
				.findViewById(R.id.llTopCommands);

		suraTxt = (TextView) rootView.findViewById(R.id.startTxt);
		suraSeekbar = (SeekBar) rootView.findViewById(R.id.startSeekbar);
		suraPlusBtn = (Button) rootView.findViewById(R.id.startPlusBtn);
		suraMinusBtn = (Button) rootView.findViewById(R.id.startMinusBtn);

		ayatTxt = (TextView) rootView.findViewById(R.id.endTxt);
		ayatSeekbar = (SeekBar) rootView.findViewById(R.id.endSeekbar);
		ayatPlusBtn = (Button) rootView.findViewById(R.id.endPlusBtn);
		ayatMinusBtn = (Button) rootView.findViewById(R.id.endMinusBtn);

		arabicExcerptTxt = (TextView) rootView.findViewById(R.id.startExcerptTxt);
		transcriptExcerptTxt = (TextView) rootView.findViewById(R.id.endExcerptTxt);

		noteTitleTxt = (TextView) rootView.findViewById(R.id.noteTitleTxt);
		noteEdit = (EditText) rootView.findViewById(R.id.noteEditTxt);
		cancelBtn = (Button) rootView.findViewById(R.id.cancelBtn);
		okBtn = (Button) rootView.findViewById(R.id.okBtn);
	}

	private void initSeekbars() {
		// Progress 0 to 113 maps to suras 1 to 114.
		suraSeekbar.setMax(113); // Le nb de sourates du Coran (cte? =114)
		setupSeekBarListeners();
	}

	private void setupSeekBarListeners() {
		suraSeekbar
				.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

					@Override
					public void onStopTrackingTouch(SeekBar seekBar) {

					}

					@Override
					public void onStartTrackingTouch(SeekBar seekBar) {

					}

					@Override
					public void onProgressChanged(SeekBar seekBar,
							int progress, boolean fromUser) {
						// Every sura change, from the user or from code, reloads the ayats and
						// refreshes the excerpt.
						initAyatPart();
					}
				});
		ayatSeekbar
				.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

					@Override
					public void onStopTrackingTouch(SeekBar seekBar) {

					}

					@Override
					public void onStartTrackingTouch(SeekBar seekBar) {

					}

					@Override
					public void onProgressChanged(SeekBar seekBar,
							int progress, boolean fromUser) {

						if (currentAyats != null) {
							if (progress >= 0 && progress < currentAyats.length) {
								// Only user drags below the sura's lower bound are snapped back.
								// The setProgress call re-enters this listener with fromUser
								// false, and that second call updates the text and excerpt.
								if (fromUser) {
									int av = suraSeekbar.getProgress() + 1;
									int a = (av == 1 || av == 9) ? 1 : 0;
									if (progress < a) { // Spécial Chap 1
														// et9
										seekBar.setProgress(a);
										return;
									}
								}
								// Shows the ayat number stored in the array entry, not the raw
								// progress index.
								ayatTxt.setText("" + currentAyats[progress].getNumAyat());
								updateExcerpts();
							}
						}
					}
				});
	}

	private void updateExcerpts() {
		if (currentAyats != null) {
			int chapter = suraSeekbar.getProgress();
			int aya = ayatSeekbar.getProgress();
			if (aya >= 0 && aya < currentAyats.length) {
				// This assignment is what the OK button later saves.
				currentAyat = currentAyats[aya];
				ayatTxt.setText("" + getString(R.string.ayat) + " "
						+ currentAyat.getNumAyat());
				arabicExcerptTxt.setText(currentAyat.getArabicUthmani());
				if (showTranscript) {
					transcriptExcerptTxt.setText(SuraHelper.getInstance(getContext())
							.getAyatTranscription(currentAyat));
				} else {
					transcriptExcerptTxt.setText(Utils.htmlize(currentAyat
							.getTranslation()));
				}

				noteTitleTxt.setText(getString(R.string.sura_x_ayat_x,
						currentAyat.getNumSura(), currentAyat.getNumAyat()));
				// If the selected ayat is already bookmarked, its note is prefilled; otherwise the
				// note field is cleared.
				Bookmark bookmark = BookmarkHelper.getInstance(getContext())
						.isBookmark(currentAyat);
				if (bookmark != null) {
					noteEdit.setText(bookmark.getNote());
				} else {
					noteEdit.setText("");
				}
			}
		}
	}

	/**
	 * This interface must be implemented by activities that contain this
	 * fragment to allow an interaction in this fragment to be communicated to
	 * the activity and potentially other fragments contained in that activity.
	 */
	public interface OnAddBookmarkListener {
		/**
		 * Receives the bookmark built on OK; the dialog dismisses itself right after this call.
		 */
		void onBookmarkAdded(Bookmark newBookmark);
	}

}
