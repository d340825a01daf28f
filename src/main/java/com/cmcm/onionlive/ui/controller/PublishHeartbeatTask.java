/*
 * Sends one live heartbeat for the controller's current room and stream, using the signed-in
 * user's id and token, and ignores the reply.
 */
package com.cmcm.onionlive.ui.controller;

import com.cmcm.ksy.KsyLiveApi;
import com.cmcm.onionlive.login.sdk.kbackup.signin.UserInfoStore;
import com.cmcm.onionlive.net.bean.response.KBaseResponse;
import com.cmcm.onionlive.utils.BackgroundTask;

/**
 * 心跳任务
 */
class PublishHeartbeatTask extends BackgroundTask {

    /**
     * A strong reference: the controller stays reachable for as long as this task runs.
     */
    final InteractionController controller;

    PublishHeartbeatTask(InteractionController controller) {
        this.controller = controller;
    }

    @Override
    protected Object doInBackground() {
        // The raw doInBackground only forwards to runTask, which keeps the typed KBaseResponse
        // return.
        return runTask();
    }

    protected KBaseResponse runTask() {
        // Credentials are read on every beat, so each request carries the values stored at that
        // moment.
        UserInfoStore userInfoStore = UserInfoStore.getInstance(controller.getActivity());
        String userId = userInfoStore.getCmuid();
        String authToken = userInfoStore.getToken();
        // Each beat sends the room and the stream id. startHeartbeat starts it after 5 s
        // and stopHeartbeat cancels it.
        return KsyLiveApi.sendHeartbeat(userId, authToken, controller.roomId, controller.streamId);
    }

    @Override
    protected void onPostExecute(Object result) {
        // The cast holds because doInBackground only returns runTask's response; null casts to
        // null.
        onHeartbeatResult((KBaseResponse) result);
    }

    /**
     * The result is not used, so a failed beat has no effect here.
     */
    protected void onHeartbeatResult(KBaseResponse response) {
    }

}
