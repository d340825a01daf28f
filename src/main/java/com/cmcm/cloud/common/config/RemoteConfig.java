/*
 * A process-wide singleton over the remote-config preferences file that returns the primary and
 * reserve control server hosts.
 */
package com.cmcm.cloud.common.config;

import com.cmcm.cloud.common.registry.ContextHolder;

/**
 * Settings handed down by the control server, kept in the "cmcloud_remote_config" preferences
 * file. A value the server never sent is null.
 */
public class RemoteConfig {
    private static RemoteConfig instance = null;
    /**
     * Built with the instance, so ContextHolder's context is read on the first getInstance call.
     */
    private final PrefsConfig prefs = new PrefsConfig("cmcloud_remote_config",
            ContextHolder.getContext());

    private RemoteConfig() {
    }

    /**
     * Lazily created under the class lock, so concurrent first calls still get one shared
     * instance.
     */
    public static synchronized RemoteConfig getInstance() {
        if (instance == null) {
            instance = new RemoteConfig();
        }
        return instance;
    }

    public String getControlServerHost() {
        return prefs.getString("control_server_host", null);
    }

    public String getControlServerHostReserve() {
        return prefs.getString("control_server_host_reserve", null);
    }
}
