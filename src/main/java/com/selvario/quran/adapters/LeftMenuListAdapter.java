/*
 * Backs a side menu whose rows each show a label, an icon and, on some rows, a section header.
 * Icons are chosen once in the constructor by matching each label against localized string
 * resources. Headers come from a sparse map keyed by row position.
 */
package com.selvario.quran.adapters;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.selvario.quran.R;

import java.util.ArrayList;

public class LeftMenuListAdapter extends BaseAdapter {

	private Context context;
	private ArrayList<String> tabList;
	private Drawable[] imgSrc;
	private SparseArray<String> sections;

	

	public LeftMenuListAdapter(Context context, ArrayList<String> tabList) {
		super();
		this.context = context;
		this.tabList = tabList;
		
		// Holds one icon slot per label. A label that matches none of the known strings keeps a
		// null icon, and getView then shows no image for it.
		imgSrc = new Drawable[tabList.size()];
		
		for (int i = 0; i < imgSrc.length; i++) {
			
			if (tabList.get(i).equals(context.getString(R.string.pref_menu))){
				imgSrc[i] = context.getResources().getDrawable(android.R.drawable.ic_menu_manage);
			}
			else if (tabList.get(i).equals(context.getString(R.string.bookmarks))){
				imgSrc[i] = context.getResources().getDrawable(android.R.drawable.btn_star);
			}
			else if (tabList.get(i).equals(context.getString(R.string.audio))){
				imgSrc[i] = context.getResources().getDrawable(android.R.drawable.ic_media_play);
			}
			else if (tabList.get(i).equals(context.getString(R.string.search))){
				imgSrc[i] = context.getResources().getDrawable(android.R.drawable.ic_menu_search);
			}
			else if (tabList.get(i).equals(context.getString(R.string.quick_access))){
				imgSrc[i] = context.getResources().getDrawable(R.drawable.quickacess);
			}
			else if (tabList.get(i).equals(context.getString(R.string.contact_menu))){
				imgSrc[i] = context.getResources().getDrawable(android.R.drawable.ic_menu_send);
			}
			else if (tabList.get(i).equals(context.getString(R.string.otherapps_menu))){
				imgSrc[i] = context.getResources().getDrawable(R.drawable.seal);
			}
			else if (tabList.get(i).equals(context.getString(R.string.info_menu))){
				imgSrc[i] = context.getResources().getDrawable(android.R.drawable.ic_menu_info_details);
			}
			
		}
		
		// Headers appear above rows 0 and 5 only. The keys are fixed positions and do not depend
		// on the labels, so they assume the list order.
		sections = new SparseArray<String>(2);
		sections.put(0, context.getString(R.string.tools));
		sections.put(5, context.getString(R.string.misc));
	}

	@Override
	public int getCount() {
		return tabList.size();
	}

	@Override
	public Object getItem(int position) {
		return tabList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View row = convertView;
		if (row == null) {
			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			row = inflater.inflate(R.layout.left_menu_list_item, parent, false);
		}
		
		String sec = sections.get(position);
		TextView labelSection = (TextView) row.findViewById(R.id.separator);
		// Because rows are recycled, the header is hidden explicitly whenever a row has none.
		// Otherwise a reused row could keep a stale header.
		if(sec != null) {
			labelSection.setVisibility(View.VISIBLE);
			labelSection.setText(sec);
		}else{
			labelSection.setVisibility(View.GONE);
		}
		
		TextView label = (TextView) row.findViewById(R.id.txtLeftMenuItem);
		label.setText(tabList.get(position));
		ImageView img = (ImageView) row.findViewById(R.id.imgLeftMenuItem);
		img.setImageDrawable(imgSrc[position]);
		
		
		
		return row;
	}

}
