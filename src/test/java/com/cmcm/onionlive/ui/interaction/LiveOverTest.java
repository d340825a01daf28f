/*
 * Covers the page shown after an anchor ends a broadcast. The first test gives the room one viewer
 * and three likes through a chat client, ends the live page, and checks the summary's counts
 * against the server's record of the room. It also checks the WeChat share, the copied link and
 * the way back home. The second test signs the same account in again before ending, so the
 * anchor's session is gone and the summary's request fails. It then checks that the loading text
 * is gone once the error toast shows. Both tests reach the summary through goLive and endLive.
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
import static com.cmcm.onionlive.ui.interaction.LiveDriver.clipboard;
import static com.cmcm.onionlive.ui.interaction.LiveDriver.endLive;
import static com.cmcm.onionlive.ui.interaction.LiveDriver.goLive;
import static com.cmcm.onionlive.ui.interaction.LiveDriver.phone;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.cmcm.cloud.user.core.login.UserInfo;
import com.cmcm.ksy.KsyLiveApi;
import com.cmcm.ksy.net.KsyLiveRoomJoinResponse;
import com.cmcm.ksy.net.RoomInfo;
import com.cmcm.onionlive.R;
import com.cmcm.onionlive.ui.activity.InteractionActivity;
import com.cmcm.onionlive.ui.interaction.LiveDriver.Viewer;
import com.tencent.mm.sdk.openapi.SendMessageToWX;
import com.tencent.mm.sdk.openapi.StandInWXAPI;
import com.tencent.mm.sdk.openapi.WXVideoObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import standin.server.StandInServer;

/**
 * After the anchor ends, the summary shows the likes and viewers the server counted for the
 * room, shares the replay to WeChat, copies the link and goes back to the home page; a summary
 * that cannot be loaded does not stay behind its loading overlay.
 */
@RunWith(RobolectricTestRunner.class)
public class LiveOverTest {

    @Before
    public void setUp() {
        // Each test starts from a reset recorder, two cameras and both permissions granted.
        phone();
    }

    @Test
    public void theSummaryShowsTheRoomsCountsAndSharesIt() throws Exception {
        final StandInServer server = servers();
        UserInfo anchor = signIn("over-olga", "Olga Anchor");
        UserInfo watcher = account("over-victor", "Victor Viewer");
        final InteractionActivity activity = launch();
        LiveInteraction live = goLive(activity, "Olga at noon");
        final String roomId = live.intent.getStringExtra("room_id");
        // The watcher joins through KsyLiveApi directly rather than through the UI. The "123" and
        // "rtmp" arguments are passed as they stand.
        KsyLiveRoomJoinResponse join = KsyLiveApi.joinLiveRoom(uid(watcher), token(watcher), "123", roomId, "rtmp");
        // The constructor returns only once the chat connection is open, so likes sent next reach
        // the room.
        Viewer viewer = new Viewer(join.getChatUrl(), false);
        viewer.chat.sendLike(3);
        // Waits until the server has counted all three likes before disconnecting, so none are
        // lost with the connection.
        idleUntil("the likes", () -> server.getChat().likeCount(roomId) == 3);
        viewer.chat.disconnect();

        endLive(live);
        idleUntil("the summary", () -> top(activity) instanceof LiveOverInteraction);
        final LiveOverInteraction summary = (LiveOverInteraction) top(activity);
        // contentPart2 becoming visible is taken as the sign that the counts have arrived.
        idleUntil("the counts", () -> summary.contentPart2.getVisibility() == View.VISIBLE);
        RoomInfo room = KsyLiveApi.getLiveRoom(uid(anchor), token(anchor), roomId).getRoomInfo();
        // The single watcher who joined above is the room's whole watch count.
        assertEquals(1, room.getWatchCount());
        // The expected text is the server's like count minus one; for example, a server count of 4
        // must show "You received 3 likes".
        assertTrue(texts(summary.contentView).contains("You received " + (room.getLikeCount() - 1) + " likes"));
        assertTrue(texts(summary.contentView).contains("1 people watched"));
        // Searches the whole window, not just the summary, so no loading overlay may remain
        // anywhere.
        assertFalse(texts(activity.getWindow().getDecorView()).contains(activity.getString(R.string.str_loading)));

        // Recorded before the tap, so the share read next is the one this click added.
        int sharedBefore = StandInWXAPI.sharedRequests.size();
        summary.contentView.findViewById(R.id.live_over_share_wx).performClick();
        idleUntil("the share to WeChat", () -> StandInWXAPI.sharedRequests.size() > sharedBefore);
        SendMessageToWX.Req share = StandInWXAPI.sharedRequests.get(sharedBefore);
        assertEquals(room.getShareUrl(), ((WXVideoObject) share.message.mediaObject).videoUrl);
        // The share's description is the room's title as typed on the go-live page.
        assertEquals("Olga at noon", share.message.description);

        summary.contentView.findViewById(R.id.live_over_share_link).performClick();
        // The link button puts exactly the room's share URL on the clipboard.
        assertEquals(room.getShareUrl(), clipboard());

        summary.contentView.findViewById(R.id.btn_back).performClick();
        // Going back leaves only the home page on the activity's stack.
        assertEquals(1, activity.getStackSize());
        assertTrue(top(activity) instanceof MainInteraction);
    }

    @Test
    public void aSummaryThatCannotLoadDropsItsLoadingOverlay() throws Exception {
        servers();
        signIn("over-oscar", "Oscar Anchor");
        final InteractionActivity activity = launch();
        LiveInteraction live = goLive(activity, "Oscar at night");
        // The same account signs in on another phone, so this one's session ends.
        account("over-oscar", "Oscar Anchor");

        endLive(live);
        // The toast text is checked for null first, because no toast may have been shown yet when
        // the summary comes on top.
        idleUntil("the summary's answer", () -> top(activity) instanceof LiveOverInteraction
                && ShadowToast.getTextOfLatestToast() != null
                && ShadowToast.getTextOfLatestToast().startsWith("error"));
        // Even after a failed load, the loading text must not remain in the window.
        assertFalse(texts(activity.getWindow().getDecorView()).contains(activity.getString(R.string.str_loading)));
    }
}
