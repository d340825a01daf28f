/*
 * Receives the result of a user-info request, fills the dialog it was built with, and clears the
 * controller's userInfoTask reference.
 */
package com.cmcm.onionlive.ui.controller;

import com.cmcm.ksy.net.KsyUserInfoResponse;
import com.cmcm.onionlive.ui.widget.UserInfoDialog;

/**
 * 用户信息回调
 */
class UserInfoDialogCallback implements UserInfoCallback {

    final InteractionController controller;
    /**
     * The dialog given at construction; every result is written to this same instance.
     */
    private UserInfoDialog dialog;

    UserInfoDialogCallback(InteractionController controller, UserInfoDialog dialog) {
        this.controller = controller;
        this.dialog = dialog;
    }

    @Override
    public void onUserInfoResult(boolean cancelled, KsyUserInfoResponse response) {
        // The dialog is updated only when the request was not cancelled and a response exists.
        // userInfoTask is cleared in every case.
        if (!cancelled) {
            if (response != null) {
                // Only the nickname and like count are copied from the response.
                dialog.setUserInfo(response.getNickname(), response.getLikeCount());
            }
        }
        controller.userInfoTask = null;
    }

}
