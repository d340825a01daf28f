/*
 * Thread-safe Apache connection manager that, on every connection request, makes sure the
 * idle-connection reaper is running with a 60-second idle timeout and a 5-second sweep interval.
 */
package com.cmcm.cloud.network.http;

import org.apache.http.conn.ClientConnectionRequest;
import org.apache.http.conn.routing.HttpRoute;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.HttpParams;

class IdleAwareConnManager extends ThreadSafeClientConnManager {
    public IdleAwareConnManager(HttpParams params, SchemeRegistry schemeRegistry) {
        super(params, schemeRegistry);
    }

    @Override
    public ClientConnectionRequest requestConnection(HttpRoute route, Object state) {
        IdleConnectionReaper.ensureRunning(this, 60, 5);
        return super.requestConnection(route, state);
    }
}
