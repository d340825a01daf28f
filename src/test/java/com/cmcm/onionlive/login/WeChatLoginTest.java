/*
 * Each test prepares the servers and a signed-out store before launching the manifest's launcher
 * activity. That activity shows the WeChat login page when no user is stored and home once one is.
 * The WeChat flow is a click on the page, an answer from AppDriver.returnFromWeChat, then idling
 * until home is on top. Other tests check that a refused login keeps the stored user, the
 * eight-tap test-mode switch on the title, and the two protocol links.
 */
package com.cmcm.onionlive.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.cmcm.cloud.network.config.NetworkConfig;
import com.cmcm.onionlive.R;
import com.cmcm.onionlive.app.OnionLiveApplication;
import com.cmcm.onionlive.login.sdk.kbackup.signin.UserInfoStore;
import com.cmcm.onionlive.ui.AppDriver;
import com.cmcm.onionlive.ui.activity.InteractionActivity;
import com.cmcm.onionlive.ui.interaction.BaseInteraction;
import com.cmcm.onionlive.ui.interaction.MainInteraction;
import com.cmcm.onionlive.ui.interaction.WeChatLoginInteraction;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.function.BooleanSupplier;

/**
 * The app started from the manifest's launcher, signed out and signed in, and the
 * WeChat login through the WeChat SDK stand-in and the server stand-in (auth/wechat).
 */
@RunWith(RobolectricTestRunner.class)
public class WeChatLoginTest {
    private Application app;
    private UserInfoStore store;

    @Before
    public void setUp() throws Exception {
        AppDriver.servers();
        app = RuntimeEnvironment.getApplication();
        store = SignedOut.store();
    }

    @Test
    public void signedOutStartShowsWeChatLogin() throws Exception {
        InteractionActivity activity = AppDriver.launch();

        assertTrue(app instanceof OnionLiveApplication);
        BaseInteraction top = activity.getTopInteraction();
        assertEquals(WeChatLoginInteraction.class, top.getClass());
        // The login page is the only page on the stack.
        assertEquals(1, activity.getStackSize());
        assertEquals(app.getString(R.string.app_name), text(top, R.id.title));
        assertEquals(app.getString(R.string.wechat_login), text(top, R.id.ll_wechat_login));
    }

    @Test
    public void weChatSignInStoresUserAndOpensHomeAlsoOnNextStart() throws Exception {
        final InteractionActivity activity = AppDriver.launch();
        // performClick returns true only if a click handler ran; the idle lets that handler's work
        // run.
        assertTrue(activity.getTopInteraction().contentView.findViewById(R.id.ll_wechat_login).performClick());
        AppDriver.idle();

        // The WeChat stand-in answers by starting the app's entry activity, as WeChat does.
        AppDriver.returnFromWeChat();
        AppDriver.idleUntil("home after the WeChat login", new BooleanSupplier() {
            public boolean getAsBoolean() {
                return activity.getTopInteraction() instanceof MainInteraction;
            }
        });
        // Still one page, so home replaces the login page rather than stacking on it.
        assertEquals(1, activity.getStackSize());
        assertTrue(store.hasToken());
        String cmuid = store.getCmuid();
        assertNotNull(cmuid);
        // The name in this setup is "User " plus the cmuid, so cmuid "42" gives "User 42".
        assertEquals("User " + cmuid, store.getDisplayName());

        // A second launch with the token still stored opens home directly, with the same cmuid.
        InteractionActivity again = AppDriver.launch();
        assertEquals(MainInteraction.class, again.getTopInteraction().getClass());
        assertEquals(cmuid, store.getCmuid());
    }

    @Test
    public void refusedWeChatLoginKeepsTheStoredUser() throws Exception {
        // A user is stored first, so there is something the refused login could overwrite.
        AppDriver.signIn("wechat-kept", "Kept User");
        String cmuid = store.getCmuid();
        // Integer.MIN_VALUE marks "no answer yet", because errcode 0 means success.
        final int[] result = {Integer.MIN_VALUE};
        LoginManager manager = LoginManager.getInstance(app);
        manager.setCallback(new LoginCallback() {
            public void onResult(int type, int errcode) {
                result[0] = errcode;
            }

            public void onStart(int type) {
            }
        });
        // A WeChat answer without a code, which the server refuses.
        manager.loginWithWeChat("", null);
        AppDriver.idleUntil("the server's answer", new BooleanSupplier() {
            public boolean getAsBoolean() {
                return result[0] != Integer.MIN_VALUE;
            }
        });
        manager.setCallback(null);
        // Any non-zero errcode counts as refused; the exact code is not checked.
        assertNotEquals(0, result[0]);
        assertTrue(store.hasToken());
        assertEquals(cmuid, store.getCmuid());
        assertEquals("Kept User", store.getDisplayName());
    }

    @Test
    public void eightTitleTapsSwitchTestModeAndStayOnLogin() throws Exception {
        InteractionActivity activity = AppDriver.launch();
        BaseInteraction login = activity.getTopInteraction();
        NetworkConfig config = NetworkConfig.getInstance();
        boolean before = config.isInTestMode();
        View title = login.contentView.findViewById(R.id.title);
        try {
            // i runs from 1 to 7, so seven taps must not switch the mode and the eighth must; the
            // toast names the direction of the switch.
            for (int i = 1; i < 8; i++) {
                title.performClick();
            }
            assertEquals(before, config.isInTestMode());
            title.performClick();
            AppDriver.idle();
            assertEquals(!before, config.isInTestMode());
            assertEquals(app.getString(before ? R.string.color_egg_found_to_normal
                    : R.string.color_egg_found_to_test), ShadowToast.getTextOfLatestToast());
            assertSame(login, activity.getTopInteraction());
        } finally {
            // NetworkConfig comes from getInstance and outlives this test, so its mode is restored
            // even when an assertion fails.
            config.setInTestMode(before);
        }
    }

    @Test
    public void protocolLinksOpenTheirPages() throws Exception {
        InteractionActivity activity = AppDriver.launch();
        View page = activity.getTopInteraction().contentView;
        page.findViewById(R.id.tv_user_protocol).performClick();
        // Each getNextStartedActivity call takes the next recorded intent, so the second call sees
        // the privacy link's intent.
        Intent protocol = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, protocol.getAction());
        // Only the path end is checked, so the base of the URL may vary.
        assertTrue(protocol.getDataString().endsWith("/eula.html"));
        page.findViewById(R.id.tv_user_secrecy_protocol).performClick();
        assertTrue(shadowOf(app).getNextStartedActivity().getDataString().endsWith("/privacy.html"));
        // Following the links does not sign the user in.
        assertFalse(store.hasToken());
    }

    private static String text(BaseInteraction page, int id) {
        return ((TextView) page.contentView.findViewById(id)).getText().toString();
    }
}
