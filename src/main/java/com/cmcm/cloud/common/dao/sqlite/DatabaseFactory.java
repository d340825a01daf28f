/*
 * Opens a writable SQLiteDatabase for a DbConfig, creating one helper per config on first use and
 * reusing it afterwards. If opening fails with an SQLiteException, the database file is deleted
 * and opening is retried once. Any remaining failure is rethrown as a plain Exception carrying the
 * cause's description.
 */
package com.cmcm.cloud.common.dao.sqlite;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;

import com.cmcm.cloud.common.utils.log.CmLog;

import java.util.HashMap;
import java.util.Map;

public class DatabaseFactory {
    /**
     * Keys are matched by the config object's equals and hashCode; the map is only touched inside
     * the synchronized getDatabase.
     */
    private static volatile Map<DbConfig, SQLiteOpenHelper> helpers =
            new HashMap<DbConfig, SQLiteOpenHelper>();


    public static synchronized SQLiteDatabase getDatabase(Context context, DbConfig config)
            throws Exception {
        SQLiteOpenHelper helper = helpers.get(config);
        if (helper == null) {
            helper = new SqliteHelper(context, config);
            helpers.put(config, helper);
        }

        SQLiteDatabase database = null;
        try {
            database = helper.getWritableDatabase();
        } catch (SQLiteException e) {
            try {
                context.deleteDatabase(config.getName());
                database = helper.getWritableDatabase();
            } catch (SQLiteException ee) {
                throw new Exception("can not create or get database"+CmLog.describeThrowable(ee));
            } catch (Exception ee) {
                throw new Exception("can not create or get database"+CmLog.describeThrowable(ee));
            }
        } catch (Exception e) {
            throw new Exception("can not create or get database"+CmLog.describeThrowable(e));
        }
        return database;
    }

}
