package standin.server;

import static standin.server.StandInServer.error;
import static standin.server.StandInServer.ok;

import com.cmcm.onionlive.net.config.DeviceInfo;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.function.Predicate;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import standin.server.StandInServer.Upload;
import standin.server.StandInServer.User;

/**
 * The live API of the stand-in: JSON POSTs signed with the app's HMAC-MD5 Authorization header,
 * plus the unsigned banner GET. Every reply is HTTP 200 with "error" (0 = success), and the
 * payload either under "data" or at the top level, as each KsyLiveApi call reads it.
 * <p>
 * Errors: 1 bad or unknown argument, 2 bad signature, 3 not the room's owner, 4 the room is over,
 * 5 not signed in (no or unknown token), 6 the token belongs to another user.
 * Rooms go created (status 0) -> live (1, at startpublish) -> over (2, at stoppublish); the live
 * list holds live rooms, the recorded list rooms that are over.
 */
final class LiveApi {
    static final int STATUS_CREATED = 0;
    static final int STATUS_LIVE = 1;
    static final int STATUS_OVER = 2;

    private static final String BANNER_PATH = "/activity/banner/get";
    private static final List<String> POST_PATHS = Arrays.asList("/auth/wechat",
            "/liveroom/create", "/liveroom/getuplive", "/liveroom/join", "/liveroom/getliveroom",
            "/liveroom/userupliveroomlist", "/liveroom/getrliveroomlist", "/liveroom/getrvodlist",
            "/liveroom/getvodurl", "/liveroom/heartbeat", "/liveroom/startpublish",
            "/liveroom/stoppublish", "/liveroom/delete", "/user/search", "/user/info",
            "/user/info/update", "/user/avatar/request_upload");

    private final StandInServer server;
    private final Map<String, Room> rooms = new LinkedHashMap<String, Room>();
    private int roomCount = 0;

    static final class Room {
        final String id;
        final String vdoid;
        final User owner;
        final String name;
        final String location;
        final long created = System.currentTimeMillis();
        int status = STATUS_CREATED;
        long started;
        long ended;
        int joins;
        final Set<String> viewers = new HashSet<String>();
        final List<String> events = new ArrayList<String>();

        Room(String id, String vdoid, User owner, String name, String location) {
            this.id = id;
            this.vdoid = vdoid;
            this.owner = owner;
            this.name = name;
            this.location = location;
        }
    }

    LiveApi(StandInServer server) {
        this.server = server;
    }

    boolean handles(String method, String path) {
        return "GET".equals(method) ? BANNER_PATH.equals(path) : "POST".equals(method) && POST_PATHS.contains(path);
    }

    synchronized List<String> publishEvents(String roomId) {
        Room room = rooms.get(roomId);
        return room == null ? Collections.<String>emptyList() : new ArrayList<String>(room.events);
    }

    synchronized JsonObject answer(String method, String path, byte[] body, String signature) {
        if (BANNER_PATH.equals(path)) {
            return banners();
        }
        if (signature == null || !signature.equals(sign(body))) {
            return error(2, "bad signature");
        }
        JsonObject request;
        try {
            request = JsonParser.parseString(new String(body, StandInServer.UTF8)).getAsJsonObject();
        } catch (RuntimeException e) {
            return error(1, "body is not a JSON object");
        }
        if ("/auth/wechat".equals(path)) {
            return weChatAuth(request);
        }
        User user = server.userByToken(text(request, "token"));
        if (user == null) {
            return error(5, "not signed in");
        }
        if (!user.cmuid.equals(text(request, "cmuid"))) {
            return error(6, "the session belongs to another user");
        }
        switch (path) {
            case "/liveroom/create":
                return createRoom(user, request);
            case "/liveroom/getuplive":
                return upLive(user, request);
            case "/liveroom/join":
                return join(user, request);
            case "/liveroom/getliveroom":
                return getRoom(request);
            case "/liveroom/userupliveroomlist":
                return userRooms(request);
            case "/liveroom/getrliveroomlist":
                return roomList(room -> room.status == STATUS_LIVE);
            case "/liveroom/getrvodlist":
                return roomList(room -> room.status == STATUS_OVER);
            case "/liveroom/getvodurl":
                return vodUrl(request);
            case "/liveroom/heartbeat":
            case "/liveroom/startpublish":
            case "/liveroom/stoppublish":
                return publish(user, request, path.substring("/liveroom/".length()));
            case "/liveroom/delete":
                return delete(user, request);
            case "/user/search":
                return search(request);
            case "/user/info":
                return userInfo(request);
            case "/user/info/update":
                return updateUser(user, request);
            default:
                return requestUpload(user);
        }
    }

