/*
 * Static helpers that other classes call with a Context or Activity. Most of them read user
 * settings from the default SharedPreferences, each with a fixed key and a default used when the
 * setting was never saved. Others map a note's color code to a color resource, apply or clear the
 * secure-window flag, report whether the database holds a password, and open the password screen.
 */
package com.ellevik.secretnote.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.preference.PreferenceManager;
import android.view.Window;
import android.view.WindowManager;

import com.ellevik.secretnote.Apps;
import com.ellevik.secretnote.R;
import com.ellevik.secretnote.activity.NotePasswordActivity;

public class Utils {
    private Utils() {

    }

    /**
     * Codes 0 through 7 pick their own card background color. Any other value, such as the -1 a
     * new note gets from SecretNoteParcelabel, gets color 0.
     */
    public static int getColorForCode(Context context, int code) {
        int color;
        Resources resources = context.getResources();

        switch (code) {
            case 0:
                color = resources.getColor(R.color.color_card_background_color0);
                break;
            case 1:
                color = resources.getColor(R.color.color_card_background_color1);
                break;
            case 2:
                color = resources.getColor(R.color.color_card_background_color2);
                break;
            case 3:
                color = resources.getColor(R.color.color_card_background_color3);
                break;
            case 4:
                color = resources.getColor(R.color.color_card_background_color4);
                break;
            case 5:
                color = resources.getColor(R.color.color_card_background_color5);
                break;
            case 6:
                color = resources.getColor(R.color.color_card_background_color6);
                break;
            case 7:
                color = resources.getColor(R.color.color_card_background_color7);
                break;
            default:
                color = resources.getColor(R.color.color_card_background_color0);
                break;
        }

        return color;
    }

    public static void secureWindow(Activity activity) {
        boolean _isWindow = isSecureWindowEnabled(activity);
        Window _Window = activity.getWindow();

        if (_isWindow) {
            // FLAG_SECURE stops the window from being captured in screenshots or shown on insecure
            // displays.
            _Window.setFlags(WindowManager.LayoutParams.FLAG_SECURE,
                    WindowManager.LayoutParams.FLAG_SECURE);
        } else {
            // A value of 0 with the FLAG_SECURE mask clears only that flag and leaves the window's
            // other flags as they were.
            _Window.setFlags(0, WindowManager.LayoutParams.FLAG_SECURE);
        }
    }

    public static boolean isPasswordLoaded() {
        // Only null counts as "not loaded"; any non-null value, even an empty one, counts as
        // loaded.
        return Apps.getDatabase().getPassword() != null;
    }

    public static void startPasswordActivity(Activity activity) {
        Intent intent = new Intent(activity, NotePasswordActivity.class);
        activity.startActivity(intent);
        // The caller is finished so that back navigation cannot return to it without going through
        // the password screen.
        activity.finish();
    }

    public static boolean isSecureWindowEnabled(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("SecureWindow", false);
    }

    public static int getPasswordTimeout(Context context) {
        // The timeout is stored as a string of milliseconds; Integer.parseInt throws
        // NumberFormatException if the saved text is not a whole number.
        return Integer.parseInt(PreferenceManager.getDefaultSharedPreferences(context).getString("PasswordTimeout", "10000"));
    }

    public static boolean isDynamicFontSizeEnabled(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("DynamicFontSize", true);
    }

    public static boolean isAutosaveEnabled(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("AutoSave", false);
    }

    public static boolean isNoteActivityBackgroundEnabled(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("NoteActivityBackground", true);
    }
}
