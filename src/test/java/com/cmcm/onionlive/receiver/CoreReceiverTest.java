/*
 * Registers a NetworkChangeListener with CoreReceiver and drives connectivity through
 * Robolectric's ConnectivityManager shadow. setNetwork installs an active NetworkInfo of a given
 * type and state. broadcastChange sends CONNECTIVITY_ACTION and then idles the main looper, so the
 * receiver runs before the assertions. The listener is static state on CoreReceiver: it is added
 * in setUp and removed in tearDown so it does not also log the next test's broadcasts. The second
 * test checks NetworkUtils with no active network and with a disconnected one.
 */
package com.cmcm.onionlive.receiver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import com.cmcm.cloud.common.utils.NetworkUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CoreReceiverTest {
    private Context context;
    /**
     * Holds "old->new" pairs in arrival order and is compared as one string through toString.
     */
    private final List<String> changes = new ArrayList<String>();
    private final NetworkChangeListener listener = new NetworkChangeListener() {
        @Override
        public void onNetworkTypeChanged(int oldNetworkType, int currentNetworkType) {
            changes.add(oldNetworkType + "->" + currentNetworkType);
        }

        @Override
        public void onNetworkEvent(Context context, Intent intent) {
        }
    };

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        CoreReceiver.addListener(listener);
    }

    @After
    public void tearDown() {
        CoreReceiver.removeListener(listener);
    }

    private void setNetwork(int type, boolean connected) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The fourth argument marks the network as available in both cases; only the detailed and
        // plain states differ between connected and disconnected.
        NetworkInfo info = ShadowNetworkInfo.newInstance(
                connected ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED,
                type, 0, true,
                connected ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED);
        shadowOf(cm).setActiveNetworkInfo(info);
    }

    private void broadcastChange() {
        context.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // Without idling, the broadcast would still sit on the main looper's queue and the
        // listener would not yet have been called.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void typeChangesReachListenersAfterTheFirstBroadcast() {
        new CoreReceiver().register(context);

        setNetwork(ConnectivityManager.TYPE_WIFI, true);
        broadcastChange();
        assertTrue("the first broadcast only records the type", changes.isEmpty());

        setNetwork(ConnectivityManager.TYPE_MOBILE, true);
        broadcastChange();
        setNetwork(ConnectivityManager.TYPE_MOBILE, false);
        broadcastChange();
        setNetwork(ConnectivityManager.TYPE_ETHERNET, true);
        broadcastChange();

        // The reported types are the receiver's own codes, not ConnectivityManager constants:
        // traced here, connected Wi-Fi gives 1, connected mobile 2, a disconnected network 0 and
        // Ethernet 3.
        assertEquals("[1->2, 2->0, 0->3]", changes.toString());
    }

    @Test
    public void noActiveNetworkIsTypeZeroAndUnavailable() {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(null);
        // No active network reports type 0, the same code the disconnected network gave in the
        // other test.
        assertEquals(0, NetworkUtils.getNetworkType(context));
        assertFalse(NetworkUtils.isNetworkAvailable(context));

        // A Wi-Fi network that is present but disconnected still counts as unavailable, so
        // availability follows the connected state, not just the presence of an active network.
        setNetwork(ConnectivityManager.TYPE_WIFI, false);
        assertFalse(NetworkUtils.isNetworkAvailable(context));
        setNetwork(ConnectivityManager.TYPE_WIFI, true);
        assertTrue(NetworkUtils.isNetworkAvailable(context));
    }
}
