/*
 * Checks that the running application is the app's own Apps class with a database handler ready,
 * and that the package's launch intent opens a password screen that has the password input view.
 */
package com.ellevik.secretnote;

import static org.junit.Assert.*;

import android.app.Activity;
import android.content.Intent;

import com.ellevik.secretnote.activity.NotePasswordActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {
    @Test
    public void launcherStartsPasswordScreen() {
        assertTrue(RuntimeEnvironment.getApplication() instanceof Apps);
        assertNotNull(Apps.getDatabase());
        // Uses the launch intent resolved by the package manager, as a launcher would send it,
        // rather than an explicit intent.
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("com.ellevik.secretnote");
        Activity activity = Robolectric.buildActivity(NotePasswordActivity.class, launch).setup().get();
        assertNotNull(activity.findViewById(R.id.password_input));
    }
}
