/*
 * Edits a login note through four inflated text fields: url, login name, password and an extra
 * note. Each constructor runs init, which caches the fields. getNoteContent and setNoteContent
 * copy values between these fields and a login content object. setEnabled and
 * addTextChangedListener apply to all four fields.
 */
package com.ellevik.secretnote.view.noteview;

import android.content.Context;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.ellevik.secretnote.R;
import com.ellevik.secretnote.notedata.SecretNoteContent;

public class SecretNoteLogin extends LinearLayout implements SecretNoteView {

    private EditText m_EditTextUrl;
    private EditText m_EditTextLogin;
    private EditText m_EditTextPassword;
    private EditText m_EditTextNote;

    public SecretNoteLogin(Context _context) {
        super(_context);
        init();
    }

    public SecretNoteLogin(Context _context, AttributeSet _attrs) {
        super(_context, _attrs);
        init();
    }

    public SecretNoteLogin(Context _context, AttributeSet _attrs, int _defStyle) {
        super(_context, _attrs, _defStyle);
        init();
    }

    /**
     * Inflating with this as the root adds the layout's views as children so the lookups can find
     * them; unlike the card view, no watcher of its own is attached.
     */
    private void init() {
        LayoutInflater.from(getContext()).inflate(R.layout.secretnote_type_login_layout, this);
        m_EditTextUrl = (EditText)findViewById(R.id.note_login_url);
        m_EditTextLogin = (EditText)findViewById(R.id.note_login_name);
        m_EditTextPassword = (EditText)findViewById(R.id.note_login_password);
        m_EditTextNote = (EditText)findViewById(R.id.note_additional_note);
    }

    /**
     * Each call makes a new content object from the current texts, in the order url, login,
     * password, note.
     */
    public SecretNoteContent getNoteContent() {
        return new com.ellevik.secretnote.notedata.SecretNoteLogin(
                m_EditTextUrl.getText().toString(),
                m_EditTextLogin.getText().toString(),
                m_EditTextPassword.getText().toString(),
                m_EditTextNote.getText().toString());
    }

    /**
     * Only login content fits; any other content type throws a ClassCastException at the cast.
     */
    public void setNoteContent(SecretNoteContent _noteContent) {
        com.ellevik.secretnote.notedata.SecretNoteLogin _noteContentLogin =
                (com.ellevik.secretnote.notedata.SecretNoteLogin)_noteContent;
        m_EditTextUrl.setText(_noteContentLogin.getUrl());
        m_EditTextLogin.setText(_noteContentLogin.getLogin());
        m_EditTextPassword.setText(_noteContentLogin.getPassword());
        m_EditTextNote.setText(_noteContentLogin.getAdditionalNote());
    }

    @Override
    public void setEnabled(boolean _enabled) {
        // Disabling the layout itself leaves its children enabled, so each field is set as well.
        super.setEnabled(_enabled);
        m_EditTextUrl.setEnabled(_enabled);
        m_EditTextLogin.setEnabled(_enabled);
        m_EditTextPassword.setEnabled(_enabled);
        m_EditTextNote.setEnabled(_enabled);
    }

    /**
     * The same watcher is registered on all four fields, so it runs after an edit to any of them.
     */
    public void addTextChangedListener(TextWatcher _watcher) {
        m_EditTextUrl.addTextChangedListener(_watcher);
        m_EditTextLogin.addTextChangedListener(_watcher);
        m_EditTextPassword.addTextChangedListener(_watcher);
        m_EditTextNote.addTextChangedListener(_watcher);
    }
}
