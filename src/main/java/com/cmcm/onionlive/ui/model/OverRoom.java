package com.cmcm.onionlive.ui.model;

import com.cmcm.ksy.net.KsyUser;
import com.cmcm.ksy.net.RoomInfo;

public class OverRoom extends Room {
    final MainPageModel owner;

    @Override
    public boolean equals(Object obj) {
        // Equal only to another OverRoom with the same owner user id; a room without an owner id is
        // equal only to itself.
        return obj == this ||
                (obj instanceof OverRoom && user.id != null && user.id.equals(((OverRoom) obj).user.id));
    }

    OverRoom(MainPageModel model, RoomInfo room) {
        super(model);
        owner = model;
        status = MainPageModel.Status.Over;

        roomId = room.getRoomId();

        user = new User();
        KsyUser ksyUser = room.getOwner();
        // Without an owner, id, name and avatar stay null.
        if (ksyUser != null) {
            user.id = ksyUser.getUserId();
            user.name = ksyUser.getNickname() == null ? "" : ksyUser.getNickname();
            user.avatar = ksyUser.getAvatar();
        }
        // Uses the historical join count, where LiveRoom uses the current count.
        viewers = room.getHistoryJoinCount();
        startTime = room.getStartTime();
        location = room.getLocation();
        roomName = room.getRoomName();
    }
}
