/*
 * Opens one secret note for editing, either a new one or a stored one looked up by id, and shows a
 * content view whose layout depends on the note type. onCreate goes on only when a password is
 * loaded. initNote then restores the note from saved state, loads it from the database on a
 * background task, or starts a blank note. init builds the views and loadNote fills them. saveNote
 * inserts or updates the note through the database handler, and it is called by the save menu item
 * or by autosave in onPause and onSaveInstanceState. m_LoadingFlag and m_TimedOutFlag stop saving
 * before the note is shown or after a timeout.
 */
package com.ellevik.secretnote.activity;

import android.app.ActionBar;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewStub;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ShareActionProvider;
import android.widget.TextView;
import android.widget.Toast;

import com.ellevik.secretnote.Apps;
import com.ellevik.secretnote.R;
import com.ellevik.secretnote.notedata.SecretNoteContent;
import com.ellevik.secretnote.notedata.SecretNoteDatabaseHandler;
import com.ellevik.secretnote.notedata.SecretNoteParcelabel;
import com.ellevik.secretnote.util.DateUtils;
import com.ellevik.secretnote.util.TimeoutUtils;
import com.ellevik.secretnote.util.Utils;
import com.ellevik.secretnote.view.dialogview.SecretNoteColorDialog;
import com.ellevik.secretnote.view.noteview.SecretNoteView;

/**
 * The color dialog reports each pick back through onColorChanged.
 */
public class NoteEditActivity extends Activity implements SecretNoteColorDialog.ColorChangedListener {


    /**
     * Set to the activity itself in onCreate; the load task reads its string resources through it.
     */
    public Context m_Context;
    /**
     * Last loaded or saved state of the note, used as the baseline for change checks; null for a
     * new note until its first successful save, and again after a delete.
     */
    private SecretNoteParcelabel m_SecretNoteParcelabel;
    /**
     * Created in onPrepareOptionsMenu, so until the menu exists updateShareIntent does nothing.
     */
    private Intent m_Intent;
    private SecretNoteParcelabel.Note_Type m_NoteType;

    /**
     * Color code currently chosen, which may differ from the stored color until the note is saved;
     * -1 draws no color.
     */
    private int m_BackgroundColorId;
    /**
     * Set by the first save tap and never cleared, because the activity finishes right after.
     */
    private boolean m_SaveButtonClickFlag = false;

    private SecretNoteView m_SecretNoteView;
    private EditText m_EditTextTitle;
    private TextView m_TextViewEdited;
    private ViewStub m_ViewStub;

    /**
     * Stays true until the note is on screen; while it is true, onPause and onSaveInstanceState do
     * not save.
     */
    private boolean m_LoadingFlag = true;
    private boolean m_AutoSaveEnabledFlag;
    /**
     * Set in onResume from the TimeoutUtils result; when true, pausing does not save and no state
     * is stored.
     */
    private boolean m_TimedOutFlag = false;
    /**
     * Non-null only when the note is read from the database.
     */
    private SecretNoteLoadTask m_LoadTask;

    /**
     * Pass an id with a null type to open a stored note, or -1 with a type (null gives generic) to
     * start a new one; startForNoteId(ctx, 5, null) opens note 5, (ctx, -1, _TYPE_TYPE_LOGIN)
     * starts a login note, and (ctx, 5, _TYPE_TYPE_LOGIN) throws.
     */
    public static void startForNoteId(Context context, int noteId, SecretNoteParcelabel.Note_Type noteType) {
        if(noteId != -1 && noteType != null)
            throw new IllegalArgumentException("error66");

        Intent _intent = new Intent(context, NoteEditActivity.class);
        _intent.putExtra("NOTE_ID", noteId);
        // Stored as an ordinal, which initNote maps back by index into values().
        if(noteType != null)
            _intent.putExtra("NOTE_TYPE", noteType.ordinal());

        context.startActivity(_intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_secret_note);
        m_Context = this;

        // Without a loaded password the note is neither read nor built here.
        if(!Utils.isPasswordLoaded()) {
            Utils.startPasswordActivity(this);
        }
        else {
            initNote(savedInstanceState);
            Utils.secureWindow(this);
        }
    }

