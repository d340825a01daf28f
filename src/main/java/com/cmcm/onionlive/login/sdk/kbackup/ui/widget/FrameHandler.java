/*
 * Invalidates the owning spin view for each frame message so it redraws one rotation step, and
 * drops every message once the owner has stopped spinning.
 */
package com.cmcm.onionlive.login.sdk.kbackup.ui.widget;

import android.os.Handler;
import android.os.Message;

class FrameHandler extends Handler
{
        final FrameRotateAnimationView owner;
        FrameHandler(FrameRotateAnimationView owner)
        {
                super();
                this.owner = owner;
        }
        
        public void handleMessage(Message msg)
        {
                // Checked on each message, so frames queued before stopSpin do nothing.
                if(owner.spinning)
                {
                        switch(msg.what)
                        {
                                case FrameRotateAnimationView.MSG_ANIMATION_FRAME:
                                        this.owner.invalidate();
                                        break;
                        }
                        super.handleMessage(msg);
                }
        }
}
