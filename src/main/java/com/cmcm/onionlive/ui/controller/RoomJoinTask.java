package com.cmcm.onionlive.ui.controller;

import com.cmcm.onionlive.utils.BackgroundTask;

/**
 * Sends client.sendChat(roomId) and reports its boolean; queryRoom answers false itself for an
 * empty roomId and never starts this task.
 */
class RoomJoinTask extends BackgroundTask<Void, Boolean> {
    final MsgCenterHolder holder;
    private ResultCallback<Boolean> callback;
    private String roomId;

    RoomJoinTask(MsgCenterHolder holder, String roomId, ResultCallback<Boolean> callback) {
        this.holder = holder;
        this.callback = callback;
        this.roomId = roomId;
    }

    @Override
    protected Boolean runTask() {
        return Boolean.valueOf(this.holder.client.sendChat(this.roomId));
    }

    @Override
    protected void notifyResult(Boolean result) {
        if (this.callback != null) {
            this.callback.onResult(result);
        }
    }
}
