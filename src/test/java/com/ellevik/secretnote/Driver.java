package com.ellevik.secretnote;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.ellevik.secretnote.activity.NoteEditActivity;
import com.ellevik.secretnote.activity.NotePasswordActivity;
import com.ellevik.secretnote.notedata.SecretNoteCard;
import com.ellevik.secretnote.notedata.SecretNoteContent;
import com.ellevik.secretnote.notedata.SecretNoteLogin;
import com.ellevik.secretnote.notedata.SecretNoteParcelabel;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/** Drives the app as a user does: screens started from the intents the app sends, text typed, clicks. */
public final class Driver {
    public static final String PASSWORD = "s3cret";
    private static final List<ActivityController<?>> STARTED = new ArrayList<>();

    private Driver() {
    }

    /** AsyncTasks and loaders run their background part at once; their results wait for idle(). */
    public static void runTasksInline() {
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
    }

    public static ActivityController<NotePasswordActivity> passwordScreen(Intent intent) {
        if (intent == null)
            intent = RuntimeEnvironment.getApplication().getPackageManager()
                    .getLaunchIntentForPackage("com.ellevik.secretnote");
        return start(NotePasswordActivity.class, intent);
    }

    private static <T extends Activity> ActivityController<T> start(Class<T> type, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        STARTED.add(controller);
        return controller;
    }

    /**
     * Destroys every screen the test started, as the system does when the app goes away, so the
     * list's loader closes its cursor. An open cursor left to the garbage collector reloads a
     * stale list in a later test.
     */
    public static void closeAll() {
        for (int i = STARTED.size() - 1; i >= 0; i--)
            STARTED.get(i).close();
        STARTED.clear();
    }

    public static void type(View root, int id, String text) {
        ((EditText) root.findViewById(id)).setText(text);
    }

    public static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    public static View root(Activity activity) {
        return activity.getWindow().getDecorView();
    }

    public static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view))
            return type.cast(view);
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            T found = find(((ViewGroup) view).getChildAt(i), type);
            if (found != null)
                return found;
        }
        return null;
    }

    /** Enters the password on the password screen and presses its button. */
    public static void submitPassword(Activity passwordScreen, String password) {
        type(root(passwordScreen), R.id.password_meter_input, password);
        passwordScreen.findViewById(R.id.password_action_button).performClick();
        idle();
    }

    /** The activity that the given one started last, created and resumed. */
    public static <T extends Activity> ActivityController<T> next(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        ActivityController<T> controller = start(type, intent);
        idle();
        return controller;
    }

    /** First run: creates the password on the welcome screen and opens the note list. */
    public static ActivityController<MainActivity> firstRun() {
        NotePasswordActivity welcome = passwordScreen(null).get();
        submitPassword(welcome, PASSWORD);
        return next(welcome, MainActivity.class);
    }

    public static ListView list(MainActivity main) {
        return find(main.findViewById(R.id.fragment_container), ListView.class);
    }

    /** The row the list shows at this position, bound as the list binds it. */
    public static View row(ListView list, int position) {
        return list.getAdapter().getView(position, null, list);
    }

    /** Leaves the list and comes back to it, which reloads it. */
    public static void reload(ActivityController<MainActivity> main) {
        main.pause().resume();
        idle();
    }

    /** Picks a menu item on the list and follows it into the editor. */
    public static ActivityController<NoteEditActivity> open(ActivityController<MainActivity> main, int menuItem) {
        shadowOf(main.get()).clickMenuItem(menuItem);
        main.pause();
        return next(main.get(), NoteEditActivity.class);
    }

    /** Taps a row of the list and follows it into the editor. */
    public static ActivityController<NoteEditActivity> openRow(ActivityController<MainActivity> main, int position) {
        ListView list = list(main.get());
        list.performItemClick(row(list, position), position, list.getItemIdAtPosition(position));
        main.pause();
        return next(main.get(), NoteEditActivity.class);
    }

    /** Leaves the editor and comes back to the list, which reloads. */
    public static void back(ActivityController<NoteEditActivity> editor, ActivityController<MainActivity> main) {
        editor.pause().stop().destroy();
        main.resume();
        idle();
    }

    /** A note as the editor builds it: content made from its fields. */
    public static SecretNoteParcelabel note(String title, SecretNoteContent content) {
        SecretNoteParcelabel note = new SecretNoteParcelabel();
        note.setType(content instanceof SecretNoteCard ? SecretNoteParcelabel.Note_Type._TYPE_TYPE_CARD
                : content instanceof SecretNoteLogin ? SecretNoteParcelabel.Note_Type._TYPE_TYPE_LOGIN
                : SecretNoteParcelabel.Note_Type._TYPE_TYPE_GENERIC);
        note.setTitle(title);
        note.setNote(content);
        return note;
    }

    public static SecretNoteContent plain(String text) {
        return SecretNoteContent.fromString(SecretNoteParcelabel.Note_Type._TYPE_TYPE_GENERIC, text);
    }
}
