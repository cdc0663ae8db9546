/*
 * Lists saved verse bookmarks and lets the user delete them or edit, save and share a note on each
 * one through a full-screen dialog. getView binds each bookmark row and wires its delete and note
 * icons; the note icon opens showNoteDialog. The two sort methods reorder the shared backing list
 * in place. While a note dialog is open, the current* fields and dialogShowed record which
 * bookmark it belongs to. getSaveState copies that record into a SavedState, and setSavedState
 * reopens the dialog from it. resetSavedState clears the record when the dialog is saved or
 * cancelled.
 */
package com.selvario.quran.adapters;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.selvario.quran.GlobalScope;
import com.selvario.quran.R;
import com.selvario.quran.utils.AyatPartV2;
import com.selvario.quran.utils.SavedState;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

/**
 * Holds the bookmark list, which is the same list the base ArrayAdapter displays, so in-place
 * sorts and removals show up after notifyDataSetChanged.
 */
public class BookmarksListAdapter extends ArrayAdapter<AyatPartV2>{
	private ArrayList<AyatPartV2> ayatParts;
	private Context context;
	private GlobalScope globalScope;
	/**
	 * Surah and raw ayat index of the bookmark whose note dialog is open, or -1 when no dialog is
	 * tracked.
	 */
	private int currentSura;
	private int currentAyat;
	/**
	 * Note field of the open dialog; it is read when state is saved so that unsaved typing
	 * survives.
	 */
	private EditText currentEditText;
	private boolean dialogShowed;
	/**
	 * List position of the bookmark being edited, or -1 when none is.
	 */
	private int currentPos;
	private Dialog notesDialog;
	
	public BookmarksListAdapter(Context context,ArrayList<AyatPartV2> ayatParts) {
		super(context, 0, ayatParts);
		this.context = context;
		this.ayatParts = ayatParts;
		this.currentPos = -1;
		this.currentSura = -1;
		this.currentAyat = -1;
		this.dialogShowed = false;
		this.globalScope = new GlobalScope(context);
	}
	
	public void sortBookmarksByOrder(){
		Collections.sort(ayatParts);
	}
	
	public void sortBookmarksByDate(){
		Collections.sort(ayatParts,new AyatDateComparator());
	}
	
	/**
	 * Orders bookmarks by added date, oldest first, and breaks ties by ayat number. Surah is not
	 * compared, so two bookmarks with the same date and ayat number compare as 0 even if their
	 * surahs differ. Example: dates 100 and 200 give -1; equal dates with ayats 5 and 3 give 1.
	 */
	private class AyatDateComparator implements Comparator<AyatPartV2>{

		@Override
		public int compare(AyatPartV2 arg0, AyatPartV2 arg1) {
			int result = 1;
			long date1 = arg0.getAddedDate(), date2 = arg1.getAddedDate();
			if(date1 > date2){
				result = 1;
			}else if(date1 == date2){
				int ayat1 = arg0.getAyatNumber();
				int ayat2 = arg1.getAyatNumber();
				if(ayat1 > ayat2){
					result = 1;
				}else if(ayat1 == ayat2){
					result = 0;
				}else{
					result = -1;
				}
			}else{
				//A's date < B's
				result = -1;
			}
			return result;
		}
	}
	
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		View v = convertView;
		final ViewHolder holder;

		if (v == null) {
			LayoutInflater li = LayoutInflater.from(getContext());
			v = li.inflate(R.layout.bookmarks_list_item, null);

			holder = new ViewHolder();
			holder.suraTxt = (TextView) v.findViewById(R.id.bookmarks_sura);
			holder.ayatTxt = (TextView) v.findViewById(R.id.bookmarks_ayat);
			holder.marqueeTxt = (TextView)v.findViewById(R.id.marqueeText);
			holder.expand = (ImageView) v.findViewById(R.id.bookmarks_expander);
			holder.delete = (ImageView)v.findViewById(R.id.bookmarks_delete);
			holder.notes = (ImageView)v.findViewById(R.id.bookmarks_note);
			v.setTag(holder);
		} else {
			holder = (ViewHolder) v.getTag();
		}
		// Surah and ayat are stored 0-based, so sura 0 with ayat 0 shows as "1 * name" and "verse
		// 1". For other surahs index 0 is the Bismillah, so their raw index is already the verse
		// number.
		int sura = ayatParts.get(position).getSurahNumber();
		int ayat = ayatParts.get(position).getAyatNumber();
		
