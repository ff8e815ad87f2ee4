/*
 * Robolectric tests that change settings and check their effect. Each test starts the main
 * activity on its first run and opens NoteSettingsActivity from the menu, with the main activity
 * paused beneath it. Both controllers are then moved through their lifecycles by hand. One test
 * returns to the list to see the preferences applied; the other works the change-password dialog
 * and reopens the database under each password.
 */
package com.ellevik.secretnote;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.Fragment;
import android.os.Looper;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.PreferenceScreen;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;

import com.ellevik.secretnote.activity.NoteSettingsActivity;
import com.ellevik.secretnote.notedata.SecretNoteDatabaseHandler;
import com.ellevik.secretnote.util.PasswordUtils;

import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    private ActivityController<MainActivity> main;
    private ActivityController<NoteSettingsActivity> settings;

    @Before
    public void setUp() {
        Driver.runTasksInline();
        main = Driver.firstRun();
        shadowOf(main.get()).clickMenuItem(R.id.action_settings);
        main.pause();
        settings = Driver.next(main.get(), NoteSettingsActivity.class);
    }

    @After
    public void tearDown() {
        Driver.closeAll();
    }

    /**
     * Settings is fully destroyed before main resumes, as on a back press. The looper is idled so
     * work posted on resume runs before any assertion.
     */
    private void backToList() {
        settings.pause().stop().destroy();
        main.resume();
        Driver.idle();
    }

    @Test
    public void settingsReachTheScreensThatReadThem() {
        PreferenceScreen screen = settings.get().getPreferenceScreen();
        // Kept to show later that changing the list type makes the main activity put a new
        // fragment in the container.
        Fragment list = main.get().getFragmentManager().findFragmentById(R.id.fragment_container);
        ((CheckBoxPreference) settings.get().findPreference("SecureWindow")).performClick(screen);
        ((ListPreference) settings.get().findPreference("PasswordTimeout")).setValueIndex(1);
        ((ListPreference) settings.get().findPreference(Common._NOTE_LIST_TYPE_KEY)).setValueIndex(0);
        // Defaults on a first run: AutoSave off, NoteActivityBackground on.
        assertFalse(((CheckBoxPreference) settings.get().findPreference("AutoSave")).isChecked());
        assertTrue(((CheckBoxPreference) settings.get().findPreference("NoteActivityBackground")).isChecked());
        backToList();

        int flags = main.get().getWindow().getAttributes().flags;
        assertNotEquals(0, flags & WindowManager.LayoutParams.FLAG_SECURE);
        assertNotSame(list, main.get().getFragmentManager().findFragmentById(R.id.fragment_container));

        // A 29-second pause under the timeout picked at index 1 must not make the main activity
        // finish.
        main.pause();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(29));
        main.resume();
        assertFalse(main.get().isFinishing());
    }

    @Test
    public void changePasswordRekeysOnlyWithTheRightOldPassword() {
        SecretNoteDatabaseHandler db = Apps.getDatabase();
        // Added under the old password so it can be read back after the rekey.
        int id = db.addNote(Driver.note("kept", Driver.plain("through the rekey")));
        PasswordUtils preference = (PasswordUtils) settings.get().getPreferenceScreen().getPreference(0);
        preference.performClick(settings.get().getPreferenceScreen());
        Dialog dialog = preference.getDialog();
        View root = dialog.getWindow().getDecorView();
        View newPassword = root.findViewById(R.id.diag_password_pref_newPassword);
        Button change = root.findViewById(R.id.button_positive);

        // The change button only tracks whether the new password and its confirmation match; a
        // wrong old password is caught only on click.
        Driver.type(root, R.id.diag_password_pref_oldPassword, "wrong");
        // The new-password field is a meter view, so the text goes into its input child.
        Driver.type(newPassword, R.id.password_meter_input, "n3w");
        assertFalse(change.isEnabled());
        Driver.type(root, R.id.diag_password_pref_newPasswordConfirm, "n3x");
        assertFalse(change.isEnabled());
        Driver.type(root, R.id.diag_password_pref_newPasswordConfirm, "n3w");
        assertTrue(change.isEnabled());

        // A wrong old password gives a toast and keeps the dialog open, the password unchanged and
        // the notes readable.
        change.performClick();
        Driver.idle();
        assertEquals(settings.get().getString(R.string.str_incorrect_old_password), ShadowToast.getTextOfLatestToast());
        assertTrue(dialog.isShowing());
        assertEquals(Driver.PASSWORD, db.getPassword());
        assertNotNull(db.getNote(id));

        // Only the old-password field is corrected; the new values typed earlier stay.
        Driver.type(root, R.id.diag_password_pref_oldPassword, Driver.PASSWORD);
        change.performClick();
        Driver.idle();
        assertEquals(settings.get().getString(R.string.str_password_changed_success), ShadowToast.getTextOfLatestToast());
        assertFalse(dialog.isShowing());

        // After recycle, opening with the old password must fail and the new one must read the
        // kept note, which shows the rekey reached the file.
        db.recycle();
        db.setPassword(Driver.PASSWORD);
        assertThrows(Exception.class, db::update);
        db.recycle();
        db.setPassword("n3w");
        assertEquals("kept", db.getNote(id).getTitle());
    }
}
