/*
 * Stores secret notes in an encrypted SQLCipher database with a notes table, a tag-name table and
 * a note-tag link table. Every read and write goes through getWritableDatabase, which calls update
 * to open the database with the password given to setPassword and keeps that handle until close or
 * recycle drops it. Notes are written from a SecretNoteParcelabel's fields: the content goes in as
 * its toString and the extra column as its getCardString. cursorToNote rebuilds a parcelable from
 * a row, choosing the content subclass from the type column.
 */
package com.ellevik.secretnote.notedata;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.ellevik.secretnote.util.DateUtils;

import java.text.ParseException;

import net.sqlcipher.database.SQLiteDatabase;
import net.sqlcipher.database.SQLiteOpenHelper;

/**
 * SQLCipher helper whose accessors open the database lazily with the stored password, so
 * setPassword must be called before any query.
 */
public class SecretNoteDatabaseHandler extends SQLiteOpenHelper
{
    // database schema constants
    public static final String _DB_DBNAME = "db_secretnote.sqlite";
    /**
     * Version 3 is the schema onCreate builds; onUpgrade brings version 1 and 2 databases up to
     * it.
     */
    public static final int _DB_VERSION = 3;

    public static final String _DB_TABLE_NAME = "db_notes";
    public static final String _DB_COL_ID = "_id";
    public static final String _DB_COL_POSITION = "db_position";
    public static final String _DB_COL_TITLE = "db_title";
    public static final String _DB_COL_NOTE = "db_content";
    public static final String _DB_COL_NOTE_EXTRA = "db_content_extra";
    public static final String _DB_COL_TYPE = "db_type";
    public static final String _DB_COL_COLOR = "db_color";
    public static final String _DB_COL_CREATED = "db_created";
    public static final String _DB_COL_EDITED = "db_edited";
    public static final String _DB_COL_ARCHIVED = "db_archived";
    public static final String _DB_COL_DELETED = "db_deleted";

    // database tags added
    public static final String _DB_TABLE_TAG_NAMES = "db_tags";
    public static final String _DB_COL_TAG_NAME = "db_name";

    /**
     * Link table pairing note ids with tag ids, filled and cleared per note.
     */
    public static final String _DB_TABLE_NOTE_TAG = "db_note_tag";
    public static final String _DB_COL_NOTE_ID = "db_noteid";
    public static final String _DB_COL_TAG_ID = "db_tagid";

    /**
     * Cached open handle; it is null until the first accessor call and again after close or
     * recycle.
     */
    private SQLiteDatabase m_SQLiteDatabase = null;
    /**
     * Password used to key the database when it opens; update rejects it when it is null or empty.
     */
    private String m_PasswordStr = null;

    public SecretNoteDatabaseHandler( Context context )
    {
        super( context, _DB_DBNAME, null, _DB_VERSION );
    }

    public void setPassword( String password )
    {
        m_PasswordStr = password;
    }

    public String getPassword()
    {
        return m_PasswordStr;
    }

    /**
     * Opens the database only when there is no handle or the handle is closed, so repeated calls
     * reuse one connection. Throws IllegalArgumentException when no usable password is set, for
     * example after recycle. SQLCipher's getWritableDatabase(String) opens the file with the key
     * and runs onCreate or onUpgrade as the stored version requires.
     */
    public void update()
    {
        if( m_SQLiteDatabase == null || !m_SQLiteDatabase.isOpen() )
        {
            if( getPassword() == null || getPassword().equals( "" ) )
                throw new IllegalArgumentException( "Password null or not acceptable" );

            m_SQLiteDatabase = getWritableDatabase( getPassword() );
        }

    }

    /**
     * Closes the database and forgets the password, so any later accessor throws until setPassword
     * is called again.
     */
    public void recycle()
    {
        // destructor
        close();
        m_SQLiteDatabase = null;
        m_PasswordStr = null;
    }

    @Override
    public synchronized void close()
    {
        // super.close closes the helper's own database. The cached reference is then cleared so
        // the next accessor reopens through update.
        super.close();

        if( m_SQLiteDatabase != null )
        {
            if( m_SQLiteDatabase.isOpen() == false )
                m_SQLiteDatabase.close();

            m_SQLiteDatabase = null;
        }
    }

    /**
     * Hides the password from callers by wrapping the keyed open; every query in this class starts
     * here.
     */
    public SQLiteDatabase getWritableDatabase()
    {
        update();
        return m_SQLiteDatabase;
    }

    /**
     * Reads share the writable connection, so there is a single cached handle.
     */
    public SQLiteDatabase getReadableDatabase()
    {
        return getWritableDatabase();
    }

