/*
 * Checks CloudPreferences against Android's SharedPreferences under Robolectric. Values written
 * through one instance read back through a second instance opened on the same name, and through
 * the platform file of that name. An instance with a different name sees only the defaults. A
 * second test shows that removeKeys deletes just the listed keys.
 */
package com.cmcm.onionlive.login.sdk.kbackup.preferences;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class PreferencesTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void valuesRoundTripThroughTheNamedFile() {
        CloudPreferences prefs = new CloudPreferences("user_info", context);
        prefs.setString("token", "t-1");
        prefs.setInt("account_type", 3);
        // 1L << 40 is 1,099,511,627,776, which is beyond int range, so only a true long store
        // returns it unchanged.
        prefs.setLong("space_quota", 1L << 40);
        prefs.setBoolean("new_user", true);

        CloudPreferences sameName = new CloudPreferences("user_info", context);
        assertEquals("t-1", sameName.getString("token", null));
        assertEquals(3, sameName.getInt("account_type", 0));
        assertEquals(1L << 40, sameName.getLong("space_quota", 0L));
        // The boolean is read straight from the platform file with MODE_PRIVATE, which shows the
        // named instance writes into that same file.
        SharedPreferences file = context.getSharedPreferences("user_info", Context.MODE_PRIVATE);
        assertTrue(file.getBoolean("new_user", false));

        CloudPreferences otherName = new CloudPreferences("other", context);
        assertNull(otherName.getString("token", null));
        assertEquals(-1, otherName.getInt("account_type", -1));
    }

    @Test
    public void removeKeysRemovesOnlyTheListedKeys() {
        CloudPreferences prefs = new CloudPreferences("user_info", context);
        prefs.setString("token", "t");
        prefs.setString("cmuid", "42");
        prefs.setLong("space_quota", 7L);

        // "never_set" was never written, so the list also shows that a missing key is passed over
        // without error.
        prefs.removeKeys(Arrays.asList("token", "space_quota", "never_set"));

        assertNull(prefs.getString("token", null));
        assertEquals(0L, prefs.getLong("space_quota", 0L));
        assertEquals("42", prefs.getString("cmuid", null));
    }
}
