/*
 * Shows note content as a single editable text field with no separate parts.
 */
package com.ellevik.secretnote.view.noteview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

import com.ellevik.secretnote.notedata.SecretNoteContent;
import com.ellevik.secretnote.notedata.SecretNoteParcelabel;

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

    public SecretNoteContent getNoteContent() {
        // The whole text becomes generic content. setNoteContent reads it back through the
        // content's toString.
        return SecretNoteContent.fromString(
                SecretNoteParcelabel.Note_Type._TYPE_TYPE_GENERIC,
                getText().toString());
    }

    /**
     * Shows the content's toString, so any content type is accepted; getNoteContent always
     * rebuilds the text as generic content.
     */
    public void setNoteContent(SecretNoteContent _noteContent) {
        setText(_noteContent.toString());
    }
}
