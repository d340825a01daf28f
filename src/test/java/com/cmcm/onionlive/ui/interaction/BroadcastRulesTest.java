/*
 * Exercises the broadcast lifecycle rules. An ActivityController lets the test pause, stop and
 * resume the activity itself, and passTime moves time past the background limits. Publish events
 * recorded by the server show when a broadcast starts and stops. ShadowFFmpegRecorder.latest
 * tracks the current encoder, so a restarted stream shows up as a new instance that is started
 * while the old one is not. openLiveAskingForTheCamera leaves the live page with no controller,
 * and streamsFrames checks the newest encoder's url and that it receives a single frame.
 */
package com.cmcm.onionlive.ui.interaction;

import static com.cmcm.onionlive.ui.AppDriver.idle;
import static com.cmcm.onionlive.ui.AppDriver.idleUntil;
import static com.cmcm.onionlive.ui.AppDriver.launch;
import static com.cmcm.onionlive.ui.AppDriver.launchController;
import static com.cmcm.onionlive.ui.AppDriver.servers;
import static com.cmcm.onionlive.ui.AppDriver.signIn;
import static com.cmcm.onionlive.ui.AppDriver.top;
import static com.cmcm.onionlive.ui.interaction.LiveDriver.camera;
import static com.cmcm.onionlive.ui.interaction.LiveDriver.dialog;
import static com.cmcm.onionlive.ui.interaction.LiveDriver.goLive;
import static com.cmcm.onionlive.ui.interaction.LiveDriver.openGoLive;
import static com.cmcm.onionlive.ui.interaction.LiveDriver.openCamera;
import static com.cmcm.onionlive.ui.interaction.LiveDriver.phone;
import static com.cmcm.onionlive.ui.interaction.LiveDriver.passTime;
import static com.cmcm.onionlive.ui.interaction.LiveDriver.typeTitle;
import static com.cmcm.onionlive.ui.interaction.LiveDriver.waitUntil;
import static com.ralviria.recordlib.service.core.StreamerCamera.sendFrame;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.cmcm.onionlive.R;
import com.cmcm.onionlive.ui.activity.InteractionActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.time.Duration;
import java.util.List;

import standin.recorder.ShadowFFmpegRecorder;
import standin.server.StandInServer;

/**
 * The rules broadcasting rests on: the camera closes in the background and opens again on
 * return, a minute in the background ends the broadcast (a shorter absence does not), and a lost stream goes on at the push url the server hands out again, both
 * when the network changes and when the stream fails to send. A page still asking for the camera
 * has no broadcast to end: the exit dialog and a minute in the background lead back home.
 */
@RunWith(RobolectricTestRunner.class)
public class BroadcastRulesTest {

    @Before
    public void setUp() {
        // phone() runs before every test, ahead of any server or sign-in.
        phone();
    }

    @Test
    public void aMinuteInTheBackgroundEndsTheBroadcast() throws Exception {
        final StandInServer server = servers();
        signIn("rules-bea", "Bea Anchor");
        ActivityController<? extends Activity> app = launchController();
        final InteractionActivity activity = (InteractionActivity) app.get();
        LiveInteraction live = goLive(activity, "Back in a minute");
        final String roomId = live.intent.getStringExtra("room_id");
        // The test waits for startpublish, so that the later check for a missing stoppublish means
        // something.
        idleUntil("the start of publishing", () -> server.getPublishEvents(roomId).contains("startpublish"));

        app.pause().stop();
        // While the activity is stopped, the live page holds no open camera.
        assertNull(openCamera(live));
        // Fifty-nine seconds is one short of the limit, so the return must find the same live page
        // still broadcasting.
        passTime(Duration.ofSeconds(59));
        app.start().resume();
        idle();
        assertSame(live, top(activity));
        // Back in the foreground, the camera is open again.
        camera(live);
        assertFalse(server.getPublishEvents(roomId).contains("stoppublish"));

        app.pause().stop();
        // A full sixty seconds in the background reaches the limit and must end the broadcast.
        passTime(Duration.ofSeconds(60));
        idleUntil("the end of publishing", () -> {
            List<String> events = server.getPublishEvents(roomId);
            // Only the newest event counts: stoppublish must come last, not merely appear
            // somewhere in the list.
            return events.get(events.size() - 1).equals("stoppublish");
        });
        idleUntil("the summary", () -> top(activity) instanceof LiveOverInteraction);
        // The stack ends at two pages, with the summary on top.
        assertEquals(2, activity.getStackSize());
    }

