/*
 * Drives email sign-up, login, password reset and the social entries through the real pages of
 * InteractionActivity, using the account server from AppDriver.servers. Each test starts signed
 * out with a fresh LoginManager and a newly launched activity. Helpers look up views on the top
 * interaction, type into them and click them, idling after each click so its work runs. Steps that
 * need a server reply wait with AppDriver.idleUntil on a visible effect: a page change, a toast or
 * a callback result.
 */
package com.cmcm.onionlive.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.cmcm.onionlive.R;
import com.cmcm.onionlive.login.sdk.kbackup.signin.UserInfoStore;
import com.cmcm.onionlive.ui.AppDriver;
import com.cmcm.onionlive.ui.activity.InteractionActivity;
import com.cmcm.onionlive.ui.interaction.BaseInteraction;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.function.BooleanSupplier;

/**
 * The email screens, each started with startInteraction on the app's own activity (nothing
 * in the app routes to them), against the account stand-in; the Google and Facebook entries as
 * Robolectric leaves them (no Play services; the Facebook SDK's own button).
 */
@RunWith(RobolectricTestRunner.class)
public class EmailAccountTest {
    /**
     * Shared by all tests of the class and combined with System.nanoTime in newEmail, so each test
     * registers an email not used before.
     */
    private static int accounts = 0;

    private InteractionActivity activity;
    private UserInfoStore store;

    @Before
    public void setUp() throws Exception {
        // Servers and the signed-out store are prepared before launch, so the launched activity
        // starts signed out.
        AppDriver.servers();
        store = SignedOut.store();
        activity = AppDriver.launch();
    }

    @Test
    public void registeredAccountLogsIn() throws Exception {
        String email = newEmail();
        activity.startInteraction(UserRegisterOptionsActivity.class, null, null);
        click(R.id.btn_email_sign_up);
        top(UserRegisterActivity.class);
        type(R.id.et_email, email);
        type(R.id.et_password, "secret12");
        click(R.id.btn_sign_up);
        // Sign-up counts as finished once the top page is no longer a BaseActivity, that is, once
        // the sign-up page has been left.
        AppDriver.idleUntil("the account server", new BooleanSupplier() {
            public boolean getAsBoolean() {
                return !(activity.getTopInteraction() instanceof BaseActivity);
            }
        });
        assertTrue(store.hasToken());
        assertEquals(email, store.getUserEmail());
        // Email sign-up gives no other name, so the display name is expected to be the email.
        assertEquals(email, store.getDisplayName());

        // -1 marks "no callback yet". The values are asserted right after logout with no idling,
        // so logout must report before it returns.
        final int[] logoutResult = {-1, -1};
        LoginManager manager = LoginManager.getInstance(activity.getApplicationContext());
        manager.setCallback(new LoginCallback() {
            public void onResult(int type, int errcode) {
                logoutResult[0] = type;
                logoutResult[1] = errcode;
            }

            public void onStart(int type) {
            }
        });
        manager.logout();
        // Cleared at once, so later results in this test do not write into logoutResult.
        manager.setCallback(null);
        // Type 8 with errcode 0 is what logout reports here.
        assertEquals(8, logoutResult[0]);
        assertEquals(0, logoutResult[1]);
        assertFalse(store.hasToken());
        activity.startInteraction(UserLoginActivity.class, null, null);
        top(UserLoginActivity.class);
        type(R.id.et_email, email);
        type(R.id.et_password, "secret12");
        click(R.id.tv_login);
        AppDriver.idleUntil("the account server", new BooleanSupplier() {
            public boolean getAsBoolean() {
                return !(activity.getTopInteraction() instanceof UserLoginActivity);
            }
        });
        assertTrue(store.hasToken());
        assertEquals(email, store.getUserEmail());
    }

    @Test
    public void loginRefusesUnknownEmailWrongPasswordAndMalformedEmail() throws Exception {
        String email = newEmail();
        register(email, "secret12");
        activity.startInteraction(UserLoginActivity.class, null, null);
        UserLoginActivity login = (UserLoginActivity) top(UserLoginActivity.class);
        // The page puts the focus on the email field a moment after it opens, which closes an
        // email tip; the user types once the keyboard is up.
        AppDriver.idleUntil("the focus on the email field", new BooleanSupplier() {
            public boolean getAsBoolean() {
                return view(R.id.et_email).hasFocus();
            }
        });

        // The "nobody." prefix keeps the address well-formed but never registered.
        type(R.id.et_email, "nobody." + email);
        type(R.id.et_password, "secret12");
        loginAndExpectToast(R.string.user_error_account_not_exist);

        type(R.id.et_email, email);
        type(R.id.et_password, "wrong123");
        loginAndExpectToast(R.string.user_error_password_incorrect);

        // Reset so that the null check below shows the malformed email raised no toast at all.
        ShadowToast.reset();
        type(R.id.et_email, "not-an-email");
        click(R.id.tv_login);
        // A malformed email is refused on the page without a server reply: the error tip shows, no
        // toast appears and the page stays on top.
        AppDriver.idle();
        assertEquals(View.VISIBLE, login.emailErrorTip.getVisibility());
        assertNull(ShadowToast.getLatestToast());
        assertFalse(store.hasToken());
        assertSame(login, activity.getTopInteraction());
    }

