/*
 * Reports in the background that publishing has started, using the signed-in user's id and token
 * plus the controller's room and stream ids. On success it starts the controller's heartbeat.
 */
package com.cmcm.onionlive.ui.controller;

import com.cmcm.ksy.KsyLiveApi;
import com.cmcm.onionlive.login.sdk.kbackup.signin.UserInfoStore;
import com.cmcm.onionlive.net.bean.response.KBaseResponse;
import com.cmcm.onionlive.utils.BackgroundTask;

/**
 * 任务逻辑
 */
class KeepAliveTask extends BackgroundTask {

    final InteractionController controller;

    KeepAliveTask(InteractionController controller) {
        this.controller = controller;
    }

    @Override
    protected Object doInBackground() {
        return runTask();
    }

    protected KBaseResponse runTask() {
        UserInfoStore userInfoStore = UserInfoStore.getInstance(controller.getActivity());
        String userId = userInfoStore.getCmuid();
        String authToken = userInfoStore.getToken();
        return KsyLiveApi.startPublish(userId, authToken, controller.roomId, controller.streamId);
    }

    @Override
    protected void onPostExecute(Object result) {
        onKeepAliveResult((KBaseResponse) result);
    }

    protected void onKeepAliveResult(KBaseResponse response) {
        // A null response or a nonzero error leaves the heartbeat off, and this task makes no
        // retry.
        if (response != null && response.getError() == 0) {
            controller.startHeartbeat();
        }
    }

}
