/*
 * Builds each row of a search-results list from AyatPart entries. A row shows the Arabic text, a
 * sura:ayat reference and, depending on two boolean preferences, a translation and a transcription
 * in which every search word is wrapped in an orange font tag. The query is normalized once in the
 * constructor with stripTashkeel and then deAccent. Each row's translation and transcription go
 * through deAccent before matching, so both sides are compared without accents. Highlighted text
 * is rendered with Html.fromHtml, and font sizes follow the textSize preference.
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
import android.widget.TextView;

import com.selvario.quran.GlobalScope;
import com.selvario.quran.R;
import com.selvario.quran.utils.ArabicUtilities;
import com.selvario.quran.utils.AyatPart;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SearchListAdapter extends ArrayAdapter<AyatPart> {
		
	private ArrayList<AyatPart> ayatParts;
	private Context context;
	private GlobalScope globalScope;
	private SharedPreferences prefs;
	private String searchWords;
	
	/**
	 * Taken from indexes 0, 1 and 2 of the constructor's typeface array, used for the Arabic text,
	 * the reference counter and the transcription.
	 */
	private Typeface face, faceTitle, faceTranscription;
	
    public SearchListAdapter(Context context, ArrayList<AyatPart> ayatParts, Typeface[] tabTypeface, String words) {
        super(context, 0, ayatParts);
        this.context = context;
        globalScope = new GlobalScope(context);
        this.ayatParts = ayatParts;
        // Normalized once so every getView call reuses it; it is later split on single whitespace
        // characters, so consecutive spaces produce empty words, which the loops skip.
        searchWords = globalScope.deAccent(globalScope.stripTashkeel(words));
        prefs = PreferenceManager.getDefaultSharedPreferences(this.context);
        this.face = tabTypeface[0];
        this.faceTitle = tabTypeface[1];
        this.faceTranscription = tabTypeface[2];
    }
   
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
    	// A recycled row is reused when the list supplies one; new rows are inflated without a
    	// parent.
    	if(convertView == null) {
    		convertView = LayoutInflater.from(getContext()).inflate(R.layout.search_list_item, null);
    	}
    	
    	ImageView parenthLeft = (ImageView) convertView.findViewById(R.id.search_parenthesis_left);
        ImageView parenthRight = (ImageView) convertView.findViewById(R.id.search_parenthesis_right);
        TextView counter = (TextView) convertView.findViewById(R.id.search_ref);
        TextView arabic = (TextView) convertView.findViewById(R.id.search_arabic);
        TextView translation = (TextView) convertView.findViewById(R.id.search_translation);
        TextView transcription = (TextView) convertView.findViewById(R.id.search_transcription);
        
        arabic.setTypeface(face);
        
        String trText, aText;
        // When arabicSupported is true the Arabic text is parsed as HTML; otherwise it is shaped
        // with ArabicUtilities.reshape and set as plain text.
        if(globalScope.arabicSupported()) {
        	aText = ayatParts.get(position).getArabicPart();
        	String[] words = searchWords.split("\\s");
        	trText = globalScope.stripTashkeel(ayatParts.get(position).getTranscriptionPart());
        	for (String word : words) {
        		if (word.isEmpty()) continue;
        		trText = trText.replaceAll("(?i)"+Pattern.quote(word), Matcher.quoteReplacement("<font color=\"#FFA500\">"+word+"</font>"));
        	}
        	arabic.setText(Html.fromHtml(aText));
        }
        else {
        	arabic.setText(ArabicUtilities.reshape(ayatParts.get(position).getArabicPart()));
        }
        
        counter.setTypeface(faceTitle);
        transcription.setTypeface(faceTranscription);
        
        parenthLeft.setVisibility(View.VISIBLE);
        counter.setVisibility(View.VISIBLE);
        parenthRight.setVisibility(View.VISIBLE);
        // The reference uses the Sura stored at index getSurahNumber() in GlobalScope.SURAS for
        // its number, then a colon and the ayat number.
        int tmp = ayatParts.get(position).getSurahNumber();
        counter.setText(GlobalScope.SURAS.get(tmp).getSuraNumber()+":"+ayatParts.get(position).getAyatNumber());
        
    	// Both preferences default to true when unset; when one is off, its view is hidden with
    	// GONE.
    	if(prefs.getBoolean("translation", true)) {
    		String text;
    		String[] words = searchWords.split("\\s");
    		text = globalScope.deAccent(ayatParts.get(position).getTranslationPart());
        	for (String word : words) {
        		if (word.isEmpty()) continue;
        		// Pattern.quote makes the word match literally, and (?i) ignores case.
        		// quoteReplacement stops a $ or backslash in the word from being read as a group
        		// reference. The inserted text uses the query's spelling, so the query "lord"
        		// turns "Lord" into an orange "lord".
        		text = text.replaceAll("(?i)"+Pattern.quote(word), Matcher.quoteReplacement("<font color=\"#FFA500\">"+word+"</font>"));
        	}
        	translation.setText(Html.fromHtml(text));
        }
    	else
    		translation.setVisibility(View.GONE);

    	if(prefs.getBoolean("transcription", true)) {
    		String text;
    		String[] words = searchWords.split("\\s");
    		text = globalScope.deAccent(ayatParts.get(position).getTranscriptionPart());
        	for (String word : words) {
        		if (word.isEmpty()) continue;
        		text = text.replaceAll("(?i)"+Pattern.quote(word), Matcher.quoteReplacement("<font color=\"#FFA500\">"+word+"</font>"));
        	}
        	
        	transcription.setText(Html.fromHtml(text));
        }
    	else
    		transcription.setVisibility(View.GONE);
    	
    	// With the default textSize of 3, Arabic is 27 and translation and transcription are 15,
    	// in the TextView default unit (sp).
    	arabic.setTextSize(24 + prefs.getInt("textSize", 3));
    	translation.setTextSize(12 + prefs.getInt("textSize", 3));
    	transcription.setTextSize(12 + prefs.getInt("textSize", 3));
    	        
        convertView.setBackgroundColor(Color.TRANSPARENT);
        
    	return convertView;
    }
}
