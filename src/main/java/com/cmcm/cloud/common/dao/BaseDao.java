/*
 * Abstract base for table DAOs that fixes the Android context and table name at construction,
 * leaving queries, row mapping and column definitions to subclasses.
 */
package com.cmcm.cloud.common.dao;

import android.content.Context;

import java.util.Map;

public abstract class BaseDao<T> implements Mapper<T> {
    protected final Context context;
    protected final String tableName;

    public BaseDao(Context context, String tableName) {
        this.context = context;
        this.tableName = tableName;
    }

    public Context getContext() {
        return context;
    }

    public String getTableName() {
        return tableName;
    }


    protected abstract Map<String, String> getColumns();
}
