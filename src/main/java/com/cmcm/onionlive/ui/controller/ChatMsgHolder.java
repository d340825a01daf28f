/*
 * Caches the chat-message view's content TextView; the base constructor stores this holder in the
 * view's tag.
 */
package com.cmcm.onionlive.ui.controller;

import android.view.View;
import android.widget.TextView;

import com.cmcm.onionlive.R;

class ChatMsgHolder extends ViewHolder {
    TextView contentView;

    ChatMsgHolder(View view) {
        super(view);
        contentView = (TextView) view.findViewById(R.id.content);
    }
}
