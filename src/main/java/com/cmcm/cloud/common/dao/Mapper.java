/*
 * Pairs a raw Cursor query over one table with conversion of the cursor's current row into an
 * object.
 */
package com.cmcm.cloud.common.dao;

import android.database.Cursor;

public interface Mapper<T> {
    Cursor query(String[] columns, String where, String[] whereValues,
                        String groupBy, String orderBy, String limit);

    /*
     *  查询出来的结果行:RowMap
     */
    T mapRow(Cursor cursor);
}
