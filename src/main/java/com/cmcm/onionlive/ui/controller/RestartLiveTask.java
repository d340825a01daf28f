/*
 * Runs a single request through CustomAsyncTask. onPreExecute shows a loading view, and
 * doInBackground calls KsyLiveApi.getUpLive with the stored cmuid and token. onPostExecute hides
 * the view and picks one of three outcomes. It uses LiveDialogHelper for the token check and the
 * login dialog. On success it passes the room id and title from roomInfo, and the push, share and
 * message URLs and stream id from the response, to LiveInteraction.
 */
package com.cmcm.onionlive.ui.controller;

import com.cmcm.cloud.common.utils.log.CmLog;
import com.cmcm.cloud.common.utils.log.CmLog.CmLogFeature;
import com.cmcm.ksy.KsyLiveApi;
import com.cmcm.ksy.net.KsyUpLiveResponse;
import com.cmcm.onionlive.R;
import com.cmcm.onionlive.login.sdk.kbackup.signin.UserInfoStore;
import com.cmcm.onionlive.login.sdk.kbackup.ui.loading.LoadingView;
import com.cmcm.onionlive.login.sdk.kbackup.util.ToastUtils;
import com.cmcm.onionlive.ui.activity.InteractionActivity;
import com.cmcm.onionlive.ui.interaction.LiveExceptionInfo;
import com.cmcm.onionlive.ui.interaction.LiveInteraction;
import com.cmcm.onionlive.utils.CustomAsyncTask;

/**
 * Asks for a new push URL for the room in roomInfo and relaunches live on success; otherwise shows
 * a toast or, for error 5 or 6, the token-invalid login dialog.
 */
public class RestartLiveTask extends CustomAsyncTask<Void, Void, KsyUpLiveResponse> {
    private LoadingView loadingDialog;
    private InteractionActivity activity;
    private LiveExceptionInfo roomInfo;

    public RestartLiveTask(final InteractionActivity activity, LiveExceptionInfo roomInfo) {
        this.activity = activity;
        this.roomInfo = roomInfo;
        this.loadingDialog = new LoadingView(activity);
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        // Shows the loading text; onPostExecute hides it whatever the outcome.
        this.loadingDialog.setStateWithRes(LoadingView.STATE_LOADING, R.string.str_loading);
    }

    @Override
    protected KsyUpLiveResponse doInBackground(Void... params) {
        UserInfoStore userInfoStore = UserInfoStore.getInstance(this.activity);
        return KsyLiveApi.getUpLive(userInfoStore.getCmuid(), userInfoStore.getToken(), this.roomInfo.getRoomId());
    }

    @Override
    protected void onPostExecute(KsyUpLiveResponse result) {
        CmLog.logWarn(CmLogFeature.alone, "RestartLiveTask " + result);
        this.loadingDialog.hide();
        // Three cases: success launches live; no response or a non-token error shows a toast and
        // logs; error 5 or 6 opens the login dialog. Example: error 6 gives the dialog, while
        // error 3 gives the toast.
        if (result != null && result.isSuccess()) {
            LiveInteraction.launch(this.activity, result.getPushUrl(), result.getShareUrl(), this.roomInfo.getRoomId(), this.roomInfo.getTitle(), result.getMsgUrl(), result.getStreamId());
        } else if (result == null || !LiveDialogHelper.isTokenInvalidCode(result.getError())) {
            ToastUtils.showShortToast(this.activity, R.string.live_create_room_failed);
            logResponse(result);
        } else {
            LiveDialogHelper.showLoginDialog(this.activity);
        }
    }

    /**
     * Logs code, error and msg from the response, or notes that no response came back.
     */
    private void logResponse(KsyUpLiveResponse result) {
        String error = "response is null";
        if (result != null) {
            error = "code " + result.getCode() + " error " + result.getError() + " msg " + result.getMsg();
        }
        CmLog.logWarn(CmLogFeature.alone, "RestartLiveTask " + error);
    }
}
