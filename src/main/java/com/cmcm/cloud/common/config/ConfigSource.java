/*
 * A read-only lookup of string settings by key, with a fallback default.
 */
package com.cmcm.cloud.common.config;

/**
 * A read-only source of string settings.
 */
public interface ConfigSource {
    String getString(String key, String defValue);
}
