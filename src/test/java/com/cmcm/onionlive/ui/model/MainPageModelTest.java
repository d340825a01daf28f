/*
 * Drives MainPageModel directly, with a listener that records each load's error number and keeps
 * the last room list delivered. Each load call reports twice, once per room list, so the test
 * waits for the error count to grow by two. The three loads must report [0, 0], then 5, 5, then 0,
 * 0. That sequence is a good load, a failing one after the session ends, and a good one after
 * signing in again. It shows that a failure leaves the model able to load again.
 */
package com.cmcm.onionlive.ui.model;

import static com.cmcm.onionlive.ui.AppDriver.account;
import static com.cmcm.onionlive.ui.AppDriver.broadcast;
import static com.cmcm.onionlive.ui.AppDriver.idleUntil;
import static com.cmcm.onionlive.ui.AppDriver.servers;
import static com.cmcm.onionlive.ui.AppDriver.signIn;
import static org.junit.Assert.assertEquals;

import com.cmcm.cloud.user.core.login.UserInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/**
 * The home page's room lists load again after a failed load.
 */
@RunWith(RobolectricTestRunner.class)
public class MainPageModelTest {
    /**
     * Every error number, in arrival order, across all loads.
     */
    private final List<Integer> errors = new ArrayList<Integer>();
    /**
     * The last list delivered. Each callback replaces it rather than adding to it.
     */
    private List<RoomListItem> rooms = new ArrayList<RoomListItem>();

    @Test
    public void aFailedLoadDoesNotStopTheNextOne() throws Exception {
        servers();
        UserInfo anchor = account("retry-rita", "Rita Retry");
        broadcast(anchor, "Retry replay", true);
        broadcast(anchor, "Retry live", false);
        signIn("retry-victor", "Victor Retry");
        MainPageModel model = new MainPageModel(RuntimeEnvironment.getApplication());
        model.setListener(new PageDataListener() {
            @Override
            public void onRoomsLoaded(int errNo, List<RoomListItem> newRooms) {
                errors.add(errNo);
                rooms = newRooms;
            }

            @Override
            public void onRoomsMerged(int errNo, List<RoomListItem> newRooms, List<RoomListItem> oldRooms) {
            }
        });

        model.load();
        idleUntil("both lists", () -> errors.size() == 2);
        assertEquals("[0, 0]", errors.toString());

        // Signing in on another device ends this device's session: both lists fail.
        account("retry-victor", "Victor Retry");
        model.load();
        idleUntil("both failures", () -> errors.size() == 4);
        // 5 is the number both lists report once the session has ended.
        assertEquals("[0, 0, 5, 5]", errors.toString());

        // Signing in again gives the model a valid session before the third load.
        signIn("retry-victor", "Victor Retry");
        broadcast(anchor, "Retry live again", false);
        model.load();
        idleUntil("both lists again", () -> errors.size() == 6);
        assertEquals("[0, 0, 5, 5, 0, 0]", errors.toString());
        // The newest live room comes first, which shows the third load fetched fresh data.
        assertEquals("Retry live again", rooms.get(0).getRoom().roomName);
    }
}
