/*
 * A single shared lock timer for the app. pause posts this object with a delay read from
 * preferences, and when the delay runs out run recycles the database handler and marks the session
 * timed out. resume checks that mark: if it is set, it opens the password activity and finishes
 * the caller, and if not, it cancels the pending timeout. expire forces the same lock at once. The
 * mark starts set, so resume sends the user to the password screen until something clears it.
 */
package com.ellevik.secretnote.util;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;

import com.ellevik.secretnote.Apps;
import com.ellevik.secretnote.activity.NotePasswordActivity;
import com.ellevik.secretnote.notedata.SecretNoteDatabaseHandler;

public class TimeoutUtils implements Runnable {
    /**
     * Built when the class first loads, so the Handler binds to the Looper of the thread that
     * first calls instance(); that thread needs a Looper.
     */
    private static final TimeoutUtils _TIMEOUTUTILS = new TimeoutUtils();
    private final Handler m_Handler;
    private boolean m_TimedOutFlag;

    private TimeoutUtils() {
        m_Handler = new Handler();
        m_TimedOutFlag = true;
    }

    public void init() {
        passwordTimeoutClear();
        m_TimedOutFlag = true;
    }

    public static TimeoutUtils instance() {
        return _TIMEOUTUTILS;
    }

    @Override
    public void run() {
        SecretNoteDatabaseHandler db = Apps.getDatabase();
        // Recycles the database handler, so the note data has to be reopened through the password
        // activity.
        db.recycle();
        m_TimedOutFlag = true;
    }

    public void passwordTimeoutClear() {
        m_Handler.removeCallbacks(_TIMEOUTUTILS, null);
        m_TimedOutFlag = false;
    }

    private void passwordTimeoutStart(Activity activity) {
        int timeout = Utils.getPasswordTimeout(activity);
        passwordTimeoutClear();
        // postDelayed takes milliseconds: the default preference of 10000 gives 10 seconds before
        // run fires.
        m_Handler.postDelayed(_TIMEOUTUTILS, timeout);
        m_TimedOutFlag = false;
    }

    public boolean resume(Activity activity, int start) {
        if (m_TimedOutFlag) {
            Intent intent = new Intent(activity, NotePasswordActivity.class);

            // Only a start value of 0, as passed by expire, adds the extra to the intent.
            if (start == 0) {
                intent.putExtra("start", 11);
            }

            activity.startActivity(intent);
            activity.finish();
        } else {
            passwordTimeoutClear();
        }

        return m_TimedOutFlag;
    }

    public void expire(Activity activity) {
        passwordTimeoutClear();
        // run is called directly so the lock happens now; passwordTimeoutClear sets the flag false
        // first, and run sets it true again before resume reads it.
        run();
        resume(activity, 0);
    }

    public void pause(Activity activity) {
        passwordTimeoutStart(activity);
    }
}
