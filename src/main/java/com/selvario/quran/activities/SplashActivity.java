package com.selvario.quran.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.selvario.quran.utils.Utils;

/**
 * Launcher screen: shows the splash theme while the app starts, then opens the sura list with the
 * extras it was started with (shortcut extras such as "launch_last_sura" or "open_ayat").
 */
public class SplashActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Utils.establishTheme(this);

        Intent intent = new Intent(this, SuraListActivity.class);
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            intent.putExtras(extras);
        }
        startActivity(intent);
        finish();
    }
}
