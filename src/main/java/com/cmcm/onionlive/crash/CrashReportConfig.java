/*
 * Supplies the crash handler's settings by extending CrashHandlerConfig. Context and version come
 * from shared app utilities. Crash times, report times and counts are read and written through
 * CrashPrefs, while the file name, app id and log directory base come from CrashConfig. Most
 * optional hooks return fixed defaults (false, 0, null or empty), shouldSample always returns true
 * and uploads are never disabled, and exitProcess ends the process after a pause.
 */
package com.cmcm.onionlive.crash;

import android.content.Context;

import com.cmcm.cloud.common.registry.ContextHolder;
import com.cmcm.cloud.common.utils.AppVersionUtils;
import com.cmcm.cloud.common.utils.PathUtils;
import com.cmcm.onionlive.utils.ChannelUtil;

import java.io.File;

public class CrashReportConfig extends com.cleanmaster.base.crash.CrashHandlerConfig {

    /**
     * Cached log directory; logDirReady marks it as built, so the path is computed once per
     * instance.
     */
    private String logDir = null;
    private boolean logDirReady = false;

    @Override
    public Context getContext() {
        return ContextHolder.getContext();
    }

    @Override
    public int getVersionCode(Context context) {
        return AppVersionUtils.getVersionCode(context);
    }

    @Override
    public int getCurrentVersionCode() {
        return getVersionCode(getContext());
    }

    @Override
    public long getLastCrashTime() {
        return CrashPrefs.getLastCrashTime();
    }

    @Override
    public String getChannel() {
        return ChannelUtil.getChannel();
    }

    @Override
    public String getExtraInfo() {
        return null;
    }



    @Override
    public boolean isDebug() {
        return false;
    }

    @Override
    public boolean isBetaBuild() {
        return false;
    }

    @Override
    public String getAppId() {
        return CrashConfig.getAppId();
    }

    @Override
    public String getVersionName() {
        return AppVersionUtils.getVersionName();
    }

    @Override
    public boolean isUploadDisabled() {
        return false;
    }

    @Override
    public String getLogDir() {
        if(!logDirReady) {
            // The formatted base path is followed by crash_logs and logs, joined with the platform
            // separator; later calls return this cached value even if the storage path changes.
            logDir = PathUtils.formatPath(CrashConfig.getLogDir(ContextHolder.getContext())) + File.separator + "crash_logs" + File.separator + "logs";
            logDirReady = true;
        }
        return logDir;
    }

    @Override
    public String getCrashFileName() {
        return CrashConfig.buildCrashName();
    }

    @Override
    public String getDumpDir() {
        return null;
    }

    @Override
    public void setLastCrashTime(long ms) {
        CrashPrefs.setLastCrashTime(ms);
    }

    @Override
    public void onCrashStart() {

    }

    /**
     * Kills this process after a short delay.
     */
    @Override
    public void exitProcess() {
        try {

            // Waits 1.5 seconds before killing its own process, and System.exit with code 10 runs
            // only if killProcess returns. An interrupted sleep is caught and printed, which
            // leaves the process running.
            Thread.sleep(1500);

            // 最后，杀死自己
            android.os.Process.killProcess(android.os.Process.myPid());
            System.exit(10);

        } catch (final Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void onCrashEnd() {

    }

    @Override
    public long getLastReportTime() {
        return CrashPrefs.getLastReportTime();
    }

    @Override
    public void setLastReportTime(long ms) {
        CrashPrefs.setLastReportTime(ms);
    }

    @Override
    public boolean shouldSample(Context ctx) {
        return true;
    }

    @Override
    public int getCrashCount() {
        return CrashPrefs.getCrashCount();
    }

    @Override
    public long getCrashCountLong() {
        // Returns the same stored count as getCrashCount, widened to long.
        return CrashPrefs.getCrashCount();
    }

    @Override
    public void setCrashCount(int count) {
        CrashPrefs.setCrashCount(count);
    }

    @Override
    public void setCrashCountTime(long timestamp) {
        CrashPrefs.setCrashCountTime(timestamp);
    }

    @Override
    public boolean needDisableClipboardMonitor(Context context, String curMarket, String mcc) {
        return false;
    }

    @Override
    public int getExtraFlags() {
        return 0;
    }

    @Override
    public String getExtraTag() {
        return "";
    }

    @Override
    public int getExtraCode() {
        return 0;
    }

    @Override
    public String getExtraMessage() {
        return null;
    }
}
