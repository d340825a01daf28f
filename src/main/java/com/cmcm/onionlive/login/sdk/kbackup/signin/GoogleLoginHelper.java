/*
 * Drives a Google sign-in by asking the user to pick a Google account, then fetching an OAuth
 * token on a background thread and reporting the outcome as a Message to the supplied Handler. The
 * hosting Activity calls startLogin to begin and must forward its onActivityResult here, because
 * request code 1000 (account picker) and codes 1001/1002 (recovery screens) loop back into
 * checkEmailAndProceed or a new token fetch. The chosen account name is kept in the email field,
 * which TokenFetchTask reads along with activity and handler. Failures become message what 11004
 * with an int under login_err_code, and success is sent by TokenFetchTask.
 */
package com.cmcm.onionlive.login.sdk.kbackup.signin;

import android.accounts.AccountManager;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.cmcm.cloud.common.utils.log.CmLog;
import com.cmcm.cloud.common.utils.log.CmLog.CmLogFeature;
import com.cmcm.onionlive.utils.IntentResolver;
import com.google.android.gms.auth.GooglePlayServicesAvailabilityException;
import com.google.android.gms.auth.UserRecoverableAuthException;
import com.google.android.gms.common.AccountPicker;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;

public class GoogleLoginHelper {
    /**
     * Null until the account picker returns; once set, later startLogin calls skip the picker and
     * go straight to the network check and token fetch.
     */
    String email = null;
    /**
     * May be null; every send is guarded, so with no handler the result messages are simply not
     * sent.
     */
    Handler handler = null;
    Activity activity = null;

    public GoogleLoginHelper(Activity activity, Handler handler) {
        this.handler = handler;
        this.activity = activity;
    }

    /**
     * Any status other than SUCCESS yields false, whatever the reason.
     */
    public boolean isPlayServicesAvailable() {
        int code = GooglePlayServicesUtil.isGooglePlayServicesAvailable(activity);

        return code == ConnectionResult.SUCCESS;
    }

    /**
     * Request code 1000 is the picker started by pickAccount, and 1002 comes from
     * onAuthException's dialog or recovery intent; 1001 is treated the same as 1002. Any non-OK
     * result on these codes sends 11004 with -11011, whether cancelled or not. Other request codes
     * are ignored.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        CmLog.logInfo(CmLogFeature.login, "requestCode = " + requestCode + " resultCode = "
                + resultCode + " data is null = " + (data == null));

        if (requestCode == 1000) {
            if (resultCode == Activity.RESULT_OK) {
                // For a com.google account the account name is its email, which TokenFetchTask
                // passes to getToken.
                email = data.getStringExtra(AccountManager.KEY_ACCOUNT_NAME);
                CmLog.logInfo(CmLogFeature.login, "get email success");
                // Re-entering with email now set leads to the network check and token fetch
                // instead of another picker.
                checkEmailAndProceed();
            } else if (resultCode == Activity.RESULT_CANCELED) {
                CmLog.logInfo(CmLogFeature.login, "cancel get email");
                //错误发送给handler
                if(handler!=null) {
                    Bundle bundle = new Bundle();
                    bundle.putInt("login_err_code", -11011);
                    Message msg = handler.obtainMessage(11004);
                    msg.setData(bundle);
                    handler.sendMessage(msg);
                }
            } else {
                CmLog.logInfo(CmLogFeature.login, "no do resultCode");
                if(handler!=null) {
                    Bundle bundle = new Bundle();
                    bundle.putInt("login_err_code", -11011);
                    Message msg = handler.obtainMessage(11004);
                    msg.setData(bundle);
                    handler.sendMessage(msg);
                }
            }
        } else if (requestCode == 1001
                || requestCode == 1002) {
            if (resultCode == Activity.RESULT_OK) {
                // A successful recovery screen causes the token fetch to be retried on a new
                // thread.
                handleAuthResult(resultCode, data);
                CmLog.logInfo(CmLogFeature.login, "get auth success");

            } else if (resultCode == Activity.RESULT_CANCELED) {
                CmLog.logInfo(CmLogFeature.login, "cancel auth ");
                if(handler!=null) {
                    Bundle bundle = new Bundle();
                    bundle.putInt("login_err_code", -11011);
                    Message msg = handler.obtainMessage(11004);
                    msg.setData(bundle);
                    handler.sendMessage(msg);
                }
            } else {
                CmLog.logInfo(CmLogFeature.login, "no do resultCode");
                if(handler!=null) {
                    Bundle bundle = new Bundle();
                    bundle.putInt("login_err_code", -11011);
                    Message msg = handler.obtainMessage(11004);
                    msg.setData(bundle);
                    handler.sendMessage(msg);
                }
            }
        }
    }

    public void startLogin() {
        CmLog.logInfo(CmLogFeature.login, "========== goolge login start =========");
        checkEmailAndProceed();
    }

    private void handleAuthResult(int resultCode, Intent data) {
        if (data != null && resultCode == Activity.RESULT_OK) {
            startTokenFetch();
        }
    }

    /**
     * With no email it opens the picker and waits for onActivityResult. With an email it needs a
     * connected network before fetching; otherwise it sends 11004 with -11012.
     */
    private void checkEmailAndProceed() {
        if (email == null) {
            CmLog.logInfo(CmLogFeature.login, "mEmail == null");
            pickAccount();
        } else {
            if (hasNetwork()) {
                startTokenFetch();
            } else {
                CmLog.logInfo(CmLogFeature.login, "no net");
                if(handler!=null) {
                    Bundle bundle = new Bundle();
                    bundle.putInt("login_err_code", -11012);
                    Message msg = handler.obtainMessage(11004);
                    msg.setData(bundle);
                    handler.sendMessage(msg);
                }
            }
        }
    }