    /**
     * Builds a note from the cursor's current row, so the cursor must already be positioned, as
     * getNote does with moveToFirst. Any exception, such as an unparsable edited date or an
     * unknown type name, is logged and yields null instead of a partly filled note.
     */
    public static SecretNoteParcelabel cursorToNote( Cursor cursor )
    {
        SecretNoteParcelabel _secretNoteParcelabel = new SecretNoteParcelabel();

        try
        {
            // Id and position are read as text and parsed, so a null position makes parseInt throw
            // and the whole result becomes null.
            _secretNoteParcelabel.setId( Integer.parseInt( cursor.getString( cursor.getColumnIndex( SecretNoteDatabaseHandler._DB_COL_ID ) ) ) );
            _secretNoteParcelabel.setPosition( Integer.parseInt( cursor.getString( cursor.getColumnIndex( SecretNoteDatabaseHandler._DB_COL_POSITION ) ) ) );
            _secretNoteParcelabel.setTitle( cursor.getString( cursor.getColumnIndex( SecretNoteDatabaseHandler._DB_COL_TITLE ) ) );
            _secretNoteParcelabel.setEditedDate( DateUtils.fromIsoString( cursor.getString( cursor.getColumnIndex( SecretNoteDatabaseHandler._DB_COL_EDITED ) ) ) );
            _secretNoteParcelabel.setColor( cursor.getInt( cursor.getColumnIndex( SecretNoteDatabaseHandler._DB_COL_COLOR ) ) );
            // Flags are stored as 0 or 1, and any positive value reads as true.
            _secretNoteParcelabel.setIsArchived( cursor.getInt( cursor.getColumnIndex( SecretNoteDatabaseHandler._DB_COL_ARCHIVED ) ) > 0 );
            _secretNoteParcelabel.setIsDeleted( cursor.getInt( cursor.getColumnIndex( SecretNoteDatabaseHandler._DB_COL_DELETED ) ) > 0  );

            // Type is read before the content because fromString picks the content subclass
            // from it.
            _secretNoteParcelabel.setType( SecretNoteParcelabel.Note_Type.valueOf(cursor.getString( cursor.getColumnIndex( _DB_COL_TYPE ) ) ) );
            _secretNoteParcelabel.setNote( SecretNoteContent.fromString(_secretNoteParcelabel.getType(), cursor.getString( cursor.getColumnIndex( SecretNoteDatabaseHandler._DB_COL_NOTE ) )  ) );

            // Puts the extra column on the content; for generic notes setCardString ignores it.
            _secretNoteParcelabel.getNote().setCardString( cursor.getString( cursor.getColumnIndex( SecretNoteDatabaseHandler._DB_COL_NOTE_EXTRA ) ) );
        }
        catch( ParseException e )
        {
            e.printStackTrace();
            _secretNoteParcelabel = null;
        }
        catch( Exception e )
        {
            e.printStackTrace();
            _secretNoteParcelabel = null;
        }

        return _secretNoteParcelabel;
    }

    @Override
    public void onCreate( SQLiteDatabase db )
    {
        // Creates the notes table at version 3 in one step, including the archived, deleted, type
        // and extra columns that onUpgrade adds to older databases. Type defaults to the generic
        // note type's name, which cursorToNote turns back with valueOf.
        String _query = "CREATE TABLE " + _DB_TABLE_NAME
                + " ( " + _DB_COL_ID + " INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, "
                + _DB_COL_POSITION + " INTEGER, "
                + _DB_COL_TITLE + " TEXT, "
                + _DB_COL_NOTE + " TEXT, "
                + _DB_COL_NOTE_EXTRA + " TEXT, "
                + _DB_COL_COLOR + " INTEGER, "
                + _DB_COL_CREATED + " TEXT, "
                + _DB_COL_EDITED + " TEXT, "
                + _DB_COL_ARCHIVED + " INTEGER NOT NULL DEFAULT '0',"
                + _DB_COL_DELETED + " INTEGER NOT NULL DEFAULT '0',"
                + _DB_COL_TYPE + " TEXT NOT NULL DEFAULT '" + SecretNoteParcelabel.Note_Type._TYPE_TYPE_GENERIC.name() + "'"
                + ") ";

        db.execSQL( _query );

        // database tags added
        _query = "CREATE TABLE " + _DB_TABLE_TAG_NAMES +
                " ( " + _DB_COL_ID + " INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, "
                + _DB_COL_TAG_NAME + " TEXT UNIQUE "
                + ") ";

        db.execSQL( _query );


        // Each link row references one note and one tag. The composite primary key stops the same
        // tag being linked twice to one note.
        _query = "CREATE TABLE " + _DB_TABLE_NOTE_TAG
                + " ( " + _DB_COL_NOTE_ID + " INTEGER, "
                + _DB_COL_TAG_ID + " INTEGER, "
                + String.format( "FOREIGN KEY(%s) REFERENCES %s(%s), ", _DB_COL_NOTE_ID, _DB_TABLE_NAME, _DB_COL_ID )
                + String.format( "FOREIGN KEY(%s) REFERENCES %s(%s), ", _DB_COL_TAG_ID, _DB_TABLE_TAG_NAMES, _DB_COL_ID )
                + String.format( "PRIMARY KEY (%s, %s)", _DB_COL_NOTE_ID, _DB_COL_TAG_ID )
                + ") ";

        db.execSQL( _query );

    }

