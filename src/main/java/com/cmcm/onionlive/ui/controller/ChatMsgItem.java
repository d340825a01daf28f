/*
 * Chat line entry: viewType 2 routes it to the adapter's name-plus-message binding, and it selects
 * the chat_list_item_chat_msg view with a ChatMsgHolder.
 */
package com.cmcm.onionlive.ui.controller;

import android.view.View;

import com.cmcm.onionlive.R;

/**
 * 聊天消息项
 */
public class ChatMsgItem extends ChatItem {

    String userName;
    String messageText;

    public ChatMsgItem() {
        super();
        viewType = 2;
    }

    @Override
    public int getLayoutId() {
        return R.id.chat_list_item_chat_msg;
    }

    @Override
    ViewHolder createHolder(View view) {
        return new ChatMsgHolder(view);
    }
}
