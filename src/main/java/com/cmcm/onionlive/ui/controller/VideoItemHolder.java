/*
 * View holder for one room row on MeController's list. The constructor looks up the title,
 * location, time, count, more and share views in the row view and builds a VideoItemMenu on the
 * more button. The fields stay open for the code that binds each row, and the constructor never
 * sets roomId.
 */
package com.cmcm.onionlive.ui.controller;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.cmcm.onionlive.R;
import com.cmcm.onionlive.ui.widget.MVideoShareBtn;
import com.cmcm.onionlive.ui.widget.VideoItemMenu;

class VideoItemHolder {
    public String roomId;
    public TextView titleView;
    public TextView locationView;
    public TextView timeView;
    public TextView joinCountView;
    public TextView likeCountView;
    public ImageView moreButton;
    public MVideoShareBtn shareButton;
    public VideoItemMenu moreMenu;
    final MeController controller;

    public VideoItemHolder(MeController controller, Context context, View parent) {
        this.controller = controller;
        this.titleView = (TextView) parent.findViewById(R.id.tv_video_title);
        this.locationView = (TextView) parent.findViewById(R.id.tv_video_location);
        this.timeView = (TextView) parent.findViewById(R.id.tv_video_time);
        // The join and like counts are shown in the row's right_1 and right_2 buttons.
        this.joinCountView = (TextView) parent.findViewById(R.id.video_item_right_1_btn);
        this.likeCountView = (TextView) parent.findViewById(R.id.video_item_right_2_btn);
        this.moreButton = (ImageView) parent.findViewById(R.id.btn_more);
        this.shareButton = (MVideoShareBtn) parent.findViewById(R.id.btn_share);
        this.moreMenu = new VideoItemMenu(context, this.moreButton);
    }
}
