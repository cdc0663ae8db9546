/*
 * Supplies Bengali titles for suras 1 through 114 by overriding getSuraTitles from Lang;
 * everything else comes from Lang unchanged. Each call builds a new SparseArray, fills it with one
 * title per sura number and returns it, so nothing is kept in fields or shared between calls or
 * instances.
 */
package com.selvario.qurantranslations.translations;

import android.util.SparseArray;

import com.selvario.qurantranslations.Lang;

/**
 * Declares no fields, so any two instances behave the same; only the title lookup differs from the
 * base class.
 */
public class Bn extends Lang {
    /**
     * Overrides the base lookup, so asking this language for sura titles yields the Bengali table
     * below rather than Lang's own version.
     */
    @Override
    public SparseArray<String> getSuraTitles(){
        // Capacity 114 equals the number of puts that follow, so the backing arrays are allocated
        // once and never grow while the table is filled.
        SparseArray<String> hash = new SparseArray<String>(114);
        // Keys run from 1 to 114 with none skipped or repeated, so get(0) or get(115) returns null
        // rather than a title, and a repeated key would silently replace the earlier title.
        // Because keys arrive in ascending order, each put appends to the end of SparseArray's
        // sorted key array instead of shifting earlier entries.
        hash.put(1, "সূচনা");
        hash.put(2, "বকনা-বাছুর");
        hash.put(3, "ইমরানের পরিবার");
        hash.put(4, "নারী");
        hash.put(5, "খাদ্য পরিবেশিত টেবিল");
        hash.put(6, "গৃহপালিত পশু");
        hash.put(7, "উচু স্থানসমূহ");
        hash.put(8, "যুদ্ধে-লব্ধ ধনসম্পদ");
        hash.put(9, "অনুশোচনা");
        hash.put(10, "নবী ইউনুস");
        hash.put(11, "নবী হুদ");
        hash.put(12, "নবী ইউসুফ");
        hash.put(13, "বজ্রনাদ");
        hash.put(14, "নবী ইব্রাহিম");
        hash.put(15, "পাথুরে পাহাড়");
        hash.put(16, "মৌমাছি");
        hash.put(17, "ইসরায়েলের বংশধর");
        hash.put(18, "গুহা");
        // The parenthetical note is part of the stored string, so callers display it verbatim
        // along with the title.
        hash.put(19, "মারিয়াম (নবী ঈসার মা)");
        hash.put(20, "ত্বোয়া-হা");
        hash.put(21, "নবীগণ");
        hash.put(22, "হাজ্জ");
        hash.put(23, "মুমিনগণ");
        hash.put(24, "আলো");
        hash.put(25, "সত্য মিথ্যার পার্থক্য নির্ধারণকারী গ্রম্থ");
        hash.put(26, "কবিগণ");
        hash.put(27, "পিপীলিকা");
        hash.put(28, "কাহিনী");
        hash.put(29, "মাকড়সা");
        hash.put(30, "রোমান জাতি");
        hash.put(31, "একজন জ্ঞানী ব্যাক্তি");
        hash.put(32, "সিজদাহ");
        hash.put(33, "জোট");
        hash.put(34, "রানী সাবা");
        hash.put(35, "আদি স্রষ্টা");
        hash.put(36, "ইয়াসীন");
        hash.put(37, "সারিবদ্ধভাবে দাড়ানো");
        hash.put(38, "আরবি বর্ণ");
        hash.put(39, "দল-বদ্ধ জনতা");
        hash.put(40, "বিশ্বাসী");
        hash.put(41, "সুস্পষ্ট বিবরণ");
        hash.put(42, "পরামর্শ");
        hash.put(43, "সোনাদানা");
        hash.put(44, "ধোঁয়া");
        hash.put(45, "নতজানু");
        hash.put(46, "বালুর পাহাড়");
        hash.put(47, "নবী মুহাম্মদ");
        hash.put(48, "বিজয় (মক্কা বিজয়)");
        hash.put(49, "বাসগৃহসমুহ");
        hash.put(50, "আরবি বর্ণ ক্বাফ");
        hash.put(51, "বিক্ষেপকারী বাতাস");
        hash.put(52, "পাহাড়");
        hash.put(53, "তারা");
        hash.put(54, "চন্দ্র");
        hash.put(55, "পরম করুণাময়");
        hash.put(56, "নিশ্চিত ঘটনা");
        hash.put(57, "লোহা");
        hash.put(58, "অনুযোগকারিণী");
        hash.put(59, "সমাবেশ");
        hash.put(60, "নারী, যাকে পরিক্ষা করা হবে");
        hash.put(61, "সারবন্দী সৈন্যদল");
        // The slash belongs to one title string; this is a single entry for key 62, not two
        // alternatives.
        hash.put(62, "সম্মেলন/শুক্রবার");
        hash.put(63, "কপট বিশ্বাসীগণ");
        hash.put(64, "মোহ অপসারণ");
        hash.put(65, "তালাক");
        hash.put(66, "নিষিদ্ধকরণ");
        hash.put(67, "সার্বভৌম কর্তৃত্ব");
        hash.put(68, "কলম");
        hash.put(69, "নিশ্চিত সত্য");
        hash.put(70, "উন্নয়নের সোপান");
        hash.put(71, "নবী নূহ");
        hash.put(72, "জ্বিন সম্প্রদায়");
        hash.put(73, "বস্ত্রাচ্ছাদনকারী");
        hash.put(74, "পোশাক পরিহিত");
        // Unlike its neighbours, this entry is spelled with Java Unicode escapes, which the
        // language turns into characters before compiling, so the stored value is an ordinary
        // String; edits must keep each escape well-formed.
        hash.put(75, "\u09aa\u09c1\u09a8\u09b0\u09c1\u09cd\u09a4\u09cd\u09a4\u09be\u09a8");
        hash.put(76, "মানুষ");
        hash.put(77, "প্রেরিত পুরুষগণ");
        hash.put(78, "মহাসংবাদ");
        hash.put(79, "প্রচেষ্টাকারী");
        hash.put(80, "তিনি ভ্রুকুটি করলেন");
        hash.put(81, "অন্ধকারাচ্ছন্ন");
        hash.put(82, "বিদীর্ণ করা");
        hash.put(83, "প্রতারণা করা");
        hash.put(84, "খন্ড-বিখন্ড করণ");
        hash.put(85, "নক্ষত্রপুঞ্জ");
        hash.put(86, "রাতের আগন্তুক");
        hash.put(87, "সর্বোন্নত");
        hash.put(88, "বিহ্বলকর ঘটনা");
        hash.put(89, "ভোরবেলা");
        hash.put(90, "নগর");
        hash.put(91, "সূর্য");
        hash.put(92, "রাত্রি");
        hash.put(93, "পূর্বাহ্নের সুর্যকিরণ");
        hash.put(94, "বক্ষ প্রশস্তকরণ");
        hash.put(95, "ডুমুর");
        hash.put(96, "রক্তপিন্ড");
        hash.put(97, "মহিমান্বিত");
        hash.put(98, "সুস্পষ্ট প্রমাণ");
        hash.put(99, "ভূমিকম্প");
        hash.put(100, "অভিযানকারী");
        hash.put(101, "মহাসংকট");
        hash.put(102, "প্রাচুর্যের প্রতিযোগিতা");
        hash.put(103, "সময়");
        hash.put(104, "পরনিন্দাকারী");
        hash.put(105, "হাতি");
        hash.put(106, "কুরাইশ গোত্র");
        hash.put(107, "সাহায্য-সহায়তা");
        hash.put(108, "প্রাচুর্য");
        hash.put(109, "অবিশ্বাসী গোষ্ঠী");
        hash.put(110, "স্বর্গীয় সাহায্য");
        hash.put(111, "জ্বলন্ত অঙ্গার");
        hash.put(112, "একত্ব");
        hash.put(113, "নিশিভোর");
        // Hands the freshly built map to the caller, so changing it affects only that caller, and
        // the next call rebuilds all 114 entries.
        hash.put(114, "মানবজাতি");
        return hash;
    }
}
