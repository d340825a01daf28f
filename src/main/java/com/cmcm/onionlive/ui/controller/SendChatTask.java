/*
 * Sends one chat text through the holder's client and hands the boolean send result to the
 * callback, if any, in notifyResult.
 */
package com.cmcm.onionlive.ui.controller;

import com.cmcm.onionlive.utils.BackgroundTask;

/**
 * Sends client.sendChat(text) and reports its boolean; sendChat answers false itself for an
 * empty text and never starts this task.
 */
class SendChatTask extends BackgroundTask<Void, Boolean> {
    final MsgCenterHolder holder;
    private ResultCallback<Boolean> callback;
    /**
     * Kept as given; the task does not check or trim it.
     */
    private String text;

    SendChatTask(MsgCenterHolder holder, String text, ResultCallback<Boolean> callback) {
        this.holder = holder;
        this.callback = callback;
        this.text = text;
    }

    @Override
    protected Boolean runTask() {
        // The holder's client must already exist, because it is dereferenced without a check.
        return Boolean.valueOf(this.holder.client.sendChat(this.text));
    }

    @Override
    protected void notifyResult(Boolean result) {
        if (this.callback != null) {
            this.callback.onResult(result);
        }
    }
}
