/*
 * Asynchronous logging core. Each log call formats a "[tag] message" string, optionally records
 * where it was called from, and passes both to LogWriter, which puts them on the shared LogQueue;
 * LogDispatcher's background thread drains that queue into its sinks. initialize must succeed,
 * with a config that has a Context, before anything is queued, because that is the only place the
 * queue is created. start then adds the archive sink and copies existing logs. Verbose and debug
 * calls are dropped until start has run, while info and warn are always handed on. Any enqueue
 * failure other than an interrupt triggers reset.
 */
package com.cmcm.cloud.common.utils.log.core;

import com.cmcm.cloud.common.utils.log.sink.CloudFileLogger;
import com.cmcm.cloud.common.utils.log.sink.InternalFileLogger;

/**
 * Asynchronous logging module. Messages are put into a queue and written to the registered
 * sinks by a background thread.
 */
public abstract class KLog {

    /* Internal variables */
    private static LogQueue queue = new LogQueue();
    /**
     * The writer puts entries on, and the dispatcher takes them from, this same queue instance.
     */
    private static LogWriter writer = new LogWriter(queue);
    private static LogDispatcher dispatcher = new LogDispatcher(queue);

    /* Configuration variable */
    private static LogConfig config = null;
    /**
     * True only after initialize saw a non-null Context; while false, start returns false.
     */
    private static boolean initialized = false;
    /**
     * Compared for exact equality against stack-frame file names such as "Wrapper.java", not class
     * names, so wrapper frames are skipped.
     */
    private static String[] ignoredClassNames = null;
    /**
     * Set by start even when start returns false; it gates only verbose and debug calls.
     */
    private static boolean started = false;
    private static boolean includeCallerInfo = true;

    public static void initialize(LogConfig logConfig) {
        if (logConfig != null) {
            synchronized (KLog.class) {
                config = logConfig;
                includeCallerInfo = config.isCallerInfoEnabled();
                String[] ignoredClasses = config.getIgnoredClassNames();
                // A null ignore list keeps the previous one rather than clearing it.
                if (ignoredClasses != null) {
                    ignoredClassNames = ignoredClasses;
                }
                // Without a Context, the queue is not created here, so unless an earlier call
                // created it, enqueue discards every entry.
                if (null == config.getContext()) {
                    initialized = false;
                } else {
                  //noinspection ConstantConditions
                  InternalFileLogger.getInstance(logConfig).setLogDir(config.getLogPath());
                    CloudFileLogger.getInstance(logConfig).setLogDir(config.getArchivePath());
                    initialized = true;
                    // The queue is created before the worker starts; with a null queue, dequeue
                    // returns null at once and the worker would loop without blocking.
                    queue.createQueue();
                    dispatcher.start(logConfig);
                }
            }
        }
    }

    /**
     * Closes the sinks, interrupts the worker and drops any pending entries; started is left
     * unchanged.
     */
    public static void release() {
        synchronized (KLog.class) {
            dispatcher.stop();
            queue.release();
            initialized = false;
            config = null;
            ignoredClassNames = null;
        }
    }

    public static void reset() {
        // The config is captured first because release sets it to null.
        LogConfig savedConfig = config;
        if (savedConfig != null) {
            release();
            initialize(savedConfig);
        }
    }

    /**
     * Returns false when initialize has not succeeded; otherwise the dispatcher adds the archive
     * sink if enabled and sets every sink's level.
     */
    public static boolean start() {
        boolean ret = true;
        synchronized (KLog.class) {
            started = true;
            if (!initialized) {
                ret = false;
            } else {
                dispatcher.flush(config);
            }
        }
        return ret;
    }

    public static void logVerbose(String tag, String msg) {
        // Returning before start also skips the costly stack walk.
        if (!started) return;
        String callLocation = null;
        if (includeCallerInfo) {
            // Captured on the calling thread, because the worker thread's stack would not contain
            // the caller.
            callLocation = callerLocation();
        }
        String message = formatMessage(tag, msg);
        // The caller location travels as the LogEntry's tag and is null when caller info is off;
        // the user's tag is already folded into the message.
        sendVerbose(callLocation, message);
    }

    private static void sendVerbose(String callLocation, String msg) {
        try {
            writer.writeVerbose(callLocation, msg);
        } catch (Exception e) {
            // An interrupted put is ignored and the entry is lost; any other failure rebuilds the
            // pipeline through reset.
            if (!(e instanceof InterruptedException)) {
                reset();
            }
        }
    }

