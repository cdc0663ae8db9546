/*
 * Keeps the user's bookmarks in an XML file in the resources directory and caches them in a
 * singleton that holds the application context weakly. getBookmarks loads the file on first use or
 * on demand. Before loading, it copies the file over from the older default directory when only
 * that copy exists. It then parses the XML with a pull parser, or writes the default bookmarks
 * when no file exists. Callers get copies of each Bookmark, so changes reach the cache and the
 * disk only through saveBookmarks, which replaces the cached list and rewrites the whole file. A
 * format version kept in default shared preferences decides whether an existing file is backed up
 * while it is read.
 */
package com.selvario.quran.utils.helpers;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Xml;

import androidx.preference.PreferenceManager;

import com.selvario.quran.R;
import com.selvario.quran.pojo.Message;
import com.selvario.quran.pojo.bookmarks.Bookmark;
import com.selvario.quran.pojo.quran.Ayat;
import com.selvario.quran.utils.FileUtils;
import com.selvario.quran.utils.Utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.StringWriter;
import java.util.ArrayList;
import java.lang.ref.WeakReference;

import org.greenrobot.eventbus.EventBus;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlSerializer;

public class BookmarkHelper {

    /**
     * The same file name is used in both the new and the old directory; only the parent directory
     * differs.
     */
    private static String BOOKMARK_FILE_XML = "thenoblequran_bookmarks.xml";
    private static BookmarkHelper gsObj;
    /**
     * Written as the version attribute of every favorite element, and stored in preferences once a
     * backup has been started.
     */
    private final String XML_VERSION = "1.0";
    /**
     * Null until the first getBookmarks or saveBookmarks call; after that it holds the last loaded
     * or saved list.
     */
    private ArrayList<Bookmark> bookmarks;
    private WeakReference<Context> contextRef;


    private BookmarkHelper(Context context) {
        contextRef = new WeakReference<>(context);
    }

    /**
     * The first call fixes the context; later calls ignore their argument and return the same
     * instance.
     */
    public static BookmarkHelper getInstance(Context context) {
        if (gsObj == null)
            gsObj = new BookmarkHelper(context.getApplicationContext());

        return gsObj;
    }


    private String getBookmarksPath() {
        return Utils.getResourcesRep(contextRef.get()) + File.separator + BOOKMARK_FILE_XML;
    }

    /**
     * Used only as the source location for moveOldBookmarksToResourcesDir.
     */
    private String getOldBookmarksPath() {
        return Utils.getDefaultRep(contextRef.get()) + File.separator + BOOKMARK_FILE_XML;
    }

