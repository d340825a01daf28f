package com.cmcm.onionlive.ui.model;

import com.cmcm.ksy.net.KsyUser;
import com.cmcm.ksy.net.RoomInfo;

public class LiveRoom extends Room {
    final MainPageModel owner;

    @Override
    public boolean equals(Object obj) {
        // Equal only to another LiveRoom with the same owner user id; a room without an owner id is
        // equal only to itself.
        return obj == this ||
                (obj instanceof LiveRoom && user.id != null && user.id.equals(((LiveRoom) obj).user.id));
    }

    LiveRoom(MainPageModel model, RoomInfo room) {
        super(model);
        owner = model;
        status = MainPageModel.Status.Live;

        roomId = room.getRoomId();

        user = new User();
        KsyUser ksyUser = room.getOwner();
        // Without an owner, id, name and avatar stay null.
        if (ksyUser != null) {
            user.id = ksyUser.getUserId();
            user.name = ksyUser.getNickname() == null ? "" : ksyUser.getNickname();
            user.avatar = ksyUser.getAvatar();
        }
        // Uses the current join count, where OverRoom uses the historical count.
        viewers = room.getJoinCount();
        startTime = room.getStartTime();
        location = room.getLocation();
        roomName = room.getRoomName();

    }
}
