/*
 * Checks that ChatUser equality goes by cmuid alone, and that the user parsed from null equals
 * ChatUser.EMPTY but never a parsed user.
 */
package com.cmcm.msg.model;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ChatUserTest {

    @Test
    public void usersMatchByCmuidAndTheAbsentUserMatchesOnlyItself() throws Exception {
        ChatUser parsed = ChatUser.fromJson(new JSONObject("{\"cmuid\":\"100\",\"nickname\":\"a\"}"));
        ChatUser absent = ChatUser.fromJson(null);

        // The second object has no nickname, so a true result shows that only the shared cmuid
        // "100" decides equality.
        assertTrue(parsed.equals(ChatUser.fromJson(new JSONObject("{\"cmuid\":\"100\"}"))));
        // Both directions are asserted, so equals must stay symmetric between the absent user and
        // a parsed one.
        assertFalse(absent.equals(parsed));
        assertFalse(parsed.equals(absent));
        assertTrue(absent.equals(ChatUser.EMPTY));
    }
}
