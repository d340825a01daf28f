package com.cmcm.cloud.network.config;

import android.text.TextUtils;

import com.cmcm.cloud.common.config.ConfigSource;
import com.cmcm.cloud.common.config.PrefsConfig;
import com.cmcm.cloud.common.debug.DebugChecker;
import com.cmcm.cloud.common.registry.ContextHolder;

/**
 * Network settings kept in the "cmcloud_network_config" preferences file. The key strings are
 * persisted, so renaming one loses its stored value.
 */
public class NetworkConfig implements ConfigSource {
    /**
     * System property naming one server, e.g. "http://127.0.0.1:8080". When it is set, every base
     * URL the app picks is pointed at that server; the start command and the tests set it.
     */
    public static final String SERVER_PROPERTY = "cmcloud.network.server";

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

    /**
     * Returns url with its scheme, host and port replaced by the server of SERVER_PROPERTY; the
     * path stays. Without that property url is returned as is.
     */
    public static String pointAtServer(String url) {
        String server = System.getProperty(SERVER_PROPERTY);
        if (TextUtils.isEmpty(server) || url == null) {
            return url;
        }
        int hostStart = url.indexOf("://");
        int pathStart = hostStart < 0 ? -1 : url.indexOf('/', hostStart + 3);
        return server + (pathStart < 0 ? "" : url.substring(pathStart));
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
