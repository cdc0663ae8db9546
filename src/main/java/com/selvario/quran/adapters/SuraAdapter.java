/*
 * Binds the rows of a sura list to their views, in two kinds: section headers and content rows.
 * Headers show the sura name, the ayat number, a bookmark star and a hizb/juz card; content rows
 * show Arabic, transcription and two translations. The refresh methods read display settings from
 * SharedPreferences into fields, and the constructor calls all of them once. onCreateDefViewHolder
 * applies sizes, fonts, colors and visibilities only when a holder is created, so a later refresh
 * reaches only holders built after it. convert and convertHead fill text on each bind, and
 * setSelectedNumAyat decides which content row is highlighted.
 */
package com.selvario.quran.adapters;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.text.Spanned;
import android.text.SpannedString;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.preference.PreferenceManager;

import com.chad.library.adapter.base.BaseSectionQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.selvario.arabictranscription.Transliteration;
import com.selvario.arabictranscription.mapping.Mapping;
import com.selvario.quran.R;
import com.selvario.quran.pojo.adapters.AyatSection;
import com.selvario.quran.pojo.bookmarks.Bookmark;
import com.selvario.quran.pojo.quran.Ayat;
import com.selvario.quran.pojo.quran.Hizb;
import com.selvario.quran.utils.Utils;
import com.selvario.quran.utils.helpers.BookmarkHelper;
import com.selvario.quran.utils.helpers.SuraHelper;
import com.selvario.quran.utils.helpers.TajweedHelper;

import java.util.List;

public class SuraAdapter extends BaseSectionQuickAdapter<AyatSection, BaseViewHolder> {
    /**
     * Ayat number whose content row is highlighted; -1, set in the constructor, means none.
     */
    private int selectedNumAyat;
    /**
     * When true, texts are parsed as HTML and tajweed coloring is skipped; setIsSearchResult sets
     * it.
     */
    private boolean isSearchResult;
    private boolean isUthmaniStyle; //Quranic Uthmani script, or simple arabic
    public Typeface headerTypeface;
    private Typeface transcriptionFont;
    private Typeface translationFont;
    private Typeface arabicFont;
    private boolean showTajweedColors;
    private int marginLeftRight;
    private Mapping transcriptionMap;
    private Transliteration transliterationTool;
    /**
     * Constant state of the unselected background, compared in convert so the background is reset
     * only when it differs.
     */
    private Drawable.ConstantState semiTransparentBackgroundState;
    /**
     * Raw preference values; onCreateDefViewHolder adds fixed offsets to these before applying
     * them.
     */
    private int translationTextSize, transcriptTextSize, arabicTextSize, textSize;
    private float spacingMult;
    private boolean isHorizontalLayout;
    private int arabicColor, transcriptColor, translatColor;
    private int arabicVisibility, transcriptVisibility, translatVisibility;
    /**
     * Selection background that refreshTxtColors recolors; while it is null, convert falls back to
     * the plain selected_cell resource.
     */
    private LayerDrawable layerDrawable =null;
    private Drawable.ConstantState defaultCellBackgroundState=null;

    private Context context;
    private SharedPreferences prefs;

    /**
     * prefs is built from the passed context before this.context is switched to the application
     * context. transliterationTool must exist before refreshTranscriptionStyle sets its mapping,
     * and every refresh must run before holders are created, because onCreateDefViewHolder reads
     * the cached fields.
     */
    public SuraAdapter(int layoutResId, int sectionHeadResId, List data, Context context) {
        super(layoutResId, sectionHeadResId, data);
        prefs = PreferenceManager.getDefaultSharedPreferences(context);
        this.context = context.getApplicationContext();
        headerTypeface = Utils.getFace(this.context,0);
        selectedNumAyat = -1;
        isSearchResult=false;
        transliterationTool = new Transliteration();
        defaultCellBackgroundState = ContextCompat.getDrawable(this.context, R.drawable.selected_cell).getConstantState();
        semiTransparentBackgroundState = ContextCompat.getDrawable(this.context, R.drawable.semi_transparent4).getConstantState();
        boolean isTablet = Utils.isTablet(this.context);
        // The flag defaults to true on tablets when the preference is absent.
        isHorizontalLayout = prefs.getBoolean(this.context.getString(R.string.force_vertical_layout_key), isTablet);
        refreshArabicFont();
        refreshVisibilities();
        refreshTextSize();
        refreshArabicSpacing();
        refreshTxtColors();
        refreshTranslationFont();
        refreshTranscriptionFont();
        refreshQuranStyle();
        refreshTranscriptionStyle();
        this.marginLeftRight = Utils.isFullscreen(this.context) ? 3 : 10;
    }

