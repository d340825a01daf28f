/*
 * Receives the outcome of a live-room join: the response, a numeric reason code and the play URL.
 */
package com.cmcm.onionlive.ui.controller.liveroom;

import com.cmcm.ksy.net.KsyLiveRoomJoinResponse;

public interface JoinResultCallback {
    void onJoinResult(KsyLiveRoomJoinResponse response, int reason, String playUrl);
}