		if (sura == 0 || sura == 8){//we have Bismillah as first Ayat in all the Surahs but First and Ninth 
			ayat++;
		}
		
		// Display the text 
		holder.suraTxt.setText(sura+1+" * "+globalScope.getSurahName(sura));//start that number from 1, not 0	
		holder.ayatTxt.setText(context.getString(R.string.verse)+" "+ayat);
		holder.marqueeTxt.setText(ayatParts.get(position).getNotes());
					
		// The listener captures the position this row had when it was bound. It removes that
		// element from the shared list, refreshes the rows and persists the shortened list.
		holder.delete.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				new AlertDialog.Builder(context)
		        .setTitle(context.getString(R.string.delete)+"?")
		        .setMessage(context.getString(R.string.bookmarks_are_you_sure))
		        .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
		            public void onClick(DialogInterface dialog, int which) {
		            	Toast.makeText(context, context.getString(R.string.bookmark_deleted), Toast.LENGTH_SHORT).show();
						ayatParts.remove(position);
						notifyDataSetChanged();
						globalScope.saveFavorite(ayatParts);
		            }

		        })
		        .setNegativeButton(context.getString(R.string.cancel), new DialogInterface.OnClickListener() {
		            public void onClick(DialogInterface dialog, int which) {
		            	dialog.dismiss();
		            }
		        }).show();	
			}
		});
		
		holder.notes.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				int ayatNum = ayatParts.get(position).getAyatNumber();
				int sura = ayatParts.get(position).getSurahNumber();
				String text = ayatParts.get(position).getNotes();
				showNoteDialog(position,sura,ayatNum,text);
			}
		});

		return v;
	}
	
	/**
	 * ayatNum is the raw stored index, which the title turns into a displayed verse number.
	 * Callers include setSavedState, which passes back the raw index it saved.
	 */
	public void showNoteDialog(final int position,int sura,int ayatNum,String text)
	{
		String txtTitle = context.getString(R.string.surah)+" "+(sura+1)+" ("
    			+globalScope.getSurahName(sura)+")";

		// index of the ayat before it is turned into a displayed verse number
		final int ayatIndex = ayatNum;
		if (sura == 0 || sura == 8)
		{
			ayatNum = ayatNum+1;
		}
		txtTitle += " "+context.getString(R.string.verse)+" "+ayatNum;
		notesDialog = new Dialog(context);
		notesDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		notesDialog.setContentView(R.layout.notes_dialog);
        notesDialog.setCanceledOnTouchOutside(true);
        TextView suraTitle = (TextView)notesDialog.findViewById(R.id.notes_surah);
        final EditText editText = (EditText)notesDialog.findViewById(R.id.notes_text);
        Button save = (Button)notesDialog.findViewById(R.id.notes_save);
        ImageView clear = (ImageView)notesDialog.findViewById(R.id.notes_clear);
        ImageView share = (ImageView)notesDialog.findViewById(R.id.notes_share);
        
        suraTitle.setText(txtTitle);
        editText.setText(text);
        
        // Writes the edited note into the bookmark, closes the dialog, clears the tracked state,
        // persists the whole list and redraws so the row shows the new note.
        save.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				ayatParts.get(position).setNotes(editText.getText().toString());
				notesDialog.dismiss();
				resetSavedState();
				dialogShowed = false;
				globalScope.saveFavorite(ayatParts);
				notifyDataSetChanged();
			}
		});
        
        clear.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				editText.setText("");
			}
		});
        
        final int currentSurah = sura;
        final int posi = ayatIndex;
        // Fetches the full verse by surah and raw index, then builds plain text of the Arabic, the
        // transcription with HTML removed, the translation and the note as currently typed. It
        // sends that with a title through a share chooser.
        share.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				AyatPartV2 ayat = globalScope.getAyat(currentSurah, posi);
				int sura = ayat.getSurahNumber();
				int ayatNum = posi;
				String txt = ayat.getArabicPart()
						+"\n\n"+Html.fromHtml(ayat.getTranscriptionPart())
						+"\n\n"+ayat.getTranslationPart();
						
    			String txtTitle = context.getString(R.string.notes)+":"+context.getString(R.string.surah)+" "+(sura+1)+" ("
    			+globalScope.getSurahName(sura)+")";

    			if (sura == 0 || sura == 8)
    			{
    				ayatNum = ayatNum+1;
    			}
    			txtTitle += " "+context.getString(R.string.verse)+" "+ayatNum;
    			txt+="\n\n"+editText.getText();
    			//Send intent
        		Intent intent = new Intent(Intent.ACTION_SEND);
        		intent.setType("text/plain");
				intent.putExtra(Intent.EXTRA_TEXT, txt);
				intent.putExtra(Intent.EXTRA_SUBJECT,txtTitle);
				context.startActivity(Intent.createChooser(intent, context.getResources().getString(R.string.share_title)));
			}
		});
        
        // The dialog's current window attributes are copied and widened to MATCH_PARENT after
        // show(), so the dialog fills the screen.
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        lp.copyFrom(notesDialog.getWindow().getAttributes());
		lp.width = WindowManager.LayoutParams.MATCH_PARENT;
		lp.height = WindowManager.LayoutParams.MATCH_PARENT;
		notesDialog.show();
		notesDialog.getWindow().setAttributes(lp);
		// These fields record the open dialog so that getSaveState can capture it. The raw ayat
		// index is stored rather than the displayed number.
		currentAyat = ayatIndex;
		currentSura = sura;
		currentEditText = editText;
		currentPos = position;
		dialogShowed = true;
		// Cancelling by back or by an outside touch clears the tracked state. closeDialog
		// dismisses rather than cancels, so the state stays in place there.
		notesDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			
			@Override
			public void onCancel(DialogInterface dialog) {
				resetSavedState();
			}
		});
	}
	
	//Save the state of the notes dialog (used to restore it after recreation)
	public SavedState getSaveState(SavedState s){
		if(s != null){
			s.setBookmark_ayat(currentAyat);
			s.setBookmark_surah(currentSura);
			s.setBookmark_position(currentPos);
			s.setBookmark_dialogShowed(dialogShowed);
			if(currentEditText != null)
				s.setBookmark_text(currentEditText.getText().toString());
		}
		return s;
	}
	
	/**
	 * Reopens the note dialog only when the saved flag says one was showing, with the text as it
	 * was when saved.
	 */
	public void setSavedState(SavedState s){
		if(s != null){
			int sura = s.getBookmark_surah();
			int ayatNum = s.getBookmark_ayat();
			String text = s.getBookmark_text();
			int position = s.getBookmark_position();
			dialogShowed = s.isBookmark_dialogShowed();
			if(dialogShowed){
				showNoteDialog(position, sura, ayatNum, text);
			}
		}
	}
	
	public void resetSavedState(){
		currentAyat = -1;
		currentSura = -1;
		currentEditText = null;
		currentPos = -1;
		dialogShowed = false;
		Log.e("","bookmark state reset");
	}
	
	public boolean isShowingDialog(){
		return dialogShowed;
	}
	
	/**
	 * dismiss() does not fire the cancel listener, so dialogShowed and the current* fields keep
	 * their values and can still be saved afterwards.
	 */
	public void closeDialog(){
		if(notesDialog != null){
			notesDialog.dismiss();
			notesDialog = null;
		}
	}
	
	private static class ViewHolder {

		public TextView suraTxt;
		public TextView ayatTxt;
		public TextView marqueeTxt;
		public ImageView expand;
		public ImageView delete;
		public ImageView notes;
	}
}
