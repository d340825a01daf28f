/*
 * System notice entry: viewType 1 routes it to the adapter's plain-text binding, which shows
 * sysMsgText in the chat_list_item_sys_msg view.
 */
package com.cmcm.onionlive.ui.controller;

import android.view.View;

import com.cmcm.onionlive.R;

/**
 * 聊天列表中系统消息项
 */
class SysMsgItem extends ChatItem {
    String sysMsgTitle;

    String sysMsgText;

    public SysMsgItem() {
        super();
        viewType = 1;
    }

    @Override
    int getLayoutId() {
        return R.id.chat_list_item_sys_msg;
    }

    @Override
    ViewHolder createHolder(View view) {
        return new SysMsgHolder(view);
    }
}
