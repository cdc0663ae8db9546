/*
 * Backs a list of suras for downloading, showing each row's downloaded count against its total and
 * whether it is selected. Rows come from the static QuranDownloader.SURAS_DLD list, which the
 * constructor fills when null and filterView replaces with a filtered list, so every adapter
 * shares that one list. filesCount supplies the downloaded counts read by getView, getFilesCount
 * and filterView.
 */
package com.selvario.quran.downloader;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckedTextView;
import android.widget.TextView;

import com.selvario.quran.GlobalScope;
import com.selvario.quran.R;
import com.selvario.quran.utils.Sura;

import java.util.ArrayList;

public class QuranDownloaderListAdapter extends BaseAdapter {

    private Context context;
    /**
     * Downloaded count per sura, read at index suraNumber - 1; the array reference is kept, not
     * copied.
     */
    private Integer[] filesCount;
    private GlobalScope globalScope;

    public QuranDownloaderListAdapter(Context c, Integer[] fc) {
        context = c;
        filesCount = fc;

        globalScope = new GlobalScope(context);

        // Fills the shared list only the first time; later adapters reuse whatever list is already
        // there, filtered or not.
        if(QuranDownloader.SURAS_DLD == null) {
            QuranDownloader.SURAS_DLD = globalScope.getSuras();
        }

        // Each new adapter clears all selections on the shared list, including ones made through
        // an earlier adapter.
        for (Sura s : QuranDownloader.SURAS_DLD) {
            s.setChecked(false);
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        int downloaded;
        int toBeDownloaded;
        ArrayList<Sura> list = QuranDownloader.SURAS_DLD;
        View rowView = inflater.inflate(R.layout.quran_downloader_list_item, parent, false);
        CheckedTextView textView = (CheckedTextView) rowView.findViewById(R.id.title);
        TextView textFile= (TextView) rowView.findViewById(R.id.label);

        downloaded = filesCount[Integer.parseInt(list.get(position).getSuraNumber()) - 1];
        toBeDownloaded = Integer.parseInt(list.get(position).getAyatsNumber());
        // Sura "9" counts one file fewer: with ayatsNumber "10" its label shows x/10, while any
        // other sura with "10" shows x/11.
        if(list.get(position).getSuraNumber().equals("9")){
            toBeDownloaded--;
        }

        textView.setText(list.get(position).getSuraNumber() + " - " + list.get(position).getTranslName());
        textFile.setText(downloaded + "/" + (toBeDownloaded + 1));
        // Colours compare against toBeDownloaded, before the +1 used in the label: red at 0,
        // orange from 1 to toBeDownloaded - 1, green from toBeDownloaded up.
        if(downloaded>0&&downloaded<toBeDownloaded)
            textFile.setTextColor(Color.parseColor("#FF9900"));
        else if (downloaded >=toBeDownloaded)
            textFile.setTextColor(Color.parseColor("#006600"));
        else
            textFile.setTextColor(Color.RED);

        if (list.get(position).isChecked()) {
            textView.setChecked(true);
        } else {
            textView.setChecked(false);
        }
        return rowView;
    }

    /**
     * Counts checked entries in the currently shown list only, so selections outside the last
     * filterView result are not counted.
     */
    public int getSelectedSurasCount() {
        int cpt = 0;
        for(Sura s : QuranDownloader.SURAS_DLD) {
            if (s.isChecked()) {
                cpt = cpt + 1;
            }
        }
        return cpt;
    }

    /**
     * Sums files still missing over checked entries: ayatsNumber + 1 (or ayatsNumber for sura 9)
     * minus filesCount. Example: 7 ayats with 3 downloaded adds 8 - 3 = 5; sura 9 with 10 ayats
     * and none downloaded adds 10.
     */
    public int getFilesCount() {
        int downloaded, toBeDownloaded;
        int count = 0;
        ArrayList<Sura> list = QuranDownloader.SURAS_DLD;
        for(int i=0; i < list.size(); i++) {
            if (list.get(i).isChecked()) {
                downloaded = filesCount[Integer.parseInt(list.get(i).getSuraNumber()) - 1];
                toBeDownloaded = Integer.parseInt(list.get(i).getAyatsNumber()) + 1;
                if(list.get(i).getSuraNumber().equals("9")){
                    toBeDownloaded--;
                }
                count += toBeDownloaded - downloaded;
            }
        }
        return count;
    }

    /**
     * Keeps entries by action: 0 all with selections cleared, 1 those with files, 2 those without,
     * 3 partial ones; any other value leaves the list empty.
     */
    public void filterView(int action) {

        // Reset to the full list first because the loops index it by position i next to
        // filesCount[i]; entry i must be sura i + 1 for this to match getView's lookup.
        QuranDownloader.SURAS_DLD = globalScope.getSuras();

        ArrayList<Sura> suras_tmp = new ArrayList<Sura>();
        if (action ==0) {
            suras_tmp = globalScope.getSuras();
            for (Sura s : QuranDownloader.SURAS_DLD) {
                s.setChecked(false);
            }
        }
        if (action == 1) {
            for (int i=0;i<filesCount.length; i++) { //playable only
                if (filesCount[i] > 0) {
                    suras_tmp.add(QuranDownloader.SURAS_DLD.get(i));
                }
            }
        }
        if (action == 2) {
            for (int i=0;i<filesCount.length; i++) { //non playable only
                if (filesCount[i] == 0) {
                    suras_tmp.add(QuranDownloader.SURAS_DLD.get(i));
                }
            }
        }
        if (action == 3) {
            int ayatNumber;
            for (int i=0;i<filesCount.length; i++) { //non complete only
                ayatNumber = Integer.parseInt(QuranDownloader.SURAS_DLD.get(i).getAyatsNumber());
                // Same sura 9 adjustment as getView, so the entries kept here are the ones getView
                // colours orange.
                if (QuranDownloader.SURAS_DLD.get(i).getSuraNumber().equals("9")) {
                    ayatNumber--;
                }
                // With 7 ayats, counts 1 to 6 qualify.
                if (filesCount[i] > 0 && filesCount[i] < ayatNumber) {
                    suras_tmp.add(QuranDownloader.SURAS_DLD.get(i));
                }
            }
        }
        // From here getCount, getItem and getView see only the kept entries.
        QuranDownloader.SURAS_DLD = suras_tmp;

        // notify data change
        notifyDataSetChanged();
    }

    public int getCount() {
        return QuranDownloader.SURAS_DLD.size();
    }

    public Object getItem(int position) {
        return QuranDownloader.SURAS_DLD.get(position);
    }

    public long getItemId(int position) {
        return 0;
    }
}
