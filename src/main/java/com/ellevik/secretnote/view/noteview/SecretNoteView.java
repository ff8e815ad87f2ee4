/*
 * Contract for note editors: read and write note content, and watch edits to it.
 */
package com.ellevik.secretnote.view.noteview;

import android.text.TextWatcher;

import com.ellevik.secretnote.notedata.SecretNoteContent;

public interface SecretNoteView {
    SecretNoteContent getNoteContent();
    void setNoteContent(SecretNoteContent _content);
    void addTextChangedListener(TextWatcher _watcher);
}
