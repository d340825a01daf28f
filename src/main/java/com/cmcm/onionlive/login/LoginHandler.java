/*
 * Handles messages for login and registration, updating a shared loading view, showing error
 * toasts and sending app-wide broadcasts. Facebook and Google credentials (11001, 11003) are
 * passed to LoginManager along with this handler. Their completion codes (11002, 11004) are
 * repackaged into a single login-result message (7005), tagged with an account type. The 7005 case
 * hides the loading view, broadcasts success or shows an error, and then notifies the optional
 * LoginListener. Registration results (7006) close the hosting interaction only while both weakly
 * held UI objects still exist.
 */
package com.cmcm.onionlive.login;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;

import com.cmcm.cloud.common.registry.ContextHolder;
import com.cmcm.cloud.common.utils.log.CmLog;
import com.cmcm.onionlive.R;
import com.cmcm.onionlive.login.sdk.kbackup.common.ErrorMessages;
import com.cmcm.onionlive.login.sdk.kbackup.datacache.KBaseHandler;
import com.cmcm.onionlive.login.sdk.kbackup.ui.loading.LoadingView;
import com.cmcm.onionlive.login.sdk.kbackup.util.ToastUtils;
import com.cmcm.onionlive.ui.activity.InteractionActivity;
import com.cmcm.onionlive.ui.interaction.BaseInteraction;

import java.lang.ref.WeakReference;

public class LoginHandler extends KBaseHandler {

    /**
     * Held weakly so that a queued message does not keep the activity or interaction reachable.
     * Use them only after the leak checks have passed.
     */
    private WeakReference<InteractionActivity> activityRef;
    private WeakReference<BaseInteraction> interactionRef;
    private LoadingView loadingView;
    private LoginListener loginCallback;

    private long firstTime = 0;
    private long lastTime = 0;
    private int retryCount = 0;

    public LoginHandler(InteractionActivity activity, BaseInteraction interaction, LoadingView loadingView) {
        this.activityRef = new WeakReference<>(activity);
        this.interactionRef = new WeakReference<>(interaction);
        this.loadingView = loadingView;
        this.firstTime = 0;
        this.lastTime = 0;
        this.retryCount = 0;
    }

    /**
     * Returns true when the reference or its referent is gone, and logs it. Callers treat true as
     * a reason to skip all UI work on the activity.
     */
    private boolean isActivityLeaked() {
        boolean aoleak = false;
        if (activityRef == null || activityRef.get() == null) {
            aoleak = true;
            CmLog.logInfo(CmLog.CmLogFeature.alone, "activity has leak");
        }
        return aoleak;
    }

    private boolean isInteractionLeaked() {
        boolean inleak = false;
        if (interactionRef == null || interactionRef.get() == null) {
            inleak = true;
            CmLog.logInfo(CmLog.CmLogFeature.alone, "interation has leak");
        }
        return inleak;
    }

    public void setLoginCallback(LoginListener loginCallback) {
        this.loginCallback = loginCallback;
    }

    public void handleByte(byte res) {
    }

