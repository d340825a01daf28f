package com.cmcm.cloud.network.config;

import com.cmcm.cloud.common.config.ConfigSource;
import com.cmcm.cloud.common.config.PrefsConfig;
import com.cmcm.cloud.common.debug.DebugChecker;
import com.cmcm.cloud.common.registry.ContextHolder;

/**
 * Network settings kept in the "cmcloud_network_config" preferences file. The key strings are
 * persisted, so renaming one loses its stored value.
 */
public class NetworkConfig implements ConfigSource {
    private static NetworkConfig instance = null;
    /**
     * Built on the first getInstance call, so ContextHolder must already hold a context by then.
     */
    private PrefsConfig prefs = new PrefsConfig("cmcloud_network_config",
            ContextHolder.getContext());

    private NetworkConfig() {
    }

    public static synchronized NetworkConfig getInstance() {
        if (instance == null) {
            instance = new NetworkConfig();
        }
        return instance;
    }

    public String getIpCache() {
        return getString("cmcloud_network_ip_cache", "");
    }

    public void setIpCache(String ipCache) {
        putString("cmcloud_network_ip_cache", ipCache);
    }

    public long getIpCacheLastCheckTime() {
        // 0 means no check has been recorded.
        return getLong("cmcloud_network_ip_cache_last_check_time", 0);
    }

    public void setIpCacheLastCheckTime(long time) {
        putLong("cmcloud_network_ip_cache_last_check_time", time);
    }

    public boolean isInTestMode() {
        // Until a value is stored, test mode follows whether the app is debuggable. After that,
        // the stored value wins.
        return getBoolean("cmcloud_network_is_in_test_mode", DebugChecker.isDebuggable());
    }

    public void setInTestMode(boolean inTestMode) {
        putBoolean("cmcloud_network_is_in_test_mode", inTestMode);
    }

    public long getLong(String key, long defValue) {
        return this.prefs.getLong(key, defValue);
    }

    public boolean getBoolean(String key, boolean defValue) {
        return this.prefs.getBoolean(key, defValue);
    }

    @Override
    public String getString(String key, String defValue) {
        return this.prefs.getString(key, defValue);
    }

    public void putBoolean(String key, boolean value) {
        this.prefs.putBoolean(key, value);
    }

    public void putLong(String key, long value) {
        this.prefs.putLong(key, value);
    }

    public void putString(String key, String value) {
        this.prefs.putString(key, value);
    }
}
