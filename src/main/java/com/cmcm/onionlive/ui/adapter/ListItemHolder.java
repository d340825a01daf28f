/*
 * Caches the name and avatar views of a HorizontalListviewAdapter row as its view tag.
 */
package com.cmcm.onionlive.ui.adapter;

import android.widget.TextView;

import com.cmcm.onionlive.ui.widget.MyCircleImageView;

class ListItemHolder {
    public TextView   name;
    public MyCircleImageView avatar;

}
