/*
 * Checks the password screen both on first run and at login. It covers creating the database with
 * a new password, refusing an empty or wrong one, logging into a version 1 database built with an
 * older schema, and the progress dialog shown on start. Tests that store no database see the
 * welcome button text. After firstRun, a new password screen shows the log-in text instead.
 */
package com.ellevik.secretnote;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;

import com.ellevik.secretnote.activity.NotePasswordActivity;
import com.ellevik.secretnote.notedata.SecretNoteDatabaseHandler;
import com.ellevik.secretnote.util.DateUtils;

import net.sqlcipher.database.SQLiteDatabase;
import net.sqlcipher.database.SQLiteOpenHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PasswordScreenTest {
    @Before
    public void setUp() {
        Driver.runTasksInline();
    }

    @After
    public void tearDown() {
        Driver.closeAll();
    }

    /**
     * Looks for the database file itself, so a refused password can be shown to have created
     * nothing.
     */
    private static boolean databaseExists() {
        return RuntimeEnvironment.getApplication().getDatabasePath(SecretNoteDatabaseHandler._DB_DBNAME).exists();
    }

    @Test
    public void firstRunCreatesThePasswordAndRefusesAnEmptyOne() {
        NotePasswordActivity welcome = Driver.passwordScreen(null).get();
        Button button = welcome.findViewById(R.id.password_action_button);
        assertEquals(welcome.getString(R.string.str_get_started), button.getText().toString());

        // An empty password opens an alert that asks for one, and no database file is written.
        Driver.submitPassword(welcome, "");
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(alert.isShowing());
        assertEquals(welcome.getString(R.string.str_add_password), shadowOf(alert).getMessage().toString());
        assertFalse(databaseExists());

        // This screen is built while no database exists yet, so it still acts as a welcome screen
        // when it is used further down.
        NotePasswordActivity second = Driver.passwordScreen(null).get();
        Driver.submitPassword(welcome, Driver.PASSWORD);
        assertTrue(databaseExists());
        assertTrue(welcome.isFinishing());
        Driver.next(welcome, MainActivity.class);

        // A second welcome screen fails to create a database that now exists under another key,
        // and lets the user try again.
        Driver.submitPassword(second, "other");
        assertEquals(second.getString(R.string.str_invalid_password), ShadowToast.getTextOfLatestToast());
        button = second.findViewById(R.id.password_action_button);
        assertTrue(button.getVisibility() == View.VISIBLE && button.isEnabled());
        // The password the database was created with then succeeds from that same screen.
        Driver.submitPassword(second, Driver.PASSWORD);
        assertTrue(second.isFinishing());
    }

    @Test
    public void loginOpensTheListOnlyWithTheRightPassword() {
        Driver.firstRun();
        NotePasswordActivity login = Driver.passwordScreen(null).get();
        Button button = login.findViewById(R.id.password_action_button);
        assertEquals(login.getString(R.string.str_log_in), button.getText().toString());

        // Each wrong password, the empty one included, shows the invalid-password toast, clears
        // the input and keeps the screen open with its button visible.
        for (String wrong : new String[] { "wrong", "" }) {
            Driver.submitPassword(login, wrong);
            assertEquals(login.getString(R.string.str_invalid_password), ShadowToast.getTextOfLatestToast());
            assertEquals("", Driver.text(Driver.root(login), R.id.password_meter_input));
            assertEquals(View.VISIBLE, button.getVisibility());
            assertFalse(login.isFinishing());
        }

        Driver.submitPassword(login, Driver.PASSWORD);
        assertTrue(login.isFinishing());
        Driver.next(login, MainActivity.class);
    }

    @Test
    public void loginUpgradesADatabaseFromAnOlderBuild() {
        // Builds a version 1 database under the app's file name and key, with a db_notes table
        // holding only the listed columns and one note.
        SQLiteOpenHelper olderBuild = new SQLiteOpenHelper(RuntimeEnvironment.getApplication(),
                SecretNoteDatabaseHandler._DB_DBNAME, null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                db.execSQL("CREATE TABLE db_notes (_id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, db_position INTEGER,"
                        + " db_title TEXT, db_content TEXT, db_color INTEGER, db_created TEXT, db_edited TEXT)");
                ContentValues note = new ContentValues();
                note.put("db_position", -1);
                note.put("db_title", "kept");
                note.put("db_content", "from before");
                note.put("db_edited", DateUtils.now().toString());
                db.insert("db_notes", null, note);
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
        // Opening it for writing with the password runs onCreate, which creates the file encrypted
        // with that key.
        olderBuild.getWritableDatabase(Driver.PASSWORD);
        olderBuild.close();

        NotePasswordActivity login = Driver.passwordScreen(null).get();
        // Logging in over that file has to bring the old table up to date, so the list shows the
        // one old note.
        Driver.submitPassword(login, Driver.PASSWORD);
        ListView list = Driver.list(Driver.next(login, MainActivity.class).get());
        assertEquals(1, list.getCount());
        assertEquals("kept", Driver.text(Driver.row(list, 0), R.id.text1));
    }

    @Test
    public void adDialogGoesWhenNoAdComesAndIsSkippedAfterALock() {
        // The first password screen shows a progress dialog, and with no ad arriving it is already
        // dismissed once setup returns.
        Driver.passwordScreen(null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof ProgressDialog);
        assertTrue(shadowOf(dialog).hasBeenDismissed());

        // Clearing the recorded dialogs means a null latest dialog proves that a screen started
        // with a start extra of 11 showed none.
        ShadowDialog.reset();
        Driver.passwordScreen(new Intent(RuntimeEnvironment.getApplication(), NotePasswordActivity.class)
                .putExtra("start", 11));
        assertNull(ShadowDialog.getLatestDialog());
    }
}
