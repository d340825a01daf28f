/*
 * Holds the header row for InterestAdapter; its banner ImageView receives the loaded bitmap and
 * the redirect click listener.
 */
package com.cmcm.onionlive.ui.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import com.cmcm.onionlive.R;

public class BannerViewHolder extends RecyclerView.ViewHolder {
    public ImageView banner;

    public BannerViewHolder(View view) {
        super(view);
        banner = (ImageView) view.findViewById(R.id.banner);
    }

}
