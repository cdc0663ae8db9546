/*
 * Runs a folder chooser around FileBrowserFragment, which calls back into this activity through
 * OnFileBrowserListener. A chosen folder is only recorded as the result. The activity finishes
 * when the browser's view is destroyed for any reason other than a configuration change, so
 * closing the browser always ends it. The result set by then, RESULT_OK or the default
 * RESULT_CANCELED, goes to the caller.
 */
package com.selvario.quran.utils;

import android.content.Intent;
import android.os.Bundle;
import android.widget.EditText;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.selvario.quran.R;
import com.selvario.quran.fragments.filebrowser.FileBrowserFragment;

/**
 * Folder chooser of the old screens. It shows FileBrowserFragment at the folder given in the
 * intent and ends when the browser closes: RESULT_OK with the chosen folder, or RESULT_CANCELED.
 */
public class FileBrowserActivity extends AppCompatActivity implements FileBrowserFragment.OnFileBrowserListener {

    /**
     * The caller puts the starting folder under this key; a missing extra reaches the fragment as
     * null.
     */
    private static final String START_PATH = "com.selvario.quran.utils.androidfilebrowser.directoryPath";
    /**
     * The chosen folder goes back to the caller under this key in the result intent.
     */
    private static final String RETURNED_PATH = "com.selvario.quran.utils.androidfilebrowser.directoryPathRet";
    private static final String TAG = "file_browser_fragment";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The false flag limits the callback to fragments held directly by this activity's
        // manager, not their child fragments.
        getSupportFragmentManager().registerFragmentLifecycleCallbacks(new FragmentManager.FragmentLifecycleCallbacks() {
            @Override
            public void onFragmentViewDestroyed(@NonNull FragmentManager fm, @NonNull Fragment f) {
                // Turning the screen rebuilds the browser; anything else closed it.
                if (!isChangingConfigurations()) finish();
            }
        }, false);
        // After a configuration change the fragment manager restores the dialog itself, so showing
        // it again here would stack a second browser.
        if (savedInstanceState == null) {
            FileBrowserFragment.newInstance(getIntent().getStringExtra(START_PATH), Utils.getDefaultRep(this))
                    .show(getSupportFragmentManager(), TAG);
        }
    }

    @Override
    public void onPathSelected(String path) {
        // Only records the result; a later selection replaces it, and the activity ends when the
        // browser closes.
        setResult(RESULT_OK, new Intent().putExtra(RETURNED_PATH, path));
    }

    @Override
    public void onPathNotWritable(String path) {
        Toast.makeText(this, R.string.path_not_writable, Toast.LENGTH_LONG).show();
    }

    @Override
    public void onShowCreateNewDir() {
        final EditText input = new EditText(this);
        new AlertDialog.Builder(this).setTitle(R.string.create_new_dir).setView(input)
                .setPositiveButton(R.string.create, (dialog, which) -> {
                    FileBrowserFragment browser = (FileBrowserFragment) getSupportFragmentManager().findFragmentByTag(TAG);
                    String name = input.getText().toString().trim();
                    // Pressing the button does nothing when the name is blank after trimming or
                    // the browser is no longer attached.
                    if (browser != null && name.length() > 0) {
                        // Indexed by the createNewDir results DIR_EXISTS, DIR_NOT_CREATED, DIR_CREATED.
                        int[] messages = {R.string.dir_exists, R.string.dir_not_created, R.string.dir_created};
                        // The array index relies on createNewDir returning 0, 1 or 2 in the order
                        // given above.
                        Toast.makeText(this, messages[browser.createNewDir(name)], Toast.LENGTH_LONG).show();
                    }
                })
                .setNegativeButton(R.string.cancel, null)
                .show();
    }
}
