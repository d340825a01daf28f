package standin.server;

import com.cmcm.cloud.network.config.NetworkConfig;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import standin.chat.ChatServer;

/**
 * Stand-in for the app's servers, as one small HTTP server on 127.0.0.1 (JDK's
 * com.sun.net.httpserver): the live API (every UrlConfig path, see LiveApi), the account server
 * (the ServerAddress paths, see AccountApi), the avatar upload target (PUT /upload/&lt;code&gt;,
 * served back at /avatar/&lt;code&gt;) and the feedback endpoint (multipart POST /report); the
 * banners come from banners.json beside it, their picture and page too. It starts
 * the chat stand-in too, whose room URLs the live API hands out. State lives in memory and every
 * answer is computed from the requests.
 * <p>
 * start() binds the port named by the app's server setting (NetworkConfig.SERVER_PROPERTY, which
 * the test run and the start command set) or, without one, a free port, and then sets that
 * setting to this server, so the app's base URLs point here.
 */
public class StandInServer {
    static final Charset UTF8 = Charset.forName("UTF-8");

    /** The banner's picture and page, served from the files beside this class. */
    private static final List<String> BANNER_FILES = Arrays.asList("/banner/banner.png", "/banner/banner.html");

    private static StandInServer instance = null;

    private final HttpServer http;
    private final ExecutorService executor;
    private final ChatServer chat;
    private final String url;
    final LiveApi liveApi = new LiveApi(this);
    final AccountApi accountApi = new AccountApi(this);

    private final Map<String, User> usersByKey = new HashMap<String, User>();
    private final Map<String, User> usersById = new LinkedHashMap<String, User>();
    private final Map<String, Upload> uploads = new HashMap<String, Upload>();
    private final List<Map<String, byte[]>> feedback = new ArrayList<Map<String, byte[]>>();

    /**
     * A user of the live service and the account server; the key tells how the user signs in.
     */
    static final class User {
        final String cmuid;
        final String accountId;
        String nickname;
        String avatar;
        int gender = 1;
        String password;
        String email;
        /** The session token of the last sign-in, null after logout. */
        String token;

        User(String cmuid, String accountId) {
            this.cmuid = cmuid;
            this.accountId = accountId;
        }
    }

    /**
     * An avatar upload slot handed out by user/avatar/request_upload.
     */
    static final class Upload {
        final User owner;
        byte[] bytes;

        Upload(User owner) {
            this.owner = owner;
        }
    }

