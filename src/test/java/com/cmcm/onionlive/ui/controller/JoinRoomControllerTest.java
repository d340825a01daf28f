/*
 * Drives a viewer's room with real room events and real socket drops under Robolectric. The first
 * test wires a JoinRoomController by hand to a MsgCenterHolder that has no chat url, passes parsed
 * messages straight into the holder, and reads the top bar's people count after each looper idle.
 * The other two tests open a connected holder through viewerIn and cut its websocket through
 * socket. They then watch the room's user count on the chat server to see when the connection is
 * gone and whether it comes back.
 */
package com.cmcm.onionlive.ui.controller;

import static com.cmcm.onionlive.ui.AppDriver.account;
import static com.cmcm.onionlive.ui.AppDriver.broadcast;
import static com.cmcm.onionlive.ui.AppDriver.idle;
import static com.cmcm.onionlive.ui.AppDriver.idleUntil;
import static com.cmcm.onionlive.ui.AppDriver.launch;
import static com.cmcm.onionlive.ui.AppDriver.servers;
import static com.cmcm.onionlive.ui.AppDriver.signIn;
import static com.cmcm.onionlive.ui.AppDriver.token;
import static com.cmcm.onionlive.ui.AppDriver.uid;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.cmcm.cloud.user.core.login.UserInfo;
import com.cmcm.ksy.KsyLiveApi;
import com.cmcm.msg.ChatClient;
import com.cmcm.msg.model.BaseMessage;
import com.cmcm.msg.websocket.WebsocketClient;
import com.cmcm.onionlive.R;
import com.cmcm.onionlive.ui.activity.InteractionActivity;
import com.cmcm.onionlive.ui.widget.ForceSizeSurfaceView;
import com.cmcm.onionlive.ui.widget.LiveTopView;
import com.koushikdutta.async.http.WebSocket;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import standin.chat.ChatServer;

/**
 * The viewer's room events by their type codes: STATUS (1), JOIN (2) and LEFT (6) each set the
 * viewer count from the room's user count (the top bar leaves out the anchor). The room's
 * connection comes back after each drop, however many, and stays closed once the viewer left.
 */
@RunWith(RobolectricTestRunner.class)
public class JoinRoomControllerTest {

    @Test
    public void statusJoinAndLeftSetTheViewerCount() throws Exception {
        servers();
        signIn("types-tina", "Tina Types");
        InteractionActivity activity = launch();
        LiveTopView topView = new LiveTopView(activity);
        JoinRoomController controller = new JoinRoomController(activity);
        controller.setTopView(topView);
        controller.setVideoViews(new ForceSizeSurfaceView(activity), new View(activity));
        // The anchor's id is "1", the same cmuid as the first user in the STATUS message below, so
        // the count shown is the room's usercnt minus that one anchor.
        controller.setAnchorInfo("Anchor", "1");
        controller.attachVideo(null);
        // The chat url is null and open is never called on this holder, so messages reach the
        // controller only through the onMessage calls the test makes.
        MsgCenterHolder room = new MsgCenterHolder(activity, null);
        controller.setChatManager(room);
        TextView viewers = (TextView) topView.findViewById(R.id.people);

        room.onMessage(BaseMessage.parse("{\"mtype\":\"STATUS\",\"room\":\"9\",\"usercnt\":3,"
                + "\"users\":[{\"cmuid\":\"1\"},{\"cmuid\":\"2\"},{\"cmuid\":\"3\"}]}"));
        // Running the main looper before each read means any work the message queued has finished
        // before the text is checked.
        idle();
        // A usercnt of 3 minus the anchor gives "2".
        assertEquals("2", viewers.getText().toString());

        room.onMessage(BaseMessage.parse("{\"mtype\":\"JOIN\",\"room\":\"9\",\"usercnt\":4,\"user\":{\"cmuid\":\"4\"}}"));
        idle();
        // JOIN lists a single user but carries usercnt 4, and the bar shows 3, so the count
        // follows usercnt rather than the users sent.
        assertEquals("3", viewers.getText().toString());

        room.onMessage(BaseMessage.parse("{\"mtype\":\"LEFT\",\"room\":\"9\",\"usercnt\":3,\"user\":{\"cmuid\":\"2\"}}"));
        idle();
        // LEFT brings usercnt back to 3, so the bar shows 2 again; the user who left is not the
        // anchor.
        assertEquals("2", viewers.getText().toString());
    }

