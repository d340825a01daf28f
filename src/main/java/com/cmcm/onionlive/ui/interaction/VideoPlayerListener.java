/*
 * Reflects video player events in a RecordedVideoPlayInteraction's views. Buffer start shows the
 * loading view, and buffer end, seek completion, rendering start and errors hide it. Status
 * changes set the play icon's level, with level 1 set only while playing. An error or completed
 * playback also shows a toast, and completion additionally pops the interaction.
 */
package com.cmcm.onionlive.ui.interaction;

import android.view.View;

import com.cmcm.onionlive.R;
import com.cmcm.onionlive.login.sdk.kbackup.util.ToastUtils;
import com.cmcm.onionlive.ui.model.VideoPlayListener;
import com.cmcm.onionlive.ui.model.VideoPlayModel.VideoStatus;

class VideoPlayerListener implements VideoPlayListener {
    final RecordedVideoPlayInteraction interaction;

    VideoPlayerListener(RecordedVideoPlayInteraction recordedVideoPlayInteraction) {
        interaction = recordedVideoPlayInteraction;
    }

    @Override
    public void onBufferEnd() {
        interaction.loadingView.setVisibility(View.GONE);
    }

    @Override
    public void onBufferStart() {
        interaction.loadingView.setVisibility(View.VISIBLE);
    }

    @Override
    public void onError(int errorFlag, int errorDetail) {
        // Errors leave the interaction open, unlike completion.
        interaction.playIcon.setLevel(0);
        ToastUtils.showShortToast(interaction.activity, R.string.record_play_failed);
        interaction.loadingView.setVisibility(View.GONE);
    }

    @Override
    public void onSeekComplete() {
        interaction.loadingView.setVisibility(View.GONE);
    }

    @Override
    public void onRenderingStart() {
        interaction.loadingView.setVisibility(View.GONE);
    }

    @Override
    public void onStatusChanged(VideoStatus status) {
        switch (status) {
            // Once prepared, the duration becomes both the progress bar's maximum and the
            // total-time text, and the play button is enabled. videoCategory 0 scales the video
            // view, 1 lays it out and any other value leaves it as is; progress is then reset to
            // 0.
            case prepared:
                interaction.playIcon.setLevel(0);
                int totalTime = interaction.playModel.getDuration();
                interaction.progressBar.setMax(totalTime);
                interaction.totalTimeView.setText(interaction.formatTime(totalTime));
                interaction.playButton.setEnabled(true);
                if (interaction.videoCategory == 0) {
                    interaction.scaleVideoView();
                } else if (interaction.videoCategory == 1) {
                    interaction.layoutVideoView();
                }
                interaction.updateProgress(0);
                return;
            case playing:
                interaction.playIcon.setLevel(1);
                return;
            case paused:
                interaction.playIcon.setLevel(0);
                return;
            case completed:
                interaction.playIcon.setLevel(0);
                ToastUtils.showShortToast(interaction.activity, R.string.record_play_completed);
                interaction.popSelf();
                return;
            default:
                return;
        }
    }
}
