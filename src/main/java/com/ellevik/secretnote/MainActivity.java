/*
 * Main screen that lists the notes of one folder. onCreate restores the folder name, then init
 * places a SecretNoteListFragment with the folder in its arguments and registers for preference
 * changes. A change to the list-type key sets a flag that makes onResume rebuild the fragment. The
 * options menu starts note creation, settings or logout, and back must be pressed twice within 2.5
 * seconds to exit.
 */
package com.ellevik.secretnote;

import android.app.ActionBar;
import android.app.Activity;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.ellevik.secretnote.activity.NoteEditActivity;
import com.ellevik.secretnote.activity.NoteSettingsActivity;
import com.ellevik.secretnote.notedata.SecretNoteParcelabel;
import com.ellevik.secretnote.util.TimeoutUtils;
import com.ellevik.secretnote.util.Utils;
import com.ellevik.secretnote.view.dialogview.SecretNoteViewFragment;
import com.ellevik.secretnote.view.listview.SecretNoteListFragment;

public class MainActivity extends Activity implements SharedPreferences.OnSharedPreferenceChangeListener {

    /**
     * Set by onSharedPreferenceChanged, then read and cleared in onResume.
     */
    private boolean m_ReloadFlag = false;
    private AdView m_AdView;
    private SecretNoteViewFragment m_SecretNoteFragment;

    /**
     * volatile because the finish thread clears it off the main thread while finishApp reads it on
     * the main thread.
     */
    private volatile boolean m_FinishFlag = false;
    private Thread m_FinishThread;
    private Context mContext;

    /**
     * The folder being shown. It is saved and restored by its enum name, and it decides whether
     * the new-note menu item is visible.
     */
    private SecretNoteParcelabel.FolderType m_Folder = SecretNoteParcelabel.FolderType._TYPE_FOLDER_LIVE;

    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        mContext = this;

        // Returns before setContentView, so the layout and m_AdView stay unset.
        if (Apps.getDatabase().getPassword() == null) {
            // never set note access password
            return;
        }

        // A missing entry falls back to the live folder; valueOf throws IllegalArgumentException
        // for a name that is not a FolderType constant.
        if (savedInstanceState != null) {
            String folderName = savedInstanceState.getString(Common._FOLDER,
                    SecretNoteParcelabel.FolderType._TYPE_FOLDER_LIVE.name());
            m_Folder = SecretNoteParcelabel.FolderType.valueOf(folderName);
        } else {
            m_Folder = SecretNoteParcelabel.FolderType._TYPE_FOLDER_LIVE;
        }


