/*
 * Callbacks CoreReceiver invokes, in this order, for each connectivity broadcast after its first.
 */
package com.cmcm.onionlive.receiver;

import android.content.Context;
import android.content.Intent;

public interface NetworkChangeListener {

    void onNetworkTypeChanged(int oldNetworkType, int currentNetworkType);

    void onNetworkEvent(Context context, Intent intent);

}
