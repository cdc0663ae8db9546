/*
 * Renders the verses of one surah as ListView rows: a counter, the Arabic text, the transcription,
 * the translation, and juz/hizb markers, each shown or hidden by shared preferences. The row count
 * comes from GlobalScope's surah length rather than from the backing list, and getItem clamps
 * positions past the list's end to its last element. Row views are cached in a ViewHolder and
 * reused, except on tablets or when forceRefresh is set, where every row is inflated again.
 * setTypeface must be called before rows are drawn, and getSections must run before
 * getPositionForSection, because it fills the sections array that the latter reads.
 */
package com.selvario.quran.adapters;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.preference.PreferenceManager;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.selvario.quran.GlobalScope;
import com.selvario.quran.R;
import com.selvario.quran.utils.ArabicUtilities;
import com.selvario.quran.utils.AyatPartV2;

import java.util.ArrayList;

/**
 * Adapter class for <code>ListView</code> of the quranic verses.
 */
public class AyatsListAdapter extends ArrayAdapter<AyatPartV2> implements SectionIndexer {

	private Context context;
	private ArrayList<AyatPartV2> objects;
	/**
	 * Read from the first element at construction, so the list must not be empty; setAyatParts
	 * never changes it, yet it drives both the row count and the counter text.
	 */
	private int currentSurah;

	private Typeface face;
	private Typeface faceTitle;
	private Typeface faceTranscription;
	private Typeface faceHindi;
	private Typeface faceBangla;
	private SharedPreferences prefs;
	private GlobalScope globalScope;
	/**
	 * Cached once for the Arabic column; the translation path asks globalScope again on each bind.
	 */
	private boolean isArabicSupported;
	/**
	 * Rewritten only when a row is inflated, so reused rows follow the language read at the most
	 * recent inflation.
	 */
	private boolean displayTranslationInArabic = false;

	/**
	 * Filled by getSections and read by getPositionForSection; it stays null until getSections has
	 * run.
	 */
	private int[] sections;

	/**
	 * When true, getView ignores convertView and inflates a new row on every call.
	 */
	private boolean forceRefresh;

	/**
	 * Create a view holder to optimize rendering when inflating new view
	 */
	private static class ViewHolder {
		public int position;

		/**
		 * Looked up once per inflated row and stored as the view's tag, so reused rows skip
		 * findViewById.
		 */
		public TextView counter;
		public TextView arabic;
		public TextView transcription;
		public TextView translation;
		public TextView juz;
		public TextView hizb;
		public LinearLayout llTranscrTransl;
		public LinearLayout llArabic;
		public LinearLayout llHizbJuz;
		public LinearLayout parenthBg;
		public ImageView parenthLeft;
		public ImageView parenthRight;
	}

	/**
	 * Constructor for the adapter
	 */
	public AyatsListAdapter(Context context, int textViewResourceId, ArrayList<AyatPartV2> objects) {
		super(context, textViewResourceId, objects);
		this.objects = objects;
		this.context = context;
		currentSurah = objects.get(0).getSurahNumber();
		this.prefs = PreferenceManager.getDefaultSharedPreferences(this.context);
		this.globalScope = new GlobalScope(context);
		isArabicSupported = globalScope.arabicSupported();
		forceRefresh = false;
	}

	/**
	 * Set the arabic's, translation and transcription fonts <code>Typeface</code> as a <code>Typeface[] tabTypeface</code>
	 */
	public void setTypeface(Typeface[] tabTypeface) {
		// The array needs at least five entries, in this order: Arabic, counter title,
		// transcription, Hindi translation, Bangla translation.
		face = tabTypeface[0];
		faceTitle = tabTypeface[1];
		faceTranscription = tabTypeface[2];
		faceHindi = tabTypeface[3];
		faceBangla = tabTypeface[4];
	}

	@Override
	public int getCount() {
		// The surah length is parsed from a string; for length "7" a surah other than 8 gives 8
		// rows, while surah 8 with "75" gives 75.
		return (currentSurah == 8) ? Integer.parseInt(globalScope
				.getSurahLength(currentSurah)) : Integer
						.parseInt(globalScope.getSurahLength(currentSurah)) + 1;
	}

	/**
	 * To update the view
	 */
	public void setAyatParts(ArrayList<AyatPartV2> objects) {
		// Only the items change; currentSurah, and therefore getCount, stay as set in the
		// constructor.
		this.objects = objects;
		notifyDataSetChanged();
	}

	public boolean isForceRefresh() {
		return forceRefresh;
	}

	public void setForceRefresh(boolean forceRefresh) {
		this.forceRefresh = forceRefresh;
	}

