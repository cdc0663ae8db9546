/*
 * Keeps the user's playlists in a JSON file in the resources directory, serialized with
 * LoganSquare through a JSonPlaylistEncapsuler wrapper. getPlaylists checks for the file on every
 * call and parses it when present. Otherwise it writes the default playlists and returns them, so
 * the next call reads them from disk. savePlaylists rewrites the whole file from the list it is
 * given.
 */
package com.selvario.quran.utils.helpers;

import android.content.Context;

import com.bluelinelabs.logansquare.LoganSquare;
import com.selvario.quran.pojo.audio.JSonPlaylistEncapsuler;
import com.selvario.quran.pojo.audio.Playlist;
import com.selvario.quran.utils.Utils;

import java.io.File;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class PlaylistHelper {

    private static PlaylistHelper playlistHelper;
    private static String PLAYLISTS_FILE_XML = "thenoblequran_playlists.json";
    private ArrayList<Playlist> playlists;
    private WeakReference<Context> contextRef;

    private PlaylistHelper(Context context) {
        contextRef = new WeakReference<Context>(context);
    }

    /**
     * The first call fixes the context; later calls return the same instance whatever context they
     * pass.
     */
    public static PlaylistHelper getInstance(Context context) {
        if (playlistHelper == null)
            playlistHelper = new PlaylistHelper(context.getApplicationContext());

        return playlistHelper;
    }

    /**
     * Get playlists path.
     */
    private String getPlaylistsPath() {
        return Utils.getResourcesRep(contextRef.get()) + File.separator + PLAYLISTS_FILE_XML;
    }


    /**
     * Returns playlists from Json.
     *
     * @return ArrayList of playlists
     */
    private ArrayList<Playlist> loadPlaylists() {
        ArrayList<Playlist> playlists;

        try {
            String jsonData = Utils.readFile(getPlaylistsPath());

            // An empty file yields an empty list instead of a parse attempt.
            if (jsonData.length() == 0) {
                playlists = new ArrayList<>();
            } else {
                JSonPlaylistEncapsuler jSonPlaylistEncapsuler =
                        LoganSquare.parse(jsonData, JSonPlaylistEncapsuler.class);

                playlists = jSonPlaylistEncapsuler.playlists;
            }


            for (Playlist p : playlists) {
                Utils.log("playlist title = " + p.getTitle());
            }
        } catch (IOException e) {
            Utils.log("error parsing: " + e);

            playlists = new ArrayList<>();
        }
        return playlists;
    }

    public ArrayList<Playlist> getPlaylists() {
        File playlistFile = new File(getPlaylistsPath());

        if (playlistFile.exists()) {
            Utils.log("playlist files exists");
            return loadPlaylists();
        }

        // The defaults are saved before being returned, so later calls take the file branch.
        if (contextRef != null) {
            ArrayList<Playlist> defaultPlaylists = Utils.getDefaultPlaylists(contextRef.get());

            savePlaylists(defaultPlaylists);
            return defaultPlaylists;
        }

        return new ArrayList<>();
    }


    public boolean savePlaylists(ArrayList<Playlist> playlists) {
        try {

            // The wrapper's playlists field is what loadPlaylists reads back, so the two methods
            // must keep using the same wrapper type.
            String jsonText = LoganSquare.serialize(new JSonPlaylistEncapsuler(playlists));

            Utils.saveFile(getPlaylistsPath(),
                    jsonText);

            // true means serialization and the save call raised no IOException; the value returned
            // by Utils.saveFile is not checked.
            return true;
        } catch (IOException e) {
            Utils.log("error when serializing to json: " + e.toString());
            e.printStackTrace();
        }

        return false;
    }
}
