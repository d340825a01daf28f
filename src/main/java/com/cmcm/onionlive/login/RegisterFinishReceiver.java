/*
 * Ignores the intent's contents and, on any broadcast it is registered for, asks the held
 * BaseActivity's activity to dismiss that BaseActivity.
 */
package com.cmcm.onionlive.login;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

class RegisterFinishReceiver extends BroadcastReceiver {
    final BaseActivity fragment;

    RegisterFinishReceiver(BaseActivity fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        fragment.activity.dismissInteraction(fragment);
    }

}