    @Test
    public void passwordResetReachesServerAndShowsSuccessPage() throws Exception {
        String email = newEmail();
        register(email, "secret12");
        activity.startInteraction(UserLoginActivity.class, null, null);
        type(R.id.et_email, email);
        click(R.id.tv_forgetkey);
        top(UserForgetKeyActivity.class);
        // The reset page takes over the email typed on the login page.
        assertEquals(email, text(R.id.et_email));
        click(R.id.btn_reset);
        AppDriver.idleUntil("the account server", new BooleanSupplier() {
            public boolean getAsBoolean() {
                return activity.getTopInteraction() instanceof UserForgetKeySuccessActivity;
            }
        });
        assertEquals(email, text(R.id.tv_email));
    }

    @Test
    public void googleHiddenWithoutPlayServicesAndFacebookButtonOpensItsLogin() throws Exception {
        activity.startInteraction(UserLoginActivity.class, null, null);
        top(UserLoginActivity.class);
        // The Google entry is gone without Play services, while the Facebook entry must be exactly
        // the SDK's LoginButton class, not a subclass.
        assertEquals(View.GONE, view(R.id.google_plus_login_layout).getVisibility());
        TextView facebook = (TextView) view(R.id.login_button_facebook);
        assertEquals(com.facebook.widget.LoginButton.class, facebook.getClass());
        assertTrue(facebook.isShown());
        click(R.id.login_button_facebook);
        // The click only records a start of the SDK's LoginActivity; nothing signs in.
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(com.facebook.LoginActivity.class.getName(), next.getComponent().getClassName());
        assertFalse(store.hasToken());
    }

    private void register(String email, String password) throws Exception {
        // Integer.MIN_VALUE marks "no result yet", because errcode 0 means success.
        final int[] result = {Integer.MIN_VALUE};
        LoginManager manager = LoginManager.getInstance(activity.getApplicationContext());
        manager.setCallback(new LoginCallback() {
            public void onResult(int type, int errcode) {
                result[0] = errcode;
            }

            public void onStart(int type) {
            }
        });
        // Registers directly through LoginManager rather than through pages, then logs out,
        // leaving an existing account and a signed-out app.
        manager.register(email, password, "", null);
        AppDriver.idleUntil("the account server", new BooleanSupplier() {
            public boolean getAsBoolean() {
                return result[0] != Integer.MIN_VALUE;
            }
        });
        manager.setCallback(null);
        assertEquals(0, result[0]);
        manager.logout();
    }

    /**
     * Any toast ends the wait; its text then tells which refusal was shown, and no token may be
     * stored.
     */
    private void loginAndExpectToast(int message) throws Exception {
        ShadowToast.reset();
        click(R.id.tv_login);
        AppDriver.idleUntil("the account server", new BooleanSupplier() {
            public boolean getAsBoolean() {
                return ShadowToast.getLatestToast() != null;
            }
        });
        assertEquals(activity.getString(message), ShadowToast.getTextOfLatestToast());
        assertFalse(store.hasToken());
    }

    private static String newEmail() {
        return "user" + (++accounts) + "." + System.nanoTime() + "@example.com";
    }

    private BaseInteraction top(Class<?> page) {
        // Idling first lets a pending page start finish before the exact class of the top page is
        // compared.
        AppDriver.idle();
        BaseInteraction top = activity.getTopInteraction();
        assertEquals(page, top.getClass());
        return top;
    }

    private View view(int id) {
        // Looked up on the current top page each time, so after a page change the ids resolve
        // against the new page.
        return activity.getTopInteraction().contentView.findViewById(id);
    }

    private String text(int id) {
        return ((TextView) view(id)).getText().toString();
    }

    private void type(int id, String text) {
        ((EditText) view(id)).setText(text);
    }

    private void click(int id) {
        // performClick returns true only when a click listener ran, so a view with no handler
        // fails here; the idle then runs the click's work.
        assertTrue(view(id).performClick());
        AppDriver.idle();
    }
}
