/*
 * Asks KsyLiveApi for a fresh push url for one room, using the signed-in user's id and token, and
 * hands the reply to the controller, which reconnects the streamer with it. The controller is held
 * weakly: onPreExecute and onPostExecute skip it once it has been collected, so a slow request
 * does not keep it reachable.
 */
package com.cmcm.onionlive.ui.controller;

import com.cmcm.cloud.common.registry.ContextHolder;
import com.cmcm.cloud.common.utils.log.CmLog;
import com.cmcm.cloud.common.utils.log.CmLog.CmLogFeature;
import com.cmcm.ksy.KsyLiveApi;
import com.cmcm.ksy.net.KsyUpLiveResponse;
import com.cmcm.onionlive.login.sdk.kbackup.signin.UserInfoStore;
import com.cmcm.onionlive.utils.CustomAsyncTask;

import java.lang.ref.WeakReference;

/**
 *  请求推流任务
 */
class StreamStartTask extends CustomAsyncTask<Void, Void, KsyUpLiveResponse> {

    private String roomId;
    private WeakReference<InteractionController> controllerRef;

    public StreamStartTask(InteractionController controller, String roomId) {
        controllerRef = new WeakReference<>(controller);
        this.roomId = roomId;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();

        CmLog.logInfo(CmLogFeature.alone, "onPreExecute");

        if (controllerRef != null && controllerRef.get() != null) {
            controllerRef.get().onTaskStart();
        }

    }

    @Override
    protected KsyUpLiveResponse doInBackground(Void... params) {
        // Reads the user store through ContextHolder rather than the controller, so the background
        // step needs no controller.
        UserInfoStore userInfoStore = UserInfoStore.getInstance(ContextHolder.getContext());
        String userId = userInfoStore.getCmuid();
        String sessionToken = userInfoStore.getToken();
        return KsyLiveApi.getUpLive(userId, sessionToken, roomId);
    }

    @Override
    protected void onPostExecute(KsyUpLiveResponse response) {
        super.onPostExecute(response);

        CmLog.logInfo(CmLogFeature.alone, "onPostExecute");

        if (controllerRef != null && controllerRef.get() != null) {
            // handleStartResponse does its own checks for a null or failed reply.
            controllerRef.get().handleStartResponse(response);
        }

    }

}
