/*
 * Hooks that run when a database is first created or when its version rises.
 */
package com.cmcm.cloud.common.dao.sqlite;

import android.database.sqlite.SQLiteDatabase;

public interface SchemaCallback {
    void onCreate(SQLiteDatabase db);

    void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion);
}
