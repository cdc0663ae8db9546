/*
 * Shows one row per juz or hizb, with its number on a reshaped Arabic label and the surah:ayat
 * range it covers. The type passed at construction picks the label string and leaves the range
 * formatting the same.
 */
package com.selvario.quran.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.selvario.quran.R;
import com.selvario.quran.utils.ArabicUtilities;
import com.selvario.quran.utils.Hizb;

import java.util.ArrayList;

/**
 * type 2 uses the hizb label and type 1 the juz label. With any other value the row's text is not
 * set, so a recycled view keeps its old text.
 */
public class HizbListAdapter extends ArrayAdapter<Hizb> {

    private ArrayList<Hizb> hizbs;
    private Context context;
    //1->juz,2->hizb
    private int type;
    
    public HizbListAdapter(Context context, ArrayList<Hizb> hizbs,int type) {
        super(context, 0, hizbs);
        this.context = context;
        this.hizbs = hizbs;
        this.type = type;
        
    }
    
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View v = convertView;
        
        if (v == null) {
            LayoutInflater li = LayoutInflater.from(getContext());
            v = li.inflate(R.layout.main_activity_list_item, null);
        }

        // Display the hizb/juz label and the range it covers
        TextView transTxt = (TextView) v.findViewById(R.id.transcription_sura);
        TextView arabTxt = (TextView) v.findViewById(R.id.arabic_sura);
        TextView transl = (TextView)v.findViewById(R.id.translation_sura);
        // Surah numbers are 0-based and shown plus one.
        Hizb hizb = hizbs.get(position);
        
        if(type == 2){
        	 String name = String.format(context.getString(R.string.hizb_indicator), " - "+hizb.hizbNumber+" - ");
        	 transTxt.setText(ArabicUtilities.reshape(name)+"\n");
             // Only the first entry shows its start ayat plus one. Every other start and every end
             // ayat is shown as stored. Example: surah 0, ayat 0 of entry 1 shows "(1:1)".
             if (hizb.hizbNumber == 1){
            	 transl.setText("("+(hizb.surah+1)+":"+(hizb.ayat+1)+") ➔ ("+(hizb.endSurah+1)+":"+hizb.endAyat+")");
             }else{
            	 transl.setText("("+(hizb.surah+1)+":"+hizb.ayat+") ➔ ("+(hizb.endSurah+1)+":"+hizb.endAyat+")");
             }
             
        }else if(type == 1){
        	String name = String.format(context.getString(R.string.juz_indicator), " - "+hizb.hizbNumber+" - ");
       	 	transTxt.setText(ArabicUtilities.reshape(name)+"\n");
            if (hizb.hizbNumber == 1){
           	 	transl.setText("("+(hizb.surah+1)+":"+(hizb.ayat+1)+") ➔ ("+(hizb.endSurah+1)+":"+hizb.endAyat+")");
            }else{
           	 	transl.setText("("+(hizb.surah+1)+":"+hizb.ayat+") ➔ ("+(hizb.endSurah+1)+":"+hizb.endAyat+")");
            }
        }

        return v;
    }
}
