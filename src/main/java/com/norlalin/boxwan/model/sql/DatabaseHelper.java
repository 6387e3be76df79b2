/*
 * Opens a SQLite database through the platform helper; the context-only constructor names it
 * "datas" at version 1 with no cursor factory, and both lifecycle callbacks are empty, so no
 * tables are created or migrated here.
 */
package com.norlalin.boxwan.model.sql;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DatabaseHelper extends SQLiteOpenHelper {
    public static final String TAG = DatabaseHelper.class.getSimpleName();

    public DatabaseHelper(Context context) {
        this(context, "datas", null, 1);
    }

    public DatabaseHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
    }

    public void onCreate(SQLiteDatabase db) {

    }

    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }

}
