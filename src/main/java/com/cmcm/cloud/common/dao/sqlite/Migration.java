/*
 * One upgrade step applied to a DAO's database, chosen by its starting version.
 */
package com.cmcm.cloud.common.dao.sqlite;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

public interface Migration<T> {
    int getFromVersion();
    void migrate(SqliteDao<T> dao, SQLiteDatabase db, Context context);
}
