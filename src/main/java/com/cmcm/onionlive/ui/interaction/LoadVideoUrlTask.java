/*
 * Fetches the recorded-video play URLs for the room of a RecordedVideoPlayInteraction and starts
 * its player. doInBackground calls runTask, which reads the user id and token from UserInfoStore
 * and asks KsyLiveApi for that room's VOD URLs. onPostExecute casts its argument back to
 * KsyVodUrlResponse and passes it to handleResponse, which stores urlList on the interaction
 * before calling initPlayer.
 */
package com.cmcm.onionlive.ui.interaction;

import com.cmcm.ksy.KsyLiveApi;
import com.cmcm.ksy.net.KsyVodUrlResponse;
import com.cmcm.onionlive.R;
import com.cmcm.onionlive.login.sdk.kbackup.signin.UserInfoStore;
import com.cmcm.onionlive.login.sdk.kbackup.util.ToastUtils;
import com.cmcm.onionlive.utils.BackgroundTask;

class LoadVideoUrlTask extends BackgroundTask {
    final RecordedVideoPlayInteraction interaction;

    LoadVideoUrlTask(RecordedVideoPlayInteraction interaction_) {
        interaction = interaction_;
    }

    @Override
    protected void onPostExecute(Object obj) {
        handleResponse((KsyVodUrlResponse) obj);
    }

    @Override
    protected Object doInBackground() {
        return runTask();
    }

    protected KsyVodUrlResponse runTask() {
        UserInfoStore userInfoStore = UserInfoStore
                .getInstance(interaction.activity);
        String userId = userInfoStore.getCmuid();
        String token = userInfoStore.getToken();
        return KsyLiveApi.getVodUrl(userId, token, interaction.roomId);
    }

    /**
     * Three failure cases each show a toast and pop the interaction: a null response, a response
     * that is not a success, and a success with an empty URL list. Only a non-empty list reaches
     * initPlayer.
     */
    protected void handleResponse(KsyVodUrlResponse response) {
        if (response == null) {
            ToastUtils.showShortToast(interaction.activity,
                    R.string.load_video_failed);
            interaction.popSelf();
        } else if (!response.isSuccess()) {
            ToastUtils.showShortToast(interaction.activity, R.string.record_play_get_url_failed);
            interaction.popSelf();
        } else {
            interaction.urlList = response.getVodUrls();
            if (interaction.urlList.size() == 0) {
                ToastUtils.showShortToast(interaction.activity, R.string.record_play_get_url_failed);
                interaction.popSelf();
            } else {
                interaction.initPlayer();
            }
        }
    }
}
