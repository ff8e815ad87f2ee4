/*
 * Every call is forwarded to the wrapped Android handle; only execSQL looks at the SQL first.
 */
package net.sqlcipher.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteException;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for SQLCipher's SQLiteDatabase, whose native library loads on Android devices only. Every
 * statement goes to Android's own SQLite. The key is checked for real: a new file keeps a SHA-256
 * digest of the password it was created with, any other password is refused as SQLCipher refuses
 * it, and "PRAGMA rekey" replaces the digest. The notes themselves are stored unencrypted.
 */
public class SQLiteDatabase
{
    private static final String KEY_TABLE = "sqlcipher_stub_key";
    private static final Pattern REKEY = Pattern.compile( "\\s*PRAGMA\\s+rekey\\s*=\\s*'(.*)'\\s*;?\\s*",
            Pattern.CASE_INSENSITIVE | Pattern.DOTALL );

    final android.database.sqlite.SQLiteDatabase m_Database;

    SQLiteDatabase( android.database.sqlite.SQLiteDatabase database, String password )
    {
        m_Database = database;
        // Unlike SQLCipher, the key check uses an extra plain table, sqlcipher_stub_key, which is
        // listed in sqlite_master like any app table.
        if( DatabaseUtils.longForQuery( database, "SELECT COUNT(*) FROM sqlite_master WHERE type = 'table' AND name = ?",
                new String[]{ KEY_TABLE } ) == 0 )
        {
            database.execSQL( "CREATE TABLE " + KEY_TABLE + " ( digest TEXT NOT NULL )" );
            database.execSQL( "INSERT INTO " + KEY_TABLE + " VALUES ( ? )", new Object[]{ digest( password ) } );
        }
        else if( DatabaseUtils.longForQuery( database, "SELECT COUNT(*) FROM " + KEY_TABLE + " WHERE digest = ?",
                new String[]{ digest( password ) } ) == 0 )
        {
            database.close();
            throw new SQLiteException( "file is not a database" );
        }
    }

    private static String digest( String password )
    {
        try
        {
            StringBuilder _hex = new StringBuilder();
            for( byte _byte : MessageDigest.getInstance( "SHA-256" ).digest( password.getBytes( StandardCharsets.UTF_8 ) ) )
                _hex.append( String.format( "%02x", _byte ) );
            return _hex.toString();
        }
        catch( NoSuchAlgorithmException e )
        {
            throw new IllegalStateException( e );
        }
    }

    /** SQLCipher loads its native library here; Android's SQLite needs nothing loaded. */
    public static void loadLibs( Context context )
    {
    }

    public boolean isOpen()
    {
        return m_Database.isOpen();
    }

    public void close()
    {
        m_Database.close();
    }

    public void execSQL( String sql )
    {
        // SQLCipher re-encrypts the file on rekey; here only the digest changes. It is hashed
        // after doubled quotes are undone, so it matches the plain password a later open passes.
        Matcher _rekey = REKEY.matcher( sql );
        if( _rekey.matches() )
            m_Database.execSQL( "UPDATE " + KEY_TABLE + " SET digest = ?",
                    new Object[]{ digest( _rekey.group( 1 ).replace( "''", "'" ) ) } );
        else
            m_Database.execSQL( sql );
    }

    public void beginTransaction()
    {
        m_Database.beginTransaction();
    }

    public void setTransactionSuccessful()
    {
        m_Database.setTransactionSuccessful();
    }

    public void endTransaction()
    {
        m_Database.endTransaction();
    }

    public long insert( String table, String nullColumnHack, ContentValues values )
    {
        return m_Database.insert( table, nullColumnHack, values );
    }

    public int update( String table, ContentValues values, String whereClause, String[] whereArgs )
    {
        return m_Database.update( table, values, whereClause, whereArgs );
    }

    public int delete( String table, String whereClause, String[] whereArgs )
    {
        return m_Database.delete( table, whereClause, whereArgs );
    }

    public Cursor query( String table, String[] columns, String selection, String[] selectionArgs,
                         String groupBy, String having, String orderBy, String limit )
    {
        return m_Database.query( table, columns, selection, selectionArgs, groupBy, having, orderBy, limit );
    }

    public Cursor rawQuery( String sql, String[] selectionArgs )
    {
        return m_Database.rawQuery( sql, selectionArgs );
    }
}
