/*
 * One long test walks a broadcast from start to end, driving the anchor's app through its views
 * and joining a viewer through the join call and a LiveDriver.Viewer chat client. Each step waits
 * on something it can observe: the encoder's frame count, publish events on the server, texts on
 * the page, the lines the viewer receives, heartbeat counts, the open camera and its flash mode,
 * and the clipboard. The viewer joins only after publishing has started. The torch is set on the
 * camera opened by the switch, and the encoder is checked stopped once stoppublish is the last
 * event.
 */
package com.cmcm.onionlive.ui.interaction;

import static com.cmcm.onionlive.ui.AppDriver.account;
import static com.cmcm.onionlive.ui.AppDriver.idleUntil;
import static com.cmcm.onionlive.ui.AppDriver.launch;
import static com.cmcm.onionlive.ui.AppDriver.servers;
import static com.cmcm.onionlive.ui.AppDriver.signIn;
import static com.cmcm.onionlive.ui.AppDriver.texts;
import static com.cmcm.onionlive.ui.AppDriver.token;
import static com.cmcm.onionlive.ui.AppDriver.top;
import static com.cmcm.onionlive.ui.AppDriver.uid;
import static com.cmcm.onionlive.ui.interaction.LiveDriver.camera;
import static com.cmcm.onionlive.ui.interaction.LiveDriver.clipboard;
import static com.cmcm.onionlive.ui.interaction.LiveDriver.endLive;
import static com.cmcm.onionlive.ui.interaction.LiveDriver.goLive;
import static com.cmcm.onionlive.ui.interaction.LiveDriver.openCamera;
import static com.cmcm.onionlive.ui.interaction.LiveDriver.phone;
import static com.cmcm.onionlive.ui.interaction.LiveDriver.popup;
import static com.cmcm.onionlive.ui.interaction.LiveDriver.waitUntil;
import static com.ralviria.recordlib.service.core.StreamerCamera.BACK;
import static com.ralviria.recordlib.service.core.StreamerCamera.previewing;
import static com.ralviria.recordlib.service.core.StreamerCamera.sendFrame;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.hardware.Camera;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;

import com.cmcm.cloud.user.core.login.UserInfo;
import com.cmcm.ksy.KsyLiveApi;
import com.cmcm.ksy.net.KsyLiveRoomJoinResponse;
import com.cmcm.onionlive.R;
import com.cmcm.onionlive.ui.activity.InteractionActivity;
import com.cmcm.onionlive.ui.interaction.LiveDriver.HeartCounter;
import com.cmcm.onionlive.ui.interaction.LiveDriver.Viewer;
import com.cmcm.onionlive.ui.widget.LiveTopView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowCamera;

import java.util.List;

import standin.recorder.ShadowFFmpegRecorder;
import standin.server.StandInServer;

/**
 * The anchor is live. The camera's frames reach the encoder, a viewer's chat line and like
 * show on the anchor's page and the anchor answers in the chat, both heartbeats reach the
 * servers, the camera and torch switch, the link is copied, and leaving stops the stream and
 * opens the summary.
 */
@RunWith(RobolectricTestRunner.class)
public class BroadcastTest {

    @Before
    public void setUp() {
        phone();
    }

