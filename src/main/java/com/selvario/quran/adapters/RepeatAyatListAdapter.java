/*
 * Keeps a playlist of verse ranges to repeat, used as a FIFO queue. addAyat appends a range and
 * dequeueAyats takes from the head. Removing by position and dequeueAll refresh an optional tab
 * title with the current count. Each row shows the start and end verse numbers and texts and how
 * many times the range plays.
 */
package com.selvario.quran.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.selvario.quran.R;
import com.nhaarman.listviewanimations.ArrayAdapter;

import java.util.ArrayList;

public class RepeatAyatListAdapter extends ArrayAdapter<RepeatAyatListAdapter.Ayats> {

	private Context context;
	private TextView tabTitle;
	
	/**
	 * One queued range: a 0-based surah, start and end ayat indices, the verse texts to show and a
	 * repeat count.
	 */
	public class Ayats {
		private int surah;
		private int start;
		private int end;
		private String startAyat;
		private String endAyat;
		private int repeatTime;
		
		public Ayats(int surah, int start, int end, String startAyat,
				String endAyat, int repeatTime) {
			super();
			this.surah = surah;
			this.start = start;
			this.end = end;
			this.startAyat = startAyat;
			this.endAyat = endAyat;
			this.repeatTime = repeatTime;
		}
		
		public String getEndAyat() {
			return endAyat;
		}

		public void setEndAyat(String endAyat) {
			this.endAyat = endAyat;
		}

		public String getStartAyat() {
			return startAyat;
		}

		public void setStartAyat(String startAyat) {
			this.startAyat = startAyat;
		}

		public int getStart() {
			return start;
		}
		
		public void setStart(int start) {
			this.start = start;
		}
		
		public int getEnd() {
			return end;
		}
		
		public void setEnd(int end) {
			this.end = end;
		}
		
		public int getRepeatTime() {
			return repeatTime;
		}
		
		public void setRepeatTime(int repeatTime) {
			this.repeatTime = repeatTime;
		}

		public int getSurah() {
			return surah;
		}

		public void setSurah(int surah) {
			this.surah = surah;
		}
		
	}

	public RepeatAyatListAdapter(Context context, ArrayList<Ayats> repeatAyats,
			TextView tabTitle) {
		super(repeatAyats);
		this.context = context;
		this.tabTitle = tabTitle;
	}

	public void addAyat(int surah, int start, int end, String startAyat,
			String endAyat, int repeatTime) {
		Ayats ayat = new Ayats(surah, start, end, startAyat, endAyat, repeatTime);
		this.add(ayat);
	}
	
	/**
	 * Returns and removes the oldest entry, or null when the queue is empty.
	 */
	public Ayats dequeueAyats() {
		Ayats ayat = null;
		
		if (this.getCount() > 0) {
			ayat = this.getItem(0);
			this.remove(ayat);
		}
		
		return ayat;
	}
	
	/**
	 * Sets the title to a count of 0 first, then removes entries from the last index down, so each
	 * index stays valid while the list shrinks.
	 */
	public void dequeueAll() {
		refreshTabTitle(0);
		if (this.getCount() > 0) {
			for (int i = this.getCount() - 1; i >= 0; i--) {
				Ayats ay = this.getItem(i);
				this.remove(ay);
				
			}
		}
	}
	
	/**
	 * Ayats does not override hashCode, so each id follows the object itself. That keeps ids the
	 * same while entries shift position, matching hasStableIds.
	 */
	@Override
	public long getItemId(int position) {
		Ayats ayats = this.getItem(position);
		return ayats.hashCode();
	}
	
	@Override
	public boolean hasStableIds() {
		return true;
	}
	
	@Override
	public Ayats remove(int position) {
		Ayats r = super.remove(position);
		refreshTabTitle(this.getCount());
		return r;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View row = convertView;
		if (row == null) {
			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			row = inflater.inflate(R.layout.repeat_ayat_dialog_list_item, parent, false);
		}

		TextView debutTxt = (TextView) row.findViewById(R.id.repeat_ref1);
		TextView finTxt = (TextView) row.findViewById(R.id.repeat_ref2);
		TextView debutAyatTxt = (TextView) row.findViewById(R.id.repeat_ayat1);
		TextView finAyatTxt = (TextView) row.findViewById(R.id.repeat_ayat2);
		TextView repeatOccTxt = (TextView) row.findViewById(R.id.repeat_ayat_occurence);

		if (this.getCount() > 0) {
			Ayats ayat = getItem(position);
			
			// first and ninth surahs have no Bismillah ayat before the first verse
			if (ayat.getSurah() == 0
				|| ayat.getSurah() == 8) {
				debutTxt.setText(ayat.getStart() + 1 + "");
				finTxt.setText(ayat.getEnd() + 1 + "");
			} else {
				debutTxt.setText(ayat.getStart() + "");
				finTxt.setText(ayat.getEnd() + "");
			}
			debutAyatTxt.setText(ayat.getStartAyat());
			finAyatTxt.setText(ayat.getEndAyat());
			// The stored count is shown plus one, so repeatTime 2 displays "(3x)".
			repeatOccTxt.setText("("+(ayat.getRepeatTime()+1)+"x)");
		}

		return row;
	}
	
	/**
	 * tabTitle may be null, in which case no title is updated.
	 */
	private void refreshTabTitle(int count) {
		if (tabTitle != null) {
			tabTitle.setText(context.getString(R.string.playlist)+" ("+count+")");
		}
	}
	
}
