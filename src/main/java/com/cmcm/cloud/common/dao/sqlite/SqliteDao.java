/*
 * Base DAO for one SQLite table that creates the table from its column map, runs registered
 * migrations on upgrade, and offers query, findAll and insert. The database is fetched from
 * DatabaseFactory on every call, so all DAOs that share a DbConfig share one open helper.
 * SqliteHelper builds these DAOs reflectively as schema callbacks, so table creation and upgrades
 * run on fresh instances. Failures are logged instead of thrown: query yields null, insert yields
 * -1 and findAll yields an empty list.
 */
package com.cmcm.cloud.common.dao.sqlite;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Build;

import com.cmcm.cloud.common.dao.BaseDao;
import com.cmcm.cloud.common.utils.log.CmLog;
import com.cmcm.cloud.common.utils.log.CmLog.CmLogFeature;

import java.util.List;
import java.util.Map;

public abstract class SqliteDao<T> extends BaseDao<T>
        implements SchemaCallback {

    /**
     * Projection that selects every column; findAll uses it.
     */
    public static final String[] ALL_COLUMNS = new String[] {
            "*"
    };

    private List<Class<? extends Migration>> upgrades;


    private final DbConfig dbConfig;

    public SqliteDao(String tableName, Context context, DbConfig dbConfig) {
        super(context, tableName);

        this.dbConfig = dbConfig;

        // The finder maps rows back through this DAO's own query and mapRow.
        finder = new Finder<T>(this);

    }

    /**
     * Null when the factory throws; query and insert call this inside their own try blocks, so a
     * null database is logged there.
     */
    public SQLiteDatabase getDatabase() {
        SQLiteDatabase db = null;
        try {
            db =  DatabaseFactory.getDatabase(context, dbConfig);
        } catch (Exception e) {
            CmLog.logWarn(CmLogFeature.alone,"getDatabase "+CmLog.describeThrowable(e));
        }
        return db;
    }

    /**
     * The migrations that onUpgrade runs. SqliteHelper makes a new DAO for each upgrade, so a
     * subclass sets them in its constructor.
     */
    protected void setUpgrades(List<Class<? extends Migration>> upgrades) {
        this.upgrades = upgrades;
    }

    @Override
    public final void onCreate(SQLiteDatabase db) {
        Map<String, String> columns = getColumns();
        createTable(db, columns);
    }

    /**
     * Runs, in list order, every migration whose starting version is at least oldVersion;
     * newVersion is not consulted. With oldVersion 2 and migrations from versions 1, 2 and 3, the
     * last two run. Each migration class needs a no-argument constructor, and a failing migration
     * is logged without stopping the rest.
     */
    @Override
    public final void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        if (upgrades == null) {
            return;
        }
        for (Class<? extends Migration> upgradeClass : upgrades) {
            Migration upgrade;
            try {
                upgrade = upgradeClass.newInstance();
                if (oldVersion <= upgrade.getFromVersion()) {
                    upgrade.migrate(this, db, getContext());
                }
            } catch (Exception e) {
                CmLog.logWarn(CmLogFeature.alone,"onUpdate "+CmLog.describeThrowable(e));
            }
        }
    }

    /**
     * Builds CREATE TABLE name(col type, ...) in the map's iteration order, leaving the comma off
     * after the last key, which is found by identity against the key array.
     */
    private void createTable(SQLiteDatabase db, Map<String, String> columns) {
        try {
            StringBuffer sql = new StringBuffer();
            sql.append("CREATE TABLE ").append(this.tableName).append("(");
            Object[] keys = columns.keySet().toArray();
            for (Object key : keys) {
                String value = columns.get(key);
                sql.append(key).append(" ").append(value);
                if (key != keys[keys.length - 1]) {
                    sql.append(",");
                }
            }
            sql.append(")");
            db.execSQL(sql.toString());
        } catch (Exception e) {
            CmLog.logWarn(CmLogFeature.alone,"createTable "+CmLog.describeThrowable(e));
        }
    }

    /*
     *  查询本表; SDK_INT <= 3 时忽略 limit
     */
    @Override
    public Cursor query(String[] columns, String where, String[] whereValues,
                         String groupBy, String orderBy, String limit) {
        Cursor cursor = null;
        if (Build.VERSION.SDK_INT <= 3) {
            limit = null;
        }
        try {
            // A null database makes this call throw; the exception is caught below, so the method
            // returns null.
            cursor = getDatabase().query(
                    getTableName(), columns, where, whereValues, groupBy, null,
                    orderBy, limit);
        } catch (Exception e) {
            CmLog.logWarn(CmLogFeature.alone,"DAO query "+CmLog.describeThrowable(e));
        }
        return cursor;
    }


    private Finder<T> finder;


    public List<T> findAll() {
        return finder.findAll();
    }


    /**
     * Returns the new row id, or -1 when the database is unavailable or the insert fails.
     */
    public long insert(ContentValues values) {
        long id = -1;
        try {
            id = getDatabase().insert(tableName, null, values);
        } catch (Exception e) {
            CmLog.logWarn(CmLogFeature.alone,"DAO save "+CmLog.describeThrowable(e));
        }
        return id;
    }

}
