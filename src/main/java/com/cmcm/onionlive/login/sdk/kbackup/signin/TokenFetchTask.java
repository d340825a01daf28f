/*
 * Runs on a worker thread started by GoogleLoginHelper, asking GoogleAuthUtil for an OAuth token
 * with profile and email scopes for the helper's email, and reports to the helper's handler. A
 * recoverable auth failure is handed back to the helper, which shows a screen and later starts a
 * new task, so no message is sent in that case. Otherwise success sends what 11003 with
 * google_email and google_accesstoken, and any other failure sends 11004 with -11013.
 */
package com.cmcm.onionlive.login.sdk.kbackup.signin;

import android.os.Bundle;
import android.os.Message;

import com.cmcm.cloud.common.utils.log.CmLog;
import com.cmcm.cloud.common.utils.log.CmLog.CmLogFeature;
import com.google.android.gms.auth.GoogleAuthException;
import com.google.android.gms.auth.GoogleAuthUtil;
import com.google.android.gms.auth.UserRecoverableAuthException;

import java.io.IOException;

class TokenFetchTask implements Runnable {

    final GoogleLoginHelper helper;

    TokenFetchTask(GoogleLoginHelper helper) {
        this.helper = helper;
    }

    public void run() {
        String token = null;
        // Set only for UserRecoverableAuthException; it suppresses the result message because the
        // recovery screen decides the outcome.
        boolean isUserException = false;

        
        try {
          token = GoogleAuthUtil.getToken(helper.activity, helper.email,
                  "oauth2:https://www.googleapis.com/auth/userinfo.profile https://www.googleapis.com/auth/userinfo.email");
            
        } catch (UserRecoverableAuthException e) {
            helper.onAuthException(e);
            isUserException = true;
        } catch (GoogleAuthException e) {
            if (e != null) {
                CmLog.logInfo(CmLogFeature.login, "GoogleAuthException " + e.getMessage());
            }
        } catch (IOException e) {
            if (e != null) {
                CmLog.logInfo(CmLogFeature.login, "IOException " + e.getMessage());
            }
        } catch (Exception e) {
            if (e != null) {
                CmLog.logInfo(CmLogFeature.login, "Exception " + e.getMessage());
            }
        }


        if (!isUserException) {

            // Both values must be present. For example, a token left null by any logged exception
            // takes the else branch.
            if (token != null && helper.email != null) {
                CmLog.logInfo(CmLogFeature.login, "get token success");

                if (helper.handler != null) {
                    Bundle bundle = new Bundle();
                    bundle.putString("google_email", helper.email);
                    bundle.putString("google_accesstoken", token);
                    Message msg = helper.handler.obtainMessage(
                            11003);
                    msg.setData(bundle);
                    helper.handler.sendMessage(msg);
                }
            } else {
                boolean isTokenNull = (token == null) ? true : false;
                boolean isEmailNull = (helper.email == null) ? true : false;
                CmLog.logInfo(CmLogFeature.login, "isTokenNull = " + isTokenNull + " isEmailNull = " + isEmailNull);

                //错误发送给handler
                if(helper.handler!=null) {
                    Bundle bundle = new Bundle();
                    bundle.putInt("login_err_code", -11013);
                    Message msg = helper.handler.obtainMessage(11004);
                    msg.setData(bundle);
                    helper.handler.sendMessage(msg);
                }
            }
        }
    }
}
