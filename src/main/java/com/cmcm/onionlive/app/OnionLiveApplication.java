/*
 * Application subclass that sets up process-wide services at start. onCreate publishes the context
 * statically, sets up the crash reporter and SDKs, routes logging through LogAdapter and
 * UiLogDependency, copies any stored SSO account into the user manager, and registers a broadcast
 * receiver. The static executor is built from ExecutorFactory when the class loads, before
 * onCreate runs. The constructor records the instance for getInstance. readProcessName reads the
 * process command line from the kernel and falls back to the manifest's process name.
 */
package com.cmcm.onionlive.app;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Handler;
import android.text.TextUtils;
import android.view.ViewConfiguration;

import com.cleanmaster.base.crash.CrashReporter;
import com.cleanmaster.base.crash.util.system.SystemInfo;
import com.cmcm.AppBootstrap;
import com.cmcm.cloud.common.debug.DebugChecker;
import com.cmcm.cloud.common.registry.ContextHolder;
import com.cmcm.cloud.common.utils.log.core.KLog;
import com.cmcm.cloud.user.core.login.UserInfo;
import com.cmcm.cloud.user.core.sdk.usermanager.UserManagerImpl;
import com.cmcm.onionlive.crash.CrashConfig;
import com.cmcm.onionlive.crash.CrashReportConfig;
import com.cmcm.onionlive.executor.ExecutorFactory;
import com.cmcm.onionlive.login.sdk.kbackup.signin.UserInfoStore;
import com.cmcm.onionlive.receiver.CoreReceiver;
import com.cmcm.onionlive.wxapi.WeChatShareHelper;
import com.cmcm.sdk.init.Initializer;
import com.ijinshan.user.core.sdk.ssologin.SsoLoginChecker;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Locale;
import java.util.concurrent.ExecutorService;

public class OnionLiveApplication extends Application {
    private final ArrayList<Activity> activities = new ArrayList<Activity>();
    public static Context appContext = null;
    /**
     * Tasks this pool rejects are dropped silently by the DiscardPolicy set in ExecutorFactory.
     */
    public static ExecutorService executor = ExecutorFactory.newExecutor();//创建一个线程池进行操作
    public static long launchTime = 0L;
    private static OnionLiveApplication instance = null;
    private Handler handler = null;
    private long createTime = 0L;
    private Locale locale = null;
    private CoreReceiver coreReceiver;
    public boolean ready = false;
    public OnionLiveApplication() {
        // Set when the framework constructs the application, so getInstance returns null until
        // then.
        instance = this;
    }

    public static OnionLiveApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        appContext = this;
        AppBootstrap.init(this);
        // ContextHolder must hold the context before KLog is initialised, because
        // UiLogDependency.getContext reads the context from there.
        ContextHolder.setContext(appContext);
        launchTime = System.currentTimeMillis();
        initCrashReporter();
        Initializer.init();
        processName = this.readProcessName();

        // LogAdapter sends Registry logging into KLog, and KLog takes its settings from
        // UiLogDependency. KLog.start is called only in debuggable builds.
        LogAdapter.register();
        KLog.initialize(UiLogDependency.getInstance());
        if (DebugChecker.isDebuggable()) {
            KLog.start();
        }

        // SSO session present: hand the stored account info to the user manager
        if (SsoLoginChecker.isLoggedIn(appContext)) {
            UserInfoStore kbackupStore = UserInfoStore.getInstance(appContext);
            UserInfo userInfo = new UserInfo();
            userInfo.setAccountName(kbackupStore.getToken());
            userInfo.setAccountType(kbackupStore.getAccountType());
            userInfo.setDisplayName(kbackupStore.getDisplayName());
            userInfo.setEmail(kbackupStore.getUserEmail());
            userInfo.setCmuid(kbackupStore.getCmuid());
            userInfo.setSecureKey(kbackupStore.getSecureKey());
            userInfo.setLeftSize(kbackupStore.getSpaceLeftSize());
            userInfo.setTotalQuota(kbackupStore.getSpaceQuota());
            userInfo.setToken(kbackupStore.getAccountName());
            userInfo.setUserFace(kbackupStore.getUserFace());
            // The rebuilt account is passed to the user manager singleton. That singleton is also
            // fetched further down, so it exists whether or not an SSO session was found.
            UserManagerImpl userManager = UserManagerImpl.getInstance(appContext);
            userManager.syncSession(userInfo);
        }
        // The rest of the start runs with or without an SSO session.
        ViewConfiguration.get(this);

        createTime = System.currentTimeMillis();
        // Both getResources and its configuration are null-checked. If either is null, locale
        // stays null until onConfigurationChanged sets it.
        if (getResources() != null
                && getResources().getConfiguration() != null) {
            locale = getResources().getConfiguration().locale;
        }
        WeChatShareHelper.registerApp();

        // initialise the user manager
        UserManagerImpl.getInstance(appContext);

        // The receiver is kept in a field so the same object stays registered against the
        // application.
        coreReceiver = new CoreReceiver();
        coreReceiver.register(this);

    }
    private String processName = "";

    private void initCrashReporter() {
        // The config and product id are set before attach, which binds the reporter to the
        // application context.
        CrashReportConfig config = new CrashReportConfig();
        CrashReporter.setConfig(config);
        SystemInfo.setProductId(CrashConfig.getProductId());
        CrashReporter.getInstance().attach(getApplicationContext());
    }


    @Override
    public void onTerminate() {
        super.onTerminate();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Keeps locale in step with the configuration after the system changes it.
        locale = newConfig.locale;
    }

    /**
     * Returns the trimmed first line of /proc/self/cmdline. If the file is missing, the line is
     * empty, or reading throws, it falls back to ApplicationInfo.processName. cmdline ends its
     * arguments with NUL bytes, which readLine does not split on, and trim strips them because it
     * removes characters up to U+0020. For example, "app:remote\0" becomes "app:remote".
     */
    public String readProcessName(){
        File cmdlineFile = new File("/proc/self/cmdline");
        if (cmdlineFile.exists() && !cmdlineFile.isDirectory()) {
            BufferedReader reader = null;
            try {
                reader = new BufferedReader(new InputStreamReader(new FileInputStream(cmdlineFile)));
                String cmdline = reader.readLine();
                if (!TextUtils.isEmpty(cmdline)) {
                    cmdline = cmdline.trim();
                    return cmdline;
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                // The reader is closed in finally even after the early return. A failure to close
                // is only printed.
                if (reader != null) {
                    try {
                        reader.close();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        return this.getApplicationInfo().processName;
    }

}