    @Override
    public void onUpgrade( SQLiteDatabase db, int oldVersion, int newVersion )
    {
        String _query;

        // Steps run one after another: a version-1 database gets both blocks and a version-2
        // database only the second, so each column and table is added exactly once.
        if( oldVersion <= 1 )
        {
            _query = "ALTER TABLE " + _DB_TABLE_NAME + " ADD "
                    + _DB_COL_ARCHIVED + " INTEGER NOT NULL DEFAULT '0'";
            db.execSQL( _query );

            _query = "ALTER TABLE " + _DB_TABLE_NAME + " ADD "
                    + _DB_COL_DELETED + " INTEGER NOT NULL DEFAULT '0'";
            db.execSQL( _query );
        }

        // differentiates what kind of secret notes that are stored
        if( oldVersion <= 2 )
        {
            // Add type column
            _query = "ALTER TABLE " + _DB_TABLE_NAME + " ADD "
                    + _DB_COL_TYPE + " TEXT NOT NULL DEFAULT '" + SecretNoteParcelabel.Note_Type._TYPE_TYPE_GENERIC.name() + "'";
            db.execSQL( _query );

            // Existing rows get a null extra value, which cursorToNote then passes to
            // setCardString.
            _query = "ALTER TABLE " + _DB_TABLE_NAME + " ADD "
                    + _DB_COL_NOTE_EXTRA + " TEXT ";
            db.execSQL( _query );

            // database tags added
            _query = "CREATE TABLE " + _DB_TABLE_TAG_NAMES +
                    " ( " + _DB_COL_ID + " INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, "
                    + _DB_COL_TAG_NAME + " TEXT UNIQUE "
                    + ") ";

            db.execSQL( _query );


            // Same statement as in onCreate, so upgraded and newly created databases end with the
            // same tag tables.
            _query = "CREATE TABLE " + _DB_TABLE_NOTE_TAG
                    + " ( " + _DB_COL_NOTE_ID + " INTEGER, "
                    + _DB_COL_TAG_ID + " INTEGER, "
                    + String.format( "FOREIGN KEY(%s) REFERENCES %s(%s), ", _DB_COL_NOTE_ID, _DB_TABLE_NAME, _DB_COL_ID )
                    + String.format( "FOREIGN KEY(%s) REFERENCES %s(%s), ", _DB_COL_TAG_ID, _DB_TABLE_TAG_NAMES, _DB_COL_ID )
                    + String.format( "PRIMARY KEY (%s, %s)", _DB_COL_NOTE_ID, _DB_COL_TAG_ID )
                    + ") ";

            db.execSQL( _query );

        }

    }

    /**
     * Inserts a new row and returns its id, or -1 if the insert fails, narrowed from the long that
     * insert returns. Created and edited get the same current timestamp. The note's own id is not
     * written, so the database assigns one.
     */
    public int addNote( SecretNoteParcelabel note )
    {
        SQLiteDatabase _db = getWritableDatabase();
        ContentValues _contentValues = new ContentValues();
        DateUtils _date = DateUtils.now();

        _contentValues.put( _DB_COL_POSITION, note.getPosition() );
        _contentValues.put( _DB_COL_TITLE, note.getTitle() );
        _contentValues.put( _DB_COL_NOTE, note.getNote().toString() );
        _contentValues.put( _DB_COL_COLOR, note.getColor() );
        _contentValues.put( _DB_COL_CREATED, _date.toString() );
        _contentValues.put( _DB_COL_EDITED, _date.toString() );
        _contentValues.put( _DB_COL_ARCHIVED, note.getIsArchived() ? 1 : 0 );
        _contentValues.put( _DB_COL_DELETED, note.getIsDeleted() ? 1 : 0 );
        _contentValues.put( _DB_COL_TYPE, note.getType().name() );
        // getCardString is called here instead of the cached value, so the subclass computes the
        // stored extra from its current content.
        _contentValues.put( _DB_COL_NOTE_EXTRA, note.getNote().getCardString() );

        // add all data in one go
        _db.beginTransaction();
        int _result = (int) _db.insert( _DB_TABLE_NAME, null, _contentValues );

        clearNoteTags( _result ); // removes any stale tag links for the new id


        _db.setTransactionSuccessful();
        _db.endTransaction();

        return _result;
    }

