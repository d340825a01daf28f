/*
 * Static logging facade that uses each message's feature name as its tag and forwards the message
 * to a LogSink fetched lazily from Registry. Every method first resolves the sink. While none is
 * registered, log calls are silently dropped, the describe methods return null, and the lookup is
 * retried on the next call.
 */
package com.cmcm.cloud.common.utils.log;

import com.cmcm.cloud.common.registry.Registry;

public class CmLog {
    public enum CmLogFeature {
        alone, login, register, user, scan,
        backup, restore, delete, pay, task,
        push, network, record, play, share
    }

    private static LogSink logger = null;

    /**
     * Caches the first non-null sink and never fetches it again, so a sink registered later in
     * Registry is not picked up.
     */
    private static boolean ensureLogger() {
        if (logger == null) {
            logger = Registry.getLogger();
            if (logger == null) {
                return false;
            }
        }
        return true;
    }

    public static void logVerbose(CmLogFeature feature, String message) {
        if (ensureLogger()) {
            // The enum constant's name becomes the tag; for example, CmLogFeature.backup gives
            // "backup".
            logger.logVerbose(feature.toString(), message);
        }
    }

    public static void logDebug(CmLogFeature feature, String message) {
        if (ensureLogger()) {
            logger.logDebug(feature.toString(), message);
        }
    }

    public static void logInfo(CmLogFeature feature, String message) {
        if (ensureLogger()) {
            logger.logInfo(feature.toString(), message);
        }
    }

    public static void logWarn(CmLogFeature feature, String message) {
        if (ensureLogger()) {
            logger.logWarn(feature.toString(), message);
        }
    }

    public static String describeThrowable(Throwable ex) {
        if (!ensureLogger()) return null;
        return logger.describeThrowable(ex);
    }

    public static String describeStackTop(Throwable ex) {
        if (!ensureLogger()) return null;
        return logger.describeStackTop(ex);
    }


}