    private void initNote(Bundle savedInstanceState) {
        m_BackgroundColorId = 0;
        // Read once per creation; later changes to the setting apply only to a new activity
        // instance.
        m_AutoSaveEnabledFlag = Utils.isAutosaveEnabled(this);

        int _id = -1;
        int _type = -1;

        SecretNoteParcelabel _secretNoteParcelabel = null;

        // Saved state is tried first and holds NOTE_ID, plus the note parcel only when autosave is
        // off; with no saved id the intent extras are used, so an unsaved new note restarts blank.
        if(savedInstanceState != null) {
            _id = savedInstanceState.getInt("NOTE_ID", -1);
            _secretNoteParcelabel = savedInstanceState.getParcelable("NOTE");
        }
        if(_id == -1) {
            Bundle extras = getIntent().getExtras();
            _id = extras.getInt("NOTE_ID", -1);
            _type = extras.getInt("NOTE_TYPE", -1);
        }

        // The extra holds the enum ordinal written by startForNoteId; when it is missing
        // the note is generic.
        if(_type == -1)
            m_NoteType = SecretNoteParcelabel.Note_Type._TYPE_TYPE_GENERIC;
        else
            m_NoteType = SecretNoteParcelabel.Note_Type.values()[_type];

        // With the parcel in saved state the database is skipped; with only an id, as autosave
        // stores it, the second branch reloads the note on the load task.
        if(_id != -1 && savedInstanceState != null && _secretNoteParcelabel != null) {
            m_LoadingFlag = false;
            init(false, _secretNoteParcelabel.getType());
            loadNote(_secretNoteParcelabel);
        }
        else if(_id != -1) {
            m_LoadTask = new SecretNoteLoadTask();
            m_LoadTask.execute(_id);
        }
        else {
            // A new note has nothing to load, so saving is allowed at once.
            m_LoadingFlag = false;
            init(true, m_NoteType);
            // The keyboard is opened for a new note, while loadNote hides it for an
            // existing one.
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        }
    }

    /**
     * Must run only once per instance, because the stub inflates once, and it runs before loadNote
     * because loadNote writes into these views.
     */
    private void init(boolean isNewNote, SecretNoteParcelabel.Note_Type noteType) {
        Utils.secureWindow(this);

        m_EditTextTitle = (EditText) findViewById(R.id.note_activity_title);
        m_TextViewEdited = (TextView) findViewById(R.id.note_activity_edited);
        m_SecretNoteView = inflateNoteContentView(noteType);
        // For a stored note this replaces the generic default set in initNote, so saving keeps the
        // stored type.
        m_NoteType = noteType;


        // Title and content share one watcher, so the share text follows every edit.
        m_SecretNoteView.addTextChangedListener(m_SecretNoteTextWatcher);
        m_EditTextTitle.addTextChangedListener(m_SecretNoteTextWatcher);
        m_EditTextTitle.requestFocus();

        ActionBar _actionBar = getActionBar();
        _actionBar.setHomeButtonEnabled(true);
        _actionBar.setDisplayHomeAsUpEnabled(true);
    }

    /**
     * Chooses the window title and stub layout from the type; any type not listed falls back to
     * the generic layout.
     */
    private SecretNoteView inflateNoteContentView(SecretNoteParcelabel.Note_Type noteType) {
        m_ViewStub = (ViewStub) findViewById(R.id.notes_view_stub);

        switch(noteType) {
            case _TYPE_TYPE_GENERIC:
                setTitle(getResources().getString(R.string.str_action_new_generic_note));
                m_ViewStub.setLayoutResource(R.layout.secretnote_type_generic);
                break;
            case _TYPE_TYPE_CARD:
                setTitle(getResources().getString(R.string.str_action_new_card_note));
                m_ViewStub.setLayoutResource(R.layout.secretnote_type_card);
                break;

            case _TYPE_TYPE_LOGIN:
                setTitle(getResources().getString(R.string.str_action_new_login_note));
                m_ViewStub.setLayoutResource(R.layout.secretnote_type_login);
                break;

            default:
                setTitle(getResources().getString(R.string.str_action_new_generic_note));
                m_ViewStub.setLayoutResource(R.layout.secretnote_type_generic);
                break;
        }

        // A ViewStub can inflate only once, so init must run at most once per activity
        // instance.
        return (SecretNoteView)m_ViewStub.inflate();
    }

