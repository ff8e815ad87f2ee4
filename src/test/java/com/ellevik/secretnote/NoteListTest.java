/*
 * Checks the note list screen: which stored notes it shows and how each row is bound, trashing
 * several checked notes through the long-press action mode, logout and the lock after time away,
 * the double Back press, and the banner's lifecycle. Each test reaches the list through the
 * first-run flow with background work inline and destroys every started screen afterwards.
 */
package com.ellevik.secretnote;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.ActionMode;
import android.view.View;
import android.widget.ListView;

import com.ellevik.secretnote.activity.NotePasswordActivity;
import com.ellevik.secretnote.notedata.SecretNoteDatabaseHandler;
import com.ellevik.secretnote.notedata.SecretNoteLogin;
import com.ellevik.secretnote.notedata.SecretNoteParcelabel;
import com.google.android.gms.ads.AdView;

import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class NoteListTest {
    private ActivityController<MainActivity> main;
    private SecretNoteDatabaseHandler db;

    @Before
    public void setUp() {
        Driver.runTasksInline();
        main = Driver.firstRun();
        db = Apps.getDatabase();
    }

    @After
    public void tearDown() {
        Driver.closeAll();
    }

    @Test
    public void listShowsLiveNotesNewestFirst() throws Exception {
        // With no notes stored, the empty layout is shown.
        assertEquals(View.VISIBLE, main.get().findViewById(R.id.layout_empty_grid).getVisibility());

        // A trashed note and an archived note are stored as well, but neither is listed, so only
        // two of the four notes appear.
        db.trashNote(db.addNote(Driver.note("trashed", Driver.plain("x"))), true);
        SecretNoteParcelabel archived = Driver.note("archived", Driver.plain("x"));
        archived.setIsArchived(true);
        db.addNote(archived);
        int older = db.addNote(Driver.note("older", new SecretNoteLogin("example.org", "ann", "pw", "")));
        // The sleep gives the newer note a later edited date, which puts it in row 0.
        Thread.sleep(5);
        SecretNoteParcelabel newer = Driver.note("newer", Driver.plain("text"));
        newer.setColor(3);
        db.addNote(newer);
        Driver.reload(main);

        ListView list = Driver.list(main.get());
        assertEquals(2, list.getCount());
        assertEquals(View.GONE, main.get().findViewById(R.id.layout_empty_grid).getVisibility());
        View first = Driver.row(list, 0);
        assertEquals("newer", Driver.text(first, R.id.text1));
        assertEquals("text", Driver.text(first, R.id.text2));
        // The note whose colour was set to 3 shows the colour marker. The login note, with no
        // colour set, has the marker gone.
        assertEquals(View.VISIBLE, first.findViewById(R.id.list_item_color).getVisibility());
        View second = Driver.row(list, 1);
        assertEquals("older", Driver.text(second, R.id.text1));
        // A login row's second line is its card string, URL and login, without the password.
        assertEquals("example.org\nann", Driver.text(second, R.id.text2));
        assertEquals(db.getNote(older).getEditedDate().friendly(), Driver.text(second, R.id.text3));
        assertEquals(View.GONE, second.findViewById(R.id.list_item_color).getVisibility());
    }

    @Test
    public void longPressThenDeleteTrashesEveryCheckedNote() {
        int[] ids = new int[3];
        for (int i = 0; i < 3; i++)
            ids[i] = db.addNote(Driver.note("note " + i, Driver.plain("text")));
        Driver.reload(main);
        ListView list = Driver.list(main.get());

        list.setItemChecked(0, true); // what a long press does in this choice mode
        // Reads the running action mode through reflection from the list's field, so its title and
        // menu can be checked.
        ActionMode mode = ReflectionHelpers.getField(list, "mChoiceActionMode");
        // A click while the action mode is on checks the row instead of opening it, so rows 0 and
        // 2 are checked and the title counts 2.
        list.performItemClick(Driver.row(list, 2), 2, list.getItemIdAtPosition(2));
        assertEquals("2", mode.getTitle().toString());
        long kept = list.getItemIdAtPosition(1);

        mode.getMenu().performIdentifierAction(R.id.action_delete, 0);
        Driver.idle();

        // Deletion shows a progress dialog, and by the time the looper goes idle that dialog has
        // been dismissed.
        Dialog progress = ShadowDialog.getLatestDialog();
        assertTrue(progress instanceof ProgressDialog);
        assertTrue(shadowOf(progress).hasBeenDismissed());
        assertEquals(1, list.getCount());
        assertEquals(kept, list.getItemIdAtPosition(0));
        // Only the unchecked middle note keeps its place in the list. Each checked note is marked
        // deleted in the database, and the kept one is not.
        for (int id : ids)
            assertEquals(id != kept, db.getNote(id).getIsDeleted());
    }

    @Test
    public void logoutAndTheLockTimeoutAskForThePassword() {
        // Logout finishes the list, drops the password held by the database handler, and starts
        // the password screen with a start extra of 11.
        shadowOf(main.get()).clickMenuItem(R.id.action_logout);
        assertTrue(main.get().isFinishing());
        assertNull(db.getPassword());
        Intent intent = shadowOf(main.get()).getNextStartedActivity();
        assertEquals(NotePasswordActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(11, intent.getIntExtra("start", 0));

        NotePasswordActivity login = Driver.passwordScreen(intent).get();
        Driver.submitPassword(login, Driver.PASSWORD);
        main = Driver.next(login, MainActivity.class);
        main.pause();
        // After 9 seconds away the list is still open on resume. After 11 seconds it finishes and
        // drops the password, so the lock timeout lies between these two.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(9));
        main.resume();
        assertFalse(main.get().isFinishing());

        main.pause();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11));
        main.resume();
        assertTrue(main.get().isFinishing());
        assertNull(db.getPassword());
        Driver.next(main.get(), NotePasswordActivity.class);

        // Recreated while locked, the list builds no views, yet still saves its state and takes Back.
        ActivityController<MainActivity> locked = Robolectric.buildActivity(MainActivity.class).create().start();
        locked.saveInstanceState(new Bundle());
        locked.get().onBackPressed();
        locked.close();
    }

    @Test
    public void secondBackPressClosesTheList() {
        // The first Back press only shows the finish toast and keeps the list open. The second one
        // finishes it.
        main.get().onBackPressed();
        assertEquals(main.get().getString(R.string.string_finish), ShadowToast.getTextOfLatestToast());
        assertFalse(main.get().isFinishing());
        main.get().onBackPressed();
        assertTrue(main.get().isFinishing());
    }

    @Test
    public void bannerLivesAndDiesWithTheList() {
        // The banner is visible on the list and stays in place through a full pause, resume, stop
        // and destroy cycle without error.
        AdView banner = main.get().findViewById(R.id.adView);
        assertEquals(View.VISIBLE, banner.getVisibility());
        main.pause().resume().pause().stop().destroy();
        assertTrue(main.get().isDestroyed());
    }
}
