package com.cyvanix.framework.imp;

import android.database.sqlite.SQLiteDatabase;

/**
 * The app's schema for TJDataBaseHelper: made on first open, upgraded when the version rises.
 */
public interface DataBaseImp {
    void onCreate(SQLiteDatabase db);

    /**
     * oldVersion is the stored schema version; newVersion is TJDataBaseHelper.DATABASE_VERSION.
     */
    void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion);
}