    /**
     * Loads bookmarks from the XML file, creating and saving the default ones if the file is missing.
     *
     * @return ArrayList of Bookmark
     */
    private ArrayList<Bookmark> loadBookmarks() {
        File bookmark = new File(getBookmarksPath());
        ArrayList<Bookmark> bookmarks = new ArrayList<>();

        // With no file, the parent directories are created and the defaults are written through
        // saveBookmarks, which also sets the cached list.
        if (!bookmark.exists()) {
            bookmark.getParentFile().mkdirs();

            if (contextRef != null) {
                bookmarks = Utils.getDefaultBookmarks(contextRef.get());
                saveBookmarks(bookmarks);
                return bookmarks;
            }
        } else {
            Utils.log("bookmark path = " + bookmark.getAbsolutePath());

            int eventType = -1;

            //use a pull parser
            XmlPullParser pullParser = Xml.newPullParser();
            FileInputStream stream = null;

            try {
                stream = new FileInputStream(new File(getBookmarksPath()));

                //set the stream to the file
                pullParser.setInput(new InputStreamReader(stream));

                //read the data
                eventType = pullParser.getEventType();
                // These values carry over between END_TAG events until a favorite closes. Only
                // modifiedDate is reset afterwards, so a favorite missing a surah, ayat, note or
                // date child reuses the previous favorite's value.
                int numSurah = -1;
                int numAyat = -1;
                String encodedNote = "";
                String note = "";
                long creationDate = -1;
                long modifiedDate = -1;
                // Set at each favorite start tag; null means that favorite has no version
                // attribute, which triggers both the backup and the number shifting below.
                String versionXML = null;

                // Holds the text of the current element. Each start tag clears it, so a closing
                // leaf tag without text, such as an empty note, reads "".
                String name = "";

                while (eventType != XmlPullParser.END_DOCUMENT) {

                    String eltName;
                    switch (eventType) {
                        case XmlPullParser.START_DOCUMENT:
                            break;
                        case XmlPullParser.START_TAG:
                            eltName = pullParser.getName();
                            name = "";
                            if (eltName.equals("favorite")) {
                                versionXML = pullParser.getAttributeValue(null, "version");

                                // back up files written with another format version
                                if (versionXML == null ||
                                        !getLastXmlVersion().equals(XML_VERSION)) {

                                    final File file = bookmark;
                                    final File bakFile = new File(file.getParentFile(),
                                            file.getName() + "_" + getLastXmlVersion() + ".bak");

                                    // The copy runs on its own thread so parsing does not wait for
                                    // it; the source is the file as it is on disk at that moment.
                                    new Thread(new Runnable() {
                                        @Override
                                        public void run() {
                                            Utils.log("making a backup of the previous xml file");
                                            if (contextRef != null)
                                                FileUtils.copyFile(contextRef.get(), file, bakFile);
                                        }
                                    }).start();

                                    saveXmlVersion();
                                }
                            }

                            break;
                        case XmlPullParser.TEXT:
                            name = pullParser.getText();
                            break;

                        case XmlPullParser.END_TAG:
                            eltName = pullParser.getName();

                            if (eltName.equals("favorite")) {
                                // Files without a modified child get the creation date as their
                                // modified date.
                                if (modifiedDate == -1)
                                    modifiedDate = creationDate;

                                bookmarks.add(new Bookmark(numSurah,
                                        numAyat, note, creationDate,
                                        modifiedDate));

                                // Reset so the next favorite can tell whether it has its own
                                // modified child.
                                modifiedDate = -1;
                            } else if (eltName.equals("surah")) {
                                // Non-numeric text makes parseInt throw; the catch below then ends
                                // parsing, and the favorites added so far are still returned.
                                numSurah = Integer.parseInt(name);

                                // files without a version attribute need their numbering shifted
                                if (versionXML == null)
                                    numSurah++;
                            } else if (eltName.equals("ayat")) {
                                numAyat = Integer.parseInt(name);

                                // The test uses the already shifted surah. For example, a stored
                                // surah 8 with ayat 0 is read as surah 9, ayat 1; for any other
                                // surah the ayat is left unchanged.
                                if (versionXML == null && (numSurah == 1 || numSurah == 9))
                                    numAyat++;

                            } else if (eltName.equals("note")) {
                                encodedNote = name;
                                note = encodedNote;
                            } else if (eltName.equals("date")) {
                                creationDate = Long.parseLong(name);
                            } else if (eltName.equals("modified")) {
                                modifiedDate = Long.parseLong(name);
                            }
                            break;
                        default:
                            break;
                    }
                    eventType = pullParser.next();
                }


            } catch (Exception e) {
                // Any exception, including parse errors, ends the loop and is not logged; the
                // method returns whatever was collected.
                e.toString();
            } finally {
                if (stream != null) {
                    try {
                        stream.close();
                    } catch (IOException ignored) {
                    }
                }
            }

        }

        return bookmarks;
    }

    private String getLastXmlVersion() {
        // With no stored value the result is "0", which never equals XML_VERSION, so the first
        // versioned file read still gets a backup.
        if (contextRef == null)
            return "0";

        SharedPreferences prefs =
                PreferenceManager.getDefaultSharedPreferences(contextRef.get());

        return prefs.getString(contextRef.get()
                .getString(R.string.last_xml_version), "0");
    }

    private void saveXmlVersion() {
        if (contextRef == null)
            return;
        SharedPreferences prefs =
                PreferenceManager.getDefaultSharedPreferences(contextRef.get());

        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(contextRef.get()
                .getString(R.string.last_xml_version), XML_VERSION);
        // apply updates the in-memory preferences at once and writes to disk asynchronously, so
        // the next getLastXmlVersion call already sees "1.0".
        editor.apply();
    }


