package com.ellevik.secretnote.view.noteview;

import android.content.Context;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.widget.EditText;

import com.ellevik.secretnote.notedata.SecretNoteContent;
import com.ellevik.secretnote.notedata.SecretNoteParcelabel;

/**
 * Free-text note, edited directly as one EditText.
 */
public class SecretNoteGeneric extends EditText implements SecretNoteView {

    public SecretNoteGeneric(Context _context) {
        super(_context);
    }

    public SecretNoteGeneric(Context _context, AttributeSet _attrs) {
        super(_context, _attrs);
    }

    public SecretNoteGeneric(Context _context, AttributeSet _attrs, int _defStyle) {
        super(_context, _attrs, _defStyle);
    }

    public SecretNoteContent getNoteContent_method() {
        // The whole text becomes generic content. setNoteContent_method reads it back through the
        // content's toString.
        return SecretNoteContent.fromString_method(
                SecretNoteParcelabel.Note_Type._TYPE_TYPE_GENERIC,
                getText().toString());
    }

    public void setNoteContent_method(SecretNoteContent _noteContent) {
        setText(_noteContent.toString());
    }

    public void addTextChangedListener_method(TextWatcher _watcher) {
        addTextChangedListener(_watcher);
    }
}
