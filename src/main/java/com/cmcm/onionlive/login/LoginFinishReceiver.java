/*
 * Closes the given BaseActivity when any broadcast it is registered for arrives, by asking that
 * object's activity to dismiss it.
 */
package com.cmcm.onionlive.login;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

class LoginFinishReceiver extends BroadcastReceiver {
    final BaseActivity fragment;

    LoginFinishReceiver(BaseActivity fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        fragment.activity.dismissInteraction(fragment);
    }

}
