/*
 * Connects ChatClients to a ChatServer started afresh for each test and checks what each client
 * receives. Covered are the room status, joins, chat, likes, anchor heartbeat, leave and back, and
 * the effects of closed or unreachable sockets. Callbacks arrive on AndroidAsync's thread, so
 * Events hands them to the test thread through latches and blocking queues with 10-second waits.
 * Tests consume messages in order with next, so an unexpected message fails the test. tearDown
 * disconnects every client the test made and stops the server unless the test already did.
 */
package com.cmcm.msg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.cmcm.msg.model.AnchorBackMessage;
import com.cmcm.msg.model.AnchorLeaveMessage;
import com.cmcm.msg.model.BaseMessage;
import com.cmcm.msg.model.ChatMessage;
import com.cmcm.msg.model.JoinMessage;
import com.cmcm.msg.model.LeftMessage;
import com.cmcm.msg.model.LikeMessage;
import com.cmcm.msg.model.StatusMessage;
import com.cmcm.msg.websocket.WebsocketOpenFailException;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import standin.chat.ChatServer;

/**
 * ChatClient over AndroidAsync against the in-process chat server. Socket callbacks come on
 * AndroidAsync's thread, so each client's events are collected in queues and latches.
 */
@RunWith(RobolectricTestRunner.class)
public class ChatClientTest {

    private static final String ROOM = "room7";

    /**
     * Started in setUp for each test and set to null once stopped, which tearDown checks.
     */
    private ChatServer server;
    /**
     * Every client made, including one whose open fails, so tearDown can disconnect them all.
     */
    private final List<ChatClient> clients = new ArrayList<>();

    private static class Events implements MessageListener {
        /**
         * Each latch counts a single event, since a client opens and closes at most once per test.
         */
        final CountDownLatch opened = new CountDownLatch(1);
        final CountDownLatch closed = new CountDownLatch(1);
        final BlockingQueue<BaseMessage> messages = new LinkedBlockingQueue<>();
        final BlockingQueue<Exception> errors = new LinkedBlockingQueue<>();

        @Override
        public void onOpen() {
            opened.countDown();
        }

        @Override
        public void onMessage(BaseMessage message) {
            messages.add(message);
        }

        @Override
        public void onError(Exception error) {
            errors.add(error);
        }

        @Override
        public void onClose() {
            closed.countDown();
        }

        <T extends BaseMessage> T next(Class<T> type) throws InterruptedException {
            // Waits up to 10 s for the next message and fails if it is missing or of another
            // class. Messages must therefore be consumed in the order the server sends them;
            // toString of the wrong message is the failure text.
            BaseMessage message = messages.poll(10, TimeUnit.SECONDS);
            assertNotNull("no message, waiting for " + type.getSimpleName(), message);
            assertEquals(message.toString(), type, message.getClass());
            return type.cast(message);
        }
    }

    @Before
    public void setUp() {
        server = ChatServer.start();
    }

    @After
    public void tearDown() {
        for (ChatClient client : clients) {
            client.disconnect();
        }
        // stopServer has already set the field to null when a test stopped the server itself.
        if (server != null) {
            stopServer();
        }
    }

    private void stopServer() {
        server.stop();
        server = null;
    }

    private ChatClient join(String cmuid, boolean anchor, Events events) throws Exception {
        // The URL names the room, the user id, a nickname of the form "nick <id>" and a null last
        // value.
        ChatClient client = new ChatClient(server.urlFor(ROOM, cmuid, "nick " + cmuid, null));
        clients.add(client);
        client.setListener(events);
        client.connectAsAnchor(anchor);
        // Blocks until onOpen, so messages sent after join returns go over an open socket.
        assertTrue("not opened", events.opened.await(10, TimeUnit.SECONDS));
        assertTrue(client.isConnected());
        return client;
    }

