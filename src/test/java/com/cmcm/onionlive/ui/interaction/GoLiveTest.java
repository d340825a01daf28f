/*
 * Drives the whole go-live flow against the servers that servers() starts. The test signs in,
 * stores a location in UiPreferences, launches the app and opens the title page. It then moves the
 * share target from friend to timeline, types a title and starts. The checks run in the order the
 * app produces them: the WeChat share request, the return to the live page, the room the server
 * made for that page's room_id, and finally the recorder streaming to the page's live_url. The
 * share count is read before any tap, so only requests added by this flow are examined.
 */
package com.cmcm.onionlive.ui.interaction;

import static com.cmcm.onionlive.ui.AppDriver.idleUntil;
import static com.cmcm.onionlive.ui.AppDriver.launch;
import static com.cmcm.onionlive.ui.AppDriver.returnFromWeChat;
import static com.cmcm.onionlive.ui.AppDriver.servers;
import static com.cmcm.onionlive.ui.AppDriver.signIn;
import static com.cmcm.onionlive.ui.AppDriver.texts;
import static com.cmcm.onionlive.ui.AppDriver.token;
import static com.cmcm.onionlive.ui.AppDriver.top;
import static com.cmcm.onionlive.ui.AppDriver.uid;
import static com.cmcm.onionlive.ui.interaction.LiveDriver.openGoLive;
import static com.cmcm.onionlive.ui.interaction.LiveDriver.phone;
import static com.cmcm.onionlive.ui.interaction.LiveDriver.typeTitle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.cmcm.cloud.user.core.login.UserInfo;
import com.cmcm.ksy.KsyLiveApi;
import com.cmcm.ksy.net.KsyGetLiveRoomResponse;
import com.cmcm.onionlive.R;
import com.cmcm.onionlive.login.sdk.kbackup.preferences.UiPreferences;
import com.cmcm.onionlive.ui.activity.InteractionActivity;
import com.tencent.mm.sdk.openapi.SendMessageToWX;
import com.tencent.mm.sdk.openapi.StandInWXAPI;
import com.tencent.mm.sdk.openapi.WXVideoObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.recorder.ShadowFFmpegRecorder;

/**
 * From the home page the anchor opens "go live", sees the camera and the location found
 * earlier, chooses WeChat Moments, types a title and starts; the room is made on the server, the
 * link goes to WeChat, and on the way back the live page opens for that room.
 */
@RunWith(RobolectricTestRunner.class)
public class GoLiveTest {

    /**
     * Runs before each test, so every test starts from a reset recorder, two cameras, and camera
     * and audio permission granted.
     */
    @Before
    public void setUp() {
        phone();
    }

    @Test
    public void aTypedTitleMakesTheRoomSharesItAndOpensTheLivePage() throws Exception {
        servers();
        UserInfo anchor = signIn("golive-anna", "Anna Anchor");
        // The location is stored before launch(), so the title page already has it when it opens;
        // the check for "Riverside" on that page depends on this order.
        UiPreferences.getInstance(RuntimeEnvironment.getApplication()).setLocation("Riverside");
        final InteractionActivity activity = launch();
        // This is the index of the first request this flow can add. Later reads use
        // get(sharedBefore), so requests already in the list are never mistaken for this one.
        int sharedBefore = StandInWXAPI.sharedRequests.size();

        VideoTitleEditInteraction page = openGoLive(activity);
        View screen = page.contentView;
        assertTrue(texts(screen).contains("Riverside"));
        // The friend button starts selected. Clicking timeline moves the selection rather than
        // adding to it, so the two buttons act as one choice.
        assertTrue(screen.findViewById(R.id.btn_wechat_friend).isSelected());
        screen.findViewById(R.id.btn_wechat_timeline).performClick();
        assertTrue(screen.findViewById(R.id.btn_wechat_timeline).isSelected());
        assertFalse(screen.findViewById(R.id.btn_wechat_friend).isSelected());
        typeTitle(page, "Evening by the river");
        screen.findViewById(R.id.btn_start).performClick();

        idleUntil("the share to WeChat", () -> StandInWXAPI.sharedRequests.size() > sharedBefore);
        SendMessageToWX.Req share = StandInWXAPI.sharedRequests.get(sharedBefore);
        // The scene must be the timeline, matching the button chosen above rather than the
        // default.
        assertEquals(SendMessageToWX.Req.WXSceneTimeline, share.scene);
        // The live page is awaited only after returning from WeChat, since that return is the step
        // the page opens on.
        returnFromWeChat();
        idleUntil("the live page", () -> top(activity) instanceof LiveInteraction);

        LiveInteraction live = (LiveInteraction) top(activity);
        // The room_id carried in the live page's intent is the key used to fetch the server's
        // record of the room.
        String roomId = live.intent.getStringExtra("room_id");
        KsyGetLiveRoomResponse room = KsyLiveApi.getLiveRoom(uid(anchor), token(anchor), roomId);
        assertEquals(0, room.getError());
        assertEquals("Evening by the river", room.getRoomInfo().getRoomName());
        assertEquals("Riverside", room.getRoomInfo().getLocation());
        // The link sent to WeChat must equal the share URL the server stored for this room.
        assertEquals(room.getRoomInfo().getShareUrl(), ((WXVideoObject) share.message.mediaObject).videoUrl);
        assertTrue(texts(live.contentView.findViewById(R.id.live_top_view)).contains("Evening by the river"));
        // latest() is checked for null first because no recorder exists until streaming starts.
        // The wait ends only when its URL equals the live_url the page was opened with.
        idleUntil("the stream to the room's push url", () -> ShadowFFmpegRecorder.latest() != null
                && live.intent.getStringExtra("live_url").equals(ShadowFFmpegRecorder.latest().getUrl()));
    }
}
