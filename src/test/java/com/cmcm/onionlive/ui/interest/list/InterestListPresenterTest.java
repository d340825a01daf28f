/*
 * Builds a presenter on a launched activity with new list and refresh views, and waits for its
 * first load to finish. It then feeds in a merge result directly through DataCallbackAdapter,
 * bypassing the network. The merge callback receives the new rooms and the full list. The test
 * checks that the adapter ends up with exactly the full list, the new room at its end, and one
 * more row.
 */
package com.cmcm.onionlive.ui.interest.list;

import static com.cmcm.onionlive.ui.AppDriver.idle;
import static com.cmcm.onionlive.ui.AppDriver.idleUntilTasksDone;
import static com.cmcm.onionlive.ui.AppDriver.launch;
import static com.cmcm.onionlive.ui.AppDriver.servers;
import static com.cmcm.onionlive.ui.AppDriver.signIn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.support.v4.widget.SwipeRefreshLayout;

import com.cmcm.onionlive.ui.activity.InteractionActivity;
import com.cmcm.onionlive.ui.model.MainPageModel;
import com.cmcm.onionlive.ui.model.Room;
import com.cmcm.onionlive.ui.model.RoomListItem;
import com.cmcm.onionlive.ui.widget.MyRecycleView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Load more adds the rooms it got after the ones the list shows.
 */
@RunWith(RobolectricTestRunner.class)
public class InterestListPresenterTest {

    @Test
    public void loadMoreAppendsTheNewRooms() throws Exception {
        servers();
        signIn("more-mona", "Mona More");
        InteractionActivity activity = launch();
        InterestListPresenter presenter = new InterestListPresenter(activity);
        presenter.attachViews(new MyRecycleView(activity), new SwipeRefreshLayout(activity));
        idleUntilTasksDone();
        // Copied, so later changes to the adapter's list do not alter this snapshot.
        List<RoomListItem> shown = new ArrayList<RoomListItem>(presenter.adapter.getDataList());
        // The row count is kept apart from the data list so the test can check that it grows by
        // exactly one.
        int rows = presenter.adapter.getItemCount();

        Room room = new Room(new MainPageModel(activity));
        // An id and a name are enough to make a distinct list item.
        room.roomId = "4242";
        room.roomName = "One more room";
        RoomListItem more = new RoomListItem(room);
        List<RoomListItem> all = new ArrayList<RoomListItem>(shown);
        all.add(more);
        // The presenter is passed as both arguments. Error number 0 marks a good result, as it
        // does for good loads in the model test.
        new DataCallbackAdapter(presenter, presenter).onRoomsMerged(0, Collections.singletonList(more), all);
        idle();

        assertEquals(all, presenter.adapter.getDataList());
        // assertSame proves that the very item passed in sits right after the earlier rows.
        assertSame(more, presenter.adapter.getDataList().get(shown.size()));
        assertEquals(rows + 1, presenter.adapter.getItemCount());
        // Releases the presenter at the end of the test.
        presenter.onDestroy();
    }
}
