/*
 * Wraps the Facebook SDK's LoginButton and UiLifecycleHelper so a login screen receives the
 * Facebook user's name, access token and picture URL as a Message to a LoginHandler. The Activity
 * must call onCreate before onActivityResult, since onActivityResult uses the lifecycle helper
 * created there, and bindLoginButton wires the button found in a view. Success is what 11001 with
 * three string extras. Every failure is what 11002 with an int under login_err_code, coming from
 * the button's error listener, the dialog callback, or reportError when the session, token or name
 * is missing.
 */
package com.cmcm.onionlive.login.sdk.kbackup.signin;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;

import com.cmcm.cloud.common.utils.log.CmLog;
import com.cmcm.cloud.common.utils.log.CmLog.CmLogFeature;
import com.cmcm.onionlive.R;
import com.cmcm.onionlive.login.LoginHandler;
import com.facebook.FacebookAuthorizationException;
import com.facebook.FacebookException;
import com.facebook.FacebookOperationCanceledException;
import com.facebook.Session;
import com.facebook.SessionState;
import com.facebook.UiLifecycleHelper;
import com.facebook.model.GraphUser;
import com.facebook.widget.FacebookDialog;
import com.facebook.widget.LoginButton;

import java.util.Arrays;

public class SocialLoginManager {
    /**
     * Receives the result messages; sends are skipped when it is null.
     */
    LoginHandler loginHandler = null;
    private Activity activity = null;
    private LoginButton facebookLoginButton = null;
    private UiLifecycleHelper lifecycleHelper = null;
    public static int FLAG_NONE = 0;
    public static int FLAG_ONE = 1;

    //SessionCallback
    private Session.StatusCallback sessionCallback = new Session.StatusCallback() {
        @Override
        public void call(Session session, SessionState state, Exception exception) {
        }
    };

    //DialogCallback
    private FacebookDialog.Callback dialogCallback = new FacebookDialog.Callback() {
        @Override
        public void onError(FacebookDialog.PendingCall pendingCall, Exception error, Bundle data) {
            CmLog.logInfo(CmLogFeature.login, " facebook login error = " +((error==null)?"":error.getMessage()));
            if(loginHandler!=null) {
                //错误发送给handler
                Bundle bundle = new Bundle();
                bundle.putInt("login_err_code", -11011);
                Message msg = loginHandler.obtainMessage(11002);
                msg.setData(bundle);
                loginHandler.sendMessage(msg);
            }
        }

        @Override
        public void onComplete(FacebookDialog.PendingCall pendingCall, Bundle data) {

        }
    };

    public SocialLoginManager(Activity activity, LoginHandler loginHandler, int flag) {
        this.loginHandler = loginHandler;
        this.activity = activity;
    }

    public void onCreate(Bundle savedInstanceState) {
        // Created here rather than in the constructor because it needs the savedInstanceState
        // bundle; calling onActivityResult before onCreate would find this field null.
        lifecycleHelper = new UiLifecycleHelper(activity, sessionCallback);
        lifecycleHelper.onCreate(savedInstanceState);
    }

    public void bindLoginButton(View view) {
        // The view must contain a LoginButton with id login_button_facebook, or the cast fails.
        facebookLoginButton = (LoginButton) view.findViewById(R.id.login_button_facebook);
        facebookLoginButton.setReadPermissions(Arrays.asList("public_profile"));
        facebookLoginButton
                .setUserInfoChangedCallback(new LoginButton.UserInfoChangedCallback() {
                    @Override
                    public void onUserInfoFetched(GraphUser user) {
                        // Resets the handler's first-attempt time and sets the retry count to 1
                        // before any check, so a failing attempt resets them too.
                        loginHandler.setFirstTime(System.currentTimeMillis());
                        loginHandler.setRetryCount(1);
                        // A null user falls through without sending any message.
                        if (user != null) {
                            // The token comes from the SDK's active session rather than from the
                            // user object. Checks run in the order session, token, name, and the
                            // first missing value reports -11014, -11015 or -11016 respectively.
                            Session session = Session.getActiveSession();

                            if (session == null) {
                                CmLog.logInfo(CmLogFeature.login, " facebook get session null");
                                reportError(-11014);
                                return;
                            }

                            String accessToken = session.getAccessToken();

                            if (accessToken == null) {
                                CmLog.logInfo(CmLogFeature.login, " facebook get token null");
                                reportError(-11015);
                                return;
                            }

                            String name = user.getName();
                            // Builds a Graph API picture address for the current user with the
                            // token embedded and the large size requested; it is sent as is, so
                            // the value carries the token.
                            String faceUrl = "https://graph.facebook.com/me/picture?access_token="
                                    + accessToken
                                    + "&type=large";

                            if (name == null) {
                                CmLog.logInfo(CmLogFeature.login, " facebook username == null");
                                reportError(-11016);
                                return;
                            }

                            if (loginHandler != null) {
                                Bundle bundle = new Bundle();
                                bundle.putString("facebook_username", name);
                                bundle.putString("facebook_accesstoken",
                                        accessToken);
                                bundle.putString("facebook_user_face", faceUrl);
                                Message msg = loginHandler
                                        .obtainMessage(11001);
                                msg.setData(bundle);
                                loginHandler.sendMessage(msg);
                                CmLog.logInfo(CmLogFeature.login, " facebook get token success");
                            }
                        }
                    }
                });
        // Maps the exception type to an error code: a cancel gives -11011, an authorization
        // failure gives -11013, and anything else gives -11012. All are sent as what 11002.
        // instanceof is false for null, so a null error lands in the last branch.
        facebookLoginButton.setOnErrorListener(new LoginButton.OnErrorListener() {
            @Override
            public void onError(FacebookException error) {
                if (error != null) {
                    String name = error.getClass().getSimpleName();
                    name = (name == null) ? "" : name;
                    CmLog.logInfo(CmLogFeature.login, "facebook login " + name + " "
                            + error.getMessage());
                } else {
                    CmLog.logInfo(CmLogFeature.login, "FacebookLogin onError() error == null");
                }

                if (loginHandler != null) {
                    Bundle bundle = new Bundle();
                    if(error instanceof FacebookOperationCanceledException){
                        bundle.putInt("login_err_code",
                            -11011);
                    }
                    else if(error instanceof FacebookAuthorizationException){
                        bundle.putInt("login_err_code",
                                -11013);
                    }else{
                        bundle.putInt("login_err_code",
                            -11012);
                    }
                    Message msg = loginHandler.obtainMessage(11002);
                    msg.setData(bundle);
                    loginHandler.sendMessage(msg);
                }
            }
        });
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The Activity must forward its results here so the Facebook login result reaches the
        // session; errors from it arrive in dialogCallback.
        lifecycleHelper.onActivityResult(requestCode, resultCode, data, dialogCallback);
        CmLog.logInfo(CmLogFeature.login, " requestCode = " + requestCode + " resultCode = "
                + resultCode + " data is null ? " + (data == null));
    }

    /**
     * Shared by the missing-value checks in onUserInfoFetched; sends what 11002 only when a
     * handler is set.
     */
    private void reportError(int errCode) {
        if (loginHandler != null) {
            Bundle bundle = new Bundle();
            bundle.putInt("login_err_code", errCode);
            Message msg = loginHandler.obtainMessage(11002);
            msg.setData(bundle);
            loginHandler.sendMessage(msg);
        }
    }
}
