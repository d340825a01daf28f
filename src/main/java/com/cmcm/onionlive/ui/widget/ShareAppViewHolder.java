/*
 * Caches the label and icon views of one share-app row; when given a null view, both stay null.
 */
package com.cmcm.onionlive.ui.widget;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.cmcm.onionlive.R;

class ShareAppViewHolder {
    final ShareAppsAdapter adapter;
    public TextView label;
    public ImageView icon;

    public ShareAppViewHolder(ShareAppsAdapter adapter, View view) {
        this.adapter = adapter;
        if (view != null) {
            label = (TextView) view.findViewById(R.id.tv_item);
            icon = (ImageView) view.findViewById(R.id.iv_item);
        }
    }
}
