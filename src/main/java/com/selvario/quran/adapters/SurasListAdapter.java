/*
 * Renders each Sura of the given list as a row with a heading line and a title line. The heading
 * joins the sura number, the transliterated name and the reshaped Arabic name, and the single
 * typeface passed in applies only to that heading.
 */
package com.selvario.quran.adapters;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.selvario.quran.R;
import com.selvario.quran.utils.ArabicUtilities;
import com.selvario.quran.utils.Sura;

import java.util.ArrayList;

public class SurasListAdapter extends ArrayAdapter<Sura> {
	
	/**
	 * The same list handed to the ArrayAdapter superclass, read by position in getView.
	 */
	private ArrayList<Sura> suras;
	private Context context;
	private Typeface face;
	
    public SurasListAdapter(Context context, ArrayList<Sura> suras, Typeface face) {
        super(context, 0, suras);
        this.context = context;
        this.suras = suras;
        this.face = face;
    }
   
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
    	// A recycled row is reused when available; otherwise the layout is inflated without a
    	// parent.
    	if(convertView == null) {
			convertView = LayoutInflater.from(getContext()).inflate(R.layout.main_activity_list_item, null);
		}
        // Lookup view for data population
        TextView transcription = (TextView) convertView.findViewById(R.id.transcription_sura);
        TextView arabic = (TextView) convertView.findViewById(R.id.arabic_sura);
        TextView translation = (TextView) convertView.findViewById(R.id.translation_sura);
        
        transcription.setTypeface(face);
        // For number "1" and name "Al-Fatiha" the heading reads "1 - Al-Fatiha (…)", with the
        // Arabic name shaped by ArabicUtilities.reshape.
        transcription.setText(suras.get(position).getSuraNumber() + " - " + suras.get(position).getTranslName() + " (" + ArabicUtilities.reshape(suras.get(position).getArabicName()) + ")");
        translation.setText(suras.get(position).getTranslTitle());

        return convertView;
    }
}
