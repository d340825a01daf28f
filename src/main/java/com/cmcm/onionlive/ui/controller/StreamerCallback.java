/*
 * Maps streamer events to controller actions: a started stream launches KeepAliveTask, a stopped
 * one launches StopLiveTask, and a camera open failure shows a dialog. Camera-closed events are
 * ignored.
 */
package com.cmcm.onionlive.ui.controller;

import com.cmcm.cloud.common.utils.NetworkUtils;
import com.cmcm.ksy.streamer.StreamEventListener;
import com.cmcm.onionlive.R;

/**
 * 推流回调
 */
class StreamerCallback implements StreamEventListener {

    final InteractionController controller;

    StreamerCallback(InteractionController controller) {
        this.controller = controller;
    }

    @Override
    public void onStreamStarted() {
        new KeepAliveTask(controller).start();
    }

    @Override
    public void onStreamStopped() {
        new StopLiveTask(controller).start();
    }

    @Override
    public void onFrameWriteFailed() {
        // Without network the failure is shown as a dialog; with network the stream is restarted,
        // and restartLive ignores the call while a restart is already running.
        if (!NetworkUtils.isNetworkAvailable(controller.getActivity())) {
            String msg = controller.getActivity().getString(R.string.live_write_frame_faild_tip);
            controller.showInteractionDialog(msg);
        } else {
            controller.restartLive(controller.roomId, controller.roomName);
        }
    }

    @Override
    public void onCameraOpenFailed() {
        String msg = controller.getActivity().getString(R.string.live_camera_open_faild_tip);
        controller.showInteractionDialog(msg);
    }

    @Override
    public void onCameraClosed() {
        /* NOP */
    }

}