        setContentView(R.layout.activity_main);
        Utils.secureWindow(this);
        init();
        initActionBar();
        callAD();
    }

    private void initActionBar() {
        ActionBar action = getActionBar();

        if (action != null) {
            action.setDisplayHomeAsUpEnabled(true);
            action.setHomeButtonEnabled(true);
        }
    }

    /**
     * Replaces any fragment in fragment_container with a fresh list for m_Folder, so calling it
     * again from onResume rebuilds the list.
     */
    private void init() {
        // The main view is set for Main Activity is the Default List.
        m_SecretNoteFragment = new SecretNoteListFragment();

        // Sets Folder information with List View Fragment
        Bundle bundle = new Bundle();
        // Uses Common._FOLDER, the same key onSaveInstanceState writes.
        bundle.putString(Common._FOLDER, m_Folder.name());
        m_SecretNoteFragment.setArguments(bundle);

        FragmentTransaction transaction = getFragmentManager().beginTransaction();
        transaction.replace(R.id.fragment_container, m_SecretNoteFragment);
        transaction.commit();

        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
        sp.registerOnSharedPreferenceChangeListener(this);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        // Wait until onResume to actually reload the list if the setting changed.
        if (key.equals(Common._NOTE_LIST_TYPE_KEY)) {
            m_ReloadFlag = true;
        }
    }

    @Override
    public void onBackPressed() {
        finishApp();
    }

    public void onResume() {
        // m_AdView stays null when onCreate returned early without a password, hence the checks
        // here, in onPause and in onDestroy.
        if (m_AdView != null) {
            m_AdView.resume();
        }
        super.onResume();
        // Ensures that when the user left the app and had a chance to change the list type,
        // reload the list.

        if (!TimeoutUtils.instance().resume(this, 1)) {
            // Reached only when the timeout resume call returns false; if it returns true,
            // m_ReloadFlag stays set and the reload waits for a later resume.
            if (m_ReloadFlag) {
                init();
                m_ReloadFlag = false;
            }
            Utils.secureWindow(this);
        }
    }

    public void onPause() {
        if (m_AdView != null) {
            m_AdView.pause();
        }
        super.onPause();
        // Pairs with the resume call in onResume.
        TimeoutUtils.instance().pause(this);
    }

    /**
     * Two-press exit. The first call shows a toast, sets m_FinishFlag and starts a thread that
     * clears the flag after 2500 ms. A second call before then interrupts that thread and finishes
     * the activity. Example: presses at 0 ms and 1800 ms exit, while presses at 0 ms and 3000 ms
     * show the toast twice.
     */
    public void finishApp() {
        if (!m_FinishFlag) {
            Toast.makeText(mContext, mContext.getResources().getString(R.string.string_finish),
                    Toast.LENGTH_SHORT).show();
            m_FinishFlag = true;

            m_FinishThread = new Thread() {
                public void run() {
                    try {
                        sleep(2500);
                    } catch (InterruptedException e) {
                    }

                    // Runs after the sleep ends either way; after an interrupt the activity is
                    // already finishing.
                    m_FinishFlag = false;
                }
            };
            m_FinishThread.start();

        } else {
            // m_FinishThread is non-null here, because the flag only becomes true in the first
            // branch, which creates the thread.
            m_FinishThread.interrupt();
            this.finish();
        }
    }

    private void callAD() {

        // Must run after setContentView, because adView comes from the activity_main layout.
        m_AdView = (AdView) findViewById(R.id.adView);

        AdRequest adRequest = new AdRequest.Builder().build();

        m_AdView.loadAd(adRequest);
    }

    @Override
    protected void onDestroy() {
        if (m_AdView != null) {
            m_AdView.destroy();
        }
        super.onDestroy();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Stored as the enum name so onCreate can rebuild it with valueOf.
        outState.putString(Common._FOLDER, m_Folder.name());
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_main, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        boolean result = super.onPrepareOptionsMenu(menu);

        MenuItem item = menu.findItem(R.id.action_new_note);
        // Hides the new-note item for any folder other than the live one.
        item.setVisible(m_Folder == SecretNoteParcelabel.FolderType._TYPE_FOLDER_LIVE);

        return result;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result;
        // The card and login items open the editor with note ID -1 and a fixed type. The generic
        // item goes through onCreateNoteClick, which passes a null type.
        switch (item.getItemId()) {
            case R.id.action_new_note_generic:
                onCreateNoteClick(null);
                result = true;
                break;
            case R.id.action_new_note_card:
                NoteEditActivity.startForNoteId(MainActivity.this, -1,
                        SecretNoteParcelabel.Note_Type._TYPE_TYPE_CARD);
                result = true;
                break;
            case R.id.action_new_note_login:
                NoteEditActivity.startForNoteId(MainActivity.this, -1,
                        SecretNoteParcelabel.Note_Type._TYPE_TYPE_LOGIN);
                result = true;
                break;
            case R.id.action_settings:
                showSettings();
                result = true;
                break;
            case R.id.action_logout:
                // Logout only expires the session through TimeoutUtils; this activity is not
                // finished here.
                TimeoutUtils.instance().expire(this);
                result = true;
                break;
            default:
                result = super.onOptionsItemSelected(item);
                break;
        }

        return result;
    }

    private void showSettings() {
        Intent intent = new Intent(this, NoteSettingsActivity.class);
        startActivity(intent);
    }

    /**
     * Takes a View to match a click-handler signature; the menu path passes null. Like the other
     * create paths, it uses note ID -1.
     */
    public void onCreateNoteClick(View view) {
        NoteEditActivity.startForNoteId(MainActivity.this, -1, null);
    }


}
