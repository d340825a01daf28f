/*
 * Called from the login tests' setUp, before the app is launched, so the launched app finds no
 * stored user.
 */
package com.cmcm.onionlive.login;

import com.cmcm.onionlive.login.sdk.kbackup.signin.UserInfoStore;

import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;

/**
 * Test setup: no user stored, and a LoginManager made afresh. The singleton keeps the first
 * context it is given, weakly, and each Robolectric test has a new application.
 */
public final class SignedOut {
    private SignedOut() {
    }

    /** A LoginManager made afresh, and no user stored. */
    public static UserInfoStore store() throws Exception {
        // The manager is dropped first, and the store is then taken from this test's application
        // and cleared before it is returned.
        freshLoginManager();
        UserInfoStore store = UserInfoStore.getInstance(RuntimeEnvironment.getApplication());
        store.clearKeys();
        return store;
    }

    /** Drops the LoginManager singleton, so the next one is made with this test's application. */
    public static void freshLoginManager() throws Exception {
        // Reflection on LoginManager's static field "instance"; once it is null, the next
        // getInstance builds a manager with the context it is then given.
        Field instance = LoginManager.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
    }
}
