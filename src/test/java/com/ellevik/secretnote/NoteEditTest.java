/*
 * Drives the note editor the way a user reaches it, through the note list, and checks what ends up
 * in the database and in the reloaded list. Each test runs the first-run flow to get a list
 * controller and the shared database handler. It then opens the editor from a menu item or a list
 * row, edits fields, and returns to the list with Driver.back, which resumes the list so it
 * reloads. Background work runs inline, so loader results arrive at the next idle. Every started
 * screen is destroyed after each test so no list cursor stays open into the next one.
 */
package com.ellevik.secretnote;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.DialogFragment;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.ActivityChooserModel;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.ShareActionProvider;

import com.ellevik.secretnote.activity.NoteEditActivity;
import com.ellevik.secretnote.notedata.SecretNoteDatabaseHandler;
import com.ellevik.secretnote.notedata.SecretNoteParcelabel;
import com.ellevik.secretnote.view.noteview.SecretNoteGeneric;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class NoteEditTest {
    private ActivityController<MainActivity> main;
    private SecretNoteDatabaseHandler db;

    @Before
    public void setUp() {
        // Has to run before firstRun so the list's loader behaves the same way during that flow.
        Driver.runTasksInline();
        main = Driver.firstRun();
        db = Apps.getDatabase();
    }

    @After
    public void tearDown() {
        Driver.closeAll();
    }

    private static View root(ActivityController<NoteEditActivity> editor) {
        return Driver.root(editor.get());
    }

    private static SecretNoteGeneric plainText(ActivityController<NoteEditActivity> editor) {
        return Driver.find(root(editor), SecretNoteGeneric.class);
    }

    /**
     * Saving has to finish the editor. Going back then resumes the list, so the list and any
     * database reads that follow see the saved note.
     */
    private void save(ActivityController<NoteEditActivity> editor) {
        shadowOf(editor.get()).clickMenuItem(R.id.action_save_note);
        assertTrue(editor.get().isFinishing());
        Driver.back(editor, main);
    }

    /**
     * Fails unless exactly one row is listed, and returns that row's item id. The tests pass this
     * id to the database handler as the note's id.
     */
    private int onlyNoteId() {
        ListView list = Driver.list(main.get());
        assertEquals(1, list.getCount());
        return (int) list.getItemIdAtPosition(0);
    }

    /**
     * Toast texts are compared as strings, so the string resource is resolved through the list
     * activity.
     */
    private String toast(int id) {
        return main.get().getString(id);
    }

    @Test
    public void plainNoteIsSavedAndListedButAnEmptyOneIsNot() {
        ActivityController<NoteEditActivity> editor = Driver.open(main, R.id.action_new_note_generic);
        // Spaces and line breaks alone count as empty. Saving shows the empty-note toast and
        // stores nothing, so the list keeps zero rows.
        plainText(editor).setText(" \n ");
        save(editor);
        assertEquals(toast(R.string.str_empty_note), ShadowToast.getTextOfLatestToast());
        assertEquals(0, Driver.list(main.get()).getCount());

        editor = Driver.open(main, R.id.action_new_note_generic);
        Driver.type(root(editor), R.id.note_activity_title, "Shopping");
        plainText(editor).setText("milk\neggs");
        save(editor);
        assertEquals(toast(R.string.str_note_saved), ShadowToast.getTextOfLatestToast());
        // A plain note keeps its inner line break: the stored content prints back as "milk\neggs"
        // exactly.
        SecretNoteParcelabel stored = db.getNote(onlyNoteId());
        assertEquals("Shopping", stored.getTitle());
        assertEquals("milk\neggs", stored.getNote().toString());
    }

    /** Types the values into the fields, saves, checks the list's card string and reopens the note. */
    private void saveAndReopen(ActivityController<NoteEditActivity> editor, int[] fields, String[] values,
                               String cardString) {
        for (int i = 0; i < fields.length; i++)
            Driver.type(root(editor), fields[i], values[i]);
        save(editor);
        // With one note stored, row 0 is that note. Its text2 view shows the card string, with a
        // line break where the card string builds its <br>.
        assertEquals(cardString, Driver.text(Driver.row(Driver.list(main.get()), 0), R.id.text2));

        // Reopens from the list row rather than the database, so the editor's parsing of the
        // stored content is checked too.
        View reopened = root(Driver.openRow(main, 0));
        for (int i = 0; i < fields.length; i++)
            assertEquals(values[i], Driver.text(reopened, fields[i]));
    }

    @Test
    public void cardNoteIsStoredListedAndReopenedFieldForField() {
        ActivityController<NoteEditActivity> editor = Driver.open(main, R.id.action_new_note_card);
        // Appending one digit at a time, as typing does, lets the number field put a dash after
        // every group of four. The 16 digits become the 19-character "1234-5678-1234-5678".
        EditText number = root(editor).findViewById(R.id.note_card_number);
        for (char digit : "1234567812345678".toCharArray())
            number.append(String.valueOf(digit));
        assertEquals("1234-5678-1234-5678", number.getText().toString());

        // Content is stored as name, number, valid-upto, CVV and note, one per line. A split
        // limited to five fields keeps "pin\nat home" whole in the last field. The expected card
        // string holds the name and number but never the CVV "987".
        saveAndReopen(editor,
                new int[] { R.id.note_card_name, R.id.note_card_valid_upto, R.id.note_card_cvv, R.id.note_card_note,
                        R.id.note_card_number },
                new String[] { "Ann Smith", "12/29", "987", "pin\nat home", "1234-5678-1234-5678" },
                "Ann Smith\n1234-5678-1234-5678");
    }

    @Test
    public void loginNoteIsStoredListedAndReopenedFieldForField() {
        // The four login fields are split with a limit of four, so "two\nlines" survives as the
        // additional note. The card string shows the URL and login and leaves out "pa55".
        saveAndReopen(Driver.open(main, R.id.action_new_note_login),
                new int[] { R.id.note_login_url, R.id.note_login_name, R.id.note_login_password,
                        R.id.note_additional_note },
                new String[] { "example.org", "ann", "pa55", "two\nlines" },
                "example.org\nann");
    }

    @Test
    public void openedNoteIsSavedOverAndItsDateMovesOnlyWhenItChanged() throws Exception {
        // Adds the note straight through the handler and reloads the list so row 0 exists. The
        // short sleep lets a later edit get a date that prints differently from the first one.
        int id = db.addNote(Driver.note("Title", Driver.plain("old text")));
        String created = db.getNote(id).getEditedDate().toString();
        Driver.reload(main);
        Thread.sleep(5);

        // Saving without a change must keep the edited date exactly as it was created.
        save(Driver.openRow(main, 0));
        assertEquals(created, db.getNote(id).getEditedDate().toString());

        ActivityController<NoteEditActivity> editor = Driver.openRow(main, 0);
        assertEquals("old text", plainText(editor).getText().toString());
        plainText(editor).setText("new text");
        save(editor);
        SecretNoteParcelabel stored = db.getNote(id);
        assertEquals("new text", stored.getNote().toString());
        // Changed text moves the date. The note is saved over the same row, so the list still
        // shows one note with the original id.
        assertNotEquals(created, stored.getEditedDate().toString());
        assertEquals(id, onlyNoteId());
    }

    @Test
    public void autosaveHidesSaveAndSavesOnLeavingButLeavesAnUnchangedNote() {
        // commit writes the preference synchronously, so the editor opened next already reads
        // autosave as on.
        Driver.prefs().edit().putBoolean("AutoSave", true).commit();
        ActivityController<NoteEditActivity> editor = Driver.open(main, R.id.action_new_note_generic);
        assertFalse(shadowOf(editor.get()).getOptionsMenu().findItem(R.id.action_save_note).isVisible());
        Driver.type(root(editor), R.id.note_activity_title, "Auto");
        // Leaving the editor with autosave on stores the new note without any save click.
        Driver.back(editor, main);
        int id = onlyNoteId();
        assertEquals("Auto", db.getNote(id).getTitle());

        editor = Driver.openRow(main, 0);
        // While the reopened editor holds its unchanged copy, the same note is changed directly in
        // the database. Leaving must not write the editor's copy back over that change.
        SecretNoteParcelabel elsewhere = db.getNote(id);
        elsewhere.setTitle("Changed elsewhere");
        db.updateNote(elsewhere, false);
        Driver.back(editor, main);
        assertEquals("Changed elsewhere", db.getNote(id).getTitle());
    }

    private static GridView colourGrid(ActivityController<NoteEditActivity> editor) {
        // Opens the colour dialog from the menu. The idle lets the fragment transaction run, so
        // the dialog can be found by its tag.
        shadowOf(editor.get()).clickMenuItem(R.id.action_color);
        Driver.idle();
        DialogFragment dialog = (DialogFragment) editor.get().getFragmentManager()
                .findFragmentByTag("SecretNoteColorDialog");
        return Driver.find(dialog.getDialog().getWindow().getDecorView(), GridView.class);
    }

    /**
     * Binds a fresh grid cell for the position each time, so the check mark reflects the selection
     * at the moment of the call.
     */
    private static int checkMark(GridView grid, int position) {
        return grid.getAdapter().getView(position, null, grid).findViewById(R.id.color_picker_checked).getVisibility();
    }

    @Test
    public void pickedColourPaintsTheEditorAndIsSaved() {
        ActivityController<NoteEditActivity> editor = Driver.open(main, R.id.action_new_note_generic);
        Driver.type(root(editor), R.id.note_activity_title, "Blue");
        GridView grid = colourGrid(editor);
        // A new note offers eight colours with position 0 checked. Clicking position 6 paints the
        // editor's root view with colour 6, and reopening the dialog shows the check mark moved to
        // 6.
        assertEquals(8, grid.getCount());
        assertEquals(View.VISIBLE, checkMark(grid, 0));
        assertEquals(View.INVISIBLE, checkMark(grid, 6));
        grid.performItemClick(null, 6, 6);
        int blue = main.get().getResources().getColor(R.color.color_card_background_color6);
        assertEquals(blue, ((ColorDrawable) root(editor).getBackground()).getColor());
        assertEquals(View.VISIBLE, checkMark(colourGrid(editor), 6));
        save(editor);
        // The stored colour is the grid position, here 6.
        assertEquals(6, db.getNote(onlyNoteId()).getColor());

        // With the background preference off, the picked colour goes onto the strip view, which
        // becomes visible, instead of the window background.
        Driver.prefs().edit().putBoolean("NoteActivityBackground", false).commit();
        editor = Driver.open(main, R.id.action_new_note_generic);
        colourGrid(editor).performItemClick(null, 6, 6);
        View strip = editor.get().findViewById(R.id.note_activity_color_strip);
        assertEquals(View.VISIBLE, strip.getVisibility());
        assertEquals(blue, ((ColorDrawable) strip.getBackground()).getColor());
    }

    @Test
    public void deleteInTheEditorTrashesTheNote() {
        int id = db.addNote(Driver.note("Gone", Driver.plain("soon")));
        Driver.reload(main);
        ActivityController<NoteEditActivity> editor = Driver.openRow(main, 0);
        shadowOf(editor.get()).clickMenuItem(R.id.action_note_delete);
        assertEquals(toast(R.string.str_note_deleted), ShadowToast.getTextOfLatestToast());
        assertTrue(editor.get().isFinishing());
        Driver.back(editor, main);
        // Deleting from the editor marks the note as deleted instead of removing its row, and the
        // live list then shows nothing.
        assertTrue(db.getNote(id).getIsDeleted());
        assertEquals(0, Driver.list(main.get()).getCount());
    }

    @Test
    public void shareIntentFollowsEveryEdit() {
        ActivityController<NoteEditActivity> editor = Driver.open(main, R.id.action_new_note_generic);
        // Fetching the options menu builds it, which sets up the share provider. The test keeps
        // that one intent and expects the editor to update its extra in place after each edit.
        shadowOf(editor.get()).getOptionsMenu();
        Intent share = ActivityChooserModel.get(editor.get(), ShareActionProvider.DEFAULT_SHARE_HISTORY_FILE_NAME)
                .getIntent();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        Driver.type(root(editor), R.id.note_activity_title, "Door");
        plainText(editor).setText("code 1234");
        // Share text is the title, a blank line, then the note text.
        assertEquals("Door\n\ncode 1234", share.getStringExtra(Intent.EXTRA_TEXT));
        plainText(editor).setText("code 4321");
        assertEquals("Door\n\ncode 4321", share.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void recreatedEditorBringsTheNoteBack() {
        int id = db.addNote(Driver.note("Kept", Driver.plain("text")));
        Driver.reload(main);
        ActivityController<NoteEditActivity> editor = Driver.openRow(main, 0);
        // Recreating the editor without autosave still shows the stored title and text again.
        editor.recreate();
        Driver.idle();
        assertEquals("Kept", Driver.text(root(editor), R.id.note_activity_title));
        assertEquals("text", plainText(editor).getText().toString());
        Driver.back(editor, main);

        Driver.prefs().edit().putBoolean("AutoSave", true).commit();
        editor = Driver.openRow(main, 0);
        plainText(editor).setText("edited");
        // With autosave on, recreating after an edit writes the edit to the database and shows the
        // edited text in the new editor.
        editor.recreate();
        Driver.idle();
        assertEquals("edited", db.getNote(id).getNote().toString());
        assertEquals("edited", plainText(editor).getText().toString());
    }
}
