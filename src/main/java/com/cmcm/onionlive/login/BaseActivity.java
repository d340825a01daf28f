/*
 * Pairs two broadcast receivers with this object's lifecycle. Both are registered on the inherited
 * activity after super.onCreate and unregistered after super.onDestroy. Each receiver keeps a
 * reference back to this object, so it can ask that activity to dismiss it.
 */
package com.cmcm.onionlive.login;

import android.content.IntentFilter;
import android.os.Bundle;

import com.cmcm.onionlive.ui.interaction.BaseInteraction;

/**
 * Listens for login-finish and register-finish broadcasts for its whole lifetime. Either broadcast
 * closes it through dismissInteraction.
 */
public class BaseActivity extends BaseInteraction {
    private LoginFinishReceiver loginFinishReceiver; // 登录完成的广播接收器
    private RegisterFinishReceiver registerFinishReceiver; // 注册完成的广播接收器

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Login is registered before register; each gets a fresh receiver and its own IntentFilter
        // holding a single action.
        registerLoginFinishReceiver();
        registerRegisterFinishReceiver();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Both unregister helpers check for null and then clear the field, so a second onDestroy
        // does not unregister the same receiver twice.
        unregisterLoginFinishReceiver();
        unregisterRegisterFinishReceiver();
    }

    /**
     * * 对登录完成的广播进行注册
     */
    private void registerLoginFinishReceiver() {
        loginFinishReceiver = new LoginFinishReceiver(this);
        IntentFilter filter = new IntentFilter();
        // The action must equal the sender's action string exactly; a broadcast with any other
        // action leaves this page open.
        filter.addAction("action_login_finish");
        // Registered through activity, so unregisterReceiver must be called on that same activity
        // with the same receiver object.
        activity.registerReceiver(loginFinishReceiver, filter);
    }

    /**
     * * 对注册完成的广播进行注册
     */
    private void registerRegisterFinishReceiver() {
        registerFinishReceiver = new RegisterFinishReceiver(this);
        IntentFilter filter = new IntentFilter();
        filter.addAction("action_register_finish");
        activity.registerReceiver(registerFinishReceiver, filter);
    }

    /**
     * 销毁登录完成的广播接收器
     */
    private void unregisterLoginFinishReceiver() {
        if (loginFinishReceiver != null) {
            activity.unregisterReceiver(loginFinishReceiver);
            loginFinishReceiver = null;
        }
    }

    /**
     * 销毁注册完成的广播接收器
     */
    private void unregisterRegisterFinishReceiver() {
        if (registerFinishReceiver != null) {
            activity.unregisterReceiver(registerFinishReceiver);
            registerFinishReceiver = null;
        }
    }
}
