/*
 * Names a database file, its older file name, its version and its schema callback classes.
 */
package com.cmcm.cloud.common.dao.sqlite;

import java.util.List;

public interface DbConfig {
    String getName();
    String getLegacyName();
    int getVersion();
    List<Class<? extends SchemaCallback>> getSchemaCallbacks();
}