    private void pickAccount() {
        // Restricts the picker to accounts of type com.google.
        Intent intent = AccountPicker.newChooseAccountIntent(null, null,
                new String[] { "com.google" }, false, null, null, null, null);
        // Starting the picker only when some activity resolves the intent avoids
        // ActivityNotFoundException; when none does, the method returns without starting anything
        // or messaging the handler.
        if (!IntentResolver.queryActivities(activity, intent, 0).isEmpty()) {
            activity.startActivityForResult(intent, 1000);
        }
    }

    private boolean hasNetwork() {
        ConnectivityManager conn = (ConnectivityManager) activity
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo net = conn.getActiveNetworkInfo();
        // getActiveNetworkInfo returns null when no network is active, so both null and
        // not-connected count as offline.
        if (net != null && net.isConnected()) {
            return true;
        }
        return false;
    }

    /**
     * Called from the token thread, so the UI work is posted with runOnUiThread.
     * GooglePlayServicesAvailabilityException is a subclass of UserRecoverableAuthException, so it
     * is tested first to get the Play services error dialog rather than the generic recovery
     * intent. Both paths use 1002 so their result comes back through onActivityResult.
     */
    public void onAuthException(final Exception exception) {
        activity.runOnUiThread(new Runnable() {
            public void run() {
                if (exception instanceof GooglePlayServicesAvailabilityException) {
                    GooglePlayServicesAvailabilityException e = (GooglePlayServicesAvailabilityException) exception;
                    Dialog dialog = GooglePlayServicesUtil.getErrorDialog(
                            e.getConnectionStatusCode(), activity,
                            1002);
                    dialog.show();
                } else if (exception instanceof UserRecoverableAuthException) {
                    UserRecoverableAuthException e = (UserRecoverableAuthException) exception;
                    Intent intent = e.getIntent();
                    activity.startActivityForResult(intent,
                            1002);
                }
            }
        });
    }

    private void startTokenFetch() {
        // GoogleAuthUtil.getToken blocks and may not run on the main thread, so each fetch gets
        // its own thread; two calls start two independent fetches.
        new Thread(new TokenFetchTask(this)).start();
    }

}
