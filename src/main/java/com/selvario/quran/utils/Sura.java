package com.selvario.quran.utils;

/**
 * Numbers are held as strings, and callers parse them with Integer.parseInt. A non-numeric value
 * throws NumberFormatException there.
 */
public class Sura implements Comparable{

    private String arabicName;
    private String translName;
    private String ayatsNumber;
    private String suraNumber;
    private String infos;
    private String type;
    private String translTitle;
    /**
     * Selection state for the download list. It is not set by the constructor, so it starts false.
     */
    private boolean isChecked;

    public Sura(String arabicName,
                String translName,
                String ayatsNumber,
                String suraNumber,
                String infos,
                String type,
                String translTitle) {

        this.arabicName = arabicName;
        this.translName = translName;
        this.ayatsNumber = ayatsNumber;
        this.suraNumber = suraNumber;
        this.infos = infos;
        this.type = type;
        this.translTitle = translTitle;
    }

    /**
     * set the number of Ayats per Sura
     * @param an number of Ayats per Sura
     */
    public void setAyatsNumber(String an) {
        ayatsNumber = an;
    }

    /**
     * get surah's Arabic name
     * @return the arabic name
     */
    public String getArabicName() {
        return arabicName;
    }

    /**
     * get surah's translated name
     * @return the surah's translated name
     */
    public String getTranslName() {
        return translName;
    }

    /**
     * get surah's classification type
     * @return the classification type
     */
    public String getType() {
        return type;
    }

    /**
     * get surah's Ayats number
     * @return the Ayats number
     */
    public String getAyatsNumber() {
        return ayatsNumber;
    }

    /**
     * get surah number
     * @return the surah number
     */
    public String getSuraNumber() {
        return suraNumber;
    }

    /**
     * get surah infos
     * @return the surah infos
     */
    public String getInfos() {
        return infos;
    }

    /**
     * get surah's translated title
     * @return the surah's translated title
     */
    public String getTranslTitle() {
        return translTitle;
    }

    public boolean isChecked() {
        return isChecked;
    }
    
    public void setChecked(boolean a) {
        isChecked = a;
    }

    /**
     * compare surahs by their number
     *
     * @param obj the other surah
     * @return the rank value (1,-1,0)
     */
    public int compareTo(Object obj) {
        // Parsed so that "10" sorts after "9". A plain string comparison would put "10" before
        // "9".
        int pos1 = Integer.parseInt(this.getSuraNumber());
        int pos2 = Integer.parseInt(((Sura) obj).getSuraNumber());

        if (pos1 > pos2) {
            return 1;
        } else if (pos1 == pos2) {
            return 0;
        }  else {
            return -1;
        }
    }
}
