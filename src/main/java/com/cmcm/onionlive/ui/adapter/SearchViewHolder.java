/*
 * Caches one search row's views for SearchResultAdapter: the avatar image, the name, the gender
 * icon, and the rl_root view that carries the click listener and position tag.
 */
package com.cmcm.onionlive.ui.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.cmcm.onionlive.R;

class SearchViewHolder extends RecyclerView.ViewHolder {
    final SearchResultAdapter adapter;
    public ImageView          itemImage;
    public TextView           itemTitle;
    public ImageView          itemSex;

    View                      rootView = null;

    public SearchViewHolder(SearchResultAdapter adapter, View view) {
        super(view);
        this.adapter = adapter;
        // rootView is looked up by id inside the inflated row, so the layout must contain rl_root.
        rootView = view.findViewById(R.id.rl_root);
        this.itemImage = (ImageView) view.findViewById(R.id.search_item_img);
        this.itemTitle = (TextView) view.findViewById(R.id.search_item_title);
        this.itemSex = (ImageView) view.findViewById(R.id.search_item_sex);
    }
}
