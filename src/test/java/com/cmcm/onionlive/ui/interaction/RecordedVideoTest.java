/*
 * Opens a recorded room from the home page's list as a second user and drives the player page
 * through its surface, controls and seek bar. The main looper's clock is moved with passTime, so
 * the times shown are exact. The play button's drawable level stands for the state: 1 while
 * playing, 0 while paused. openReplay prepares the servers, the anchor's recorded broadcast and
 * the viewer's sign-in. surfaceCreated then calls the surface holder's callbacks by hand, and
 * playback is awaited only after that call. The second test replaces the page's address list
 * before creating the surface, so the page's choice between the addresses decides whether playback
 * starts.
 */
package com.cmcm.onionlive.ui.interaction;

import static com.cmcm.onionlive.ui.AppDriver.account;
import static com.cmcm.onionlive.ui.AppDriver.broadcast;
import static com.cmcm.onionlive.ui.AppDriver.idleUntil;
import static com.cmcm.onionlive.ui.AppDriver.launch;
import static com.cmcm.onionlive.ui.AppDriver.roomNames;
import static com.cmcm.onionlive.ui.AppDriver.roomRow;
import static com.cmcm.onionlive.ui.AppDriver.servers;
import static com.cmcm.onionlive.ui.AppDriver.signIn;
import static com.cmcm.onionlive.ui.AppDriver.top;
import static com.cmcm.onionlive.ui.interaction.LiveDriver.passTime;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.cmcm.cloud.user.core.login.UserInfo;
import com.cmcm.ksy.net.KsyVodUrlResponse;
import com.cmcm.onionlive.R;
import com.cmcm.onionlive.net.util.JsonUtil;
import com.cmcm.onionlive.ui.activity.InteractionActivity;
import com.cmcm.onionlive.ui.adapter.InterestAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/**
 * A recorded video tapped on the home page plays on the page's surface; the user shows the
 * controls, pauses, drags the bar (a touch that does not move it does not seek), and the page
 * closes at the end of the video.
 */
@RunWith(RobolectricTestRunner.class)
public class RecordedVideoTest {

    @Test
    public void aRecordedVideoFromHomePlaysPausesSeeksAndClosesAtItsEnd() throws Exception {
        // Each test uses its own anchor and viewer codes.
        InteractionActivity activity = openReplay("replay-rita", "replay-victor", "Replay to watch");
        final View screen = top(activity).contentView;
        surfaceCreated(screen);
        final ImageView play = (ImageView) screen.findViewById(R.id.btn_play);
        // Level 1 on the play button's drawable means the video is playing.
        idleUntil("the video playing", () -> play.getDrawable().getLevel() == 1);
        // The video is one minute long, which the later times rely on.
        assertEquals("01:00", ((TextView) screen.findViewById(R.id.tv_total_time)).getText().toString());
        assertEquals(View.GONE, screen.findViewById(R.id.layout_video_loading).getVisibility());

        // A tap on the picture shows the controls, which hide again after three seconds.
        View controls = screen.findViewById(R.id.play_control);
        // A down and an up at the same point count as a tap on the picture.
        tap(screen.findViewById(R.id.surface));
        assertEquals(View.VISIBLE, controls.getVisibility());
        // Exactly three seconds on, the controls are hidden again.
        passTime(Duration.ofSeconds(3));
        assertEquals(View.GONE, controls.getVisibility());

        // Pause holds the position; play goes on from it.
        play.performClick();
        // Level 0 shows the paused state right after the click.
        assertEquals(0, play.getDrawable().getLevel());
        passTime(Duration.ofSeconds(5));
        // The video played for the three seconds the controls were showing, then was paused for
        // five, so the time still reads 00:03.
        assertEquals("00:03", ((TextView) screen.findViewById(R.id.tv_play_time)).getText().toString());
        play.performClick();
        assertEquals(1, play.getDrawable().getLevel());

        // The user drags the bar to 0:50; ten seconds later the video ends and the page closes.
        SeekBar bar = (SeekBar) screen.findViewById(R.id.progress_bar);
        SeekBar.OnSeekBarChangeListener drag = shadowOf(bar).getOnSeekBarChangeListener();
        drag.onStartTrackingTouch(bar);
        // Progress is in milliseconds, so 50000 is 0:50 of the 60-second bar.
        drag.onProgressChanged(bar, 50000, true);
        drag.onStopTrackingTouch(bar);
        // After the seek and four seconds of playing, the position is 0:54.
        passTime(Duration.ofSeconds(4));
        // A touch on the bar that does not move it leaves the video where it is.
        drag.onStartTrackingTouch(bar);
        // No onProgressChanged arrives between start and stop, so nothing is sought and playback
        // goes on from 0:54.
        drag.onStopTrackingTouch(bar);
        // Five more seconds give 50 + 4 + 5 = 59 s, so the page is still open and shows 00:59.
        passTime(Duration.ofSeconds(5));
        assertTrue(top(activity) instanceof RecordedVideoPlayInteraction);
        assertEquals("00:59", ((TextView) screen.findViewById(R.id.tv_play_time)).getText().toString());
        // The final second reaches the 60-second end, which closes the page and shows the ended
        // toast.
        passTime(Duration.ofSeconds(1));
        assertTrue(top(activity) instanceof MainInteraction);
        assertEquals("The video has ended", ShadowToast.getTextOfLatestToast());
        // Nothing of the closed page runs on.
        passTime(Duration.ofSeconds(2));
    }