	/**
	 * Main method for parsing the list of quranic verses. It loads each verse
	 * and set up the value for arabic verse, counter and translation.
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v = convertView;
		boolean isTablet = context.getResources().getBoolean(R.bool.isTablet);
		boolean forceColum = prefs.getBoolean("forceColumn", true);
		ViewHolder holder;
		// Dropping the recycled view forces the layout choice, fonts and language settings below
		// to be applied again.
		if (v != null && (isTablet || forceRefresh)) {
			v = null;
		}
		if (v == null) {
			// The column layout is used only on tablets, and only while "forceColumn" is on, which
			// it is by default.
			if(isTablet && forceColum){
				v = LayoutInflater.from(context).inflate(R.layout.list_item_column, null);
			}else{ 
				v = LayoutInflater.from(context).inflate(R.layout.list_item, null);
			}
			holder = new ViewHolder();
			holder.parenthBg = (LinearLayout)v.findViewById(R.id.parenthesis_bg); 
			holder.parenthLeft = (ImageView)v.findViewById(R.id.parenthesis_left); 
			holder.parenthRight = (ImageView)v.findViewById(R.id.parenthesis_right); 
			holder.counter = (TextView)v.findViewById(R.id.counter); 
			holder.arabic = (TextView)v.findViewById(R.id.arabic);
			holder.translation = (TextView)v.findViewById(R.id.translation);
			holder.transcription = (TextView)v.findViewById(R.id.transcription);
			holder.juz = (TextView)v.findViewById(R.id.juz);
			holder.hizb = (TextView)v.findViewById(R.id.hizb);
			holder.llArabic = (LinearLayout)v.findViewById(R.id.llArabic);
			holder.llTranscrTransl = (LinearLayout)v.findViewById(R.id.llTranscrTransl);
			holder.llHizbJuz = (LinearLayout)v.findViewById(R.id.llHizbJuz);
			// Reset before the language checks, so the flag ends up true only when "lang" is "ur".
			displayTranslationInArabic = false;
			holder.arabic.setTypeface(face);
			holder.hizb.setTypeface(face);
			holder.juz.setTypeface(face);
			holder.counter.setTypeface(faceTitle);
			holder.transcription.setTypeface(faceTranscription);
			// The default size preference of 3 gives 35 for the Arabic text and 15 for the other
			// two.
			holder.arabic.setTextSize(prefs.getInt("textSize", 3) + 32);
			holder.translation.setTextSize(prefs.getInt("textSize", 3) + 12);
			holder.transcription.setTextSize(prefs.getInt("textSize", 3) + 12);
			if(prefs.getString("lang", "en").equals("hi")) {
				holder.translation.setTypeface(faceHindi);
			}
			if(prefs.getString("lang", "en").equals("bn")) {
				holder.translation.setTypeface(faceBangla);
			}
			if(prefs.getString("lang", "en").equals("ur")) {
				holder.translation.setTypeface(face);
				displayTranslationInArabic = true;
			}
			
			v.setTag(holder);
			v.setBackgroundColor(Color.TRANSPARENT);

		} else {
			holder = (ViewHolder) v.getTag();
		}
		// Surah 0 numbers every row as position + 1, and surah 8 does the same; any other surah
		// hides the counter on row 0 and numbers the rest from their position, so row 1 reads "1".
		if (currentSurah == 0) {
			holder.counter.setText("" + (position + 1));
		} else if (position == 0 && currentSurah != 8) {
			holder.parenthLeft.setVisibility(View.GONE);
			holder.counter.setVisibility(View.GONE);
			holder.parenthRight.setVisibility(View.GONE);
			holder.parenthBg.setVisibility(View.GONE);
		}else {
			holder.parenthLeft.setVisibility(View.VISIBLE);
			holder.counter.setVisibility(View.VISIBLE);
			holder.parenthRight.setVisibility(View.VISIBLE);
			holder.parenthBg.setVisibility(View.VISIBLE);
			if (currentSurah == 8) {
				holder.counter.setText("" + (position + 1));
			} else {
				holder.counter.setText("" + (position));
			}
		}
		// Reapplied on every bind so that reused rows pick up a changed size.
		int textSize = prefs.getInt("textSize", 3);
		holder.arabic.setTextSize(textSize + 32);
		holder.translation.setTextSize(textSize + 12);
		holder.transcription.setTextSize(textSize + 12);
		
		// A result above -1 shows the juz/hizb strip, with the juz derived from the hizb number;
		// any other value hides the strip.
		int hisbNumber = globalScope.getHisbNumber(getItem(position).getSurahNumber(), getItem(position).getAyatNumber());
		if(hisbNumber > -1) {
			int juzNumber = globalScope.getJuzFromHisb(hisbNumber);
			holder.llHizbJuz.setVisibility(View.VISIBLE);
			holder.juz.setText(String.format(context.getString(R.string.juz_indicator), ""+juzNumber));
			holder.hizb.setText(String.format(context.getString(R.string.hizb_indicator), ""+hisbNumber));
		}else {
			holder.llHizbJuz.setVisibility(View.GONE);
		}
		
		/*
		 * Sort visibility
		 */
		boolean showTranslation = prefs.getBoolean("translation", true);
		boolean showTranscription = prefs.getBoolean("transcription", true);
		boolean showArabic = prefs.getBoolean("arabic", true);
		
