/*
 * Open helper for one DbConfig that hands out a single cached writable database and moves a
 * legacy-named file into place before the first open. On create or upgrade it instantiates each
 * configured schema callback class through its Context constructor and forwards the event, so each
 * table's DAO builds or migrates its own table. A failing callback is logged and the others still
 * run.
 */
package com.cmcm.cloud.common.dao.sqlite;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;

import com.cmcm.cloud.common.utils.log.CmLog;
import com.cmcm.cloud.common.utils.log.CmLog.CmLogFeature;

import java.io.File;
import java.lang.reflect.Constructor;
import java.util.List;

public class SqliteHelper extends SQLiteOpenHelper {

    private final Context context;
    /**
     * Stays null until an open succeeds, so a failed open is tried again on the next call.
     */
    private SQLiteDatabase database;
    private DbConfig dbConfig;

    public SqliteHelper(Context context, DbConfig dbConfig) {
        super(context, dbConfig.getName(), null, dbConfig.getVersion());
        this.context = context;
        this.dbConfig = dbConfig;
    }

    @Override
    public SQLiteDatabase getWritableDatabase() {
        if (database == null) {
            // Must run before the open, so that a renamed legacy file is opened instead of a new
            // empty database being created.
            renameLegacyDatabase();
            database = super.getWritableDatabase();
        }
        return database;
    }

    @Override
    public SQLiteDatabase getReadableDatabase() {
        // Reads share the one writable connection.
        return getWritableDatabase();
    }

    private void renameLegacyDatabase() {
        String dbLegacyName = dbConfig.getLegacyName();
        String dbName = dbConfig.getName();
        // A rename is only attempted when a distinct legacy name is set, no file exists under the
        // current name, and the legacy path is a regular file.
        if (!TextUtils.isEmpty(dbLegacyName) && !dbLegacyName.equals(dbName)) {
            try {
                File dbFile = context.getDatabasePath(dbName);
                if (!dbFile.exists()) {
                    File dbLegacyFile = context.getDatabasePath(dbLegacyName);
                    if (dbLegacyFile.exists() && dbLegacyFile.isFile()) {
                        dbLegacyFile.renameTo(dbFile);
                    }
                }
            } catch (Exception e) {
                CmLog.logWarn(CmLogFeature.alone,"updateDbName failed:"+ CmLog.describeThrowable(e));
            }
        }
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        List<Class<? extends SchemaCallback>> schemas = dbConfig.getSchemaCallbacks();
        for (Class<? extends SchemaCallback> schemaClass : schemas) {
            try {
                // Each callback class must declare a constructor that takes only a Context;
                // setAccessible lets a non-public constructor be used.
                Constructor<? extends SchemaCallback> c = schemaClass.getDeclaredConstructor(Context.class);
                c.setAccessible(true);
                SchemaCallback schema = c.newInstance(context);
                schema.onCreate(db);
            } catch (Exception e) {
                CmLog.logWarn(CmLogFeature.alone,"Db onCreate failed:"+CmLog.describeThrowable(e));
            }
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        List<Class<? extends SchemaCallback>> schemas = dbConfig.getSchemaCallbacks();
        for (Class<? extends SchemaCallback> schemaClass : schemas) {
            try {
                Constructor<? extends SchemaCallback> c = schemaClass.getDeclaredConstructor(Context.class);
                c.setAccessible(true);
                SchemaCallback schema = c.newInstance(context);
                schema.onUpgrade(db, oldVersion, newVersion);
            } catch (Exception e) {
                CmLog.logWarn(CmLogFeature.alone,"Db onUpgrade failed:" +
                        CmLog.describeThrowable(e));
            }
        }
    }
}