    /**
     * Fills a content row. Empty ayat collapse their container; other ayat get the four texts, and
     * their visibility and height are restored, because a recycled holder keeps the state of the
     * ayat it last showed. The background is then set for the selected or unselected case.
     */
    @Override
    public void convert(BaseViewHolder helper, AyatSection complexItem) {
        Ayat ayat = complexItem.getAyat();
        FrameLayout contentContainer = (FrameLayout) helper.itemView.findViewById(R.id.ayat_content_container);
        // The container lookup runs before this check; with no ayat the row is left as it was.
        if (ayat == null)
            return;

        if (ayat.isEmptyAyat()) {
            // Height 0 together with GONE hides the row while it keeps its adapter position.
            contentContainer.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0));
            if (contentContainer.getVisibility() == View.VISIBLE) {
                contentContainer.setVisibility(View.GONE);
            }
        } else {

            String arabicSimple = ayat.getArabicSimple();
            // The muqattaat replacement changes only arabicSimple, the input to the
            // transliterator; the Arabic text on screen is read from ayat again below.
            if (transcriptionMap != null) {
                String muqattaat = SuraHelper.getInstance(this.context).isMuqattaat(ayat);
                if (muqattaat != null) {
                    String replacement = SuraHelper.getInstance(this.context).muqattaatReplacementValue(muqattaat);
                    if (replacement != null) {
                        arabicSimple = arabicSimple.replace(muqattaat, replacement);
                    }
                }
            }

            String arabic;
            if (this.isUthmaniStyle)
                arabic = ayat.getArabicUthmani();
            else
                arabic = ayat.getArabicSimple();


            Spanned transcription;
            // With a mapping, the transcription is generated from the Arabic; without one, the
            // stored transcription is parsed as HTML.
            if (this.transcriptionMap != null)
                transcription = new SpannedString(this.transliterationTool.transcript(arabicSimple));
            else
                transcription = Utils.htmlize(ayat.getTranscription());

            //translation string might contain some html tags
            Spanned translation = (this.isSearchResult ? Utils.htmlize(ayat.getTranslation()) : new SpannedString(ayat.getTranslation()));
            Spanned translation2 = (this.isSearchResult ? Utils.htmlize(ayat.getTranslation2()) : new SpannedString(ayat.getTranslation2()));

            CharSequence arabicSpan;

            // Tajweed coloring applies only outside search results; search results parse the
            // Arabic as HTML, and plain display wraps it unstyled.
            if (this.showTajweedColors && !this.isSearchResult)
                arabicSpan = TajweedHelper.getInstance(this.context).getColoredTajweed(ayat);
            else if (this.isSearchResult)
                arabicSpan = Utils.htmlize(arabic);
            else
                arabicSpan = new SpannedString(arabic);


            helper.setText(R.id.arabicTxt, arabicSpan);
            helper.setText(R.id.translationTxt, translation);
            helper.setText(R.id.translation2Txt, translation2);
            helper.setText(R.id.transcriptionTxt, transcription);
            // A recycled row that showed an empty ayat is shown again with its height restored to
            // WRAP_CONTENT, whatever the sura.
            if(contentContainer.getVisibility()!=View.VISIBLE)
                contentContainer.setVisibility(View.VISIBLE);
            if(contentContainer.getLayoutParams().height!= LinearLayout.LayoutParams.WRAP_CONTENT)
                contentContainer.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        }

        // Highlighting compares ayat numbers, not positions, so any row whose ayat number matches
        // selectedNumAyat is highlighted.
        if(selectedNumAyat == ayat.getNumAyat()){
            if(layerDrawable==null) {
                Utils.log("SuraAdapter, layerDrawable == null");
                contentContainer.setBackgroundResource(R.drawable.selected_cell);
            }
            else{
                // Comparing constant states avoids setting the background again when it is already
                // the recolored selection.
                if(contentContainer.getBackground().getConstantState() != layerDrawable.getConstantState())
                    contentContainer.setBackground(layerDrawable);
                Utils.log("SuraAdapter, layerDrawable != null");
            }
        }

        else {
            // The unselected background is applied again only when the current one differs, e.g.
            // on a recycled row that was selected.
            if(this.semiTransparentBackgroundState == null || this.semiTransparentBackgroundState != contentContainer.getBackground().getConstantState()) {
                contentContainer.setBackgroundResource(R.drawable.semi_transparent4);
                Utils.log("SuraAdapter, semi_transparent4");
            }
            Utils.log("SuraAdapter, no background");
        }
    }


    /**
     * Fills a section header. Headers for empty ayat or ayat number 0 are collapsed to height 0
     * and otherwise left as they were. Other headers show the sura number and names, the bracketed
     * ayat number and the bookmark star, plus the hizb and juz card when this ayat starts a hizb.
     */
    @Override
    public void convertHead(BaseViewHolder helper, final AyatSection section) {
        Ayat ayat = section.getAyat();
        LinearLayout contentContainer = (LinearLayout) helper.itemView.findViewById(R.id.section_content_container);

        if (ayat == null)
            return;

        if (ayat.isEmptyAyat() || ayat.getNumAyat() == 0) {
            contentContainer.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0));
        } else {
            contentContainer.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));

            int numSura = section.getSura().getNumSura();

            //Display numbers in Arabic numeral
            String suraNum = Utils.arabicNumeral(numSura);

            //Display ayat num in the section header
            int numAyat = ayat.getNumAyat();

            String ayatNum;

            if (numAyat == 0)
                ayatNum = "";
            else
                ayatNum = "﴾" + numAyat + "﴿";

            helper.setText(R.id.headerLeftTxt, numSura + " - " + section.getSura().getTranscriptionName());
            helper.setText(R.id.headerRightTxt, suraNum + " - " + section.getSura().getArabicName());
            helper.setText(R.id.headerMidTxt, ayatNum);
            int condition = (ayat.getNumAyat() == 0) ? View.INVISIBLE : View.VISIBLE;

            if (contentContainer.findViewById(R.id.sectionParentFilled).getVisibility() != condition)
                contentContainer.findViewById(R.id.sectionParentFilled).setVisibility(condition);

            // The star is changed only when its visibility disagrees with the bookmark lookup, so
            // a recycled header does not keep another ayat's star.
            Bookmark bookmark = BookmarkHelper.getInstance(this.context).isBookmark(ayat);
            int favoriteVisibility = helper.itemView.findViewById(R.id.favoriteBtn).getVisibility();
            if (favoriteVisibility == View.VISIBLE && bookmark == null) {
                helper.itemView.findViewById(R.id.favoriteBtn).setVisibility(View.INVISIBLE);
            } else if (favoriteVisibility != View.VISIBLE && bookmark != null) {
                helper.itemView.findViewById(R.id.favoriteBtn).setVisibility(View.VISIBLE);
            }

            // isHizb returns a Hizb only when this sura and ayat open one, and the juz number is
            // then derived from the hizb number.
            Hizb hizb = SuraHelper.getInstance(this.context).isHizb(numSura, numAyat);

            if (hizb != null) {
                int juzNumAyatSura = SuraHelper.getInstance(this.context).getJuzFromHisb(hizb.getNumHizb());
                helper.setVisible(R.id.juzCardview, true)
                        .setText(R.id.hizbTxt, context.getString(R.string.hizb_x_arabic, hizb.getNumHizb()))
                        .setText(R.id.juzTxt, context.getString(R.string.juz_x_arabic, juzNumAyatSura));
            } else {
                // GONE rather than INVISIBLE, so headers without a hizb leave no space for the
                // card.
                if (helper.itemView.findViewById(R.id.juzCardview).getVisibility() != View.GONE) {
                    helper.itemView.findViewById(R.id.juzCardview).setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * Styles each new holder once. Holders of view type 1092 get the header typeface, the star
     * icon and click listeners on the more, replay and favorite buttons. Every other type gets
     * content styling from the cached preference fields. The data is bound later in convert or
     * convertHead, which leave these styles alone.
     */
    @Override
    public BaseViewHolder onCreateDefViewHolder(ViewGroup parent, int viewType) {
        if (viewType == 1092) {
            BaseViewHolder viewHolder = super.onCreateDefViewHolder(parent, viewType);
            if (viewHolder != null) {
                viewHolder.setTypeface(R.id.headerMidTxt, headerTypeface);
                viewHolder.setTypeface(R.id.hizbTxt, headerTypeface);
                viewHolder.setTypeface(R.id.juzTxt, headerTypeface);
                viewHolder.setImageResource(R.id.favoriteBtn, R.drawable.ic_star);

                viewHolder.addOnClickListener(R.id.moreBtn)
                        .addOnClickListener(R.id.replayBtn)
                        .addOnClickListener(R.id.favoriteBtn);
                return viewHolder;
            } else {
                return super.onCreateDefViewHolder(parent, viewType);
            }
        } else {
            BaseViewHolder viewHolder = super.onCreateDefViewHolder(parent, viewType);
            TextView arabicTxtView = viewHolder.itemView.findViewById(R.id.arabicTxt);
            TextView translationTxtView = viewHolder.itemView.findViewById(R.id.translationTxt);
            TextView translation2TxtView = viewHolder.itemView.findViewById(R.id.translation2Txt);
            TextView transcriptionTxtView = viewHolder.itemView.findViewById(R.id.transcriptionTxt);
            // Sizes are offsets on the stored values. With the phone default of 6, arabicTextSize
            // is 6 - 10 = -4, so Arabic is -4 + 30 = 26 sp, transcription 6 + 10 = 16 sp and both
            // translations 6 + 13 = 19 sp.
            arabicTxtView.setTextSize(TypedValue.COMPLEX_UNIT_SP, this.arabicTextSize + 30);
            transcriptionTxtView.setTextSize(TypedValue.COMPLEX_UNIT_SP, this.transcriptTextSize + 10);
            translationTxtView.setTextSize(TypedValue.COMPLEX_UNIT_SP, this.translationTextSize + 13);
            translation2TxtView.setTextSize(TypedValue.COMPLEX_UNIT_SP, this.translationTextSize + 13);

            // Any exception while setting typefaces is swallowed, and the views keep the typeface
            // from the layout.
            try {
                arabicTxtView.setTypeface(this.arabicFont);
                transcriptionTxtView.setTypeface(this.transcriptionFont);
                translationTxtView.setTypeface(this.translationFont);
                translation2TxtView.setTypeface(this.translationFont);
            } catch (Exception e) {
            }


            // Adds 1 pixel of extra line spacing and multiplies the line height by spacingMult.
            arabicTxtView.setLineSpacing(1, spacingMult);

            arabicTxtView.setTextColor(this.arabicColor);
            transcriptionTxtView.setTextColor(this.transcriptColor);
            translationTxtView.setTextColor(this.translatColor);
            translation2TxtView.setTextColor(this.translatColor);

            arabicTxtView.setVisibility(this.arabicVisibility);
            transcriptionTxtView.setVisibility(this.transcriptVisibility);
            translationTxtView.setVisibility(this.translatVisibility);
            translation2TxtView.setVisibility(this.translatVisibility);

            // In the horizontal layout, when llLatin exists, it is hidden if both transcription
            // and translation are GONE and shown otherwise.
            if (this.isHorizontalLayout && viewHolder.itemView.findViewById(R.id.llLatin) != null) {
                if (transcriptVisibility == translatVisibility && translatVisibility == View.GONE)
                    viewHolder.itemView.findViewById(R.id.llLatin).setVisibility(View.GONE);
                else
                    viewHolder.itemView.findViewById(R.id.llLatin).setVisibility(View.VISIBLE);
            }

            //Secondary languages
            int visibility = Utils.isSecondaryLangAvailable(context) ? View.VISIBLE : View.GONE;
            // The second translation block is shown only when Utils reports that a secondary
            // language is available.
            viewHolder.itemView.findViewById(R.id.translation2LL).setVisibility(visibility);

            return viewHolder;
        }
    }

    /**
     * Ids equal positions, so an item's id changes whenever items are inserted or removed before
     * it.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Reads the Arabic font file name, defaulting to "1.ttf"; only holders created after this call
     * get the new font.
     */
    public void refreshArabicFont() {
        this.arabicFont = Utils.getFaceFromName(this.context,prefs.getString(context.getString(R.string.arabic_font_key), "1.ttf"));
    }

    /**
     * Maps the stored step, 0 to 20, to a multiplier of 1 + 0.2 × step, e.g. step 7 gives 2.4. The
     * default step is 2 (1.4) on phones and 4 (1.8) on tablets, and any value outside 0 to 20
     * gives 1.
     */
    public void refreshArabicSpacing() {
        this.spacingMult = 1;

        int defaultVal = 2;
        if (Utils.isTablet(context))
            defaultVal = 4;

        int spacingKey = prefs.getInt(context.getString(R.string.arabic_text_spacing_key), defaultVal);

        switch (spacingKey) {
            case 0:
                this.spacingMult = 1;
                break;
            case 1:
                this.spacingMult = 1.2f;
                break;
            case 2:
                this.spacingMult = 1.4f;
                break;
            case 3:
                this.spacingMult = 1.6f;
                break;
            case 4:
                this.spacingMult = 1.8f;
                break;
            case 5:
                this.spacingMult = 2;
                break;
            case 6:
                this.spacingMult = 2.2f;
                break;
            case 7:
                this.spacingMult = 2.4f;
                break;
            case 8:
                this.spacingMult = 2.6f;
                break;
            case 9:
                this.spacingMult = 2.8f;
                break;
            case 10:
                this.spacingMult = 3;
                break;
            case 11:
                this.spacingMult = 3.2f;
                break;
            case 12:
                this.spacingMult = 3.4f;
                break;
            case 13:
                this.spacingMult = 3.6f;
                break;
            case 14:
                this.spacingMult = 3.8f;
                break;
            case 15:
                this.spacingMult = 4;
                break;
            case 16:
                this.spacingMult = 4.2f;
                break;
            case 17:
                this.spacingMult = 4.4f;
                break;
            case 18:
                this.spacingMult = 4.6f;
                break;
            case 19:
                this.spacingMult = 4.8f;
                break;
            case 20:
                this.spacingMult = 5;
                break;
            default:
                this.spacingMult = 1;
        }
    }

    /**
     * Uthmani script is on by default and tajweed coloring is off; convert reads both on every
     * bind, so a change shows once rows are bound again.
     */
    public void refreshQuranStyle() {
        this.isUthmaniStyle = prefs.getBoolean(context.getString(R.string.quran_style_key), true);
        this.showTajweedColors = prefs.getBoolean(context.getString(R.string.tajweed_key), false);
    }

    /**
     * The general text size defaults to 6 on phones and 9 on tablets, and each specific size falls
     * back to it. The Arabic size is stored 10 below its preference value.
     */
    public void refreshTextSize() {
        int defaultVal = 6;
        if(Utils.isTablet(context))
            defaultVal = 9;

        this.textSize = prefs.getInt(context.getString(R.string.text_size_key), defaultVal);
        this.arabicTextSize = prefs.getInt(context.getString(R.string.arabic_text_size_key), this.textSize) - 10;
        Utils.log("arabicTextSize = " + this.arabicTextSize);
        this.transcriptTextSize = prefs.getInt(context.getString(R.string.transcription_text_size_key), textSize);
        this.translationTextSize = prefs.getInt(context.getString(R.string.translation_text_size_key), textSize);
    }

    /**
     * Loads face 5 from Utils and falls back to sans serif if loading throws.
     */
    public void refreshTranscriptionFont() {
        try{
            this.transcriptionFont = Utils.getFace(context, 5);
        }catch (Exception e){
            transcriptionFont = Typeface.SANS_SERIF;
        }
    }

    /**
     * The style preference is stored as a string and parsed to an int, so a non-numeric value
     * throws NumberFormatException. When no mapping comes back, the transliterator keeps its
     * previous mapping. convert still uses the stored transcription in that case, because
     * transcriptionMap is null.
     */
    public void refreshTranscriptionStyle() {
        String currentLangCode = prefs.getString(this.context.getString(R.string.lang_key),
                this.context.getString(R.string.default_lang_code));

        String transcriptionStyle = prefs.getString(context.getString(R.string.transcription_style_key), "0");
        transcriptionMap = Utils.getTranscriptionMapping(Integer.parseInt(transcriptionStyle));

        if (transcriptionMap != null) {
            transliterationTool.setMapping(transcriptionMap);
        }

    }

    /**
     * Urdu reuses the chosen Arabic font. Bengali and Hindi get faces 7 and 5, with sans serif if
     * loading throws, and every other language uses sans serif.
     */
    public void refreshTranslationFont() {
        String currentLangCode = prefs.getString(this.context.getString(R.string.lang_key),
                this.context.getString(R.string.default_lang_code));

        switch (currentLangCode) {
            case "ur":
                translationFont = Utils.getFaceFromName(this.context,prefs.getString(context.getString(R.string.arabic_font_key), "1.ttf"));
                break;
            case "bn":
                try{
                    this.translationFont = Utils.getFace(context, 7);
                }catch (Exception e){
                    translationFont = Typeface.SANS_SERIF;
                }
                break;
            case "hi":
                try{
                    this.translationFont = Utils.getFace(context, 5);
                }catch (Exception e){
                    translationFont = Typeface.SANS_SERIF;
                }
                break;
            default:
                translationFont = Typeface.SANS_SERIF;
        }
    }

    /**
     * Reads the three text colors and the selection color. It then loads selected_cell as a
     * LayerDrawable and paints its selected_cell_item layer with the selection color; the casts
     * throw if the drawable has a different structure.
     */
    public void refreshTxtColors() {
        this.arabicColor = prefs.getInt(context.getString(R.string.arabic_text_color_key),
                ContextCompat.getColor(context, R.color.arabicColor));
        this.transcriptColor = prefs.getInt(context.getString(R.string.transcription_text_color_key),
                ContextCompat.getColor(context, R.color.transcriptColor));
        this.translatColor = prefs.getInt(context.getString(R.string.translation_text_color_key),
                ContextCompat.getColor(context, R.color.translationColor));
        int selectedCellColor = prefs.getInt(context.getString(R.string.selected_cell_color_key),
                ContextCompat.getColor(context, R.color.selectedCellColor));

        layerDrawable = (LayerDrawable)ContextCompat.getDrawable(context, R.drawable.selected_cell);

        GradientDrawable gradientDrawable = (GradientDrawable) (layerDrawable.findDrawableByLayerId(R.id.selected_cell_item));
        gradientDrawable.setColor(selectedCellColor);

    }

    /**
     * Each text line is VISIBLE or GONE from its boolean preference, all on by default;
     * transcription is forced to GONE whenever Utils.showTranscription is false, whatever its own
     * preference says.
     */
    public void refreshVisibilities() {
        this.arabicVisibility = prefs.getBoolean(this.context.getString(R.string.arabic_text_key), true) ? View.VISIBLE : View.GONE;
        this.transcriptVisibility = prefs.getBoolean(this.context.getString(R.string.transcription_text_key), true) ? View.VISIBLE : View.GONE;
        this.translatVisibility = prefs.getBoolean(this.context.getString(R.string.translation_text_key), true) ? View.VISIBLE : View.GONE;

        if(!Utils.showTranscription(this.context))
            this.transcriptVisibility = View.GONE;
    }

    //If the view is from search results
    public void setIsSearchResult(boolean isSearchResult) {
        this.isSearchResult = isSearchResult;
    }

    /**
     * Numbers below 2 rebind the whole list. Larger numbers rebind only the old and new rows, at
     * position number × 2 + 2, e.g. ayat 5 at position 12. From the initial -1, the first such
     * call notifies position 0.
     */
    public void setSelectedNumAyat(int numAyat) {
        if(numAyat<2){
            this.selectedNumAyat = numAyat;
            notifyDataSetChanged();
        }
        else{
            notifyItemChanged(this.selectedNumAyat*2+2);
            this.selectedNumAyat = numAyat;
            notifyItemChanged(numAyat*2+2);
        }
    }

}