    /**
     * Serializes bookmarks to an XML string.
     *
     * @param aBookmarks bookmarks to serialize
     * @return the XML text
     */
    private String writeUsingXMLSerializer(ArrayList<Bookmark> aBookmarks) throws IOException {
        // Each bookmark becomes a favorite element with a version attribute and the children
        // surah, ayat, note, date and modified, in that order. These are the same names
        // loadBookmarks reads back.
        XmlSerializer xmlSerializer = Xml.newSerializer();
        StringWriter writer = new StringWriter();
        xmlSerializer.setOutput(writer);

        // start DOCUMENT
        xmlSerializer.setFeature("http://xmlpull.org/v1/doc/features.html#indent-output", true);
        xmlSerializer.startDocument("UTF-8", true);

        for (Bookmark bookmark : aBookmarks) {
            xmlSerializer.startTag("", "favorite");
            xmlSerializer.attribute("", "version", XML_VERSION);

            xmlSerializer.startTag("", "surah");
            xmlSerializer.text("" + bookmark.getNumSura());
            xmlSerializer.endTag("", "surah");

            xmlSerializer.startTag("", "ayat");
            xmlSerializer.text("" + bookmark.getNumAyat());
            xmlSerializer.endTag("", "ayat");

            xmlSerializer.startTag("", "note");
            xmlSerializer.text(bookmark.getNote());
            xmlSerializer.endTag("", "note");

            xmlSerializer.startTag("", "date");
            xmlSerializer.text(bookmark.getCreationDate() + "");
            xmlSerializer.endTag("", "date");

            xmlSerializer.startTag("", "modified");
            xmlSerializer.text(bookmark.getModifiedDate() + "");
            xmlSerializer.endTag("", "modified");

            xmlSerializer.endTag("", "favorite");
            xmlSerializer.endDocument();
        }

        return writer.toString();
    }

    public ArrayList<Bookmark> getBookmarks(boolean reload) {
        // reload discards the cache and repeats both the migration check and the parse.
        if (bookmarks == null || reload) {

            if (contextRef != null) {
                boolean move = moveOldBookmarksToResourcesDir(contextRef.get());
                Utils.log("move old bookmarks returned " + move);
            }

            bookmarks = loadBookmarks();
        }

        // Copies are made through Bookmark's copy constructor, so callers that change the returned
        // objects do not touch the cache.
        ArrayList<Bookmark> clonedBookmarks = new ArrayList<>(bookmarks.size());

        for (int i = 0; i < bookmarks.size(); i++) {
            clonedBookmarks.add(new Bookmark(bookmarks.get(i)));
        }

        return clonedBookmarks;
    }

    public Bookmark isBookmark(Ayat ayat) {
        // The first call loads the file. The scan is linear and returns the first bookmark
        // matching both surah and ayat, or null when none does.
        ArrayList<Bookmark> bookmarks = getBookmarks(false);

        for (Bookmark b : bookmarks) {
            if (b.getNumSura() == ayat.getNumSura() &&
                    b.getNumAyat() == ayat.getNumAyat())
                return b;
        }

        return null;
    }

    public boolean moveOldBookmarksToResourcesDir(Context context) {
        File oldFile = new File(getOldBookmarksPath());

        File newFile = new File(getBookmarksPath());

        // Migration happens only when the old file exists and the new one does not. The old file
        // is copied, not removed, so once the new file exists this always returns false.
        if (oldFile.exists() && !newFile.exists()) {
            new File(newFile.getParent()).mkdirs();
            try {
                // If creating the file fails, the error is logged and the copy is still attempted.
                newFile.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
                Utils.log("error creating bookmark file: " + e);
            }

            return FileUtils.copyFile(context, oldFile, newFile);
        }

        return false;
    }

    public void saveBookmarks(ArrayList<Bookmark> aBookmarks) {
        // The list is stored by reference before writing, so the cache holds the new list even
        // when the write below fails.
        bookmarks = aBookmarks;

        try {
            String rawXML = writeUsingXMLSerializer(bookmarks);

            File file = new File(getBookmarksPath());

            if (!file.exists()) {
                new File(file.getParent()).mkdirs();
                file.createNewFile();
            }

            Utils.saveFile(file.getAbsolutePath(),
                    rawXML);

        } catch (Exception e) {
            // Failures are only logged; callers get no signal. Use the three-argument overload to
            // report the result.
            Utils.log("Error opening favorite XML: " + e);
        }
    }

    public void saveBookmarks(ArrayList<Bookmark> aBookmarks,
                              String successTxt, String failTxt) {
        // Same write as the overload above. It stores the list first, then reports the outcome as
        // a Message posted on the default EventBus.
        this.bookmarks = aBookmarks;

        boolean success = false;
        try {
            String rawXML = writeUsingXMLSerializer(bookmarks);

            File file = new File(getBookmarksPath());

            if (!file.exists()) {
                new File(file.getParent()).mkdirs();
                file.createNewFile();
            }

            success = Utils.saveFile(file.getAbsolutePath(),
                    rawXML);

        } catch (Exception e) {
            Utils.log("Error opening favorite XML: " + e);
        }

        // successTxt is posted only when Utils.saveFile returns true. Any exception, including one
        // from serialization or file creation, leaves success false and posts failTxt.
        if (success)
            EventBus.getDefault().post(new Message(successTxt));
        else
            EventBus.getDefault().post(new Message(failTxt));
    }

}
