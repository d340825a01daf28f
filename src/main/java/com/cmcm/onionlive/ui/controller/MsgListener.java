package com.cmcm.onionlive.ui.controller;

import com.cmcm.msg.model.BaseMessage;
import com.cmcm.msg.model.User2;

import java.util.List;

public interface MsgListener {
    void onMessage(BaseMessage baseMessage);

    /**
     * type is 1 for a full list (user null), 2 for a join, 3 for a leave.
     */
    void onRoomChanged(int type, User2 user, List<User2> users);
}
