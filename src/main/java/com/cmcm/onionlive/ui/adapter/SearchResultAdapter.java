/*
 * Shows user search results in a RecyclerView. Each row gets the avatar, name and gender icon of
 * one User, and a tap on the row's rl_root view opens that user through MeInteraction. The clicked
 * user is found from the position stored as the root view's tag during binding.
 */
package com.cmcm.onionlive.ui.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.cmcm.onionlive.R;
import com.cmcm.onionlive.ui.activity.InteractionActivity;
import com.cmcm.onionlive.ui.interaction.MeInteraction;
import com.cmcm.onionlive.ui.model.User;
import com.cmcm.onionlive.utils.imageload.ImageLoadManager;

import java.util.List;

public class SearchResultAdapter extends RecyclerView.Adapter<SearchViewHolder> implements View.OnClickListener {
    private List<User> users;
    private InteractionActivity activity;

    public SearchResultAdapter(InteractionActivity activity) {
        this.activity = activity;
    }

    /**
     * Keeps the given list object itself, so clearUsers later empties that same list for every
     * holder of it.
     */
    public void setUsers(List<User> users) {
        this.users = users;
        notifyDataSetChanged();
    }

    /**
     * 清空数据
     */
    public void clearUsers() {
        if (users != null) {
            users.clear();
            notifyDataSetChanged();
        }

    }

    @Override
    public SearchViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createItemHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(SearchViewHolder holder, int position) {
        bindItem(holder, position);
    }

    public SearchViewHolder createItemHolder(ViewGroup parent, int viewType) {
        // Inflating without a parent drops the layout's root params, so full-width, wrap-height
        // params are set by hand.
        View view = LayoutInflater.from(activity).inflate(R.layout.search_item_layout, null);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        view.setLayoutParams(params);
        return new SearchViewHolder(this, view);
    }

    public void bindItem(SearchViewHolder holder, int position) {
        // Positions outside the list leave the row as it was.
        if (users != null && position < users.size()) {
            User user = users.get(position);
            String avatar_url = ImageLoadManager.buildUrl(user.avatar, 100, 100);
            // Loads a 100 by 100 avatar, with the default icon shown until it arrives.
            ImageLoadManager.getInstance(activity).placeholder(R.drawable.onionlive_public_default_ico).load(avatar_url, holder.itemImage);
            holder.itemTitle.setText(user.name);
            // The position tag lets onClick find the user; the listener is this adapter.
            holder.rootView.setTag(position);
            holder.rootView.setOnClickListener(this);
            bindSex(user, holder);
        }

    }

    private void bindSex(User user, SearchViewHolder holder) {
        // gender 1 shows the male icon and gender 2 the female icon. Any other value clears the
        // image so a recycled row does not keep an old icon.
        if (user.gender == 1) {
            holder.itemSex.setImageResource(R.drawable.onionlive_my_male_ico);
        } else if (user.gender == 2) {
            holder.itemSex.setImageResource(R.drawable.onionlive_my_female_ico);
        } else {
            holder.itemSex.setImageBitmap(null);
        }
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty.
        return users == null ? 0 : users.size();
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public void onClick(View view) {
        // Only clicks on the rl_root view are handled; all others fall through.
        switch (view.getId()) {
            case R.id.rl_root:
                // Reads the position stored in bindItem and looks the user up in the current list.
                int tag = (Integer) view.getTag();
                User user = users.get(tag);
                if (user != null) {
                    MeInteraction.launch(activity, 2, user);

                }

                break;
        }
    }

}
