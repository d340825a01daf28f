/*
 * Asks the server again for an upstream address for a broken broadcast's room and feeds it to the
 * controller's streamer. onPreExecute shows a loading view. doInBackground calls
 * KsyLiveApi.getUpLive with the stored user id, the token and the saved room id. onPostExecute
 * hides the loading view and picks one of three outcomes. The task holds the controller, the
 * activity and the saved room info for its whole run.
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
import com.cmcm.onionlive.utils.CustomAsyncTask;

/**
 * 作用：
 * 根据roomId，
 * 重新开启断掉的直播
 */
public class RestartStreamTask extends CustomAsyncTask<Void, Void, KsyUpLiveResponse> {

    /**
     * Read only in onPostExecute, for its streamer.
     */
    final InteractionController controller;
    private InteractionActivity activity;
    private LoadingView loadingDialog;
    private LiveExceptionInfo roomInfo;

    public RestartStreamTask(InteractionController controller, InteractionActivity activity, LiveExceptionInfo roomInfo) {
        this.controller = controller;
        this.activity = activity;
        this.roomInfo = roomInfo;
        // The loading view belongs to the activity that was passed in; this same instance is shown
        // and then hidden.
        loadingDialog = new LoadingView(this.activity);
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        // Shown before the request starts. onPostExecute hides it first, whatever the outcome.
        loadingDialog.setStateWithRes(LoadingView.STATE_LOADING, R.string.str_loading);
    }

    @Override
    protected KsyUpLiveResponse doInBackground(Void... params) {
        UserInfoStore userInfoStore = UserInfoStore.getInstance(activity);
        String userId = userInfoStore.getCmuid();
        String sessionToken = userInfoStore.getToken();
        // roomInfo must not be null, because its room id is read without a check. A null response
        // from getUpLive reaches onPostExecute and takes the toast branch.
        return KsyLiveApi.getUpLive(userId, sessionToken, roomInfo.getRoomId());
    }

    @Override
    protected void onPostExecute(KsyUpLiveResponse response) {
        // The response is logged before any branch, even when it is null.
        CmLog.logWarn(CmLogFeature.alone, "RestartLiveTask " + response);
        loadingDialog.hide();

        // There are three outcomes. On success, the new address goes to the streamer. An error
        // code that LiveDialogHelper recognises opens the login dialog. Anything else, including a
        // null response, shows a toast and is logged.
        if (response != null && response.isSuccess()) {

            /*再次推流*/
            if (controller.streamer != null) {
                // The streamer is null when streaming never started or was released, and then the
                // new address is dropped.
                controller.streamer.restartWithUrl(response.getData());
            }

        } else if (response != null && LiveDialogHelper.isTokenInvalidCode(response.getError())) {
            LiveDialogHelper.showLoginDialog(activity);
        } else {
            ToastUtils.showShortToast(activity, R.string.live_create_room_failed);
            logRestartError(response);
        }

    }

    /**
     * Puts the status code, error and message into one warning line under the same tag as the
     * response log.
     */
    private void logRestartError(KsyUpLiveResponse response) {
        // A null response is logged as such instead of reading its fields.
        String msg = response == null ? "response is null" :
                "code " + response.getStatusCode() +
                " error " + response.getError() +
                " msg " + response.getMessage();
        CmLog.logWarn(CmLogFeature.alone, "RestartLiveTask " + msg);
    }
}