    /**
     * Overwrites the row whose id matches note.getId(). Created date and type are not among the
     * values, so those columns keep what is stored. With updateTimestamp false the edited column
     * is also left alone, which keeps the note's place in getNotesCursor's edited-descending
     * order.
     */
    public void updateNote( SecretNoteParcelabel note, boolean updateTimestamp )
    {
        SQLiteDatabase _db = getWritableDatabase();
        ContentValues contentValues = new ContentValues();

        contentValues.put( _DB_COL_ID, note.getId() );
        contentValues.put( _DB_COL_POSITION, note.getPosition() );
        contentValues.put( _DB_COL_TITLE, note.getTitle() );
        contentValues.put( _DB_COL_NOTE, note.getNote().toString() );
        contentValues.put( _DB_COL_COLOR, note.getColor() );

        if( updateTimestamp )
            contentValues.put( _DB_COL_EDITED, DateUtils.now().toString() );

        contentValues.put( _DB_COL_ARCHIVED, note.getIsArchived() ? 1 : 0 );
        contentValues.put( _DB_COL_DELETED, note.getIsDeleted() ? 1 : 0 );
        contentValues.put( _DB_COL_NOTE_EXTRA, note.getNote().getCardString() );

        // update all data in one transaction
        _db.beginTransaction();

        _db.update( _DB_TABLE_NAME, contentValues, _DB_COL_ID + " = ?",
                new String[]{ Integer.toString( note.getId() ) } );

        // removes the note's existing tag links
        clearNoteTags( note.getId() );

        _db.setTransactionSuccessful();
        _db.endTransaction();
    }

    /**
     * Returns null both when no row has the id and when cursorToNote fails on the row.
     */
    public SecretNoteParcelabel getNote( int id )
    {
        SQLiteDatabase _db = getReadableDatabase();
        Cursor _cursor = _db.query( _DB_TABLE_NAME, null, _DB_COL_ID + " = ?", new String[] { Integer.toString( id ) }, null, null, null, null );
        SecretNoteParcelabel  _secretNoteParcelabel = null;

        if( _cursor.moveToFirst() )
        {
            _secretNoteParcelabel = cursorToNote( _cursor );
        }
        // The cursor can be closed here because the returned note already holds the values read
        // from it.
        _cursor.close();

        return _secretNoteParcelabel;
    }

    /**
     * Changes only the deleted flag, so trashing or restoring leaves the edited timestamp and tag
     * links as they were; an unknown id updates no rows.
     */
    public void trashNote( int id, boolean trash )
    {
        SQLiteDatabase _db = getWritableDatabase();
        ContentValues _contentValues = new ContentValues();

        _contentValues.put( _DB_COL_DELETED, trash ? 1 : 0 );

         _db.update( _DB_TABLE_NAME, _contentValues, _DB_COL_ID + " = ?", new String[]{Integer.toString( id )} );
    }

    /**
     * Deletes every link row for the note id and leaves the tag-name table unchanged. addNote and
     * updateNote call it inside their own transactions on the same cached connection.
     */
    public void clearNoteTags( int id )
    {
        SQLiteDatabase _db = getWritableDatabase();

        _db.delete( _DB_TABLE_NOTE_TAG, _DB_COL_NOTE_ID + " = ?",
                new String[]{ Integer.toString( id )} );
    }

    public Cursor getNotesCursor() // for notes that are NOT archived or deleted
    {
        // The caller owns the returned cursor and must close it. Rows are ordered by the stored
        // edited text, largest first.
        Cursor cursor = getReadableDatabase().rawQuery("SELECT * FROM " + _DB_TABLE_NAME
                + " WHERE " + _DB_COL_ARCHIVED + " = '0'"
                + " AND " + _DB_COL_DELETED + " = '0'"
                + " ORDER BY " + _DB_COL_EDITED + " DESC", null);

        return cursor;
    }
}
