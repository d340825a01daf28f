/*
 * Forwards network type changes from CoreReceiver to an InteractionController. The controller is
 * held only weakly, so this listener alone does not keep it reachable, and once it is collected
 * the changes are dropped.
 */
package com.cmcm.onionlive.ui.controller;

import android.content.Context;
import android.content.Intent;

import com.cmcm.onionlive.receiver.NetworkChangeListener;

import java.lang.ref.WeakReference;

/**
 * 核心接受者
 */
class CoreReceiverCallback implements NetworkChangeListener {

    private WeakReference<InteractionController> controllerRef;

    public CoreReceiverCallback(InteractionController controller) {
        controllerRef = new WeakReference<>(controller);
    }

    /**
     * Raw network intents are ignored; only type changes are passed on.
     */
    @Override
    public void onNetworkEvent(Context context, Intent update) {
    }

    @Override
    public void onNetworkTypeChanged(int preType, int curType) {
        if (controllerRef != null && controllerRef.get() != null) {
            controllerRef.get().onNetworkTypeChanged(preType, curType);
        }
    }

}