    @Test
    public void leavingBeforeTheCameraIsAllowedReturnsHome() throws Exception {
        servers();
        signIn("rules-pia", "Pia Anchor");
        final InteractionActivity activity = launch();
        openLiveAskingForTheCamera(activity);

        activity.onBackPressed();
        // Back opens the exit dialog, and its right button confirms leaving.
        dialog().findViewById(R.id.bottom_btn_right).performClick();
        idleUntil("the home page", () -> top(activity) instanceof MainInteraction);
        // Only the home page is left on the stack.
        assertEquals(1, activity.getStackSize());
    }

    @Test
    public void aMinuteAtThePermissionPromptReturnsHome() throws Exception {
        servers();
        signIn("rules-pam", "Pam Anchor");
        ActivityController<? extends Activity> app = launchController();
        final InteractionActivity activity = (InteractionActivity) app.get();
        openLiveAskingForTheCamera(activity);

        // A pause alone, with no stop, is enough for the minute at the prompt to count.
        app.pause();
        passTime(Duration.ofSeconds(60));
        idleUntil("the home page", () -> top(activity) instanceof MainInteraction);
        assertEquals(1, activity.getStackSize());
    }

    @Test
    public void aNewNetworkStreamsToANewPushUrl() throws Exception {
        servers();
        signIn("rules-nick", "Nick Anchor");
        final InteractionActivity activity = launch();
        LiveInteraction live = goLive(activity, "On the move");
        final ShadowFFmpegRecorder first = ShadowFFmpegRecorder.latest();

        network(ConnectivityManager.TYPE_WIFI);
        // First wifi, then mobile; each change is announced by broadcast, and after the change the
        // stream must move to a new encoder.
        network(ConnectivityManager.TYPE_MOBILE);

        waitUntil("the stream again", () -> ShadowFFmpegRecorder.latest() != first
                && ShadowFFmpegRecorder.latest().isStarted());
        // The first encoder is stopped rather than left running beside the new one.
        assertFalse(first.isStarted());
        streamsFrames(live);
    }

    @Test
    public void aStreamThatStopsSendingStartsAgain() throws Exception {
        servers();
        signIn("rules-fay", "Fay Anchor");
        final InteractionActivity activity = launch();
        LiveInteraction live = goLive(activity, "Shaky line");
        final ShadowFFmpegRecorder first = ShadowFFmpegRecorder.latest();

        // With writes failing, the next frame makes the current encoder fail to send.
        ShadowFFmpegRecorder.failWrites(true);
        sendFrame(camera(live));
        waitUntil("the stream again", () -> ShadowFFmpegRecorder.latest() != first
                && ShadowFFmpegRecorder.latest().isStarted());
        // Writes succeed again before the new stream is checked, so its frame can reach it.
        ShadowFFmpegRecorder.failWrites(false);
        streamsFrames(live);
    }

    /**
     * Goes live after the user took back the camera and microphone, so the live page opens
     * asking for them again and has not set up its broadcast.
     */
    private static void openLiveAskingForTheCamera(final InteractionActivity activity) {
        VideoTitleEditInteraction page = openGoLive(activity);
        // Permissions are taken back after the go-live page has opened and before start is
        // pressed, so the live page finds them missing.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.CAMERA,
                Manifest.permission.RECORD_AUDIO);
        page.contentView.findViewById(R.id.btn_wechat_friend).performClick();
        typeTitle(page, "Not yet");
        page.contentView.findViewById(R.id.btn_start).performClick();
        idleUntil("the live page", () -> top(activity) instanceof LiveInteraction);
        // A null controller shows the page has not set up its broadcast.
        assertNull(((LiveInteraction) top(activity)).controller);
    }

    /** The newest stream goes to the room's push url, and the camera's frames reach it. */
    private static void streamsFrames(LiveInteraction live) {
        final ShadowFFmpegRecorder encoder = ShadowFFmpegRecorder.latest();
        // The newest encoder must stream to the push url carried in the live page's intent.
        assertEquals(live.intent.getStringExtra("live_url"), encoder.getUrl());
        sendFrame(camera(live));
        // Exactly one frame, since this is the first frame the newest encoder receives.
        idleUntil("the frame at the new stream", () -> encoder.getFrameCount() == 1);
    }

    /** The phone is now on this kind of network, and says so to the app. */
    private static void network(int type) {
        Context context = RuntimeEnvironment.getApplication();
        ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Sets the connected network in the shadow first, so the broadcast sent next finds the new
        // type when the app reads it.
        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                type, 0, true, NetworkInfo.State.CONNECTED));
        context.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // idle runs the receivers' work before the caller goes on.
        idle();
    }
}
