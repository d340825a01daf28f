/*
 * Writes debug log lines tagged err, each prefixed with the calling class's simple name, method
 * and line, taken from the current stack trace. logDebug passes no throwable; printLog appends a
 * stack trace when one is given.
 */
package com.cmcm.onionlive.utils;

import android.util.Log;

public class Logger {

    private static StackTraceElement getCallerElement() {
        // Element 4 is expected to be the method that called the public logging method.
        return Thread.currentThread().getStackTrace()[4];
    }

    public static void logDebug(String formatString, Object... args) {
        // getCallerElement must be called directly from here, because an extra wrapper frame would
        // shift index 4 to the wrong caller.
        printLog(Log.DEBUG, null, formatString, getCallerElement(), args);
    }

    private static String formatMessage(StackTraceElement caller, String formatString, Object... args) {
        // Formatting only when there are arguments keeps a lone message containing % from being
        // parsed; class com.a.Foo gives Foo.bar(42): text.
        String message = args.length > 0 ? String.format(formatString, args) : formatString;
        String className = caller.getClassName();
        return String.format("%s.%s(%d): %s", className.contains(".") ? className.substring(className.lastIndexOf(".") + 1, className.length()) : className,
                caller.getMethodName(), caller.getLineNumber(), message);
    }


    private static void printLog(int type, Throwable t, String formatString, StackTraceElement caller, Object... args) {
        String message = null;
        if (t == null) {
            message = formatMessage(caller, formatString, args);
        } else {
            if (formatString == null) {
                formatString = t.getMessage();
            } else {
                formatString = formatMessage(caller, formatString, args);
            }
            message = String.format("%1$s\n%2$s", formatString, Log.getStackTraceString(t));
        }

        Log.println(type, "err", message);
    }
}
