/*
 * Background send of the likes batched in MsgCenterHolder: it reads the current count, stamps
 * lastLikeTime, zeroes the count, sends the total through the client, then passes the send result
 * to the callback if one was given.
 */
package com.cmcm.onionlive.ui.controller;

import com.cmcm.cloud.common.utils.log.CmLog;
import com.cmcm.cloud.common.utils.log.CmLog.CmLogFeature;
import com.cmcm.onionlive.utils.BackgroundTask;

class SendLikesTask extends BackgroundTask<Void, Boolean> {
    final MsgCenterHolder holder;
    private ResultCallback<Boolean> callback;

    SendLikesTask(MsgCenterHolder holder, ResultCallback<Boolean> callback) {
        this.holder = holder;
        this.callback = callback;
    }

    @Override
    protected Boolean runTask() {
        // With nothing counted it returns false and leaves lastLikeTime alone, as when several
        // flushes find the count already sent.
        if (this.holder.likeCount <= 0) {
            return Boolean.valueOf(false);
        }
        int likeCount = this.holder.likeCount;
        this.holder.lastLikeTime = System.currentTimeMillis();
        CmLog.logInfo(CmLogFeature.alone, "like count :" + likeCount);
        this.holder.resetLikeCount();
        return Boolean.valueOf(this.holder.client.sendLike(likeCount));
    }

    @Override
    protected void notifyResult(Boolean result) {
        if (this.callback != null) {
            this.callback.onResult(result);
        }
    }
}
