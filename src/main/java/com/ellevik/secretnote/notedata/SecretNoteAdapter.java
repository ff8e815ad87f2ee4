/*
 * A list adapter backed by a cursor that callers can read, replace or clear, plus a setting for
 * which folder it shows.
 */
package com.ellevik.secretnote.notedata;

import android.database.Cursor;
import android.widget.ListAdapter;

public interface SecretNoteAdapter extends ListAdapter
{
    void setFolder( SecretNoteParcelabel.FolderType folder );
    Cursor getCursor();
    void changeCursor( Cursor cursor );
    void clearCursor();
}
