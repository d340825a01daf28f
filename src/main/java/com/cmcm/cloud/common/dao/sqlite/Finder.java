/*
 * Loads every row a Mapper's query returns and turns each row into an object through the same
 * Mapper. Query failures are logged and yield an empty list, so callers get a list, never null.
 */
package com.cmcm.cloud.common.dao.sqlite;

import android.database.Cursor;

import com.cmcm.cloud.common.dao.Mapper;
import com.cmcm.cloud.common.utils.IoUtils;
import com.cmcm.cloud.common.utils.log.CmLog;
import com.cmcm.cloud.common.utils.log.CmLog.CmLogFeature;

import java.util.ArrayList;
import java.util.List;

public class Finder<T> {
    private Mapper<T> mapper = null;

    public Finder(Mapper<T> mapper) {
        this.mapper = mapper;
    }

    public List<T> findAll() {
        return findAllOrdered(null, SqliteDao.ALL_COLUMNS);
    }

    public List<T> findAllOrdered(String orderBy, String... columns) {
        Cursor cursor = null;
        try {
            // Passing only columns and orderBy means no filter, grouping or limit.
            cursor = mapper.query(columns, null, null, null, orderBy, null);
        } catch (Exception e) {
            CmLog.logWarn(CmLogFeature.alone,"findAll "+CmLog.describeThrowable(e));
        }
        if (cursor == null) {
            return new ArrayList<T>();
        } else {
            return listFromCursor(cursor);
        }
    }



    /**
     * Walks the cursor from its first row, mapping one row per step, and closes it in every path.
     * A mapping failure stops the walk but keeps the rows already mapped; for example, a failure
     * on row 3 returns rows 1 and 2.
     */
    public List<T> listFromCursor(Cursor cursor) {
        List<T> result = new ArrayList<T>();

        if (cursor == null) {
            IoUtils.closeQuietly(cursor);
            return result;
        }

        try {
            cursor.moveToFirst();
            for (int index = 0; !cursor.isAfterLast()
                    && index < cursor.getCount(); index++) {
                T object = mapper.mapRow(cursor);
                result.add(object);
                cursor.moveToNext();
            }
        } catch (Exception e) {
            CmLog.logWarn(CmLogFeature.alone,"findListByCursor "+CmLog.describeThrowable(e));
        } finally {
            IoUtils.closeQuietly(cursor);
        }
        return result;
    }
}
