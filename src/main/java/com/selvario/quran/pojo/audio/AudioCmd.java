/*
 * Describes one command for the audio player as an integer code from the CMD_ constants plus
 * whatever arguments that command uses, such as ayats, repeat counts, a playlist, an auto-play
 * flag or a start position. Each constructor fills only the fields its command needs. Fields it
 * leaves unset keep Java defaults: null for references, 0 for ints and false for booleans.
 */
package com.selvario.quran.pojo.audio;

import com.selvario.quran.pojo.quran.Ayat;

public class AudioCmd {
    public static final int CMD_NEW_AUDIO = 1;
    public static final int CMD_PLAY = 2;
    public static final int CMD_PAUSE = 3;
    public static final int CMD_STOP = 4;
    public static final int CMD_REPEAT = 5;
    public static final int CMD_PLAYLIST = 6;
    public static final int CMD_NEXT = 7;
    public static final int CMD_PREV = 8;
    public static final int CMD_AUTO_PLAY = 9;

    /**
     * Holds one of the CMD_ values; nothing here checks that it falls between 1 and 9.
     */
    public int cmd;
    public Ayat[] ayats;
    public int repeatCount;
    public Playlist playlist;
    public boolean autoPlay;
    public int startPos;
    public boolean playOnlyStartPos;
    public int repeatEachAyatCount;

    public AudioCmd(int cmd) {
        this.cmd = cmd;
        startPos = 0;
        playOnlyStartPos = false;
    }
    public AudioCmd(int cmd, boolean autoPlay) {
        this.cmd = cmd;
        this.autoPlay = autoPlay;
        startPos = 0;
        playOnlyStartPos = false;
    }
    public AudioCmd(int cmd, Ayat[] ayats){
        this.cmd = cmd;
        this.ayats = ayats;
        startPos = 0;
        playOnlyStartPos = false;
    }
    /**
     * Sets repeatEachAyatCount to 0 explicitly, which is the same value an unset field would have.
     */
    public AudioCmd(int cmd, Ayat[] ayats, int repeatCount){
        this.cmd = cmd;
        this.ayats = ayats;
        this.repeatCount = repeatCount;
        this.repeatEachAyatCount = 0;
        startPos = 0;
        playOnlyStartPos = false;
    }
    public AudioCmd(int cmd, Ayat[] ayats, int repeatCount, int repeatEachAyatCount){
        this.cmd = cmd;
        this.ayats = ayats;
        this.repeatCount = repeatCount;
        this.repeatEachAyatCount = repeatEachAyatCount;
        startPos = 0;
        playOnlyStartPos = false;
    }
    /**
     * Delegates to the ayats constructor and then overrides the start fields. startPos is stored
     * as given, with no bounds check against ayats.length.
     */
    public AudioCmd(int cmd, Ayat[] ayats, int startPos, boolean playOnlyStartPos){
        this(cmd, ayats);
        this.startPos = startPos;
        this.playOnlyStartPos = playOnlyStartPos;
    }
    public AudioCmd(int cmd, Playlist playlist){
        this.cmd = cmd;
        this.playlist = playlist;
        startPos = 0;
        playOnlyStartPos = false;
    }
}
