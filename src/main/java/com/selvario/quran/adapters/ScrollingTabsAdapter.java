/*
 * Builds one tab view per surah for a scrolling tab strip, showing the surah number with its
 * transliterated name and its Arabic name in the given font. When the device lacks Arabic support,
 * the Arabic name is reshaped before display. A position past the end of the list gets an empty
 * tab.
 */
package com.selvario.quran.adapters;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.astuetz.viewpager.extensions.TabsAdapter;
import com.selvario.quran.GlobalScope;
import com.selvario.quran.R;
import com.selvario.quran.utils.ArabicUtilities;
import com.selvario.quran.utils.Sura;

import java.util.ArrayList;

public class ScrollingTabsAdapter implements TabsAdapter{
	private Context context;
	private ArrayList<Sura> suras;
	private GlobalScope globalScope;
	private Typeface font;
	
	public ScrollingTabsAdapter(Context ctx, ArrayList<Sura> suras, Typeface font){
		this.context = ctx;
		this.suras = suras;
		this.font = font;
		globalScope = new GlobalScope(context);
	}
	
	@Override
	public View getView(int position) {
		// A new view is inflated on every call, and no view is reused.
		View v = LayoutInflater.from(context).inflate(R.layout.tab_scrolling, null);
		TextView suraTitle = (TextView) v.findViewById(R.id.tab_roman);
		TextView suraArabic = (TextView) v.findViewById(R.id.tab_arabic);
		suraArabic.setTypeface(font);
		if(position < suras.size()){
			suraTitle.setText((position+1)+" * "+suras.get(position).getTranslName());
			if(globalScope.arabicSupported()){
				suraArabic.setText(suras.get(position).getArabicName());
			}else{
				suraArabic.setText(ArabicUtilities.reshape(suras.get(position).getArabicName()));
			}
		}
		return v;
	}
}
