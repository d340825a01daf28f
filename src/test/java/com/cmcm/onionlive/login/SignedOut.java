package com.cmcm.onionlive.login;

import com.cmcm.onionlive.login.sdk.kbackup.signin.UserInfoStore;

import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;

/**
 * Test setup: no user stored, and a LoginManager made afresh. The singleton keeps the first
 * context it is given, weakly, and each Robolectric test has a new application.
 */
final class SignedOut {
    private SignedOut() {
    }

    static UserInfoStore store() throws Exception {
        Field instance = LoginManager.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        UserInfoStore store = UserInfoStore.getInstance(RuntimeEnvironment.getApplication());
        store.clearKeys();
        return store;
    }
}
