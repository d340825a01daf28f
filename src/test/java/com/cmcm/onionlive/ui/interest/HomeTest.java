/*
 * Tests the home page against seeded servers. The first test makes two recorded and two live rooms
 * by two anchors, waits for all four in the adapter, and checks their order and row labels. It
 * then adds a room and advances the main looper by twenty seconds so the automatic refresh picks
 * the room up. The second test pauses and resumes the activity with no active network and checks
 * that the refresh spinner stays off. The third saves an interrupted-broadcast record before
 * launch, and checks that accepting the prompt opens the broadcast page with the room's details as
 * intent extras.
 */
package com.cmcm.onionlive.ui.interest;

import static com.cmcm.onionlive.ui.AppDriver.account;
import static com.cmcm.onionlive.ui.AppDriver.banner;
import static com.cmcm.onionlive.ui.AppDriver.broadcast;
import static com.cmcm.onionlive.ui.AppDriver.idle;
import static com.cmcm.onionlive.ui.AppDriver.idleUntil;
import static com.cmcm.onionlive.ui.AppDriver.launch;
import static com.cmcm.onionlive.ui.AppDriver.launchController;
import static com.cmcm.onionlive.ui.AppDriver.roomNames;
import static com.cmcm.onionlive.ui.AppDriver.roomRow;
import static com.cmcm.onionlive.ui.AppDriver.servers;
import static com.cmcm.onionlive.ui.AppDriver.signIn;
import static com.cmcm.onionlive.ui.AppDriver.texts;
import static com.cmcm.onionlive.ui.AppDriver.top;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;

import com.cmcm.cloud.user.core.login.UserInfo;
import com.cmcm.ksy.net.KsyCreateLiveResponse;
import com.cmcm.onionlive.R;
import com.cmcm.onionlive.ui.activity.InteractionActivity;
import com.cmcm.onionlive.ui.adapter.InterestAdapter;
import com.cmcm.onionlive.ui.interaction.LiveExceptionDetector;
import com.cmcm.onionlive.ui.interaction.LiveExceptionInfo;
import com.cmcm.onionlive.ui.interaction.LiveInteraction;
import com.cmcm.onionlive.ui.interaction.MainInteraction;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.List;

/**
 * A signed-in user opens the app and the home page lists the live and the recorded rooms that
 * the server holds, under the banner, and picks up a new room at the next automatic refresh; a
 * broadcast the app lost is offered again; back on the page without a network, the spinner stops.
 */
@RunWith(RobolectricTestRunner.class)
public class HomeTest {

    @Test
    public void homeListsLiveAndRecordedRoomsUnderTheBannerAndRefreshes() throws Exception {
        servers();
        UserInfo anna = account("home-anna", "Anna Home");
        UserInfo ben = account("home-ben", "Ben Home");
        // Recorded rooms are made before live ones, each in a fixed order, so the order checks
        // below rest on known creation order.
        broadcast(anna, "Home replay one", true);
        broadcast(ben, "Home replay two", true);
        broadcast(anna, "Home live one", false);
        broadcast(ben, "Home live two", false);
        signIn("home-vera", "Vera Home");

        final InteractionActivity activity = launch();
        assertTrue(top(activity) instanceof MainInteraction);
        final RecyclerView list = (RecyclerView) top(activity).contentView.findViewById(R.id.listview);
        final InterestAdapter adapter = (InterestAdapter) list.getAdapter();
        // Waits on containment, because the lists load asynchronously; the order is checked
        // separately below.
        idleUntil("the four rooms", () -> roomNames(adapter).containsAll(java.util.Arrays.asList(
                "Home live one", "Home live two", "Home replay one", "Home replay two")));

        // Live rooms come first, newest first, then the recorded ones.
        List<String> names = roomNames(adapter);
        assertTrue(names.indexOf("Home live two") < names.indexOf("Home live one"));
        assertTrue(names.indexOf("Home live one") < names.indexOf("Home replay two"));
        // This is equality, not just less-than: the two recorded rooms sit next to each other,
        // newest first.
        assertEquals(names.indexOf("Home replay two") + 1, names.indexOf("Home replay one"));

        List<String> row = texts(roomRow(list, "Home live two"));
        // Live rows carry LIVE and recorded rows carry Replay, each with its anchor's name.
        assertTrue(row.toString(), row.contains("LIVE") && row.contains("Ben Home"));
        row = texts(roomRow(list, "Home replay one"));
        assertTrue(row.toString(), row.contains("Replay") && row.contains("Anna Home"));

        // Scrolled to the top so the banner row is laid out when banner(list) looks for it.
        list.scrollToPosition(0);
        banner(list);

        broadcast(ben, "Home live three", false);
        // Advances twenty seconds of main-looper time. The room made after the first load can only
        // appear through the automatic refresh.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(20));
        idleUntil("the room made after the first load", () -> roomNames(adapter).contains("Home live three"));
    }

    @Test
    public void homeResumedWithoutANetworkStopsItsSpinner() throws Exception {
        servers();
        signIn("home-olga", "Olga Offline");
        ActivityController<? extends Activity> controller = launchController();
        InteractionActivity activity = (InteractionActivity) controller.get();
        idle();
        SwipeRefreshLayout refresh = (SwipeRefreshLayout) top(activity).contentView.findViewById(R.id.srl_refresh);
        // The spinner is already off after the first load, so the later check isolates the resume.
        assertFalse(refresh.isRefreshing());

        ConnectivityManager connectivity = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network, code that reads the connectivity manager sees the device as
        // offline.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        // Pausing and resuming runs the page's resume path while it is offline.
        controller.pause().resume();
        idle();

        assertFalse(refresh.isRefreshing());
    }

    @Test
    public void anInterruptedBroadcastIsOfferedAgainAndResumesInTheSameRoom() throws Exception {
        servers();
        UserInfo rosa = signIn("home-rosa", "Rosa Resume");
        KsyCreateLiveResponse room = broadcast(rosa, "Rosa walks on", false);
        // As the broadcast screen records it when the broadcast starts; the app then went away.
        LiveExceptionDetector.saveInfo(RuntimeEnvironment.getApplication(),
                new LiveExceptionInfo(room.getRoomId(), "Rosa walks on"));

        // Launching after the record is saved makes the app find it and show the prompt.
        final InteractionActivity activity = launch();
        Dialog prompt = ShadowDialog.getLatestDialog();
        assertTrue(texts(prompt.getWindow().getDecorView()).contains(
                "Your last broadcast was interrupted. Do you want to continue it?"));
        // The right button accepts continuing the broadcast.
        prompt.findViewById(R.id.bottom_btn_right).performClick();
        idleUntil("the broadcast screen", () -> top(activity) instanceof LiveInteraction);

        // Each extra must match the original room's values. The broadcast then goes on in the same
        // room, with the same push, share, chat and video addresses.
        Intent resumed = top(activity).intent;
        assertEquals(room.getRoomId(), resumed.getStringExtra("room_id"));
        assertEquals("Rosa walks on", resumed.getStringExtra("room_name"));
        assertEquals(room.getUpLiveUrl(), resumed.getStringExtra("live_url"));
        assertEquals(room.getShareUrl(), resumed.getStringExtra("share_url"));
        assertEquals(room.getSocketUrl(), resumed.getStringExtra("socket_url"));
        assertEquals(room.getVid(), resumed.getStringExtra("vdoid"));
    }
}