    @Test
    public void theRoomConnectionComesBackAfterEveryDrop() throws Exception {
        final ChatServer chat = servers().getChat();
        final String roomId = broadcast(account("drops-dan", "Dan Anchor"), "Bad line", false).getRoomId();
        final MsgCenterHolder room = viewerIn(roomId, signIn("drops-val", "Val Viewer"), chat);

        // There are four drops in a row, each followed by a fresh connection, so a reconnect that
        // works only once fails from the second pass on.
        for (int drop = 1; drop <= 4; drop++) {
            socket(room.client).close();
            // The test waits until the server has seen the viewer go, so the send below meets a
            // closed line.
            idleUntil("drop " + drop, () -> chat.userCount(roomId) == 0);
            // The next send finds the line gone, and the room connects again 3 s later.
            room.sendAnchorLeave(null);
            idleUntil("back after drop " + drop, () -> {
                // Each poll moves the looper clock half a second, so the 3 s delay passes after
                // about six polls without waiting that long in real time.
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
                // The server's count and the holder's own state must both show the viewer back.
                return chat.userCount(roomId) == 1 && room.isConnected();
            });
        }
        room.disconnect();
    }

    @Test
    public void aRoomLeftRightAfterADropStaysLeft() throws Exception {
        final ChatServer chat = servers().getChat();
        final String roomId = broadcast(account("left-lea", "Lea Anchor"), "Goodbye", false).getRoomId();
        MsgCenterHolder room = viewerIn(roomId, signIn("left-leo", "Leo Viewer"), chat);

        socket(room.client).close();
        idleUntil("the drop", () -> chat.userCount(roomId) == 0);
        // Records each result the send reports; the poll below looks in it for a false.
        final List<Boolean> sent = new CopyOnWriteArrayList<Boolean>();
        room.sendAnchorLeave(new ResultCallback<Boolean>() {
            @Override
            public void onResult(Boolean result) {
                sent.add(result);
            }
        });
        idleUntil("the failed send", () -> sent.contains(false));
        // The disconnect comes right after the failed send, well inside the 3 s after which a
        // reconnect would otherwise follow.
        room.disconnect();
        // Five seconds of looper time cover the reconnect delay, the sleep gives background work
        // real time, and idle runs whatever that work posted; after all of this the room must
        // still be empty.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        Thread.sleep(1000);
        idle();
        assertEquals(0, chat.userCount(roomId));
    }

    /** The signed-in viewer's connection to the room, open. */
    private static MsgCenterHolder viewerIn(final String roomId, UserInfo viewer, final ChatServer chat)
            throws Exception {
        InteractionActivity activity = launch();
        // Joining through the API gives the chat url for this viewer's uid and token; "123" and
        // "rtmp" are passed as they stand.
        String chatUrl = KsyLiveApi.joinLiveRoom(uid(viewer), token(viewer), "123", roomId, "rtmp").getChatUrl();
        final MsgCenterHolder room = new MsgCenterHolder(activity, chatUrl);
        room.open(roomId, false);
        // Returns only once the server counts exactly one user in the room and the holder reports
        // itself connected.
        idleUntil("the viewer in the room", () -> chat.userCount(roomId) == 1 && room.isConnected());
        return room;
    }

    /** The client's socket, which a test closes as a lost line would; the client offers none. */
    private static WebSocket socket(ChatClient client) throws Exception {
        // Two private fields are read in turn: ChatClient's socket holds a WebsocketClient, whose
        // own socket field holds the WebSocket. If either field is renamed, getDeclaredField
        // throws NoSuchFieldException.
        Field connection = ChatClient.class.getDeclaredField("socket");
        connection.setAccessible(true);
        Field socket = WebsocketClient.class.getDeclaredField("socket");
        socket.setAccessible(true);
        return (WebSocket) socket.get(connection.get(client));
    }
}
