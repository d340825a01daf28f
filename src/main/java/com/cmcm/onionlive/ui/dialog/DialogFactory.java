/*
 * Builds the app's confirmation, notice and input dialogs from string resources. Each method
 * creates a fresh BaseDialog, or a UserInfoDialog for a user, fills in title, body and button
 * labels, attaches the caller's listener and returns the dialog without showing it, so the caller
 * decides when to show it. Some set only the left button text, others both left and right. Some
 * dialogs call setCancelable(false); the others leave cancelability at the dialog's default.
 */
package com.cmcm.onionlive.ui.dialog;

import android.content.Context;

import com.cmcm.msg.model.ChatUser;
import com.cmcm.onionlive.R;
import com.cmcm.onionlive.ui.widget.BaseDialog;
import com.cmcm.onionlive.ui.widget.OnDialogButtonClickListener;
import com.cmcm.onionlive.ui.widget.OnDialogKeyListener;
import com.cmcm.onionlive.ui.widget.UserInfoDialog;

public class DialogFactory {

    /**
     * Only the left button text is set, and setCancelable is not called.
     */
    public static BaseDialog createPermissionDialog(Context context,
                                                    OnDialogButtonClickListener listener) {
        BaseDialog dialog = new BaseDialog(context);
        dialog.setTitle(context.getString(R.string.request_permission_title));
        dialog.setTopContent(context.getString(R.string.request_permission_content));
        dialog.setLeftButtonText(context.getString(R.string.request_permission_ok));
        dialog.setButtonListener(listener);
        return dialog;
    }

    /**
     * The left button carries the cancel text and the right the confirm text; one listener
     * receives clicks for both.
     */
    public static BaseDialog createLogoutDialog(Context context, OnDialogButtonClickListener listener) {
        BaseDialog dialog = new BaseDialog(context);
        dialog.setTitle(context.getString(R.string.dialog_log_out_title));
        dialog.setTopContent(context.getString(R.string.dialog_log_out_content));
        dialog.setLeftButtonText(context.getString(R.string.dialog_log_out_btn_cancel));
        dialog.setRightButtonText(context.getString(R.string.dialog_log_out_btn_confirm));
        dialog.setButtonListener(listener);
        return dialog;
    }

    public static BaseDialog createDeleteVideoDialog(Context context,
                                                     OnDialogButtonClickListener listener) {
        // Two buttons: cancel on the left, delete on the right.
        BaseDialog dialog = new BaseDialog(context);
        dialog.setTitle(context.getString(R.string.dialog_confirm_save_video_title));
        dialog.setTopContent(context.getString(R.string.dialog_delete_video));
        dialog.setLeftButtonText(context.getString(R.string.dialog_delete_video_btn_cancel));
        dialog.setRightButtonText(context.getString(R.string.dialog_delete_video_btn_delete));
        dialog.setButtonListener(listener);
        return dialog;
    }

    /**
     * Takes no button listener; the dialog is built from the user object, cancel is enabled and
     * the caller's dialogType is passed through unchanged.
     */
    public static UserInfoDialog createUserInfoDialog(Context context , ChatUser user , int dialogType ) {
        UserInfoDialog  dialog = new UserInfoDialog(context ,user);
        dialog.setCancelEnabled(true);
        dialog.setDialogType(dialogType);
        return dialog;
    }

    /**
     * Same two-button shape as the logout dialog: cancel left, confirm right.
     */
    public static BaseDialog createExitDialog(Context context, OnDialogButtonClickListener listener) {
        BaseDialog dialog = new BaseDialog(context);
        dialog.setTitle(context.getString(R.string.dialog_exit_title));
        dialog.setTopContent(context.getString(R.string.dialog_exit_content));
        dialog.setLeftButtonText(context.getString(R.string.dialog_exit_btn_cancel));
        dialog.setRightButtonText(context.getString(R.string.dialog_exit_btn_confirm));
        dialog.setButtonListener(listener);
        return dialog;
    }