    @Test
    public void theAnchorStreamsChatsWithAViewerAndEnds() throws Exception {
        final StandInServer server = servers();
        signIn("broadcast-ben", "Ben Anchor");
        UserInfo viewerAccount = account("broadcast-vera", "Vera Viewer");
        final InteractionActivity activity = launch();
        final LiveInteraction live = goLive(activity, "Ben on air");
        final String roomId = live.intent.getStringExtra("room_id");
        final View screen = live.contentView;

        final ShadowFFmpegRecorder encoder = ShadowFFmpegRecorder.latest();
        // The encoder streams to the push url carried in the live page's intent.
        assertEquals(live.intent.getStringExtra("live_url"), encoder.getUrl());
        sendFrame(camera(live));
        idleUntil("the frame at the encoder", () -> encoder.getFrameCount() == 1);
        // The viewer joins only after the server has recorded startpublish.
        idleUntil("the start of publishing", () -> server.getPublishEvents(roomId).contains("startpublish"));

        KsyLiveRoomJoinResponse join = KsyLiveApi.joinLiveRoom(uid(viewerAccount), token(viewerAccount), "123", roomId, "rtmp");
        final Viewer viewer = new Viewer(join.getChatUrl(), false);
        final LiveTopView topView = (LiveTopView) screen.findViewById(R.id.live_top_view);
        final ViewGroup strip = (ViewGroup) topView.findViewById(R.id.horizontal_view);
        // The strip must show "1" in the top bar, hold one child, and have the viewer's nickname
        // as its first user.
        idleUntil("the viewer in the strip", () -> texts(topView).contains("1") && strip.getChildCount() == 1
                && "Vera Viewer".equals(topView.getUserAt(0).getNickname()));
        // The counter is created before the like is sent, so the single heart it expects comes
        // from that like.
        final HeartCounter hearts = new HeartCounter((ViewGroup) screen);
        viewer.chat.sendChat("Hello Ben");
        viewer.chat.sendLike(1);
        idleUntil("the viewer's chat line", () -> texts(screen).toString().contains("Hello Ben"));
        // One heart on screen, and the top bar reads "1 likes".
        idleUntil("the like", () -> hearts.count == 1 && texts(topView).contains("1 likes"));

        screen.findViewById(R.id.btn_message).performClick();
        ((EditText) screen.findViewById(R.id.edit_text)).setText("Hi Vera");
        screen.findViewById(R.id.btn_input).performClick();
        // The anchor's typed line must reach the viewer's chat client.
        idleUntil("the anchor's answer at the viewer", () -> viewer.lines.contains("Hi Vera"));

        // Both heartbeats are awaited: the HTTP one as a publish event on the server, the chat one
        // as a count the chat server keeps per room.
        waitUntil("the HTTP heartbeat", () -> server.getPublishEvents(roomId).contains("heartbeat"));
        waitUntil("the chat heartbeat", () -> server.getChat().heartbeats(roomId) > 0);

        final Camera front = camera(live);
        screen.findViewById(R.id.switch_cam).performClick();
        // The switch must open a camera other than the front one and have it previewing, and the
        // last opened id must be BACK.
        idleUntil("the other camera", () -> openCamera(live) != front && previewing(openCamera(live)));
        assertEquals(BACK, ShadowCamera.getLastOpenedCameraId());
        Camera back = openCamera(live);
        // Off and torch are set as the back camera's supported flash modes before the flash button
        // is pressed.
        shadowOf(back.getParameters()).setSupportedFlashModes(Camera.Parameters.FLASH_MODE_OFF,
                Camera.Parameters.FLASH_MODE_TORCH);
        screen.findViewById(R.id.flash).performClick();
        // One press of the flash button turns the torch on.
        assertEquals(Camera.Parameters.FLASH_MODE_TORCH, back.getParameters().getFlashMode());

        screen.findViewById(R.id.btn_share).performClick();
        idleUntil("the share choices", () -> popup() != null && popup().isShowing());
        ((GridView) popup().getContentView().findViewById(R.id.gridview)).performItemClick(null, 0, 0);
        assertEquals(live.intent.getStringExtra("share_url"), clipboard());

        endLive(live);
        idleUntil("the end of publishing", () -> {
            List<String> events = server.getPublishEvents(roomId);
            // stoppublish must be the last event, after which the encoder is checked stopped.
            return events.get(events.size() - 1).equals("stoppublish");
        });
        assertFalse(encoder.isStarted());
        idleUntil("the summary", () -> top(activity) instanceof LiveOverInteraction);
        assertEquals(2, activity.getStackSize());
        // The viewer's chat client is disconnected last, so it does not outlive the test.
        viewer.chat.disconnect();
    }
}
