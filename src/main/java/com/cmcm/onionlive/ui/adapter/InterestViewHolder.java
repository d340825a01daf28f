/*
 * Caches the views of one room row so InterestAdapter can bind a room without repeated lookups:
 * status text, host name, round avatar, background image, viewer count and its icon, location,
 * title and divider.
 */
package com.cmcm.onionlive.ui.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.cmcm.onionlive.R;
import com.cmcm.onionlive.ui.widget.MyCircleImageView;

/**
 * Fields are filled by InterestAdapter. location shows the room's location and videoTitle its
 * room name. list_item_interest must supply all nine ids.
 */
public class InterestViewHolder extends RecyclerView.ViewHolder {

    TextView liveStatus;

    TextView nickName;

    MyCircleImageView avatar;

    ImageView liveBackground;
    
    TextView viewersCount;

    TextView location;
    
    /**
     * The viewer icon, which InterestAdapter switches between two drawables by room status.
     */
    ImageView viewersImage;
    
    TextView videoTitle;

    /**
     * The divider that InterestAdapter hides under the last room.
     */
    ImageView line;

    public InterestViewHolder(View view) {
        super(view);
        liveStatus = (TextView) view.findViewById(R.id.live_status);
        nickName = (TextView) view.findViewById(R.id.nick_name);
        avatar=(MyCircleImageView) view.findViewById(R.id.avatar);
        liveBackground=(ImageView) view.findViewById(R.id.live_background);
        viewersCount=(TextView) view.findViewById(R.id.viewers_count);
        location=(TextView) view.findViewById(R.id.location);
        viewersImage = (ImageView) view.findViewById(R.id.viewers_image);
        videoTitle = (TextView) view.findViewById(R.id.video_title);
        line = (ImageView) view.findViewById(R.id.line);
    }
}
