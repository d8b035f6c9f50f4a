package com.cyvanix.framework.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.cyvanix.framework.imp.DataBaseImp;

/**
 * The app's one SQLite database. Its schema comes from the DataBaseImp set before the first
 * create(); DATABASE_VERSION is the schema version that DataBaseImp upgrades to.
 */
public class TJDataBaseHelper extends SQLiteOpenHelper {
    public static final String DATABASE_NAME = "tj_database.db";
    public static final int DATABASE_VERSION = 4;

    /**
     * Static, so it must be set before the first open that runs onCreate or onUpgrade. Without it,
     * those two do nothing.
     */
    private static DataBaseImp dataBaseImp;
    private static TJDataBaseHelper instance;
    private final Context appContext;

    private TJDataBaseHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        appContext = context;
    }

    public static void setDataBaseImp(DataBaseImp imp) {
        dataBaseImp = imp;
    }

    /** One helper per application. */
    public static synchronized TJDataBaseHelper create(Context context) {
        // Compared by identity, so any other application context replaces the helper.
        if (instance == null || instance.appContext != context.getApplicationContext()) {
            instance = new TJDataBaseHelper(context.getApplicationContext());
        }
        return instance;
    }

    /** Closes the database; the next create() opens it again. */
    public static synchronized void destroy() {
        if (instance != null) {
            instance.close();
            instance = null;
        }
    }

    public SQLiteDatabase getDatabase() {
        // Opening is lazy: onCreate or onUpgrade runs on the first call here, not in create().
        return getWritableDatabase();
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        if (dataBaseImp != null) dataBaseImp.onCreate(db);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        if (dataBaseImp != null) dataBaseImp.onUpgrade(db, oldVersion, newVersion);
    }
}
