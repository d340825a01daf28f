/*
 * SurfaceHolder callback that stores the holder on the playback interaction and builds its player
 * the first time a surface appears.
 */
package com.cmcm.onionlive.ui.interaction;

import android.view.SurfaceHolder;

/**
 * Hands the video surface to the interaction once it exists, so the player can be built on it.
 */
class VideoSurfaceCallback implements SurfaceHolder.Callback {
    final RecordedVideoPlayInteraction interaction;

    VideoSurfaceCallback(RecordedVideoPlayInteraction interaction) {
        this.interaction = interaction;
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // Stored on every creation, so the interaction always holds the newest holder.
        interaction.surfaceHolder = holder;
        // A surface made again (after the page came back) keeps the player already built.
        if (interaction.playModel == null) {
            interaction.initPlayer();
        }
    }

    /**
     * Size changes and destruction are not acted on here.
     */
    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
    }
}
