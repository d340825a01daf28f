/*
 * Wraps the standard LinkMovementMethod touch handling: any Exception it throws is caught, its
 * message is logged at debug level, and the touch is still reported.
 */
package com.cmcm.onionlive.login;

import android.text.Spannable;
import android.text.method.LinkMovementMethod;
import android.view.MotionEvent;
import android.widget.TextView;

import com.cmcm.cloud.common.utils.log.CmLog;
import com.cmcm.cloud.common.utils.log.CmLog.CmLogFeature;

class SafeLinkMovementMethod extends LinkMovementMethod{
    @Override
    public boolean onTouchEvent(TextView widget, Spannable buffer,
                                MotionEvent event) {
        // Starts as true, so a touch whose handling threw still counts as consumed.
        boolean handled = true;
        try {
            handled = super.onTouchEvent(widget, buffer, event);
        } catch (Exception e) {
            if(e!=null)CmLog.logDebug(CmLogFeature.alone, "MovementCheck.onTouchEvent() : " + e.getMessage());
        }
        return handled;
    }
}