    /**
     * Single confirm button, and made non-cancelable, unlike the permission or logout dialogs.
     */
    public static BaseDialog createLiveOverDialog(Context context,
                                                  OnDialogButtonClickListener listener) {

        BaseDialog dialog = new BaseDialog(context);
        dialog.setTitle(context.getString(R.string.dialog_live_over_title));
        dialog.setTopContent(context.getString(R.string.dialog_live_over_content));
        dialog.setLeftButtonText(context.getString(R.string.dialog_live_over_btn_comfirm));
        dialog.setButtonListener(listener);
        dialog.setCancelable(false);
        return dialog;
    }



    /**
     * The body is the caller's msg, not a resource; title, single button and non-cancelable
     * setting match the live-over dialog, with a generic confirm label.
     */
    public static BaseDialog createMessageDialog(Context context, String msg,
                                                  OnDialogButtonClickListener listener) {

        BaseDialog dialog = new BaseDialog(context);
        dialog.setTitle(context.getString(R.string.dialog_live_over_title));
        dialog.setTopContent(msg);
        dialog.setLeftButtonText(context.getString(R.string.btn_confirm));
        dialog.setButtonListener(listener);
        dialog.setCancelable(false);
        return dialog;
    }

    /**
     * Single confirm button; setCancelable is not called.
     */
    public static BaseDialog createWechatNotInstalledDialog(Context context,
                                                            OnDialogButtonClickListener
                                                                    listener) {
        BaseDialog dialog = new BaseDialog(context);
        dialog.setTitle(context.getString(R.string.dialog_wechat_not_installed_title));
        dialog.setTopContent(context.getString(R.string.dialog_wechat_not_installed_content));
        dialog.setLeftButtonText(context.getString(R.string.dialog_wechat_not_installed_btn_confirm));
        dialog.setButtonListener(listener);
        return dialog;
    }

    /**
     * Non-cancelable with a cancel button and a login button.
     */
    public static BaseDialog createTokenInvalidDialog(Context context,
                                                  OnDialogButtonClickListener listener) {
        BaseDialog dialog = new BaseDialog(context);
        dialog.setTitle(context.getString(R.string.dialog_token_invalid_title));
        dialog.setTopContent(context.getString(R.string.dialog_token_invalid_content));
        dialog.setLeftButtonText(context.getString(R.string.dialog_token_invalid_btn_cancel));
        dialog.setRightButtonText(context.getString(R.string.dialog_token_invalid_btn_login));
        dialog.setButtonListener(listener);
        dialog.setCancelable(false);
        return dialog;
    }

    /**
     * Two buttons, cancel on the left and continue on the right; setCancelable is not called.
     */
    public static BaseDialog createRetryLiveDialog(Context context, OnDialogButtonClickListener listener){
        BaseDialog dialog = new BaseDialog(context);

        String liveFailed = context.getString(R.string.error);

        dialog.setTitle(context.getString(R.string.dialog_retry_live_title));
        dialog.setTopContent(context.getString(R.string.dialog_retry_live_content));
        dialog.setLeftButtonText(context.getString(R.string.dialog_retry_live_cancal));
        dialog.setRightButtonText(context.getString(R.string.dialog_retry_live_continue));
        dialog.setButtonListener(listener);

        return dialog;
    }

    /**
     * Shows an input field prefilled with content plus a hint instead of body text, and passes the
     * key listener to the dialog alongside the button listener.
     */
    public static BaseDialog createNicknameDialog(Context context, String content,
                                                  OnDialogButtonClickListener listener,
                                                  OnDialogKeyListener keyListener) {
        BaseDialog dialog = new BaseDialog(context);
        dialog.setTitle(context.getString(R.string.dialog_modify_nickname_title));
        dialog.showInput(content, context.getString(R.string.me_modify_nickname_dialog_hint));
        dialog.setLeftButtonText(context.getString(R.string.dialog_modify_nickname_title_btn_cancel));
        dialog.setRightButtonText(context.getString(R.string.dialog_modify_nickname_title_btn_confirm));
        dialog.setButtonListener(listener);
        // Non-cancelable, so the edit is closed through one of the two buttons.
        dialog.setCancelable(false);
        dialog.setKeyListener(keyListener);
        return dialog;
    }
}
