package com.cmcm.msg.model;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class User2Test {

    @Test
    public void usersMatchByCmuidAndTheAbsentUserMatchesOnlyItself() throws Exception {
        User2 parsed = User2.fromJson(new JSONObject("{\"cmuid\":\"100\",\"nickname\":\"a\"}"));
        User2 absent = User2.fromJson(null);

        assertTrue(parsed.equals(User2.fromJson(new JSONObject("{\"cmuid\":\"100\"}"))));
        assertFalse(absent.equals(parsed));
        assertFalse(parsed.equals(absent));
        assertTrue(absent.equals(User2.EMPTY));
    }
}