    @Test
    public void twoClientsInARoomSeeEachOthersChatAndLikes() throws Exception {
        Events anchorEvents = new Events();
        Events viewerEvents = new Events();
        ChatClient anchor = join("100", true, anchorEvents);
        // The anchor, alone in the room, first receives a status with a total of 1.
        assertEquals(1, anchorEvents.next(StatusMessage.class).getTotalUser());
        ChatClient viewer = join("200", false, viewerEvents);

        StatusMessage status = viewerEvents.next(StatusMessage.class);
        assertEquals(2, status.getTotalUser());
        // The newcomer's status lists the users already there, the anchor first; the anchor gets a
        // JoinMessage for the newcomer instead.
        assertEquals("100", status.getUsers().get(0).getCmuid());
        assertEquals("nick 100", status.getUsers().get(0).getNickname());
        JoinMessage joined = anchorEvents.next(JoinMessage.class);
        assertEquals("200", joined.getUser().getCmuid());
        assertEquals(2, joined.getTotalUser());

        // The quotes in the text arrive unchanged, and the sender receives its own chat as well as
        // the anchor.
        assertTrue(viewer.sendChat("hello \"anchor\""));
        for (Events events : new Events[] {anchorEvents, viewerEvents}) {
            ChatMessage chat = events.next(ChatMessage.class);
            assertEquals("hello \"anchor\"", chat.getContent());
            assertEquals("200", chat.getUser().getCmuid());
        }

        assertTrue(viewer.sendLike(3));
        assertEquals(3, anchorEvents.next(LikeMessage.class).getTotalLike());
        assertEquals(3, viewerEvents.next(LikeMessage.class).getTotalLike());
        assertTrue(anchor.sendLike(2));
        LikeMessage like = viewerEvents.next(LikeMessage.class);
        // Likes add up over the room: 3 from the viewer plus 2 from the anchor gives 5, and each
        // like names its sender.
        assertEquals(5, like.getTotalLike());
        assertEquals("100", like.getUser().getCmuid());
    }

    @Test
    public void anchorHeartbeatLeaveAndBackReachTheRoom() throws Exception {
        Events viewerEvents = new Events();
        ChatClient anchor = join("100", true, new Events());
        join("200", false, viewerEvents);
        viewerEvents.next(StatusMessage.class);

        assertTrue(anchor.sendAnchorHeartbeat());
        assertTrue(anchor.sendAnchorLeave());
        // The viewer's next message is the leave, so the heartbeat is counted by the server
        // without being passed on to viewers.
        assertEquals("100", viewerEvents.next(AnchorLeaveMessage.class).getUser().getCmuid());
        // The server reads one socket's frames in order, so the heartbeat came before the leave.
        assertEquals(1, server.heartbeats(ROOM));
        assertTrue(anchor.sendAnchorBack());
        assertEquals("100", viewerEvents.next(AnchorBackMessage.class).getUser().getCmuid());
    }

    @Test
    public void leavingAndClosedSocketsReportThroughTheListener() throws Exception {
        Events viewerEvents = new Events();
        ChatClient anchor = join("100", true, new Events());
        ChatClient viewer = join("200", false, viewerEvents);
        viewerEvents.next(StatusMessage.class);

        anchor.sendLeave();
        anchor.disconnect();
        // The viewer sees the anchor's leave with the room down to 1 user.
        LeftMessage left = viewerEvents.next(LeftMessage.class);
        assertEquals("100", left.getUser().getCmuid());
        assertEquals(1, left.getTotalUser());

        stopServer();
        // Stopping the server closes the viewer's socket and fires onClose.
        assertTrue("no onClose", viewerEvents.closed.await(10, TimeUnit.SECONDS));
        assertFalse(viewer.isConnected());
        assertFalse(viewer.sendChat("anyone?"));
        // Sending on a closed socket returns false and reports an error "socket is not open"
        // through onError.
        assertEquals("socket is not open", viewerEvents.errors.poll(10, TimeUnit.SECONDS).getMessage());
    }

    @Test
    public void failedOpenReportsOpenFailure() throws Exception {
        // The URL is taken before the server stops, so the client tries a server that no longer
        // listens.
        String url = server.urlFor(ROOM, "300", null, null);
        stopServer();
        Events events = new Events();
        ChatClient client = new ChatClient(url);
        clients.add(client);
        client.setListener(events);
        client.connectAsAnchor(false);

        Exception error = events.errors.poll(10, TimeUnit.SECONDS);
        // The failed open is reported as a WebsocketOpenFailException through onError, and onOpen
        // never fires.
        assertTrue(String.valueOf(error), error instanceof WebsocketOpenFailException);
        assertFalse(client.isConnected());
    }
}
