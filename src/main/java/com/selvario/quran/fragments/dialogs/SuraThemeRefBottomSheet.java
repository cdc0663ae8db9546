package com.selvario.quran.fragments.dialogs;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.selvario.quran.R;
import com.selvario.quran.pojo.quran.Sura;
import com.selvario.quran.utils.Utils;
import com.selvario.quran.utils.helpers.SuraHelper;

/**
 * Sura information: what the sura's title refers to and its main theme.
 */
public class SuraThemeRefBottomSheet extends BottomSheetDialogFragment {

    private static final String ARG_NUM_SURA = "numSura";

    public static SuraThemeRefBottomSheet newInstance(int numSura) {
        SuraThemeRefBottomSheet fragment = new SuraThemeRefBottomSheet();
        Bundle args = new Bundle();
        args.putInt(ARG_NUM_SURA, numSura);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_sura_theme_ref, container, false);

        Sura sura = SuraHelper.getInstance(requireContext()).getSuraInfo(requireArguments().getInt(ARG_NUM_SURA));
        String name = Utils.isTitleArabic(requireContext()) ? sura.getArabicName() : sura.getTranscriptionName();

        ((TextView) view.findViewById(R.id.suraTitleTxt)).setText(sura.getNumSura() + " - " + name);
        ((TextView) view.findViewById(R.id.titleRefersTxt)).setText(sura.getTitleRefers());
        ((TextView) view.findViewById(R.id.mainThemeTxt)).setText(sura.getMainTheme());
        return view;
    }
}
