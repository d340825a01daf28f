package standin.chat;

import com.koushikdutta.async.AsyncServer;
import com.koushikdutta.async.AsyncServerSocket;
import com.koushikdutta.async.http.Multimap;
import com.koushikdutta.async.http.WebSocket;
import com.koushikdutta.async.http.server.AsyncHttpServer;
import com.koushikdutta.async.http.server.AsyncHttpServerRequest;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;

/**
 * Stand-in for the live service's chat server: the websocket behind the room URLs that
 * liveroom/create, getuplive and join hand out. It runs in-process on a free 127.0.0.1 port;
 * AndroidAsync's AsyncHttpServer does the websocket work.
 * <p>
 * A URL from {@link #urlFor} names the room and the user (path /room/&lt;room&gt;/&lt;cmuid&gt;,
 * nickname and avatar in the query); ChatClient adds anchor=1 or anchor=0. Opening the socket
 * joins the room: the newcomer gets STATUS (all members), the others get JOIN; a close or a LEAVE
 * frame sends LEFT to the rest. CHAT and LIKE (with the room's like total in "totalcnt") go to
 * every member; ANCHOR_LEAVE and ANCHOR_BACK from the anchor go to the others; ANCHOR_HB from
 * the anchor is counted. State is in memory only.
 */
public class ChatServer {

    private static final String PROTOCOL = "my-protocol";

    private final AsyncServer loop = new AsyncServer("chat-standin");
    private final AsyncHttpServer http = new AsyncHttpServer();
    private final Map<String, Room> rooms = new HashMap<>();
    private AsyncServerSocket listener;

    private static class Member {
        final WebSocket socket;
        final JSONObject user;
        final boolean anchor;

        Member(WebSocket socket, JSONObject user, boolean anchor) {
            this.socket = socket;
            this.user = user;
            this.anchor = anchor;
        }
    }

    private static class Room {
        final String id;
        final List<Member> members = new ArrayList<>();
        int likes;
        int heartbeats;

        Room(String id) {
            this.id = id;
        }
    }

    /**
     * Starts a server on a free port of 127.0.0.1.
     */
    public static ChatServer start() {
        ChatServer server = new ChatServer();
        server.http.websocket("/room/([^/]+)/([^/]+)", PROTOCOL,
                (socket, request) -> server.join(socket, request));
        server.listener = server.loop.listen(InetAddress.getLoopbackAddress(), 0,
                server.http.getListenCallback());
        return server;
    }

    public int getPort() {
        return listener.getLocalPort();
    }

    /**
     * The ws URL for one user in one room; nickname and avatar may be null.
     */
    public String urlFor(String roomId, String cmuid, String nickname, String avatar) {
        return "ws://127.0.0.1:" + getPort() + "/room/" + encode(roomId) + "/" + encode(cmuid)
                + "?nickname=" + encode(nickname) + "&avatar=" + encode(avatar);
    }

    /** Likes sent in the room so far. */
    public synchronized int likeCount(String roomId) {
        return room(roomId).likes;
    }

    /** Members in the room now. */
    public synchronized int userCount(String roomId) {
        return room(roomId).members.size();
    }

    /** ANCHOR_HB frames the room's anchor has sent. */
    public synchronized int heartbeats(String roomId) {
        return room(roomId).heartbeats;
    }

    /**
     * Closes every member's socket, then the listener and the server's thread.
     */
    public void stop() {
        List<Member> all = new ArrayList<>();
        synchronized (this) {
            for (Room room : rooms.values()) {
                all.addAll(room.members);
            }
        }
        for (Member member : all) {
            member.socket.close();
        }
        listener.stop();
        loop.stop();
    }

    private synchronized void join(WebSocket socket, AsyncHttpServerRequest request) {
        Matcher path = request.getMatcher();
        Multimap query = request.getQuery();
        Room room = room(decode(path.group(1)));
        JSONObject user = new JSONObject();
        try {
            user.put("cmuid", decode(path.group(2)));
            user.put("nickname", query.getString("nickname"));
            user.put("avatar", query.getString("avatar"));
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        Member member = new Member(socket, user, "1".equals(query.getString("anchor")));
        room.members.add(member);
        socket.setStringCallback(text -> onFrame(room, member, text));
        socket.setClosedCallback(ex -> leave(room, member));

        JSONArray users = new JSONArray();
        for (Member m : room.members) {
            users.put(m.user);
        }
        member.socket.send(roomFrame("STATUS", room, "users", users));
        broadcast(room, member, roomFrame("JOIN", room, "user", user));
    }

    private synchronized void onFrame(Room room, Member member, String text) {
        JSONObject in;
        try {
            in = new JSONObject(text);
        } catch (JSONException e) {
            return;
        }
        String type = in.optString("mtype");
        switch (type) {
            case "CHAT":
                broadcast(room, null, frame(type, "content", in.optString("content"), member));
                break;
            case "LIKE":
                room.likes += in.optInt("count");
                broadcast(room, null, frame(type, "totalcnt", room.likes, member));
                break;
            case "ANCHOR_HB":
                if (member.anchor) {
                    room.heartbeats++;
                }
                break;
            case "ANCHOR_LEAVE":
            case "ANCHOR_BACK":
                if (member.anchor) {
                    broadcast(room, member, frame(type, null, null, member));
                }
                break;
            case "LEAVE":
                leave(room, member);
                break;
            default:
                break;
        }
    }

    private synchronized void leave(Room room, Member member) {
        if (room.members.remove(member)) {
            broadcast(room, null, roomFrame("LEFT", room, "user", member.user));
        }
    }

    /**
     * Sends to every member but {@code except} (null for all).
     */
    private void broadcast(Room room, Member except, String frame) {
        for (Member m : room.members) {
            if (m != except) {
                m.socket.send(frame);
            }
        }
    }

    private String roomFrame(String type, Room room, String key, Object value) {
        try {
            return base(type).put("room", room.id).put("usercnt", room.members.size())
                    .put(key, value).toString();
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private String frame(String type, String key, Object value, Member from) {
        try {
            JSONObject out = base(type).put("user", from.user);
            if (key != null) {
                out.put(key, value);
            }
            return out.toString();
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private static JSONObject base(String type) throws JSONException {
        return new JSONObject().put("mtype", type).put("ver", "1")
                .put("time", String.valueOf(System.currentTimeMillis()));
    }

    private Room room(String id) {
        Room room = rooms.get(id);
        if (room == null) {
            room = new Room(id);
            rooms.put(id, room);
        }
        return room;
    }

    private static String encode(String value) {
        try {
            return value == null ? "" : URLEncoder.encode(value, "UTF-8").replace("+", "%20");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String decode(String value) {
        try {
            return URLDecoder.decode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }
}
