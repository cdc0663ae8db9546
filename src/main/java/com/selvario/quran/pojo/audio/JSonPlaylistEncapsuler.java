/*
 * Top-level JSON wrapper holding all playlists in one list. The no-arg constructor starts with an
 * empty list, while the other stores the given list as is, even if it is null.
 */
package com.selvario.quran.pojo.audio;

import com.bluelinelabs.logansquare.annotation.JsonField;
import com.bluelinelabs.logansquare.annotation.JsonObject;

import java.util.ArrayList;

@JsonObject
public class JSonPlaylistEncapsuler {

    public JSonPlaylistEncapsuler() {
        playlists = new ArrayList<>();
    }

    public JSonPlaylistEncapsuler(ArrayList<Playlist> playlists) {
        this.playlists = playlists;
    }

    @JsonField
    public ArrayList<Playlist> playlists;
}