    public static void logDebug(String tag, String msg) {
        if (!started) return;
        String callLocation = null;
        if (includeCallerInfo) {
            callLocation = callerLocation();
        }
        String message = formatMessage(tag, msg);
        sendDebug(callLocation, message);
    }

    private static void sendDebug(String callLocation, String msg) {
        try {
            writer.writeDebug(callLocation, msg);
        } catch (Exception e) {
            if (!(e instanceof InterruptedException)) {
                reset();
            }
        }
    }

    /**
     * Unlike verbose and debug, info is not gated on started.
     */
    public static void logInfo(String tag, String msg) {
        String callLocation = null;
        if (includeCallerInfo) {
            callLocation = callerLocation();
        }
        String message = formatMessage(tag, msg);
        sendInfo(callLocation, message);
    }

    private static void sendInfo(String callLocation, String msg) {
        try {
            writer.writeInfo(callLocation, msg);
        } catch (Exception e) {
            if (!(e instanceof InterruptedException)) {
                reset();
            }
        }
    }

    private static void sendWarn(String callLocation, String msg) {
        try {
            writer.writeWarn(callLocation, msg);
        } catch (Exception e) {
            if (!(e instanceof InterruptedException)) {
                reset();
            }
        }
    }

    /**
     * Warn, like info, is queued whether or not start has run.
     */
    public static void logWarn(String tag, String msg) {
        String callLocation = null;
        if (includeCallerInfo) {
            callLocation = callerLocation();
        }
        String message = formatMessage(tag, msg);
        sendWarn(callLocation, message);
    }

    public static String describeThrowable(Throwable ex) {
        String msg;
        if (ex != null) {
            // For example, an IOException with the message "disk full" yields "{
            // java.io.IOException } disk full".
            msg = "{ " + ex.getClass().getName() + " } ";
            String localizedMessage = ex.getLocalizedMessage();
            if (localizedMessage != null) {
                msg += localizedMessage;
            } else {
                msg += "Message Null";
            }
        } else {
            msg = "Exception Null";
        }
        return msg;
    }

    public static String describeStackTop(Throwable ex) {
        String msg;
        if (ex != null) {
            msg = "";
            StackTraceElement[] stackTrace = ex.getStackTrace();
            // Only the innermost frame is reported, in its toString form.
            if (null != stackTrace && stackTrace.length > 0) {
                msg += stackTrace[0].toString();
            } else {
                msg += "StackTrace Empty";
            }
        } else {
            msg = "Exception Null";
        }
        return msg;
    }

    private static String callerLocation() {
        // Frames above the first KLog.java frame, such as getStackTrace itself, are passed over.
        // KLog frames then switch on matching, and the first later frame that is neither KLog nor
        // an ignored file is formatted as Class.method(File:line). Returns an empty string if no
        // such frame exists.
        boolean entered = false;
        StackTraceElement[] stackTraces = Thread.currentThread().getStackTrace();
        StringBuffer callLocation = new StringBuffer();

        for (StackTraceElement stackTraceElement : stackTraces) {

            String fileName = stackTraceElement.getFileName();
            if ("KLog.java".equals(fileName)) {
                entered = true;
                continue;
            }
            if (entered) {
                if (isIgnoredFile(fileName)) {
                    entered = true;
                    continue;
                }
                callLocation.append(stackTraceElement.getClassName());
                callLocation.append(".");
                callLocation.append(stackTraceElement.getMethodName());
                callLocation.append("(");
                callLocation.append(stackTraceElement.getFileName());
                callLocation.append(":");
                callLocation.append(stackTraceElement.getLineNumber());
                callLocation.append(")");
                break;
            }
        }

        return callLocation.toString();
    }

    private static boolean isIgnoredFile(String fileName) {
        // Frames without a file name are never ignored.
        if (ignoredClassNames == null || fileName == null) {
            return false;
        }
        for (String ignoredClassName : ignoredClassNames) {
            if (fileName.equals(ignoredClassName)) {
                return true;
            }
        }
        return false;
    }

    /**
     * For example, a null tag with msg "hi" gives "[default] hi", and a null msg leaves "[tag] ".
     */
    private static String formatMessage(String tag, String msg) {
        StringBuilder tagMsg = new StringBuilder();
        tagMsg.append("[");
        if (tag == null) {
            tagMsg.append("default");
        } else {
            tagMsg.append(tag);
        }
        tagMsg.append("] ");
        if (msg != null) {
            tagMsg.append(msg);
        }
        return tagMsg.toString();
    }

}
