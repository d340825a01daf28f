/*
 * Fetches a user's info on the thread pool using the stored cmuid and token, and reports to the
 * callback at most once. The report comes either when the task completes or at once when
 * cancelRequest is called, whichever happens first. The callbackDone flag guards both paths, so a
 * result that arrives after cancellation is dropped.
 */
package com.cmcm.onionlive.ui.controller;

import android.app.Activity;

import com.cmcm.cloud.common.registry.ContextHolder;
import com.cmcm.ksy.KsyLiveApi;
import com.cmcm.ksy.net.KsyUserInfoResponse;
import com.cmcm.onionlive.login.sdk.kbackup.signin.UserInfoStore;
import com.cmcm.onionlive.utils.CustomAsyncTask;

public class UserInfoTask extends CustomAsyncTask<Void, Void, KsyUserInfoResponse> {
    private Activity activity;
    private boolean cancelled;
    private UserInfoCallback callback;
    private boolean callbackDone;
    private String userId;

    public static void execute(Activity activity, String userId, UserInfoCallback callback) {
        new UserInfoTask(activity, userId, callback).executeOnExecutor(THREAD_POOL_EXECUTOR, new Void[0]);
    }

    public UserInfoTask(Activity activity, String userId, UserInfoCallback callback) {
        this.activity = activity;
        this.callback = callback;
        cancelled = false;
        this.userId = userId;
        callbackDone = false;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected KsyUserInfoResponse doInBackground(Void... params) {
        // If cancelled is already set when the background work starts, the network call is skipped
        // and the result is null.
        return cancelled ? null : KsyLiveApi.getUserInfo(UserInfoStore.getInstance(ContextHolder.getContext()).getCmuid(), UserInfoStore.getInstance(ContextHolder.getContext()).getToken(), userId);
    }

    @Override
    protected void onPostExecute(KsyUserInfoResponse result) {
        super.onPostExecute(result);
        if (!callbackDone && callback != null) {
            callback.onUserInfoResult(cancelled, result);
            callbackDone = true;
        }
    }

    /**
     * Notifies the callback right away with cancelled true and a null result; the task keeps
     * running, and only its later callback is suppressed.
     */
    public void cancelRequest() {
        cancelled = true;
        if (!callbackDone && callback != null) {
            callback.onUserInfoResult(true, null);
            callbackDone = true;
        }
    }
}