		if(showTranslation) {
			// The translation is reshaped only when "lang" is "ur" and the device reports no
			// Arabic support.
			if(displayTranslationInArabic) {
				if(globalScope.arabicSupported()) {
					holder.translation.setText(getItem(position).getTranslationPart());
					
				}else {
					holder.translation.setText(ArabicUtilities.reshape(getItem(position).getTranslationPart()));
				}
				
			}else {
				holder.translation.setText(getItem(position).getTranslationPart());
			}
			holder.translation.setVisibility(View.VISIBLE);
		}else {
			holder.translation.setVisibility(View.GONE);
		}
		if(showTranscription) {
			// The transcription is stored as HTML, and Html.fromHtml turns its markup into spans.
			holder.transcription.setText(
					Html.fromHtml(getItem(position).getTranscriptionPart()),
					TextView.BufferType.SPANNABLE);
			holder.transcription.setVisibility(View.VISIBLE);
		}else {
			holder.transcription.setVisibility(View.GONE);
		}
		if(showArabic) {
			// Without Arabic support, every character from U+06D6 through U+06ED is removed before
			// the text is reshaped.
			if (isArabicSupported) {
				holder.arabic.setText(getItem(position).getArabicPart());
			} else {
				String ar = getItem(position)
						.getArabicPart()
						.replace("" + '\u06D6', "") // 06D6
						.replace("" + '\u06D7', "") // 06D7
						.replace("" + '\u06D8', "") // 06D8
						.replace("" + '\u06D9', "") // 06D9
						.replace("" + '\u06DA', "") // 06DA
						.replace("" + '\u06DB', "") // 06DB
						.replace("" + '\u06DC', "") // 06DC
						.replace("" + '\u06DD', "") // 06DD
						.replace("" + '\u06DE', "") // 06DE
						.replace("" + '\u06DF', "") // 06DF
						.replace("" + '\u06E0', "") // 06E0
						.replace("" + '\u06E1', "") // 06E1
						.replace("" + '\u06E2', "") // 06E2
						.replace("" + '\u06E3', "") // 06E3
						.replace("" + '\u06E4', "") // 06E4
						.replace("" + '\u06E5', "") // 06E5
						.replace("" + '\u06E6', "") // 06E6
						.replace("" + '\u06E7', "") // 06E7
						.replace("" + '\u06E8', "") // 06E8
						.replace("" + '\u06E9', "") // 06E9
						.replace("" + '\u06EA', "") // 06EA
						.replace("" + '\u06EB', "") // 06EB
						.replace("" + '\u06EC', "") // 06EC
						.replace("" + '\u06ED', ""); // 06ED

				holder.arabic.setText(ArabicUtilities.reshape(ar));
			}
			holder.arabic.setVisibility(View.VISIBLE);
		}else {
			holder.arabic.setVisibility(View.GONE);
		}
/*
 * Just if there is this linear layout to hide
 */
		if(!showTranscription && !showTranslation) {
			// The shared container is hidden only when both of its parts are off.
			holder.llTranscrTransl.setVisibility(View.GONE);
		}else {
			holder.llTranscrTransl.setVisibility(View.VISIBLE);
		}
		if(!showArabic) {
			holder.llArabic.setVisibility(View.GONE);
		}else {
			holder.llArabic.setVisibility(View.VISIBLE);
		}
		return v;
	}

	@Override
	public AyatPartV2 getItem(int position) {
		// A position at or past the end returns the last element, so with 7 items position 7
		// yields item 6; an empty list would throw.
		return (objects.size() <= position) ? objects.get(objects.size() - 1)
				: objects.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public int getPositionForSection(int section) {
		// The section index selects a start position stored by the latest getSections call.
		return sections[section];
	}

	@Override
	public int getSectionForPosition(int position) {
		return position;
	}

	@Override
	public Object[] getSections() {
		// Example: a surah other than 8 with 25 rows gives length 25, and the loop adds "10" and
		// "20" after "1"; for surah 8 the length is reduced by one more.
		int length = getCount() - 1;
		if (currentSurah == 8) {
			length--;
		}
		ArrayList<String> tab = new ArrayList<String>();
		tab.add("1");
		for (int i = 1; i < length; i++) {
			if (i % 10 == 0) {
				tab.add("" + i);
			}
		}
		String[] s = new String[tab.size()];
		sections = new int[tab.size()];
		for (int i = 0; i < s.length; i++) {
			s[i] = tab.get(i);
			// Each label is stored as its own number, so section 1 ("10") scrolls to position 10.
			sections[i] = Integer.parseInt(tab.get(i));
		}
		return s;
	}

}
