/*
 * Applies login page UI changes posted to this handler. Codes 0 and 1 show or hide the divider and
 * the third-party login layout. Code 3 may prefill the email box from a Bundle, and code 4
 * refreshes the tips.
 */
package com.cmcm.onionlive.login;

import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;

import com.cmcm.onionlive.login.sdk.kbackup.util.MediaUtils;

class LoginActivityHandler extends Handler {
    final UserLoginActivity activity;

    LoginActivityHandler(UserLoginActivity activity) {
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        String username;
        int accountType;
        switch (msg.what) {
            case 0:
                activity.divider.setVisibility(View.VISIBLE);
                activity.thirdPartLoginLayout.setVisibility(View.VISIBLE);
                // Both visibility cases queue code 4 on uiHandler 200 ms later, so refreshTips
                // runs after the layout has changed rather than right away.
                activity.uiHandler.sendEmptyMessageDelayed(4, 200);
                break;
            case 1:
                activity.divider.setVisibility(View.GONE);
                activity.thirdPartLoginLayout.setVisibility(View.GONE);
                activity.uiHandler.sendEmptyMessageDelayed(4, 200);
                break;
            case 3:
                // The email box is prefilled only when it exists and is still empty, so typed text
                // is never overwritten. The password field must also exist, because focus moves to
                // it.
                if (msg.getData() != null && activity.emailInput != null
                        && activity.emailInput.length() <= 0 && activity.passwordInput != null) {
                    username = msg.getData().getString("name");
                    accountType = msg.getData().getInt("accountType", 0);
                    if (MediaUtils.isNonEmptyEmail(username) && !TextUtils.isEmpty(username) &&
                            accountType == 6) {
                        activity.emailInput.setText(username);
                        activity.passwordInput.requestFocus();
                    }
                }
                break;
            case 4:
                activity.refreshTips();
                break;
            default:
                break;
        }
    }


}
