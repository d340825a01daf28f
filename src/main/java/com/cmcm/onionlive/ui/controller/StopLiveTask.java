/*
 * Reports in the background that publishing has ended, using the signed-in user's id and token,
 * once the streamer signals that the stream stopped. The server reply is read but nothing is done
 * with it.
 */
package com.cmcm.onionlive.ui.controller;

import com.cmcm.ksy.KsyLiveApi;
import com.cmcm.onionlive.login.sdk.kbackup.signin.UserInfoStore;
import com.cmcm.onionlive.net.bean.response.KBaseResponse;
import com.cmcm.onionlive.utils.BackgroundTask;

/**
 * 任务逻辑
 */
class StopLiveTask extends BackgroundTask {

    final InteractionController controller;

    StopLiveTask(InteractionController controller) {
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
        // Reports the stop with the room and the stream id.
        return KsyLiveApi.stopPublish(userId, authToken, controller.roomId, controller.streamId);
    }

    @Override
    protected void onPostExecute(Object result) {
        onStopLiveResult((KBaseResponse) result);
    }

    /**
     * Empty, so every result, whether null or an error, is dropped; it is protected and can be
     * overridden.
     */
    protected void onStopLiveResult(KBaseResponse response) {
    }

}