    @Override
    public void handleMessage(Message msg) {
        // The superclass handles the message first, so KBaseHandler's own processing runs for
        // every code, including codes this switch ignores.
        super.handleMessage(msg);
        Bundle data = null;
        switch (msg.what) {
        // registration result
        case 7006: {
            loadingView.hide();
            int errorCode = getErrCode(msg);
            if (errorCode == 0) {
                onRegisterDone();
                // The check comes after onRegisterDone. A collected activity or interaction
                // therefore skips setResult, the dismiss and the finish broadcast, but not
                // onRegisterDone.
                if (isActivityLeaked() || isInteractionLeaked()) {
                    return;
                }
                activityRef.get().setResult(Activity.RESULT_OK);
                activityRef.get().dismissInteraction(interactionRef.get());

                CmLog.logInfo(CmLog.CmLogFeature.register, "========== kingsoft regist end ==========");

                // send message to update interaction
                sendBroadcastAction("action_register_finish");
            } else {
                // Registration errors are looked up in message category 1, unlike login errors.
                showRegisterError(errorCode);
                CmLog.logWarn(CmLog.CmLogFeature.register, " kingsoft regist errorcode = " + errorCode);
            }
        }
            break;
        // facebook credentials received
        case 11001: {
            loadingView.hide();
            // Queued on this same handler, so it runs after this case returns and re-shows the
            // loading view. An empty message's data bundle carries no "msg", so the default
            // loading text is shown.
            sendEmptyMessage(8001);
            data = msg.getData();
            String facebook_accesstoken = null;
            String facebook_username = null;
            String userFace = null;
            // A missing bundle passes null username, token and face through to loginWithFacebook
            // unchanged.
            if (data != null) {
                facebook_username = data.getString("facebook_username");
                facebook_accesstoken = data.getString("facebook_accesstoken");
                userFace = data.getString("facebook_user_face");
            }
            LoginManager loginManager = LoginManager.getInstance(ContextHolder.getContext());
            // This handler is passed as the target that LoginManager receives for the Facebook
            // login.
            loginManager.loginWithFacebook(facebook_username, facebook_accesstoken, userFace, this);
        }
            break;
        // facebook login finished, forwarded as a login result
        case 11002: {
            data = msg.getData();
            Bundle bundle = new Bundle();
            if (data != null) {
                int errCode = data.getInt("login_err_code", -1);
                bundle.putInt("errCode", errCode);
            }
            // Account type 2 marks a Facebook result; showLoginError maps it to error category 4.
            bundle.putInt("accountType", 2);
            Message resultMsg = obtainMessage(7005);
            resultMsg.setData(bundle);
            sendMessage(resultMsg);
        }
            break;
        // google credentials received
        case 11003: {
            data = msg.getData();
            String accesstoken = null;
            String email = null;
            if (data != null) {
                email = data.getString("google_email");
                accesstoken = data.getString("google_accesstoken");
            }
            LoginManager loginManager = LoginManager.getInstance(ContextHolder.getContext());
            loginManager.loginWithGoogle(email, accesstoken, this);
        }
            break;
        // google login finished, forwarded as a login result
        case 11004: {
            data = msg.getData();
            Bundle bundle = new Bundle();
            if (data != null) {
                int errCode = data.getInt("login_err_code", -1);
                bundle.putInt("errCode", errCode);
            }
            // Account type 1 marks a Google result, which also maps to error category 4.
            bundle.putInt("accountType", 1);
            Message resultMsg = obtainMessage(7005);
            resultMsg.setData(bundle);
            sendMessage(resultMsg);
        }
            break;

        // login result
        case 7005: {
            data = msg.getData();
            // A missing bundle or missing key leaves -1, so the result counts as a failure and the
            // listener receives -1.
            int errCode = -1;
            if (data != null) {
                errCode = data.getInt("errCode", -1);
            }
            if (errCode == 0) {
                // 登录成功
                loadingView.hide();
                sendBroadcastAction("action_login_finish");

                CmLog.logInfo(CmLog.CmLogFeature.login, "=================login success resultType = "
                        + 0 + " =================");
            } else {
                loadingView.hide();
                // The whole bundle is passed so showLoginError can read both the error code and
                // the account type.
                showLoginError(data);
                CmLog.logWarn(CmLog.CmLogFeature.login, "errorcode = " + errCode);
            }
            // The listener is optional and is told after the UI update, on both success and
            // failure, with the same code that decided the branch.
            if (loginCallback != null) {
                loginCallback.onLoginResult(errCode);
            }
        }
            break;
        // show the loading view
        case 8001:
            data = msg.getData();
            String msgString = null;
            if (data != null) {
                msgString = data.getString("msg");
            }
            // A null or empty "msg" falls back to the default loading string resource.
            if (msgString != null && !msgString.isEmpty()) {
                loadingView.setState(1, msgString);
            } else {
                loadingView.setStateWithRes(1, R.string.str_loading);
            }
            break;
        default:
            break;
        }
    }

    private void onRegisterDone() {
    }

    /**
     * Chooses the error text by account type. For example, a Google failure with errCode 3 and
     * accountType 1 becomes getErrorMessage(4, 3). A null bundle, or an account type outside 1, 2,
     * 5, 6 and 8, keeps the generic unknown-error text.
     */
    private void showLoginError(Bundle bundle) {
        String message = ErrorMessages.getInstance().getUnknownErrorMessage();
        if (bundle != null) {
            int errCode = bundle.getInt("errCode");
            int accountTypeItem = bundle.getInt("accountType");
            if (6 == accountTypeItem) {
                message = ErrorMessages.getInstance().getErrorMessage(0, errCode);
            } else if (1 == accountTypeItem || 5 == accountTypeItem || 2 == accountTypeItem
                    || 8 == accountTypeItem) {
                message = ErrorMessages.getInstance().getErrorMessage(4, errCode);
            }
        }
        ToastUtils.showCenteredToast(ContextHolder.getContext(), message);
    }

    private void showRegisterError(int errCode) {
        String message = ErrorMessages.getInstance().getErrorMessage(1, errCode);
        ToastUtils.showCenteredToast(ContextHolder.getContext(), message);
    }

    /**
     * Sends an implicit broadcast that carries only the action, through the context from
     * ContextHolder rather than the weakly held activity.
     */
    private void sendBroadcastAction(String action) {
        Intent intent = new Intent();
        intent.setAction(action);
        ContextHolder.getContext().sendBroadcast(intent);
    }

    public void setFirstTime(long firstTime) {
        this.firstTime = firstTime;
    }

    public void setLastTime(long lastTime) {
        this.lastTime = lastTime;
    }

    public void setRetryCount(int retryCount) {
        this.retryCount = retryCount;
    }
}
