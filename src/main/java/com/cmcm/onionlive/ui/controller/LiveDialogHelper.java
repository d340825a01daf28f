/*
 * Shared handling for an invalid login token: a check on server error codes, and a dialog whose
 * right button clears the stored keys and starts the WeChat login interaction.
 */
package com.cmcm.onionlive.ui.controller;

import android.content.Intent;
import android.view.View;

import com.cmcm.onionlive.login.sdk.kbackup.signin.UserInfoStore;
import com.cmcm.onionlive.ui.activity.InteractionActivity;
import com.cmcm.onionlive.ui.dialog.DialogFactory;
import com.cmcm.onionlive.ui.interaction.WeChatLoginInteraction;
import com.cmcm.onionlive.ui.widget.BaseDialog;
import com.cmcm.onionlive.ui.widget.OnDialogButtonClickListener;

public class LiveDialogHelper {
    public static void showLoginDialog(final InteractionActivity activity) {
        DialogFactory.createTokenInvalidDialog(activity, new OnDialogButtonClickListener() {
            // The left button has no action of its own here.
            @Override
            public void onLeftClick(BaseDialog dialog, View view) {
            }

            @Override
            public void onRightClick(BaseDialog dialog, View view) {
                // The keys are cleared before the login interaction starts.
                UserInfoStore.getInstance(activity).clearKeys();
                Intent intent = new Intent();
                intent.putExtra("login_succeed_action", 2);
                activity.startInteraction(WeChatLoginInteraction.class,intent,null);
            }
        }).show();
    }

    /**
     * True only for error codes 5 and 6, which RestartLiveTask treats as an invalid token; every
     * other code, 0 included, gives false.
     */
    public static boolean isTokenInvalidCode(int error) {
        if (error == 6 || error == 5) {
            return true;
        }
        return false;
    }
}
