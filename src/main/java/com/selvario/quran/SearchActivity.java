/*
 * Runs a text search over verses in the mode picked in a spinner (Arabic, transcription or
 * translation), then lists the matches with a count. Pressing OK hides the keyboard, shows a
 * cancelable progress dialog, and calls GlobalScope.getAyatSearched on a worker thread that stores
 * its result in the shared ayatParts field. The worker then sends an empty message to a Handler,
 * which builds a SearchListAdapter from that field on the UI thread. Tapping a match either
 * returns its surah and verse numbers to the caller or opens SouratesActivity at that verse, and
 * this screen then finishes in both cases.
 */
package com.selvario.quran;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.selvario.quran.adapters.SearchListAdapter;
import com.selvario.quran.utils.AyatPart;

import java.util.ArrayList;

public class SearchActivity extends Activity {
	/**
	 * Stays -1 when no extras are passed; only the value 23 changes what a tapped result does.
	 */
	private int reqCode = -1;

	private GlobalScope globalScope;
	private EditText input;
	private ListView listView;
	private Spinner spinner;
	private Button okBtn;
	private SearchActivity activity;
	private ArrayList<AyatPart> ayatParts;
	private TextView foundTxt;

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.search);
		globalScope = new GlobalScope(this);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_NOSENSOR);

		Bundle b = getIntent().getExtras();
		if (b != null) {
			// Bundle.getInt gives 0 when the key is absent, so the extras must carry "requestCode"
			// to reach the return-result path.
			reqCode = b.getInt("requestCode");
		}
		// Kept so the anonymous listeners and the Handler can pass this activity as the Context.
		activity = this;
		input = (EditText)findViewById(R.id.inputSearch);
		listView = (ListView)findViewById(R.id.lvSearch);
		okBtn = (Button)findViewById(R.id.okSearch);
		foundTxt = (TextView)findViewById(R.id.foundTxt);
		spinner = (Spinner)findViewById(R.id.langSearch);

		// The spinner position of each label (0, 1 or 2) is passed unchanged as the mode id to
		// getAyatSearched, so this order must match what that method expects.
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_dropdown_item,
				new String[] {getString(R.string.arabic), getString(R.string.transcription), getString(R.string.translation)});
		spinner.setAdapter(adapter);
		Typeface face = Typeface.createFromAsset(getAssets(), "1.ttf");
		Typeface faceTitle = Typeface.createFromAsset(
				getAssets(), "gabrielle.ttf");
		Typeface faceTranscription = Typeface.createFromAsset(
				getAssets(), "1.ttf");

		// Indexed by position inside SearchListAdapter; the first and third entries load the same
		// font asset.
		final Typeface tabTypefaces[] = {face, faceTitle, faceTranscription};
		// The count label stays hidden until the first search has finished.
		foundTxt.setVisibility(View.INVISIBLE);

		okBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				InputMethodManager imm = (InputMethodManager) getSystemService(
						Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(input.getWindowToken(),
						0);
				final ProgressDialog progDialog = ProgressDialog.show(
						activity, "",
						getString(R.string.searching), true);
				progDialog.setCancelable(true);

				// Created inside the click handler, which runs on the UI thread, so handleMessage
				// also runs there and may touch the views; the worker thread only sends the
				// message.
				final Handler handler = new Handler() {
					@Override
					public void handleMessage(Message msg) {
						final SearchListAdapter adapter = new SearchListAdapter(activity,
								ayatParts, tabTypefaces, input.getText().toString());
						listView.setAdapter(adapter);
						// The count is taken from the list after the new adapter is set, so 12
						// matches shows "12 " followed by the verses label.
						foundTxt.setText(""+listView.getCount()+" "+getString(R.string.verses));
						foundTxt.setVisibility(View.VISIBLE);
					}
				};
				new Thread() {
					public void run() {
						// Any exception is swallowed, so after a failed search ayatParts keeps its
						// previous value and the message is still sent.
						try {
							final int id = spinner.getSelectedItemPosition();
							ayatParts = globalScope.getAyatSearched(input.getText().toString(), id);
							// The 500 ms pause keeps the dialog on screen for at least that long,
							// even when the search returns at once.
							sleep(500);
						} catch (Exception e) {
						}
						handler.sendEmptyMessage(0);
						progDialog.dismiss();
					}
				}.start();
			}

		});


		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, final View view,
					final int position, long id) {
				// The position indexes ayatParts, the same list the current adapter was built
				// from.
				final int sNum = ayatParts.get(position).getSurahNumber();
				final int sAyat = ayatParts.get(position).getAyatNumber();
				// With request code 23 the caller is waiting for a result, so the chosen surah and
				// verse are returned instead of opening a new screen.
				if(reqCode == 23) {
					Intent i = new Intent();
					i.putExtra("selectedSurah", sNum);
					i.putExtra("selectedAyat", sAyat);
					setResult(RESULT_OK, i);
				}else {
					Intent i = new Intent(SearchActivity.this, SouratesActivity.class);
					i.putExtra("selectedSurah", sNum);
					i.putExtra("selectedAyat", sAyat);
					startActivity(i);
				}

				// Finishing in both branches delivers the result in the first case and takes this
				// screen off the back stack in the second.
				finish();

			}
		});
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Lets the device rotate while this screen is not in front; onResume locks it again.
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Holds the orientation fixed again each time this screen is shown.
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_NOSENSOR);
	}

}