    private StandInServer(int port) throws IOException {
        HttpServer server;
        try {
            server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        } catch (BindException e) {
            server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 0), 0);
        }
        http = server;
        url = "http://127.0.0.1:" + http.getAddress().getPort();
        executor = Executors.newCachedThreadPool(r -> {
            Thread thread = new Thread(r, "standin-server");
            thread.setDaemon(true);
            return thread;
        });
        http.setExecutor(executor);
        http.createContext("/", this::handle);
        http.start();
        chat = ChatServer.start();
    }

    /**
     * Starts the server once (later calls return the running one) and points the app at it.
     */
    public static synchronized StandInServer start() throws IOException {
        if (instance == null) {
            instance = new StandInServer(configuredPort());
            System.setProperty(NetworkConfig.SERVER_PROPERTY, instance.url);
        }
        return instance;
    }

    private static int configuredPort() {
        String configured = System.getProperty(NetworkConfig.SERVER_PROPERTY);
        int port = configured == null ? -1 : URI.create(configured).getPort();
        return port < 0 ? 0 : port;
    }

    /**
     * Stops this server and the chat server; start() makes a new one afterwards.
     */
    public void stop() {
        synchronized (StandInServer.class) {
            if (instance == this) {
                instance = null;
            }
        }
        http.stop(0);
        executor.shutdownNow();
        chat.stop();
    }

    /**
     * The base URL, e.g. "http://127.0.0.1:40123".
     */
    public String getUrl() {
        return url;
    }

    public ChatServer getChat() {
        return chat;
    }

    /**
     * The feedback forms received so far, each as part name to part bytes.
     */
    public synchronized List<Map<String, byte[]>> getFeedback() {
        return new ArrayList<Map<String, byte[]>>(feedback);
    }

    /**
     * What the anchor reported for a room, in order: "startpublish", "heartbeat", "stoppublish".
     */
    public List<String> getPublishEvents(String roomId) {
        return liveApi.publishEvents(roomId);
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            String method = exchange.getRequestMethod();
            byte[] body = readAll(exchange.getRequestBody());
            if (liveApi.handles(method, path)) {
                String signature = exchange.getRequestHeaders().getFirst("Authorization");
                reply(exchange, 200, "application/json", liveApi.answer(method, path, body, signature).toString());
            } else if (accountApi.handles(method, path)) {
                reply(exchange, 200, "application/json", accountApi.answer(path, new String(body, UTF8)).toString());
            } else if ("PUT".equals(method) && path.startsWith("/upload/")) {
                boolean stored = storeUpload(path.substring("/upload/".length()), body);
                reply(exchange, stored ? 200 : 404, "application/json", stored ? "{}" : "{\"error\":1}");
            } else if ("GET".equals(method) && path.startsWith("/avatar/")) {
                byte[] avatar = avatar(path.substring("/avatar/".length()));
                reply(exchange, avatar == null ? 404 : 200, "application/octet-stream",
                        avatar == null ? new byte[0] : avatar);
            } else if ("GET".equals(method) && BANNER_FILES.contains(path)) {
                InputStream in = StandInServer.class.getResourceAsStream(path.substring("/banner/".length()));
                reply(exchange, 200, path.endsWith(".png") ? "image/png" : "text/html", readAll(in));
                in.close();
            } else if ("POST".equals(method) && "/report".equals(path)) {
                String contentType = exchange.getRequestHeaders().getFirst("Content-Type");
                Map<String, byte[]> parts = Multipart.parse(contentType, body);
                if (!parts.isEmpty()) {
                    synchronized (this) {
                        feedback.add(parts);
                    }
                }
                reply(exchange, 200, "application/json", "{\"code\":\"" + (parts.isEmpty() ? 1 : 0) + "\"}");
            } else {
                reply(exchange, 404, "text/plain", "Not Found");
            }
        } catch (RuntimeException e) {
            reply(exchange, 500, "text/plain", "Server Error: " + e);
        } finally {
            exchange.close();
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int n;
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    private static void reply(HttpExchange exchange, int status, String contentType, String text) throws IOException {
        reply(exchange, status, contentType + "; charset=utf-8", text.getBytes(UTF8));
    }

    private static void reply(HttpExchange exchange, int status, String contentType, byte[] bytes) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", contentType);
        exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        if (bytes.length > 0) {
            OutputStream out = exchange.getResponseBody();
            out.write(bytes);
        }
    }

    // ---- users, shared by the live API and the account server

    /**
     * The user signed in under key, made on first use with the given nickname.
     */
    synchronized User user(String key, String nickname) {
        User user = usersByKey.get(key);
        if (user == null) {
            int n = usersById.size() + 1;
            user = new User(String.valueOf(10000 + n), String.valueOf(880000 + n));
            user.nickname = nickname;
            usersByKey.put(key, user);
            usersById.put(user.cmuid, user);
        }
        return user;
    }

    synchronized User findUser(String key) {
        return usersByKey.get(key);
    }

    synchronized User userById(String cmuid) {
        return cmuid == null ? null : usersById.get(cmuid);
    }

    synchronized User userByToken(String token) {
        if (token == null || token.length() == 0) {
            return null;
        }
        for (User user : usersById.values()) {
            if (token.equals(user.token)) {
                return user;
            }
        }
        return null;
    }

    synchronized List<User> users() {
        return Collections.unmodifiableList(new ArrayList<User>(usersById.values()));
    }

    /**
     * Starts a new session for the user and returns its token.
     */
    synchronized String signIn(User user) {
        user.token = UUID.randomUUID().toString().replace("-", "");
        return user.token;
    }

    // ---- avatar uploads

    synchronized String newUpload(User owner) {
        String code = "a" + (uploads.size() + 1);
        uploads.put(code, new Upload(owner));
        return code;
    }

    synchronized Upload upload(String code) {
        return code == null ? null : uploads.get(code);
    }

    private synchronized boolean storeUpload(String code, byte[] bytes) {
        Upload upload = uploads.get(code);
        if (upload == null) {
            return false;
        }
        upload.bytes = bytes;
        return true;
    }

    private synchronized byte[] avatar(String code) {
        Upload upload = uploads.get(code);
        return upload == null ? null : upload.bytes;
    }

    // ---- JSON helpers

    static JsonObject error(int error, String message) {
        JsonObject reply = new JsonObject();
        reply.addProperty("error", error);
        reply.addProperty("message", message);
        return reply;
    }

    static JsonObject ok() {
        JsonObject reply = new JsonObject();
        reply.addProperty("error", 0);
        return reply;
    }
}