    private static String sign(byte[] body) {
        try {
            Mac mac = Mac.getInstance("HmacMD5");
            mac.init(new SecretKeySpec(DeviceInfo.getSignKey().getBytes(StandInServer.UTF8), "HmacMD5"));
            StringBuilder hex = new StringBuilder();
            for (byte b : mac.doFinal(body)) {
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private JsonObject weChatAuth(JsonObject request) {
        String code = text(request, "third_token");
        if (!"wechat".equals(text(request, "type")) || code.isEmpty()) {
            return error(1, "type wechat and third_token are needed");
        }
        User user = server.user("wechat:" + code, null);
        if (user.nickname == null) {
            user.nickname = "User " + user.cmuid;
        }
        JsonObject reply = ok();
        reply.addProperty("token", server.signIn(user));
        reply.addProperty("cmuid", user.cmuid);
        reply.addProperty("nickname", user.nickname);
        reply.addProperty("avatar", user.avatar);
        reply.addProperty("accountid", user.accountId);
        reply.addProperty("gender", user.gender);
        return reply;
    }

    private JsonObject createRoom(User user, JsonObject request) {
        roomCount++;
        Room room = new Room(String.valueOf(1000000 + roomCount), "v" + roomCount, user,
                text(request, "name"), text(request, "loc"));
        rooms.put(room.id, room);
        return withData(pushInfo(room, user));
    }

    private JsonObject upLive(User user, JsonObject request) {
        Room room = rooms.get(text(request, "roomid"));
        JsonObject refused = refuseAnchor(room, user);
        return refused != null ? refused : withData(pushInfo(room, user));
    }

    private JsonObject pushInfo(Room room, User user) {
        JsonObject data = new JsonObject();
        data.addProperty("roomid", room.id);
        data.addProperty("rtmp_url", rtmpUrl(room));
        data.addProperty("share_url", shareUrl(room));
        data.addProperty("chaturl", chatUrl(room, user));
        data.addProperty("vdoid", room.vdoid);
        return data;
    }

    private JsonObject join(User user, JsonObject request) {
        Room room = rooms.get(text(request, "roomid"));
        if (room == null) {
            return error(1, "no such room");
        }
        if (room.status == STATUS_OVER) {
            return error(4, "the room is over");
        }
        room.joins++;
        if (room.owner != user) {
            room.viewers.add(user.cmuid);
        }
        JsonObject data = new JsonObject();
        data.addProperty("hls_url", hlsUrl(room));
        data.addProperty("rtmp_url", rtmpUrl(room));
        data.addProperty("share_url", shareUrl(room));
        data.addProperty("chaturl", chatUrl(room, user));
        return withData(data);
    }

    private JsonObject getRoom(JsonObject request) {
        Room room = rooms.get(text(request, "roomid"));
        return room == null ? error(1, "no such room") : withData(roomInfo(room));
    }

    private JsonObject userRooms(JsonObject request) {
        User target = server.userById(text(request, "tcmuid"));
        return target == null ? error(1, "no such user") : roomList(room -> room.owner == target);
    }

    private JsonObject roomList(Predicate<Room> wanted) {
        JsonArray list = new JsonArray();
        for (Room room : newestFirst()) {
            if (wanted.test(room)) {
                list.add(roomInfo(room));
            }
        }
        return withData(list);
    }

    private JsonObject vodUrl(JsonObject request) {
        Room room = rooms.get(text(request, "roomid"));
        if (room == null || room.status != STATUS_OVER) {
            return error(1, "no recorded video for this room");
        }
        JsonObject video = new JsonObject();
        video.addProperty("url", server.getUrl() + "/vod/" + room.id + ".m3u8");
        video.addProperty("status", 6);
        JsonArray list = new JsonArray();
        list.add(video);
        return withData(list);
    }

    /**
     * heartbeat, startpublish and stoppublish: the anchor's reports on the stream vdoid.
     */
    private JsonObject publish(User user, JsonObject request, String event) {
        Room room = rooms.get(text(request, "roomid"));
        JsonObject refused = refuseAnchor(room, user);
        if (refused != null) {
            return refused;
        }
        if (!room.vdoid.equals(text(request, "vdoid"))) {
            return error(1, "vdoid is not the room's stream");
        }
        if ("heartbeat".equals(event) && room.status != STATUS_LIVE) {
            return error(1, "the stream is not published");
        }
        if ("startpublish".equals(event)) {
            room.status = STATUS_LIVE;
            room.started = System.currentTimeMillis();
        } else if ("stoppublish".equals(event)) {
            room.status = STATUS_OVER;
            room.ended = System.currentTimeMillis();
        }
        room.events.add(event);
        return ok();
    }

    private JsonObject refuseAnchor(Room room, User user) {
        if (room == null) {
            return error(1, "no such room");
        }
        if (room.owner != user) {
            return error(3, "not the room's owner");
        }
        return room.status == STATUS_OVER ? error(4, "the room is over") : null;
    }

    /**
     * Deletes all the rooms named in roomids, or none when one of them is unknown or not the
     * caller's.
     */
    private JsonObject delete(User user, JsonObject request) {
        JsonElement ids = request.get("roomids");
        if (ids == null || !ids.isJsonArray() || ids.getAsJsonArray().size() == 0) {
            return error(1, "roomids are needed");
        }
        List<String> doomed = new ArrayList<String>();
        for (JsonElement id : ids.getAsJsonArray()) {
            Room room = rooms.get(id.getAsString());
            if (room == null) {
                return error(1, "no such room: " + id.getAsString());
            }
            if (room.owner != user) {
                return error(3, "not the owner of room " + room.id);
            }
            doomed.add(room.id);
        }
        rooms.keySet().removeAll(doomed);
        return ok();
    }

    /**
     * By account id when kaccountid is given, else users whose nickname holds knickname.
     */
    private JsonObject search(JsonObject request) {
        String accountId = text(request, "kaccountid");
        String nickname = text(request, "knickname").toLowerCase(Locale.ROOT);
        if (accountId.isEmpty() && nickname.isEmpty()) {
            return error(1, "knickname or kaccountid is needed");
        }
        JsonArray list = new JsonArray();
        for (User user : server.users()) {
            boolean found = accountId.isEmpty()
                    ? user.nickname != null && user.nickname.toLowerCase(Locale.ROOT).contains(nickname)
                    : accountId.equals(user.accountId);
            if (found) {
                list.add(user(user));
            }
        }
        return withData(list);
    }

    private JsonObject userInfo(JsonObject request) {
        User target = server.userById(text(request, "tcmuid"));
        if (target == null) {
            return error(1, "no such user");
        }
        int roomsOwned = 0;
        int likes = 0;
        for (Room room : rooms.values()) {
            if (room.owner == target) {
                roomsOwned++;
                likes += server.getChat().likeCount(room.id);
            }
        }
        JsonObject reply = user(target);
        reply.addProperty("error", 0);
        reply.addProperty("room_cnt", roomsOwned);
        reply.addProperty("like_cnt", likes);
        return reply;
    }

    /**
     * Sets the nickname and, from an uploaded avatar_code, the avatar URL; absent fields stay.
     */
    private JsonObject updateUser(User user, JsonObject request) {
        String code = text(request, "avatar");
        if (!code.isEmpty()) {
            Upload upload = server.upload(code);
            if (upload == null || upload.owner != user || upload.bytes == null) {
                return error(1, "no uploaded avatar under this code");
            }
            user.avatar = server.getUrl() + "/avatar/" + code;
        }
        String nickname = text(request, "nickname");
        if (!nickname.isEmpty()) {
            user.nickname = nickname;
        }
        return ok();
    }

    private JsonObject requestUpload(User user) {
        String code = server.newUpload(user);
        JsonObject reply = ok();
        reply.addProperty("url", server.getUrl() + "/upload/" + code);
        reply.addProperty("avatar_code", code);
        return reply;
    }

    private JsonObject banners() {
        JsonArray banners;
        InputStream in = LiveApi.class.getResourceAsStream("banners.json");
        if (in == null) {
            return error(1, "banners.json is missing");
        }
        try {
            banners = JsonParser.parseReader(new InputStreamReader(in, StandInServer.UTF8)).getAsJsonArray();
            in.close();
        } catch (Exception e) {
            return error(1, "banners.json is not a JSON array");
        }
        for (JsonElement banner : banners) {
            JsonObject item = banner.getAsJsonObject();
            for (String key : new String[] {"image_url", "redirect_url"}) {
                if (item.has(key) && item.get(key).getAsString().startsWith("/")) {
                    item.addProperty(key, server.getUrl() + item.get(key).getAsString());
                }
            }
        }
        return withData(banners);
    }

    private JsonObject roomInfo(Room room) {
        JsonObject info = new JsonObject();
        info.addProperty("roomid", room.id);
        info.addProperty("name", room.name);
        info.addProperty("loc", room.location);
        info.addProperty("share_url", shareUrl(room));
        info.add("owner", user(room.owner));
        info.addProperty("ct", time(room.created));
        if (room.started != 0) {
            info.addProperty("slt", time(room.started));
        }
        if (room.ended != 0) {
            info.addProperty("elt", time(room.ended));
        }
        // Counts take in the anchor, who is in the room from its start.
        info.addProperty("join_cnt", room.viewers.size() + 1);
        info.addProperty("hjoin_cnt", room.joins + 1);
        info.addProperty("watch_cnt", room.viewers.size());
        info.addProperty("like_cnt", server.getChat().likeCount(room.id));
        info.addProperty("status", room.status);
        if (room.status != STATUS_OVER) {
            JsonObject stream = new JsonObject();
            stream.addProperty("url", rtmpUrl(room));
            info.add("stream", stream);
            info.addProperty("play_url", hlsUrl(room));
        }
        return info;
    }

    private static JsonObject user(User user) {
        JsonObject json = new JsonObject();
        json.addProperty("cmuid", user.cmuid);
        json.addProperty("avatar", user.avatar);
        json.addProperty("nickname", user.nickname);
        json.addProperty("gender", user.gender);
        json.addProperty("accountid", user.accountId);
        return json;
    }

    private List<Room> newestFirst() {
        List<Room> list = new ArrayList<Room>(rooms.values());
        Collections.reverse(list);
        return list;
    }

    private String rtmpUrl(Room room) {
        return "rtmp://127.0.0.1/live/" + room.vdoid;
    }

    private String hlsUrl(Room room) {
        return server.getUrl() + "/hls/" + room.vdoid + ".m3u8";
    }

    private String shareUrl(Room room) {
        return server.getUrl() + "/share/" + room.id;
    }

    private String chatUrl(Room room, User user) {
        return server.getChat().urlFor(room.id, user.cmuid, user.nickname, user.avatar);
    }

    /**
     * The server's times: "yyyy-MM-dd HH:mm:ss" in GMT.
     */
    private static String time(long millis) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ROOT);
        format.setTimeZone(TimeZone.getTimeZone("GMT"));
        return format.format(new Date(millis));
    }

    private static JsonObject withData(JsonElement data) {
        JsonObject reply = ok();
        reply.add("data", data);
        return reply;
    }

    private static String text(JsonObject json, String key) {
        JsonElement value = json.get(key);
        return value == null || value.isJsonNull() ? "" : value.getAsString();
    }
}
