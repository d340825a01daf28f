/*
 * Handler for a RecordedVideoPlayInteraction's timed UI work. Message 0 calls updateProgress(0) on
 * interaction when it is set. Message 1 clears controlsVisible on interaction while hiding owner's
 * controlView, and the two fields may point to different objects.
 */
package com.cmcm.onionlive.ui.interaction;

import android.os.Handler;
import android.os.Message;
import android.view.View;

class ProgressHandler extends Handler {
    final RecordedVideoPlayInteraction owner;
    RecordedVideoPlayInteraction interaction;


    public ProgressHandler(RecordedVideoPlayInteraction recordedVideoPlayInteraction,
                           RecordedVideoPlayInteraction playInteraction) {
        this.owner = recordedVideoPlayInteraction;
        this.interaction = playInteraction;
    }

    @Override
    public void handleMessage(Message msg) {
        // Other message codes are ignored.
        switch (msg.what) {
            case 0:
                if (interaction != null) {
                    interaction.updateProgress(0);
                    return;
                }
                return;
            case 1:
                interaction.controlsVisible = false;
                this.owner.controlView.setVisibility(View.GONE);
                return;
            default:
                return;
        }
    }
}
