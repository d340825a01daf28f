/*
 * Describes the cm_onionlive.db database to the SQLite DAO layer: schema version 1, no legacy
 * name, and GeoAddressTable as its one schema callback. getInstance lazily creates a single shared
 * config.
 */
package com.cmcm.onionlive.storage.db;

import com.cmcm.cloud.common.dao.sqlite.DbConfig;
import com.cmcm.cloud.common.dao.sqlite.SchemaCallback;
import com.cmcm.onionlive.storage.GeoAddressTable;

import java.util.ArrayList;
import java.util.List;

public class GeoDbConfig implements DbConfig {
    /**
     * 数据库文件名
     */
    private static final String NAME = "cm_onionlive.db";

    private static GeoDbConfig instance;

    public static GeoDbConfig getInstance() {
        if (null == instance) {
            instance = new GeoDbConfig();
        }

        return instance;
    }

    @Override
    public String getName() {
        return NAME;
    }

    @Override
    public String getLegacyName() {
        return null;
    }

    @Override
    public int getVersion() {
        return 1;
    }

    @Override
    public List<Class<? extends SchemaCallback>> getSchemaCallbacks() {
        // Builds a new list on each call. The list names table classes rather than instances.
        List<Class<? extends SchemaCallback>> list = new ArrayList<Class<? extends SchemaCallback>>();
        list.add(GeoAddressTable.class);
        return list;
    }

}
