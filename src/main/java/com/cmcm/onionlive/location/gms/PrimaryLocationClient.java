/*
 * Wraps a GoogleApiClient and its GoogleLocationListener. init builds both once. requestLocation
 * either connects or, when already connected, asks the listener for updates. cancel and stop
 * detach the listener and disconnect. Connection results reach the listener, which reports to the
 * callback given to init.
 */
package com.cmcm.onionlive.location.gms;

import android.content.Context;

import com.cmcm.cloud.common.utils.log.CmLog;
import com.cmcm.onionlive.location.LocationCallback;
import com.cmcm.onionlive.location.LocationClient;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationServices;

public class PrimaryLocationClient implements LocationClient {

    private GoogleApiClient client;

    private GoogleLocationListener listener;

    @Override
    public boolean init(Context context, LocationCallback callback) {
        boolean result = false;
        if (context != null && callback != null) {
            // The do/while(false) block lets break skip construction when a client already exists;
            // a second init then returns true and keeps the first callback.
            do {
                if (client != null) {
                    result = true;
                    break;
                }
                try {
                    context = context.getApplicationContext();
                    // Missing or unusable Play services raise an exception, which the catch turns
                    // into a false result.
                    if (GooglePlayServicesUtil.isGooglePlayServicesAvailable(context) != ConnectionResult.SUCCESS) {
                        throw new RuntimeException("no google play services!");
                    }

                    final GoogleLocationListener newListener = new GoogleLocationListener();
                    GoogleApiClient newClient = new GoogleApiClient.Builder(context).addApi(LocationServices.API)
                            .addConnectionCallbacks(newListener).addOnConnectionFailedListener(newListener).build();
                    newListener.setup(newClient, callback);
                    // The fields are assigned only after the listener is set up, so a failure
                    // leaves both null.
                    listener = newListener;
                    client = newClient;
                    result = true;
                } catch (Exception e) {
                    CmLog.logInfo(CmLog.CmLogFeature.alone, "google location bindClinet fail");
                }
            } while (false);
        }

        return result;
    }

    @Override
    public void requestLocation() {
        try {
            if (client.isConnected()) {
                listener.requestUpdates();
            } else {
                // Connecting leads to the listener's onConnected, which reads the last fix and
                // subscribes. Before a successful init, client is null and the resulting exception
                // is swallowed.
                client.connect();
            }
        } catch (Throwable e) {
        }
    }

    @Override
    public void cancel() {
        try {
            // Both listeners are unregistered first, so a later connect on this client no longer
            // reaches this listener.
            client.unregisterConnectionCallbacks(listener);
            client.unregisterConnectionFailedListener(listener);
            if (client.isConnected()) {
                client.disconnect();
            }
        } catch (Throwable e) {
        }
    }

    @Override
    public void stop() {
        if (client != null) {
            cancel();
        }
        // Clearing both fields lets a later init build a fresh client.
        listener = null;
        client = null;
    }
}
