/*
 * Application subclass that stores itself in a static field when the process starts and owns a
 * DatabaseHelper built with this application as its context.
 */
package com.norlalin.boxwan.model.sql;

import android.app.Application;

import java.util.HashMap;

public class EShoppingApplication extends Application {
    private final static String TAG = EShoppingApplication.class.getSimpleName();
    private final static HashMap cache = new HashMap();
    private static EShoppingApplication instance;
    private DatabaseHelper dbHelper = new DatabaseHelper(this);

    @Override
    public void onCreate() {
        super.onCreate();
        // Assigned only after super.onCreate() returns, so instance is null until then.
        instance = this;
    }
}
