package com.selvario.quran.activities;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.selvario.quran.R;
import com.selvario.quran.fragments.playlist.CreatePlaylistFragment;
import com.selvario.quran.fragments.playlist.PlaylistFragment;
import com.selvario.quran.pojo.audio.AudioCmd;
import com.selvario.quran.pojo.audio.Playlist;
import com.selvario.quran.pojo.quran.Ayat;
import com.selvario.quran.services.AudioService;
import com.selvario.quran.utils.Utils;

import org.greenrobot.eventbus.EventBus;

/**
 * The playlists. Choosing one plays it through AudioService and returns RESULT_OK with the sura
 * and ayat where it starts; the menu creates a playlist or switches grid and list.
 */
public class PlaylistActivity extends AppCompatActivity implements PlaylistFragment.OnPlaylistFragmentListener,
        CreatePlaylistFragment.OnCreatePlaylistListener {

    private static final int TRIES_BEFORE_SENDING_AUDIO_CMD = 30;

    private PlaylistFragment playlistFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Utils.lollipopBarsTint(this);
        Utils.establishTheme(this);
        setContentView(R.layout.activity_playlist);
        setSupportActionBar(findViewById(R.id.toolbar));
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        playlistFragment = (PlaylistFragment) getSupportFragmentManager().findFragmentById(R.id.playlist_container);
        if (playlistFragment == null) {
            playlistFragment = PlaylistFragment.newInstance("", "");
            getSupportFragmentManager().beginTransaction().add(R.id.playlist_container, playlistFragment).commit();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_playlist, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            finish();
            return true;
        } else if (id == R.id.action_create_playlist) {
            CreatePlaylistFragment.newInstance().show(getSupportFragmentManager(), "create_playlist");
            return true;
        } else if (id == R.id.action_toggle_view) {
            playlistFragment.toggleView();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPlaylistSelected(Playlist playlist, View view) {
        if (playlist.getPlaylist().isEmpty()) return;

        if (!AudioService.isRunning) {
            ContextCompat.startForegroundService(this, new Intent(this, AudioService.class));
        }
        postWhenServiceRuns(new AudioCmd(AudioCmd.CMD_PLAYLIST, playlist), TRIES_BEFORE_SENDING_AUDIO_CMD);

        Ayat start = playlist.getPlaylist().get(0).getAyatStart();
        Intent data = new Intent();
        data.putExtra("numSura", start.getNumSura());
        data.putExtra("numAyat", start.getNumAyat());
        setResult(RESULT_OK, data);
        finish();
    }

    /**
     * A service that was just started subscribes to the bus only once it has been created, so the
     * command waits for it, 100 ms at a time.
     */
    private static void postWhenServiceRuns(AudioCmd audioCmd, int tries) {
        if (AudioService.isRunning) {
            EventBus.getDefault().post(audioCmd);
        } else if (tries > 0) {
            new Handler(Looper.getMainLooper()).postDelayed(() -> postWhenServiceRuns(audioCmd, tries - 1), 100);
        }
    }

    @Override
    public void onPlaylistEdit(Playlist playlist) {
        CreatePlaylistFragment.newInstance(playlist).show(getSupportFragmentManager(), "create_playlist");
    }

    @Override
    public void onPlaylistCreated(Playlist playlist) {
        playlistFragment.addPlaylist(playlist);
    }

    @Override
    public void onPlaylistModified(Playlist playlist) {
        playlistFragment.saveEditPlaylist(playlist);
    }
}
