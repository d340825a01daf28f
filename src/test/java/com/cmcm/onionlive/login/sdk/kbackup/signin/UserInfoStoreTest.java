/*
 * Exercises the shared UserInfoStore returned by getInstance over the application context.
 * saveUserInfo copies a UserInfo's fields into the store, and the single setters overwrite one
 * field at a time. clearKeys empties the store, after which hasToken is false and the getters
 * return null.
 */
package com.cmcm.onionlive.login.sdk.kbackup.signin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.cmcm.cloud.user.core.login.UserInfo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The account store: what saveUserInfo and the setters write reads back through the getters the
 * app uses, the encoded names included.
 */
@RunWith(RobolectricTestRunner.class)
public class UserInfoStoreTest {
    private UserInfoStore store;

    @Before
    public void setUp() {
        store = UserInfoStore.getInstance(RuntimeEnvironment.getApplication());
        // Clearing first means each test starts from an empty store, whatever an earlier write
        // left in the instance getInstance hands back.
        store.clearKeys();
    }

    @Test
    public void weChatUserReadsBackUnderTheAppsGetters() {
        // As WeChatLoginHelper fills it from the auth/wechat reply.
        UserInfo user = new UserInfo();
        // The name mixes non-ASCII and ASCII text, so a lossy encoding on save or read would show
        // up as a mismatch below.
        user.setDisplayName("小明 Ming");
        user.setDisplayId("880001");
        user.setToken("session-token");
        user.setUserFace("http://127.0.0.1/avatar/a1");
        user.setCmuid("10001");
        user.setAccountType(8);
        store.saveUserInfo(user);

        assertTrue(store.hasToken());
        assertEquals("session-token", store.getToken());
        assertEquals("10001", store.getCmuid());
        assertEquals("880001", store.getDisplayId());
        assertEquals("小明 Ming", store.getDisplayName());
        assertEquals("http://127.0.0.1/avatar/a1", store.getUserFace());
        assertEquals(8, store.getAccountType());

        store.setDisplayName("新名字");
        assertEquals("新名字", store.getDisplayName());

        store.clearKeys();
        assertFalse(store.hasToken());
        assertNull(store.getDisplayName());
    }

    @Test
    public void userWithoutFaceGetsTheDefaultFacePath() {
        // Only a token is set and no face path is saved, so getUserFacePath falls back to its
        // default, which isEmptyOrDefault accepts.
        UserInfo user = new UserInfo();
        user.setToken("t");
        store.saveUserInfo(user);
        assertTrue(UserInfoStore.isEmptyOrDefault(store.getUserFacePath()));
        assertEquals("default_avatar_path", store.getUserFacePath());

        // An explicit path replaces the default, and it reads back exactly as it was set.
        store.setUserFacePath("/data/face.jpg");
        assertEquals("/data/face.jpg", store.getUserFacePath());
    }
}
