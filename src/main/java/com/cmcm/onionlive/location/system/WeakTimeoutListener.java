/*
 * Lets SystemLocationListener stop the client's timeout through a WeakReference. The listener,
 * held by LocationManager while registered, therefore does not keep the client reachable.
 */
package com.cmcm.onionlive.location.system;

import java.lang.ref.WeakReference;

/**
 * Holds the client weakly; after it is collected, cancelTimeout does nothing.
 */
class WeakTimeoutListener implements TimeoutListener {

    private WeakReference<SystemLocationClient> clientRef;

    public WeakTimeoutListener(SystemLocationClient client){
        clientRef = new WeakReference<SystemLocationClient>(client);
    }


    @Override
    public void cancelTimeout() {
        if(clientRef!=null&&clientRef.get()!=null){
            SystemLocationClient client = clientRef.get();
            client.stopTimeout();
        }
    }
}
