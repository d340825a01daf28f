/*
 * Runs a full viewing session. An anchor account broadcasts a live room, a second chat connection
 * joins as the anchor, and the signed-in viewer taps the room on the home list. Each step waits
 * with idleUntil on something the server or the screen shows: the loading layout hiding, the
 * server's user and like counts for the room, or texts on the viewer screen. The anchor's chat
 * client then sends a line and a like and finally disconnects. That brings up the live-over
 * dialog, whose left button leads home.
 */
package com.cmcm.onionlive.ui.interaction;

import static com.cmcm.onionlive.ui.AppDriver.account;
import static com.cmcm.onionlive.ui.AppDriver.broadcast;
import static com.cmcm.onionlive.ui.AppDriver.idleUntil;
import static com.cmcm.onionlive.ui.AppDriver.launch;
import static com.cmcm.onionlive.ui.AppDriver.roomRow;
import static com.cmcm.onionlive.ui.AppDriver.servers;
import static com.cmcm.onionlive.ui.AppDriver.signIn;
import static com.cmcm.onionlive.ui.AppDriver.texts;
import static com.cmcm.onionlive.ui.AppDriver.top;
import static com.cmcm.onionlive.ui.interaction.LiveDriver.dialogShows;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.cmcm.cloud.user.core.login.UserInfo;
import com.cmcm.ksy.net.KsyCreateLiveResponse;
import com.cmcm.msg.ChatClient;
import com.cmcm.onionlive.R;
import com.cmcm.onionlive.ui.activity.InteractionActivity;
import com.cmcm.onionlive.ui.adapter.InterestAdapter;
import com.cmcm.onionlive.ui.interaction.LiveDriver.HeartCounter;
import com.cmcm.onionlive.ui.interaction.LiveDriver.Viewer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import standin.server.StandInServer;

/**
 * A viewer taps a live room on the home page, the room plays, the viewer sees the anchor's
 * chat line and like, sends a like, opens the anchor's card, and gets the live-over dialog when
 * the anchor leaves, which leads back home.
 */
@RunWith(RobolectricTestRunner.class)
public class WatchLiveTest {

    @Test
    public void viewerWatchesChatsAndLikesUntilTheAnchorLeaves() throws Exception {
        final StandInServer server = servers();
        UserInfo anchor = account("watch-andy", "Andy Anchor");
        final KsyCreateLiveResponse room = broadcast(anchor, "Watch me", false);
        // This connection speaks for the anchor in the room's chat. Keeping its client lets the
        // test send messages and later leave as the anchor.
        ChatClient anchorChat = new Viewer(room.getSocketUrl(), true).chat;
        signIn("watch-wendy", "Wendy Viewer");
        final InteractionActivity activity = launch();

        // Tap the room on the home page.
        final RecyclerView list = (RecyclerView) top(activity).contentView.findViewById(R.id.listview);
        final InterestAdapter adapter = (InterestAdapter) list.getAdapter();
        // Waits until the room is the first item, not just present, because the list fills
        // asynchronously.
        idleUntil("the live room", () -> !adapter.getDataList().isEmpty()
                && "Watch me".equals(adapter.getDataList().get(0).getRoom().roomName));
        roomRow(list, "Watch me").performClick();
        idleUntil("the viewer screen", () -> top(activity) instanceof JoinRoomInteraction);

        final View screen = top(activity).contentView;
        idleUntil("the picture", () -> screen.findViewById(R.id.layout_video_loading).getVisibility() == View.GONE);
        // Two users are the anchor's connection plus the viewer.
        idleUntil("the viewer in the room", () -> server.getChat().userCount(room.getRoomId()) == 2);
        // The top view counts viewers besides the anchor, so it shows 1.
        idleUntil("one viewer besides the anchor",
                () -> texts(screen.findViewById(R.id.live_top_view)).contains("1"));

        // A like shows as a heart that floats up over the picture and goes.
        final HeartCounter hearts = new HeartCounter((ViewGroup) screen);
        anchorChat.sendChat("Welcome, viewers");
        anchorChat.sendLike(1);
        idleUntil("the chat line", () -> texts(screen).toString().contains("Welcome, viewers"));
        idleUntil("the like", () -> hearts.count == 1);

        screen.findViewById(R.id.surface).performClick();
        // A tap on the picture sends the viewer's like. Together with the anchor's like, the
        // server counts two.
        idleUntil("the viewer's like on the server", () -> server.getChat().likeCount(room.getRoomId()) == 2);

        screen.findViewById(R.id.avatar).performClick();
        idleUntil("the anchor's card with the room's likes",
                () -> dialogShows("Andy Anchor") && dialogShows("Likes: 2"));
        ShadowDialog.getLatestDialog().dismiss();

        // Disconnecting the anchor's chat is what ends the broadcast for the viewer.
        anchorChat.disconnect();
        idleUntil("the live-over dialog", () -> dialogShows("This live broadcast has ended."));
        ShadowDialog.getLatestDialog().findViewById(R.id.bottom_btn_left).performClick();
        idleUntil("the home page again", () -> top(activity) instanceof MainInteraction);
    }

}
