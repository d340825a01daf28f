/*
 * Receives playback events that PlayerController forwards: prepared, error, buffering progress and
 * state, completion, rendering start and seek completion.
 */
package com.cmcm.ksy.player;

/**
 * @note 播放回调
 */

public interface PlayerCallback {
    void onPrepared();
    void onError(int what, int extra);
    void onBufferingUpdate(long progress, long duration);
    void onCompletion();

    void onRenderingStart();
    void onBufferingStart();
    void onBufferingEnd();

    void onSeekComplete();
}
