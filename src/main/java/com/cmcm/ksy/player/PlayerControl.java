/*
 * Lists the playback operations PlayerController implements: prepare, start, pause and release,
 * the video size queries, and attaching a display surface.
 */
package com.cmcm.ksy.player;

import android.view.Surface;
import android.view.SurfaceHolder;

/**
 * @note 播放控制类
 */

public interface PlayerControl {
    void prepare();
    boolean play();
    void pause();
    void release();

    int getVideoWidth();
    int getVideoHeight();

    void setDisplay(SurfaceHolder surfaceHolder, Surface surface);
}