    @Test
    public void thePagePlaysTheUrlOfStatusSixOverTheFirstOne() throws Exception {
        InteractionActivity activity = openReplay("status-sam", "status-sue", "Two addresses");
        final RecordedVideoPlayInteraction page = (RecordedVideoPlayInteraction) top(activity);
        // The server's addresses must be loaded before they can be replaced; the surface does not
        // exist yet.
        idleUntil("the room's addresses", () -> page.urlList != null);
        // The first address is one the player cannot open, the second is marked ready (6).
        page.urlList = JsonUtil.gson.fromJson("{\"data\":[{\"url\":\"mms://127.0.0.1/vod/a\",\"status\":2},"
                + "{\"url\":\"" + page.urlList.get(0).getUrl() + "\",\"status\":6}]}", KsyVodUrlResponse.class)
                .getVodUrls();
        // Created only after the list is replaced, so the page chooses from the two entries above.
        // The status 6 entry reuses the server's own first URL, which the player can open.
        surfaceCreated(page.contentView);
        final ImageView play = (ImageView) page.contentView.findViewById(R.id.btn_play);
        // Playback starting shows that the status 6 entry was chosen over the first one.
        idleUntil("the video playing", () -> play.getDrawable().getLevel() == 1);
    }

    /** Signs in as viewerCode, opens the app and taps the anchor's recorded room on the home page. */
    private static InteractionActivity openReplay(String anchorCode, String viewerCode, final String title)
            throws Exception {
        // Starts the servers afresh on every call.
        servers();
        UserInfo anchor = account(anchorCode, "Anchor " + anchorCode);
        broadcast(anchor, title, true);
        signIn(viewerCode, "Viewer " + viewerCode);
        final InteractionActivity activity = launch();
        // The home page's list is a RecyclerView backed by an InterestAdapter.
        final RecyclerView list = (RecyclerView) top(activity).contentView.findViewById(R.id.listview);
        final InterestAdapter adapter = (InterestAdapter) list.getAdapter();
        // Waits until the adapter holds the recorded room, so roomRow can find its row.
        idleUntil("the recorded room", () -> roomNames(adapter).contains(title));
        roomRow(list, title).performClick();
        idleUntil("the player page", () -> top(activity) instanceof RecordedVideoPlayInteraction);
        return activity;
    }

    /** The system makes the page's surface. */
    private static void surfaceCreated(View screen) {
        SurfaceView surface = (SurfaceView) screen.findViewById(R.id.surface);
        // Calls every callback registered on the surface's holder, in the order they were added,
        // with the view's holder.
        for (SurfaceHolder.Callback callback : shadowOf(surface).getFakeSurfaceHolder().getCallbacks()) {
            callback.surfaceCreated(surface.getHolder());
        }
    }

    private static void tap(View view) {
        // The down and up events carry the same time 0, the same point (1, 1) and meta state 0.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 1, 1, 0));
    }
}
