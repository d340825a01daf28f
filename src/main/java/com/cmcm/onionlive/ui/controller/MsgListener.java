package com.cmcm.onionlive.ui.controller;

import com.cmcm.msg.model.BaseMessage;
import com.cmcm.msg.model.ChatUser;

import java.util.List;

public interface MsgListener {
    void onMessage(BaseMessage baseMessage);

    /**
     * type is 1 for a full list (user null), 2 for a join, 3 for a leave.
     */
    void onRoomChanged(int type, ChatUser user, List<ChatUser> users);
}
