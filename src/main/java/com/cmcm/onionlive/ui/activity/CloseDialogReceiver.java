/*
 * Bridges a system broadcast into the activity's interaction stack. On each receipt it asks the
 * activity for its top interaction and, for the two matching reasons, sends it a synthetic home
 * key-up event.
 */
package com.cmcm.onionlive.ui.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;

import com.cmcm.onionlive.ui.interaction.BaseInteraction;

/**
 * Receives CLOSE_SYSTEM_DIALOGS while the activity is started. A home press ("homekey") or the
 * recent-apps key ("recentapps", the long press of home) is handed to the top interaction as a
 * home key event.
 */
class CloseDialogReceiver extends BroadcastReceiver {
    private final InteractionActivity activity;

    CloseDialogReceiver(InteractionActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String reason = intent.getStringExtra("reason");
        BaseInteraction top = activity.getTopInteraction();
        if (top != null && ("homekey".equals(reason) || "recentapps".equals(reason))) {
            // The second argument is true only for recentapps. Any other reason, or no top
            // interaction, does nothing.
            top.onKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_HOME), "recentapps".equals(reason));
        }
    }
}
