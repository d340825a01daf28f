// Stand-in for the crash-reporter SDK (a vendor SDK that no package registry serves). attach()
// installs an uncaught-exception handler that writes each crash as a text file into the config's
// log folder, updates the config's crash counters and hands the crash on; nothing is uploaded.
package com.cleanmaster.base.crash;

import android.content.Context;

import com.cleanmaster.base.crash.util.system.SystemInfo;

import java.io.File;
import java.io.FileWriter;
import java.io.PrintWriter;

public class CrashReporter implements Thread.UncaughtExceptionHandler {
    private static final CrashReporter instance = new CrashReporter();
    private static CrashHandlerConfig config;
    private Thread.UncaughtExceptionHandler previous;

    public static void setConfig(CrashHandlerConfig handlerConfig) {
        config = handlerConfig;
    }

    public static CrashReporter getInstance() {
        return instance;
    }

    public synchronized void attach(Context context) {
        Thread.UncaughtExceptionHandler current = Thread.getDefaultUncaughtExceptionHandler();
        if (current != this) {
            previous = current;
            Thread.setDefaultUncaughtExceptionHandler(this);
        }
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        try {
            config.onCrashStart();
            writeCrash(thread, ex);
            long now = System.currentTimeMillis();
            config.setLastCrashTime(now);
            config.setCrashCount(config.getCrashCount() + 1);
            config.setCrashCountTime(now);
            config.onCrashEnd();
        } catch (Throwable t) {
            // the report must not hide the crash itself
        }
        // The crash then goes on to the handler that was there before (on a device, the one that
        // ends the process); with none, it is printed as the JVM would.
        if (previous != null) {
            previous.uncaughtException(thread, ex);
        } else {
            System.err.print("Exception in thread \"" + thread.getName() + "\" ");
            ex.printStackTrace();
        }
    }

    private void writeCrash(Thread thread, Throwable ex) throws Exception {
        File dir = new File(config.getLogDir());
        dir.mkdirs();
        PrintWriter out = new PrintWriter(new FileWriter(new File(dir, config.getCrashFileName() + ".txt")));
        try {
            out.println("product: " + SystemInfo.getProductId());
            out.println("app: " + config.getAppId() + " " + config.getVersionName()
                    + " (" + config.getCurrentVersionCode() + ") " + config.getChannel());
            out.println("thread: " + thread.getName());
            ex.printStackTrace(out);
        } finally {
            out.close();
        }
    }
}
