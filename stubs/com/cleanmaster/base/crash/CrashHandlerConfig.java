// Stand-in for the crash-reporter SDK's configuration base class (a vendor SDK that no package
// registry serves). It declares the hooks the app's CrashReportConfig fills in.
package com.cleanmaster.base.crash;

import android.content.Context;

public abstract class CrashHandlerConfig {
    public abstract Context getContext();

    public abstract int getVersionCode(Context context);

    public abstract int getCurrentVersionCode();

    public abstract long getLastCrashTime();

    public abstract void setLastCrashTime(long ms);

    public abstract String getChannel();

    public abstract String getExtraInfo();

    public abstract boolean isDebug();

    public abstract boolean isBetaBuild();

    public abstract String getAppId();

    public abstract String getVersionName();

    public abstract boolean isUploadDisabled();

    public abstract String getLogDir();

    public abstract String getCrashFileName();

    public abstract String getDumpDir();

    public abstract void onCrashStart();

    public abstract void exitProcess();

    public abstract void onCrashEnd();

    public abstract long getLastReportTime();

    public abstract void setLastReportTime(long ms);

    public abstract boolean shouldSample(Context context);

    public abstract int getCrashCount();

    public abstract long getCrashCountLong();

    public abstract void setCrashCount(int count);

    public abstract void setCrashCountTime(long timestamp);

    public abstract boolean needDisableClipboardMonitor(Context context, String curMarket, String mcc);

    public abstract int getExtraFlags();

    public abstract String getExtraTag();

    public abstract int getExtraCode();

    public abstract String getExtraMessage();
}
