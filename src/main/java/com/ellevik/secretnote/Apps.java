/*
 * Application subclass that installs MultiDex, loads the SQLCipher native libraries and then
 * builds one process-wide SecretNoteDatabaseHandler, which any class reaches through the static
 * getDatabase. It also clears the ViewConfiguration menu-key flag by reflection, so activities
 * show an overflow menu.
 */
package com.ellevik.secretnote;

import android.app.Application;
import android.content.Context;
import android.support.multidex.MultiDex;
import android.view.ViewConfiguration;

import com.ellevik.secretnote.notedata.SecretNoteDatabaseHandler;

import java.lang.reflect.Field;

import net.sqlcipher.database.SQLiteDatabase;

public class Apps extends Application {

    /**
     * Set once by init during onCreate, so getDatabase returns null if it is called before then.
     */
    private static SecretNoteDatabaseHandler _DATA_HANDLER;
    private final String _Menu_KEY = "sHasPermanentMenuKey";

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        MultiDex.install(Apps.this);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // first initialize sqlcipher
        SQLiteDatabase.loadLibs(this);
        MultiDex.install(Apps.this);
        // init runs after loadLibs, so the database handler is only built once the native
        // libraries are loaded.
        init();
    }

    private void init() {
        _DATA_HANDLER = new SecretNoteDatabaseHandler(this);

        // Hide the hardware menu key flag so the overflow menu is always shown.
        try {
            ViewConfiguration viewConfig = ViewConfiguration.get(this);
            Field currentMenuKey = ViewConfiguration.class.getDeclaredField(_Menu_KEY);
            if (currentMenuKey != null) {
                currentMenuKey.setAccessible(true);
                currentMenuKey.setBoolean(viewConfig, false);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public static SecretNoteDatabaseHandler getDatabase() {
        return _DATA_HANDLER;
    }

}
