package com.ellevik.secretnote.notedata;

import android.content.AsyncTaskLoader;
import android.content.Context;
import android.database.Cursor;

import com.ellevik.secretnote.Apps;

/**
 * Loads the notes of one folder off the main thread and closes each cursor once it no longer
 * hands it out.
 */
public class SecretNoteAdapterLoader extends AsyncTaskLoader<Cursor>
{
    private final SecretNoteParcelabel.FolderType m_Folder;
    private Cursor m_Cursor;

    public SecretNoteAdapterLoader( Context context, SecretNoteParcelabel.FolderType folder )
    {
        super( context );
        m_Folder = folder;
    }

    @Override
    public Cursor loadInBackground()
    {
        // The live folder is the only one with notes of its own.
        if( m_Folder != SecretNoteParcelabel.FolderType._TYPE_FOLDER_LIVE )
            return null;

        Cursor _cursor = Apps.getDatabase().getNotesCursor();
        // Fills the cursor window here rather than on the main thread.
        _cursor.getCount();
        return _cursor;
    }

    @Override
    public void deliverResult( Cursor cursor )
    {
        if( isReset() )
        {
            closeCursor( cursor );
            return;
        }

        Cursor _oldCursor = m_Cursor;
        m_Cursor = cursor;

        if( isStarted() )
            super.deliverResult( cursor );

        if( _oldCursor != cursor )
            closeCursor( _oldCursor );
    }

    @Override
    protected void onStartLoading()
    {
        if( m_Cursor != null )
            deliverResult( m_Cursor );
        if( takeContentChanged() || m_Cursor == null )
            forceLoad();
    }

    @Override
    protected void onStopLoading()
    {
        cancelLoad();
    }

    @Override
    public void onCanceled( Cursor cursor )
    {
        closeCursor( cursor );
    }

    @Override
    protected void onReset()
    {
        super.onReset();
        onStopLoading();
        closeCursor( m_Cursor );
        m_Cursor = null;
    }

    private static void closeCursor( Cursor cursor )
    {
        if( cursor != null && !cursor.isClosed() )
            cursor.close();
    }
}
