/*
 * Checks network state, shows a no-connection alert, and turns the checked suras of a list into
 * per-ayat mp3 URLs for one reciter. Each URL is the base address, then the reciter folder, a
 * three-digit sura number, a three-digit ayat number and the extension.
 */
package com.selvario.quran.downloader;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.selvario.quran.R;
import com.selvario.quran.utils.Sura;

import java.util.ArrayList;

public class AudioDownloader {

	private Context context;
	private String reciter;
	private final String sourceURL = "http://www.everyayah.com/data/";
	private final String extension = ".mp3";
	
	public AudioDownloader(Context context, String reciter) {
		this.context = context;
		this.reciter = reciter;
	}
	
	/**
	 * A network that is still connecting counts as online; no active network means offline.
	 */
	public boolean isOnline() {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
 
        return (netInfo != null && netInfo.isConnectedOrConnecting());
	}
	
	public void showNoConnectionDialog() {
		final AlertDialog.Builder builder = new AlertDialog.Builder(context);
		
		builder.setTitle(context.getString(R.string.no_connection));
		builder.setMessage(context.getString(R.string.no_connection2));
		
		builder.setIcon(android.R.drawable.ic_dialog_alert);
		
		builder.setNegativeButton(context.getString(R.string.cancel),
			new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					AlertDialog ad = builder.create();
					ad.cancel();
				}
			}
		);
		
		builder.setNeutralButton(context.getString(R.string.activate_wifi),
			new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					AlertDialog ad = builder.create();
					ad.cancel();
				}
			}
		);
		
		builder.setOnCancelListener(
			new DialogInterface.OnCancelListener() {
				public void onCancel(DialogInterface dialog) {
					AlertDialog ad = builder.create();
					ad.cancel();
				}
			}
		);
		
		builder.show();
	}
		
	public ArrayList<String> prepareFilesToDownload(ArrayList<Sura> suras) {
		ArrayList<String> filesList = new ArrayList<String>();
		String trad, nameModifier, ayatPrefix;
		int suraLen;
		for (Sura sura : suras) {
			if(sura.isChecked()) {
				// Sura and ayat counts are strings and must parse as integers, or parseInt throws
				// NumberFormatException.
				suraLen = Integer.parseInt(sura.getAyatsNumber());
				nameModifier = "";
				// Zero-pads the sura number to three digits: 7 becomes 007 and 45 becomes 045.
				if(Integer.parseInt(sura.getSuraNumber())<10) {
					nameModifier = "00";
				} else if(Integer.parseInt(sura.getSuraNumber())<100) {
					nameModifier = "0";
				}
				if(sura.getSuraNumber().equals("1"))
					suraLen++;
				// Sura 1 gets one extra entry and starts at 1, and sura 9 starts at 1. Every other
				// sura starts at 0, so an extra ayat-000 entry comes first. A checked sura 2 with
				// 286 ayats yields 287 URLs, from 002000.mp3 to 002286.mp3, while sura 1 with 7
				// yields 001001.mp3 to 001008.mp3.
				for (int i=(sura.getSuraNumber().equals("1") || sura.getSuraNumber().equals("9")?1:0); i<=suraLen; i++) {
					ayatPrefix = "";
					if(i<10) {
						ayatPrefix = "00";
					} else if(i<100) {
						ayatPrefix = "0";
					}
					
					trad = sourceURL + this.reciter + "/" + nameModifier + sura.getSuraNumber() + ayatPrefix + i + extension;
					filesList.add(trad);
				}
			}
		}
		return filesList;
	}
}
