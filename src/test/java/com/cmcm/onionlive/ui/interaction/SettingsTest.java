/*
 * Tests the settings and About pages. Both are reached through a shared helper that starts the
 * servers, resets the login manager, signs in with the given code, and opens settings from the
 * user's own page. One test checks the settings list, and that a confirmed logout leaves only the
 * login page on the stack with no stored token. The other opens About, follows a link through a
 * view intent, and taps the title eight times to flip the network config's test mode. That mode
 * and the URL config are process-wide, so the test restores both in a finally block.
 */
package com.cmcm.onionlive.ui.interaction;

import static com.cmcm.onionlive.ui.AppDriver.idle;
import static com.cmcm.onionlive.ui.AppDriver.launch;
import static com.cmcm.onionlive.ui.AppDriver.servers;
import static com.cmcm.onionlive.ui.AppDriver.signIn;
import static com.cmcm.onionlive.ui.AppDriver.texts;
import static com.cmcm.onionlive.ui.AppDriver.top;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;

import com.cmcm.cloud.network.config.NetworkConfig;
import com.cmcm.onionlive.R;
import com.cmcm.onionlive.login.SignedOut;
import com.cmcm.onionlive.login.sdk.kbackup.signin.UserInfoStore;
import com.cmcm.onionlive.net.config.UrlConfig;
import com.cmcm.onionlive.ui.activity.InteractionActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;

import standin.server.StandInServer;

/**
 * The settings page, reached from the own page's title, lists Feedback and About with
 * the app's version and logs out; About lists its links and switches test mode after 8 taps on
 * its title.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    @Test
    public void settingsListItsItemsAndLogoutReturnsToTheLoginScreen() throws Exception {
        InteractionActivity activity = openSettings("settings-sia");
        assertEquals(Arrays.asList("Feedback", "About (1.0)"),
                texts(top(activity).contentView.findViewById(R.id.setting_listview)));

        top(activity).contentView.findViewById(R.id.tv_logout).performClick();
        // Logout asks for confirmation, and the dialog's right button confirms it.
        ShadowDialog.getLatestDialog().findViewById(R.id.bottom_btn_right).performClick();
        idle();
        assertTrue(top(activity) instanceof WeChatLoginInteraction);
        // A stack size of one shows that logout cleared the earlier pages rather than pushing the
        // login page on top of them.
        assertEquals(1, activity.getStackSize());
        assertFalse(UserInfoStore.getInstance(activity).hasToken());
    }

    @Test
    public void aboutListsItsLinksAndEightTitleTapsSwitchTestMode() throws Exception {
        StandInServer server = servers();
        InteractionActivity activity = openSettings("settings-abe");
        ListView settings = (ListView) top(activity).contentView.findViewById(R.id.setting_listview);
        // Position 1 is About, the second settings entry.
        settings.performItemClick(settings.getChildAt(1), 1, 1);
        idle();
        assertTrue(top(activity) instanceof AboutInteraction);
        ListView items = (ListView) top(activity).contentView.findViewById(R.id.setting_listview);
        assertEquals(Arrays.asList("Blog", "plus.google.com/communities/100000000000000000000", "User agreement"),
                texts(items));
        // Tapping this entry starts an outside view intent rather than pushing a page, so the test
        // checks the intent's action and address.
        items.performItemClick(items.getChildAt(1), 1, 1);
        Intent link = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, link.getAction());
        assertEquals("http://www.vendor.example/protocol/live/eula.html", link.getDataString());
        // A position past the two items does nothing.
        items.performItemClick(null, 2, 2);
        assertTrue(top(activity) instanceof AboutInteraction);

        // Saved so the finally block can put the process-wide mode back for later tests.
        boolean testMode = NetworkConfig.getInstance().isInTestMode();
        try {
            // Eight taps on the About title are what switch the mode.
            for (int i = 0; i < 8; i++) {
                activity.findViewById(R.id.tv_title_center).performClick();
            }
            idle();
            assertNotEquals(testMode, NetworkConfig.getInstance().isInTestMode());
            // After the switch, room creation goes to the server this test started.
            assertEquals(server.getUrl() + "/liveroom/create", UrlConfig.createRoomUrl);
            // Switching the mode also signs the user out and returns to the login page.
            assertTrue(top(activity) instanceof WeChatLoginInteraction);
            assertFalse(UserInfoStore.getInstance(activity).hasToken());
        } finally {
            // The mode is restored first, and the URLs are then rebuilt for the restored mode.
            NetworkConfig.getInstance().setInTestMode(testMode);
            UrlConfig.initUrls();
        }
    }

    /** Signed in, from the own page's settings icon. */
    private static InteractionActivity openSettings(String weChatCode) throws Exception {
        servers();
        // Resets the login manager before signing in, so login state from an earlier test in the
        // same process does not carry over.
        SignedOut.freshLoginManager();
        signIn(weChatCode, "User " + weChatCode);
        InteractionActivity activity = launch();
        // The user's own page opens from its icon. That page's title right button then opens
        // settings.
        activity.findViewById(R.id.iv_me).performClick();
        idle();
        activity.findViewById(R.id.iv_title_right_btn).performClick();
        idle();
        assertTrue(top(activity) instanceof SettingInteraction);
        return activity;
    }
}
