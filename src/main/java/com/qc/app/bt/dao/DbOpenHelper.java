package com.qc.app.bt.dao;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

/**
 * Opens the app's database; the tables are created on first open. The schema is at its first
 * version, so there is nothing to upgrade yet.
 */
public class DbOpenHelper extends DaoMaster.OpenHelper {

    /**
     * name is the database file name; a null factory uses the default cursors.
     */
    public DbOpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory) {
        super(context, name, factory);
    }
}
