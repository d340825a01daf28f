/*
 * A BackgroundTask whose runTask calls sendAnchorBack on the holder's client, and whose
 * notifyResult hands the boxed outcome on.
 */
package com.cmcm.onionlive.ui.controller;

import com.cmcm.onionlive.utils.BackgroundTask;

/**
 * Sends the anchor-back message and passes its boolean outcome to callback, when one is given.
 */
class AnchorBackTask extends BackgroundTask<Void, Boolean> {
    final MsgCenterHolder holder;
    private ResultCallback<Boolean> callback;

    AnchorBackTask(MsgCenterHolder holder, ResultCallback<Boolean> callback) {
        this.holder = holder;
        this.callback = callback;
    }

    @Override
    protected Boolean runTask() {
        return Boolean.valueOf(this.holder.client.sendAnchorBack());
    }

    @Override
    protected void notifyResult(Boolean result) {
        // A null callback just discards the result; the send in runTask still happens.
        if (this.callback != null) {
            this.callback.onResult(result);
        }
    }
}
