/*
 * Background task that sends one anchor heartbeat through the holder's chat client.
 * MsgCenterHolder starts it 10 s after an anchor connection opens, and cancels it on close or
 * disconnect.
 */
package com.cmcm.onionlive.ui.controller;

import com.cmcm.cloud.common.utils.log.CmLog;
import com.cmcm.cloud.common.utils.log.CmLog.CmLogFeature;
import com.cmcm.onionlive.utils.BackgroundTask;

class HeartbeatTask extends BackgroundTask<Void, Void> {
    final MsgCenterHolder holder;

    HeartbeatTask(MsgCenterHolder holder) {
        this.holder = holder;
    }

    @Override
    protected Void runTask() {
        CmLog.logDebug(CmLogFeature.alone, "send anchor heart beat");
        this.holder.client.sendAnchorHeartbeat();
        return null;
    }

    @Override
    protected void notifyResult(Void result) {
    }
}
