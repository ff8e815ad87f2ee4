/*
 * Keeps one open database per helper. The version check and onCreate or onUpgrade run in one
 * transaction, so a failing schema step leaves the stored version unchanged for the next open.
 */
package net.sqlcipher.database;

import android.content.Context;

/**
 * Stand-in for SQLCipher's SQLiteOpenHelper: opens Context.getDatabasePath(name) with Android's own
 * SQLite under the given password (see SQLiteDatabase here), then creates or upgrades the schema.
 */
public abstract class SQLiteOpenHelper
{
    private final Context m_Context;
    private final String m_Name;
    private final android.database.sqlite.SQLiteDatabase.CursorFactory m_Factory;
    private final int m_Version;
    private SQLiteDatabase m_Database;

    public SQLiteOpenHelper( Context context, String name,
                             android.database.sqlite.SQLiteDatabase.CursorFactory factory, int version )
    {
        m_Context = context;
        m_Name = name;
        m_Factory = factory;
        m_Version = version;
    }

    public abstract void onCreate( SQLiteDatabase db );

    public abstract void onUpgrade( SQLiteDatabase db, int oldVersion, int newVersion );

    public synchronized SQLiteDatabase getWritableDatabase( String password )
    {
        if( m_Database != null && m_Database.isOpen() )
            return m_Database;

        SQLiteDatabase _db = new SQLiteDatabase(
                m_Context.openOrCreateDatabase( m_Name, Context.MODE_PRIVATE, m_Factory ), password );
        int _oldVersion = _db.m_Database.getVersion();
        if( _oldVersion != m_Version )
        {
            _db.beginTransaction();
            try
            {
                if( _oldVersion == 0 )
                    onCreate( _db );
                else
                    onUpgrade( _db, _oldVersion, m_Version );
                _db.m_Database.setVersion( m_Version );
                _db.setTransactionSuccessful();
            }
            finally
            {
                _db.endTransaction();
            }
        }
        m_Database = _db;
        return _db;
    }

    public synchronized void close()
    {
        if( m_Database != null && m_Database.isOpen() )
            m_Database.close();
        m_Database = null;
    }
}
