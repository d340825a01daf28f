/*
 * Login listener for WeChatLoginInteraction: on result code 0 it pops that interaction, first
 * starting MainInteraction with the owner's intent when loginSucceedAction is 1, and it ignores
 * every other code.
 */
package com.cmcm.onionlive.ui.interaction;

import com.cmcm.onionlive.login.LoginListener;

class LoginCallback implements LoginListener {
    final WeChatLoginInteraction owner;

    LoginCallback(WeChatLoginInteraction weChatLoginInteraction) {
        owner = weChatLoginInteraction;
    }

    @Override
    public void onLoginResult(int loginResultCode) {
        if (loginResultCode == 0) {
            if (owner.loginSucceedAction == 1) {
                owner.activity.startInteraction(MainInteraction.class, owner.intent, null);
                owner.popSelf();
                return;
            }
            owner.popSelf();
        }
    }
}
