package com.ellevik.secretnote;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.view.View;
import android.widget.Button;

import com.ellevik.secretnote.activity.NotePasswordActivity;
import com.ellevik.secretnote.notedata.SecretNoteDatabaseHandler;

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

    private static boolean databaseExists() {
        return RuntimeEnvironment.getApplication().getDatabasePath(SecretNoteDatabaseHandler._DB_DBNAME).exists();
    }

    @Test
    public void firstRunCreatesThePasswordAndRefusesAnEmptyOne() {
        NotePasswordActivity welcome = Driver.passwordScreen(null).get();
        Button button = welcome.findViewById(R.id.password_action_button);
        assertEquals(welcome.getString(R.string.str_get_started), button.getText().toString());

        Driver.submitPassword(welcome, "");
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(alert.isShowing());
        assertEquals(welcome.getString(R.string.str_add_password), shadowOf(alert).getMessage().toString());
        assertFalse(databaseExists());

        Driver.submitPassword(welcome, Driver.PASSWORD);
        assertTrue(databaseExists());
        assertTrue(welcome.isFinishing());
        Driver.next(welcome, MainActivity.class);
    }

    @Test
    public void loginOpensTheListOnlyWithTheRightPassword() {
        Driver.firstRun();
        NotePasswordActivity login = Driver.passwordScreen(null).get();
        Button button = login.findViewById(R.id.password_action_button);
        assertEquals(login.getString(R.string.str_log_in), button.getText().toString());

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
    public void adDialogGoesWhenNoAdComesAndIsSkippedAfterALock() {
        Driver.passwordScreen(null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof ProgressDialog);
        assertTrue(shadowOf(dialog).hasBeenDismissed());

        ShadowDialog.reset();
        Driver.passwordScreen(new Intent(RuntimeEnvironment.getApplication(), NotePasswordActivity.class)
                .putExtra("start", 11));
        assertNull(ShadowDialog.getLatestDialog());
    }
}
