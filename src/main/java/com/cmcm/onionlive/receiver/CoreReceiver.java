/*
 * Watches connectivity broadcasts and tells registered listeners about network type changes.
 * register subscribes this receiver to CONNECTIVITY_ACTION. Each matching broadcast goes through
 * onReceive, which, under the instance lock, asks NetworkUtils for the current type and pairs it
 * with the last one seen. The listener list is static, so it is shared by every receiver instance
 * and can be filled before or after register. The first broadcast only records the type.
 */
package com.cmcm.onionlive.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;

import com.cmcm.cloud.common.utils.NetworkUtils;
import com.cmcm.cloud.common.utils.log.CmLog;
import com.cmcm.cloud.common.utils.log.CmLog.CmLogFeature;

import java.util.ArrayList;
import java.util.List;

public class CoreReceiver extends BroadcastReceiver {

    /**
     * Guarded by its own monitor, separate from the per-instance lock below.
     */
    private static final List<NetworkChangeListener> listeners = new ArrayList<>();
    private final Object lock = new Object();
    /**
     * -1 means no broadcast has been seen yet.
     */
    private int lastNetworkType = -1;

    @Override
    public void onReceive(final Context context, final Intent intent) {

        // Broadcasts with no intent or no action are ignored.
        if (intent == null || intent.getAction() == null) {
            return;
        }

        String action = intent.getAction();

        synchronized (lock) {
            if (action.equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
                onNetworkChanged(context, intent);
            }
        }
    }

    public void register(Context context) {
        try {
            // Failures are logged as warnings, not thrown, so the caller gets no signal that the
            // receiver is inactive.
            context.registerReceiver(this, createFilter());
        } catch (Exception e) {
            String message = String.format("initReceiver %s", CmLog.describeThrowable(e));
            CmLog.logWarn(CmLogFeature.network, message);
        }
    }

    private IntentFilter createFilter() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        return filter;
    }

    public static void addListener(NetworkChangeListener listener) {
        if (listener != null) {
            synchronized (listeners) {
                // The contains check makes adding the same listener twice a no-op, so it is called
                // once per event.
                if (!listeners.contains(listener)) {
                    listeners.add(listener);
                }
            }
        }
    }

    public static void removeListener(NetworkChangeListener listener) {
        synchronized (listeners) {
            // Removing a listener that was never added, or null, does nothing.
            if (listeners.contains(listener)) {
                listeners.remove(listener);
            }
        }
    }

    private void onNetworkChanged(Context context, Intent intent) {

        int currentNetworkType = NetworkUtils.getNetworkType(context);
        // The stored type is updated before listeners run, so it is already current during their
        // callbacks.
        int previousType = lastNetworkType;
        lastNetworkType = currentNetworkType;
        // 首次收到广播只记录当前网络类型，不通知监听者
        if (previousType != -1) {
            CmLog.logInfo(CmLogFeature.alone, String.format("网络变化 old:%s curr:%s", 
                previousType, lastNetworkType));
            synchronized (listeners) {
                // Listeners run inside onReceive with the list lock held; each gets the type pair
                // first, then the raw context and intent.
                for (NetworkChangeListener l : listeners) {
                    l.onNetworkTypeChanged(previousType, lastNetworkType);
                    l.onNetworkEvent(context, intent);
                }
            }
        }
    }
}
