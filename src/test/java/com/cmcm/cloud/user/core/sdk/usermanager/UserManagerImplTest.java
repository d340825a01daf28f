/*
 * Drives UserManagerImpl through registration, password and social sign-in, account checks,
 * password recovery, logout and file download against a StandInServer. The server is started once
 * for the whole class, so each test uses its own email address. Otherwise an address registered by
 * an earlier test would meet the result for a second registration. Every call returns an int that
 * is 0 on success and a fixed negative code for each refusal the tests assert. Logout is checked
 * through KsyLiveApi, because the session the SDK hands out is the one the live service accepts.
 */
package com.cmcm.cloud.user.core.sdk.usermanager;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.cmcm.cloud.user.core.login.UserInfo;
import com.cmcm.ksy.KsyLiveApi;

import java.io.File;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.server.StandInServer;

/**
 * The account SDK's calls, as the sign-in screens make them, against the stand-in account server.
 * The network probe before each call is answered by the test run's hosts file.
 */
@RunWith(RobolectricTestRunner.class)
public class UserManagerImplTest {
    /**
     * Static and filled once by startServer, so accounts registered in one test are still on the
     * server in the next.
     */
    private static StandInServer server;
    private UserManagerImpl userManager;

    @BeforeClass
    public static void startServer() throws Exception {
        server = StandInServer.start();
    }

    @Before
    public void setUp() {
        Application app = RuntimeEnvironment.getApplication();
        // Fetched from Robolectric's application before every test, so each test works with the
        // manager of the current test application.
        userManager = UserManagerImpl.getInstance(app);
    }

    @Test
    public void registeredUserSignsInWithThePasswordOnly() {
        UserInfo registered = new UserInfo();
        // On success register fills the UserInfo it is given, so the checks below read that object
        // rather than a return value.
        assertEquals(0, userManager.register(registered, null, "ann@mail.example", "secret1", ""));
        // UserInfo keeps the account name under token and the session under account.
        assertEquals("ann@mail.example", registered.getAccountName());
        assertNotNull(registered.getToken());

        UserInfo signedIn = new UserInfo();
        assertEquals(0, userManager.loginByPassword(signedIn, null, "ann@mail.example", "secret1"));
        assertEquals("ann@mail.example", signedIn.getDisplayName());
        // A fresh UserInfo is passed for the refused sign-in, so signedIn keeps the result of the
        // good one; a wrong password yields -10005.
        assertEquals(-10005, userManager.loginByPassword(new UserInfo(), null, "ann@mail.example", "wrong"));
        // The same address registered a second time yields -12001, whatever the password.
        assertEquals(-12001, userManager.register(new UserInfo(), null, "ann@mail.example", "secret2", ""));
    }

    @Test
    public void checkUserTellsWhetherTheAccountExists() {
        userManager.register(new UserInfo(), null, "bob@mail.example", "secret1", "");
        // queryErrorCodes gives three ints: a registered address sets the middle one to 1, an
        // unknown one leaves all three 0, and an empty address puts -31002 in the first slot.
        assertArrayEquals(new int[] {0, 1, 0}, userManager.queryErrorCodes("bob@mail.example"));
        assertArrayEquals(new int[] {0, 0, 0}, userManager.queryErrorCodes("nobody@mail.example"));
        assertArrayEquals(new int[] {-31002, 0, 0}, userManager.queryErrorCodes(""));
    }

    @Test
    public void googleAndFacebookTokensSignIn() {
        UserInfo google = new UserInfo();
        assertEquals(0, userManager.loginWithGoogle(google, null, "carl@mail.example", "google-id-token"));
        // Google sign-in marks the account with type 1, Facebook below with type 2.
        assertEquals(1, google.getAccountType());
        UserInfo facebook = new UserInfo();
        assertEquals(0, userManager.loginWithFacebook(facebook, null, "carl", "facebook-access-token", "Carl"));
        assertEquals(2, facebook.getAccountType());
        // An empty Google token is refused with -11001 before any account is made.
        assertEquals(-11001, userManager.loginWithGoogle(new UserInfo(), null, "carl@mail.example", ""));
    }

    @Test
    public void passwordRecoveryIsAppliedForKnownUsersOnly() {
        userManager.register(new UserInfo(), null, "dora@mail.example", "secret1", "");
        assertEquals(0, userManager.applyRecover("dora@mail.example"));
        // Recovery for an address never registered yields -15001.
        assertEquals(-15001, userManager.applyRecover("nobody@mail.example"));
    }

    @Test
    public void logoutEndsTheSession() {
        UserInfo user = new UserInfo();
        userManager.register(user, null, "eve@mail.example", "secret1", "");
        String session = user.getToken();
        // The session is known to the live service, though it names another user there.
        assertEquals(6, KsyLiveApi.getLiveRoomList("0", session).getError());
        // The live service returns 6 before logout and 5 after it for the same session: the token
        // stops being known once logout succeeds.
        assertEquals(0, userManager.logout("eve@mail.example", session));
        assertEquals(5, KsyLiveApi.getLiveRoomList("0", session).getError());
    }

    @Test
    public void downloadedFaceIsSavedToThePath() throws Exception {
        File face = new File(RuntimeEnvironment.getApplication().getFilesDir(), "face/face.png");
        // downloadFile writes the reply body to the given path, creating the face directory inside
        // the app's files dir, and returns 0.
        assertEquals(0, userManager.downloadFile(face.getPath(), server.getUrl() + "/banner/banner.png"));
        assertTrue(Files.readAllBytes(face.toPath()).length > 0);
        // A path the server does not have yields -400404 instead of 0.
        assertEquals(-400404, userManager.downloadFile(face.getPath(), server.getUrl() + "/banner/missing.png"));
    }
}