    /**
     * Makes the given note the baseline, then copies it into the views.
     */
    private void loadNote(SecretNoteParcelabel note) {
        m_SecretNoteParcelabel = note;

        m_EditTextTitle.setText(m_SecretNoteParcelabel.getTitle());
        m_SecretNoteView.setNoteContent(m_SecretNoteParcelabel.getNote());

        DateUtils _dateUtils = m_SecretNoteParcelabel.getEditedDate();

        // A note without an edited date shows the current time.
        if(_dateUtils == null)
            m_TextViewEdited.setText(getResources().getString(R.string.str_edited) + DateUtils.now().friendly());
        else
            m_TextViewEdited.setText(getResources().getString(R.string.str_edited) + m_SecretNoteParcelabel.getEditedDate().friendly());

        m_BackgroundColorId = m_SecretNoteParcelabel.getColor();
        // onColorChanged also sets m_BackgroundColorId, so the color starts out equal to the
        // stored one and counts as unchanged.
        onColorChanged(m_BackgroundColorId);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        updateShareIntent();

        // Trashed notes are shown read-only
        if(m_SecretNoteParcelabel.getIsDeleted()) {
            m_EditTextTitle.setEnabled(false);
            ((View)m_SecretNoteView).setEnabled(false);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The result decides whether this screen timed out while away, and it gates saving in
        // onPause and onSaveInstanceState.
        if(TimeoutUtils.instance().resume(this, 1))
            m_TimedOutFlag = true;
        else
            m_TimedOutFlag = false;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Saves only when not timed out, autosave is on and the note is already shown.
        if(!m_TimedOutFlag) {
            if(m_AutoSaveEnabledFlag && !m_LoadingFlag)
                saveNote(false);
        }
        // Called after any save, so the save still happens inside the session being paused.
        TimeoutUtils.instance().pause(this);
    }

    @Override
    protected void onDestroy() {
        // A load still running goes with its dialog; a recreated screen starts its own load.
        if(m_LoadTask != null) {
            // cancel(false) lets a running query finish, but AsyncTask then skips onPostExecute,
            // so the finished views are never built.
            m_LoadTask.cancel(false);
            m_LoadTask.m_ProgressDialog.dismiss();
        }
        super.onDestroy();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // With nothing stored, a recreated activity reads the intent extras again.
        if(m_TimedOutFlag || m_LoadingFlag) return;

        int _secretNoteId = -1;
        // With autosave the note is written to the database and only its id is kept, so recreation
        // reloads it.
        if(m_AutoSaveEnabledFlag) {
            saveNote(false);
            _secretNoteId = m_SecretNoteParcelabel == null ? -1 : m_SecretNoteParcelabel.getId();
        }
        else if(m_SecretNoteParcelabel != null && m_SecretNoteParcelabel.getId() != -1) {
            _secretNoteId = m_SecretNoteParcelabel.getId();
            outState.putParcelable("NOTE", m_SecretNoteParcelabel);
        }

        outState.putInt("NOTE_ID", _secretNoteId);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        getMenuInflater().inflate(R.menu.menu_edit_note, menu);

        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        MenuItem _saveMenuItem = menu.findItem(R.id.action_save_note);
        MenuItem _deleteMenuItem = menu.findItem(R.id.action_note_delete);
        MenuItem _colorMenuItem = menu.findItem(R.id.action_color);
        MenuItem _shareItem = menu.findItem(R.id.action_share);

        // The save item is needed only when autosave is off.
        _saveMenuItem.setVisible(!m_AutoSaveEnabledFlag);

        // Delete shows only for a stored note; for a trashed note, save, delete, color and share
        // are all hidden.
        if(m_SecretNoteParcelabel == null || m_SecretNoteParcelabel.getId() == -1) {
            _deleteMenuItem.setVisible(false);
        }
        else {
            _saveMenuItem.setVisible(!m_AutoSaveEnabledFlag && !m_SecretNoteParcelabel.getIsDeleted());
            _deleteMenuItem.setVisible(!m_SecretNoteParcelabel.getIsDeleted());
            _colorMenuItem.setVisible(!m_SecretNoteParcelabel.getIsDeleted());
            _shareItem.setVisible(!m_SecretNoteParcelabel.getIsDeleted());

        }

        // A fresh send intent is built on each prepare and filled at once with the current text.
        ShareActionProvider _shareActionProvider = (ShareActionProvider) _shareItem.getActionProvider();
        m_Intent = new Intent(android.content.Intent.ACTION_SEND);
        m_Intent.setType("text/plain");
        _shareActionProvider.setShareIntent(m_Intent);
        updateShareIntent();

        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * Title "Bank" with content "1234" gives "Bank\n\n1234"; when both are empty, trim leaves an
     * empty string.
     */
    private void updateShareIntent() {
        if(m_Intent != null) {
            String _shareText = "";

            // The views are still null while the load task runs.
            if(m_SecretNoteView != null && m_EditTextTitle != null)
                _shareText = m_EditTextTitle.getText().toString() + "\n\n" + m_SecretNoteView.getNoteContent().toString();

            m_Intent.putExtra(android.content.Intent.EXTRA_TEXT, _shareText.trim());
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch(item.getItemId()) {
            case R.id.action_save_note:
                doSave();
                break;
            case R.id.action_color:
                Bundle bundle = new Bundle();
                // The current color code is passed to the dialog under the key
                // "m_BackgroundColorId".
                bundle.putInt("m_BackgroundColorId", m_BackgroundColorId);

                SecretNoteColorDialog cdf = new SecretNoteColorDialog();
                cdf.setArguments(bundle);
                cdf.show(getFragmentManager(), "SecretNoteColorDialog");
                break;
            case R.id.action_note_delete:
                doDelete();
                break;
            // The up arrow behaves like back, so autosave still runs through onPause.
            case android.R.id.home:
                onBackPressed();
                break;

            default:
                return super.onOptionsItemSelected(item);
        }

        return true;
    }


    /**
     * The color is checked first; with no baseline both checks report false.
     */
    private boolean isNoteChanged() {
        boolean _changed = false;
        if(m_SecretNoteParcelabel != null &&
                m_BackgroundColorId != m_SecretNoteParcelabel.getColor())
            _changed = true;
        else if(isContentChanged())
            _changed = true;
        return _changed;
    }

    /**
     * Compares the current title and content strings with the baseline; with no baseline it
     * reports no change.
     */
    private boolean isContentChanged() {
        String _title = m_EditTextTitle.getText().toString();

        SecretNoteContent _secretNoteContent = m_SecretNoteView.getNoteContent();

        String text = _secretNoteContent.toString();

        if(m_SecretNoteParcelabel != null &&
                (!_title.equals(m_SecretNoteParcelabel.getTitle()) ||
                        !text.equals(m_SecretNoteParcelabel.getNote().toString())))
            return true;
        else
            return false;
    }

    /**
     * Returns true only when the note was written to the database.
     */
    public boolean saveNote(boolean forceSave) {
        boolean _didSave = false;
        SecretNoteDatabaseHandler _secretNoteDatabaseHandler = Apps.getDatabase();
        String _title = m_EditTextTitle.getText().toString();


        SecretNoteContent _secretNoteContent = m_SecretNoteView.getNoteContent();
        String text = _secretNoteContent.toString();

        // The title must be exactly empty and the content empty after trim: title "" with content
        // "  \n" shows the toast and saves nothing, while title " " is saved.
        if(_title.equals("") && text.trim().equals("")) {
            Toast.makeText(this, getResources()
                    .getString(R.string.str_empty_note), Toast.LENGTH_SHORT).show();
        }
        else {
            // A missing baseline is created here, so a new note is always written; with autosave
            // on, a stored note is skipped when unchanged unless forceSave is set, and with
            // autosave off every call writes.
            if(m_SecretNoteParcelabel == null)
                m_SecretNoteParcelabel = new SecretNoteParcelabel();
            else if(m_AutoSaveEnabledFlag && !isNoteChanged() && !forceSave)
                return _didSave;

            // Compared before the note takes the new values, or it would always look unchanged.
            boolean _contentChanged = isContentChanged();
            m_SecretNoteParcelabel.setTitle(_title);
            m_SecretNoteParcelabel.setNote(_secretNoteContent);
            m_SecretNoteParcelabel.setColor(m_BackgroundColorId);
            m_SecretNoteParcelabel.setType(m_NoteType);

            // On the first save the note is inserted with position -1, and the returned id is kept
            // so later calls update it instead of inserting again.
            if(m_SecretNoteParcelabel.getId() == -1) {
                m_SecretNoteParcelabel.setPosition(-1);
                int _newSecretNoteId = _secretNoteDatabaseHandler.addNote(m_SecretNoteParcelabel);
                m_SecretNoteParcelabel.setId(_newSecretNoteId);

            }
            else {
                _secretNoteDatabaseHandler.updateNote(m_SecretNoteParcelabel, _contentChanged);
            }
            _didSave = true;
        }

        return _didSave;
    }


    /**
     * Expects a stored note, which is the only case where the delete item is visible.
     */
    public void doDelete() {
        SecretNoteDatabaseHandler _secretNoteDatabaseHandler = Apps.getDatabase();
        _secretNoteDatabaseHandler.trashNote(m_SecretNoteParcelabel.getId(), true);

        // Clearing the baseline and turning off autosave matter because finish leads to onPause,
        // where saveNote would see a null baseline and insert a new copy of the trashed note.
        m_SecretNoteParcelabel = null;

        Toast.makeText(this, getResources().getString(R.string.str_note_deleted), Toast.LENGTH_SHORT).show();

        m_AutoSaveEnabledFlag = false;
        finish();
    }


    /**
     * The flag blocks a second tap before finish from saving or showing the toast twice; the
     * activity closes even when nothing was saved.
     */
    public void doSave() {
        if(!m_SaveButtonClickFlag) {
            m_SaveButtonClickFlag = true;

            boolean _didSave = saveNote(false);
            if(_didSave)
                Toast.makeText(this, getResources().getString(R.string.str_note_saved), Toast.LENGTH_SHORT).show();

            finish();
        }
    }


    @Override
    public void onColorChanged(int color) {
        // The code is stored even when it is -1, but -1 leaves the background and strip as they
        // are.
        m_BackgroundColorId = color;

        // The setting chooses between coloring the whole window and showing a color strip.
        if(color != -1)
            if(Utils.isNoteActivityBackgroundEnabled(this)) {
                View _view = findViewById(R.id.note_activity_title).getRootView();
                _view.setBackgroundColor(Utils.getColorForCode(this, color));
            }
            else {
                View _colorStrip = findViewById(R.id.note_activity_color_strip);
                _colorStrip.setBackgroundColor(Utils.getColorForCode(this, color));
                _colorStrip.setVisibility(View.VISIBLE);
            }
    }


    /**
     * Reads the note by id off the UI thread and shows an indeterminate progress dialog while it
     * runs.
     */
    private class SecretNoteLoadTask extends AsyncTask<Integer, Void, SecretNoteParcelabel> {

        ProgressDialog m_ProgressDialog;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            m_ProgressDialog = new ProgressDialog(NoteEditActivity.this);
            m_ProgressDialog.setMessage(m_Context.getResources().getString(R.string.str_loading));
            m_ProgressDialog.setIndeterminate(true);
            m_ProgressDialog.show();
        }

        @Override
        protected SecretNoteParcelabel doInBackground(Integer... integers) {
            SecretNoteDatabaseHandler _secretNoteDatabaseHandler = Apps.getDatabase();
            return _secretNoteDatabaseHandler.getNote(integers[0]);
        }

        @Override
        protected void onPostExecute(SecretNoteParcelabel note) {
            super.onPostExecute(note);
            m_ProgressDialog.dismiss();

            // The views are built only here because the stub layout depends on the loaded note
            // type; saving is allowed only after filling, and the menu is rebuilt so its items
            // match the loaded note.
            init(false, note.getType());
            loadNote(note);
            m_LoadingFlag = false;
            invalidateOptionsMenu();
        }
    }

    /**
     * Each change to the title or content refreshes the share text; the other two callbacks do
     * nothing.
     */
    private final TextWatcher m_SecretNoteTextWatcher = new TextWatcher() {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable editable) {
            updateShareIntent();
        }
    };
}
