/*
 * Base for chat list entries that share one row layout holding a system-message view and a
 * chat-message view; each subclass names its view and holder type, and bindHolder switches the row
 * over to that view.
 */
package com.cmcm.onionlive.ui.controller;

import android.view.View;

import com.cmcm.onionlive.R;

/**
 * 聊天列表每项
 */
abstract class ChatItem {

    int viewType = -1;

    public int getViewType() {
        return viewType;
    }

    public ViewHolder bindHolder(View view) {

        int targetViewId = getLayoutId();

        View targetView = null;
        for (int id : viewIds) {
            if (targetViewId == id) {
                targetView = view.findViewById(id);
            } else {
                view.findViewById(id).setVisibility(View.GONE);
            }
        }

        if (null == targetView) {
            throw new IllegalStateException("invalid id return from getLayoutId() method");
        }
        // The ViewHolder constructor stores each holder in its view's tag, so a recycled row
        // reuses the holder it already has instead of building another.
        ViewHolder holder = (ViewHolder) targetView.getTag();
        targetView.setVisibility(View.VISIBLE);

        if (null == holder) {
            holder = createHolder(targetView);
        }

        return holder;
    }

    abstract int getLayoutId();

    abstract ViewHolder createHolder(View view);

    static int[] viewIds = {R.id.chat_list_item_sys_msg, R.id.chat_list_item_chat_msg};
}
