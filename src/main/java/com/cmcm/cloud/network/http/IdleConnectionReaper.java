/*
 * Background thread that, on each interval, closes expired connections and those idle longer than
 * the timeout in one connection manager, and stops once that pool holds no connections. A static
 * instance guarded by the class lock keeps at most one reaper registered. ensureRunning starts one
 * only when none is registered, and the exiting thread clears instance, so a later connection
 * request starts a fresh one.
 */
package com.cmcm.cloud.network.http;

import java.util.concurrent.TimeUnit;

class IdleConnectionReaper extends Thread {
    private final IdleAwareConnManager connManager;
    private final int idleTimeoutSeconds;
    private final int intervalMillis;
    private static IdleConnectionReaper instance = null;

    public IdleConnectionReaper(IdleAwareConnManager connManager, int idleTimeoutSeconds, int intervalSeconds) {
        this.connManager = connManager;
        this.idleTimeoutSeconds = idleTimeoutSeconds;
        this.intervalMillis = intervalSeconds * 1000;
    }

    public static synchronized void ensureRunning(IdleAwareConnManager connManager, int idleTimeoutSeconds, int intervalSeconds) {
        if (instance == null) {
            instance = new IdleConnectionReaper(connManager, idleTimeoutSeconds, intervalSeconds);
            instance.start();
        }
    }

    @Override
    public void run() {
        try {
            while (true) {
                synchronized (this) {
                    // A timed wait on its own monitor acts as an interruptible sleep of
                    // intervalMillis; an interrupt ends the thread.
                    wait(intervalMillis);
                }

                connManager.closeExpiredConnections();
                connManager.closeIdleConnections(idleTimeoutSeconds, TimeUnit.SECONDS);

                synchronized (IdleConnectionReaper.class) {
                    if (connManager.getConnectionsInPool() == 0) {
                        instance = null;
                        return;
                    }
                }
            }
        } catch (InterruptedException e) {
            instance = null;
            return;
        }
    }
}
