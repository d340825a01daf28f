/*
 * Turns results of the password recovery flow, posted to this handler, into changes on the owning
 * recovery page. The result code comes out of the message through getErrCode. On success the page
 * is replaced by the success page; on failure it stays open and shows a toast. Loading messages
 * only update the page's loadingDialog.
 */
package com.cmcm.onionlive.login;

import android.os.Bundle;
import android.os.Message;

import com.cmcm.onionlive.R;
import com.cmcm.onionlive.login.sdk.kbackup.common.ErrorMessages;
import com.cmcm.onionlive.login.sdk.kbackup.datacache.KBaseHandler;
import com.cmcm.onionlive.login.sdk.kbackup.util.ToastUtils;

/**
 * Handles 7007, the password recovery result from LoginManager.applyRecover, and 8001, which
 * shows the loading dialog.
 */
class ForgetKeyHandler extends KBaseHandler {
    /**
     * The owning recovery page; its loadingDialog, email and activity fields are read on every
     * handled message.
     */
    final UserForgetKeyActivity activity;

    ForgetKeyHandler(UserForgetKeyActivity activity) {
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        String message;
        Bundle b;
        int errCode;
        switch (msg.what) {
            case 7007: // 校验邮箱完成
                // The dialog is hidden before the code is checked, so it closes on both success
                // and failure.
                activity.loadingDialog.hide();
                errCode = getErrCode(msg);
                if(errCode==0){//校验成功
                    // The success page is started with the email kept on the recovery page, and
                    // only then is the recovery page dismissed; both calls go through the page's
                    // activity.
                    activity.activity.startInteraction(UserForgetKeySuccessActivity.class,
                            UserForgetKeySuccessActivity.newIntent(activity.email), null);
                    activity.activity.dismissInteraction(activity);
                }else{//校验失败
                    // The error text is looked up under type 6, the same type applyRecover reports
                    // with.
                    String errorMessage = ErrorMessages.getInstance()
                            .getErrorMessage(
                                    6,
                                    errCode);
                    ToastUtils.showCenteredToast(activity.activity, errorMessage);
                }
                break;
            case 8001:
                b = msg.getData();
                // Example: a Bundle with msg "Sending" shows that text. A missing Bundle, a
                // missing key or an empty string all fall back to str_loading. State 1 is passed
                // in both branches.
                message = null;
                if (b != null) {
                    message = b.getString("msg");
                }
                if (message != null && !message.isEmpty()) {
                    activity.loadingDialog.setState(1, message);
                } else {
                    activity.loadingDialog.setStateWithRes(1, R.string.str_loading);
                }
                break;

            default:
                break;
        }
    }
}
