/*
 * Joins a live room on a pool thread and reports the outcome through a JoinResultCallback. start
 * builds the task and runs it. onPreExecute shows a loading view. doInBackground calls
 * joinLiveRoom and, if that succeeds, calls getLiveRoom to fill in the owner, the local URL and
 * the play URL. onPostExecute hides the loading view and maps the result to a reason code. playUrl
 * is written on the background thread and is only read once the callback fires afterwards.
 */
package com.cmcm.onionlive.ui.controller.liveroom;

import android.text.TextUtils;

import com.cmcm.cloud.common.registry.ContextHolder;
import com.cmcm.ksy.KsyLiveApi;
import com.cmcm.ksy.net.KsyGetLiveRoomResponse;
import com.cmcm.ksy.net.KsyLiveRoomJoinResponse;
import com.cmcm.onionlive.R;
import com.cmcm.onionlive.login.sdk.kbackup.signin.UserInfoStore;
import com.cmcm.onionlive.login.sdk.kbackup.ui.loading.LoadingView;
import com.cmcm.onionlive.ui.activity.InteractionActivity;
import com.cmcm.onionlive.utils.CustomAsyncTask;

public class JoinRoomTask extends CustomAsyncTask<Void, Void, KsyLiveRoomJoinResponse> {

    private InteractionActivity activity;
    private String roomId;
    private JoinResultCallback listener;
    private String playUrl;
    private LoadingView loadingDialog;

    /**
     * Executes on THREAD_POOL_EXECUTOR and returns the running task to the caller.
     */
    public static JoinRoomTask start(InteractionActivity activity, String roomId, JoinResultCallback listener) {
        JoinRoomTask fetcher = new JoinRoomTask(activity, roomId, listener);
        fetcher.executeOnExecutor(THREAD_POOL_EXECUTOR);
        return fetcher;
    }

    private JoinRoomTask(InteractionActivity activity, String roomId, JoinResultCallback listener) {
        this.activity = activity;
        this.roomId = roomId;
        this.listener = listener;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        // The view created here is hidden in onPostExecute, which relies on onPreExecute having
        // run first.
        loadingDialog = new LoadingView(activity);
        loadingDialog.setStateWithRes(LoadingView.STATE_LOADING, R.string.str_loading);
    }

    @Override
    protected KsyLiveRoomJoinResponse doInBackground(Void... params) {
        KsyLiveRoomJoinResponse response = null;
        UserInfoStore userInfoStore = UserInfoStore.getInstance(ContextHolder.getContext());
        response = KsyLiveApi.joinLiveRoom(userInfoStore.getCmuid(),
                userInfoStore.getToken(), "123", roomId, "rtmp");
        if (response != null && response.isSuccess())
        {
            // 获取直播间信息
            KsyGetLiveRoomResponse getRoomResponse = KsyLiveApi.getLiveRoom(
                    userInfoStore.getCmuid(), userInfoStore.getToken(), roomId);
            // A failed room lookup discards even a successful join, so the caller gets reason 1
            // with a null response.
            if (getRoomResponse != null && getRoomResponse.getError() == 0)
            {
                if (getRoomResponse.getRoomInfo() != null) {
                    response.setOwner(getRoomResponse.getRoomInfo().getOwner());
                }
                if(getRoomResponse.getRoomInfo()!=null && getRoomResponse.getRoomInfo().getStreamInfo()!=null) {
                    response.setLocalUrl(getRoomResponse.getRoomInfo().getStreamInfo().getUrl());
                    // playUrl stays null when room info or stream info is missing, and the
                    // callback then receives null.
                    playUrl = getRoomResponse.getRoomInfo().getPlayUrl();
                }
            }
            else
            {
                response = null;
            }
        }
        return response;
    }

    @Override
    protected void onPostExecute(KsyLiveRoomJoinResponse response) {
        super.onPostExecute(response);
        loadingDialog.hide();
        // Reason codes are 1 for no response, 2 for a nonzero server error, 3 when both the RTMP
        // and HLS URLs are empty, and 0 for success. The null check comes first so the later
        // branches can dereference response.
        if(response==null) {
            notifyResult(response,1);
        }
        else if(response!=null&&response.getError()!=0) {
            notifyResult(response,2);
        }
        else if(TextUtils.isEmpty(response.getRtmpUrl()) && TextUtils.isEmpty(response.getHlsUrl()))
        {
            notifyResult(response,3);
        }
        else {
            //成功
            notifyResult(response,0);
        }
    }

    private void notifyResult(KsyLiveRoomJoinResponse response, int reason) {
        if(listener!=null) {
            listener.onJoinResult(response,reason,playUrl);
        }
    }
}
