/*
 * Hidden switch between normal and test network modes, driven by repeated taps. Each countTap
 * feeds a TapCounter, which reports back through the TapListener methods: progress shows how many
 * taps remain, and completion flips the NetworkConfig test flag and rebuilds the URLs. If the
 * constructor flag asks for it, completion also clears the stored login keys and replaces the
 * current interaction with WeChat login.
 */
package com.cmcm.onionlive.ui.controller;

import android.content.Intent;

import com.cmcm.cloud.network.config.NetworkConfig;
import com.cmcm.onionlive.R;
import com.cmcm.onionlive.app.OnionLiveApplication;
import com.cmcm.onionlive.login.sdk.kbackup.signin.UserInfoStore;
import com.cmcm.onionlive.login.sdk.kbackup.util.ToastUtils;
import com.cmcm.onionlive.net.config.UrlConfig;
import com.cmcm.onionlive.ui.activity.InteractionActivity;
import com.cmcm.onionlive.ui.interaction.WeChatLoginInteraction;
import com.cmcm.onionlive.utils.TapCounter;
import com.cmcm.onionlive.utils.TapListener;

/**
 * 彩蛋逻辑
 */
public class ColorEggController implements TapListener {
    /**
     * Counts taps from countTap() and calls back here with progress and on completion.
     */
    private TapCounter tapCounter;
    private InteractionActivity activity;
    /**
     * When true, every mode switch also forces a fresh WeChat login.
     */
    private boolean loginOnToggle;

    public ColorEggController(InteractionActivity activity, boolean loginOnToggle) {
        this.activity = activity;
        this.loginOnToggle = loginOnToggle;
        tapCounter = new TapCounter();
        tapCounter.setListener(this);
    }

    public void countTap() {
        tapCounter.onTap();
    }

    @Override
    public void onTapComplete() {
        // The mode is read before toggling, so the toast names the mode being entered: leaving
        // test mode announces normal, and leaving normal mode announces test.
        boolean isInTestMode = isTestMode();

        int messageResId = isInTestMode ? R.string.color_egg_found_to_normal
                : R.string.color_egg_found_to_test;

        ToastUtils.showShortToast(OnionLiveApplication.appContext, messageResId);
        // toggleMode stores the new flag first and calls UrlConfig.initUrls only afterwards.
        toggleMode(!isInTestMode);

        if (loginOnToggle) {
            openWeChatLogin();
        }
    }

    @Override
    public void onTapProgress(int threshold, int count) {
        // Hints start at the third tap; for a threshold of 8, tap 3 shows 5 taps left.
        if (count >= 3) {
            int restClickCount = threshold - count;
            boolean isInTestMode = isTestMode();
            String message = isInTestMode ? activity.getString(R.string.color_egg_rest_click_count_to_normal,
                    restClickCount) : activity.getString(R.string.color_egg_rest_click_count_to_test,
                    restClickCount);
            ToastUtils.showShortToast(OnionLiveApplication.appContext, message);
        }
    }

    private static boolean isTestMode() {
        return NetworkConfig.getInstance().isInTestMode();
    }

    private static void setTestMode(boolean testMode) {
        NetworkConfig.getInstance().setInTestMode(testMode);
    }

    private void toggleMode(boolean testMode) {
        setTestMode(testMode);
        UrlConfig.initUrls();
    }

    private void openWeChatLogin() {
        // Stored user keys are cleared before the login interaction opens; that interaction gets
        // login_succeed_action 2 as an intent extra.
        UserInfoStore.getInstance(OnionLiveApplication.appContext).clearKeys();

        Intent intent = new Intent();
        intent.putExtra("login_succeed_action", 2);

        activity.replaceInteraction(WeChatLoginInteraction.class, intent, null);
    }

    /**
     * Static, so callers need no controller instance; it shows nothing while in normal mode.
     */
    public static void showTestModeHint() {
        if (isTestMode()) {
            ToastUtils.showShortToast(OnionLiveApplication.appContext, R.string.color_egg_si_in_test_mode);
        }
    }
}
