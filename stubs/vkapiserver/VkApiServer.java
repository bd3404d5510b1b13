// Plain stand-in of the VK API server for runs and tests: the JDK's HttpServer on 127.0.0.1 (an
// ephemeral port) answering the methods this project calls, each answer computed from the request.
package vkapiserver;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

import static java.nio.charset.StandardCharsets.ISO_8859_1;
import static java.nio.charset.StandardCharsets.UTF_8;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class VkApiServer {
    private static final int WALL_ALBUM = -14;
    private static final String ITEM = "([a-z]+-?\\d+_\\d+|https?://[^,]+)";
    private final HttpServer server;
    private final String token;
    private final long userId;
    private final AtomicInteger ids = new AtomicInteger();
    private final Map<String, byte[]> photos = new ConcurrentHashMap<>();
    private final Map<Integer, JSONObject> posts = new ConcurrentHashMap<>();

    /** Starts serving; only accessToken is accepted, and it belongs to userId. */
    public VkApiServer(String accessToken, long userId) throws IOException {
        token = accessToken;
        this.userId = userId;
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            byte[] body = exchange.getRequestBody().readAllBytes();
            String path = exchange.getRequestURI().getPath();
            byte[] answer;
            try {
                answer = (path.equals("/upload") ? upload(exchange.getRequestHeaders().getFirst("Content-Type"), body)
                        : method(path.substring(path.lastIndexOf('/') + 1), form(new String(body, UTF_8)))).toString().getBytes(UTF_8);
            } catch (JSONException e) {
                throw new IOException(e);
            }
            exchange.sendResponseHeaders(200, answer.length);
            exchange.getResponseBody().write(answer);
            exchange.close();
        });
        server.start();
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    /** The params wall.post got for postId, or null. */
    public JSONObject post(int postId) {
        return posts.get(postId);
    }

    private JSONObject method(String name, Map<String, String> p) throws JSONException {
        // Only access_token is checked here, and it must equal the token given to the constructor.
        // The v and owner_id parameters are never read, so any version gets the same answer. The
        // VK API itself posts to the wall that owner_id names.
        if (!token.equals(p.get("access_token"))) {
            return error(5, "Invalid access_token");
        }
        JSONObject r = new JSONObject();
        switch (name) {
            case "wall.post":
                String attachments = p.getOrDefault("attachments", "");
                // Attachments must be a comma list of items such as photo-14_3 or photo5_7 (an
                // optional minus before the owner number) or http(s) links, so "photo_3" or a
                // trailing comma gives error 100.
                if (!p.containsKey("message") && attachments.isEmpty() || !attachments.matches("(" + ITEM + "(," + ITEM + ")*)?")) {
                    return error(100, "Invalid parameter: message or attachments");
                }
                // One counter numbers posts, saved photos and upload keys alike, so ids here never
                // repeat across the three.
                int postId = ids.incrementAndGet();
                posts.put(postId, new JSONObject(p));
                r.put("post_id", postId);
                break;
            case "photos.getWallUploadServer":
                r.put("upload_url", baseUrl() + "/upload").put("album_id", WALL_ALBUM).put("user_id", userId);
                break;
            case "photos.saveWallPhoto":
                byte[] photo = photos.get(String.valueOf(p.get("photo")));
                // Only the photo, hash and server trio that upload returned is accepted; server is
                // this server's port as a string.
                if (photo == null || !hash(photo).equals(p.get("hash")) || !uploadServer().equals(p.get("server"))) {
                    return error(100, "Invalid parameter: server, photo or hash");
                }
                return new JSONObject().put("response", new JSONArray().put(new JSONObject()
                        .put("id", ids.incrementAndGet()).put("album_id", WALL_ALBUM).put("owner_id", userId)));
            default:
                return error(3, "Unknown method passed");
        }
        return new JSONObject().put("response", r);
    }

    /** Keeps the bytes of the multipart part named "photo"; the reply is not wrapped in "response". */
    private JSONObject upload(String type, byte[] body) throws JSONException {
        String s = new String(body, ISO_8859_1);
        int part = s.indexOf("name=\"photo\"");
        if (type == null || part < 0) {
            return error(100, "Invalid parameter: photo");
        }
        int start = s.indexOf("\r\n\r\n", part) + 4;
        // Everything after boundary= is taken as the boundary, so it must be the last, unquoted
        // parameter of Content-Type.
        String boundary = "\r\n--" + type.substring(type.indexOf("boundary=") + 9);
        byte[] photo = s.substring(start, s.indexOf(boundary, start)).getBytes(ISO_8859_1);
        String key = "photo" + ids.incrementAndGet();
        photos.put(key, photo);
        return new JSONObject().put("server", uploadServer()).put("photo", key).put("hash", hash(photo));
    }

    private String uploadServer() {
        return String.valueOf(server.getAddress().getPort());
    }

    private static JSONObject error(int code, String message) throws JSONException {
        return new JSONObject().put("error", new JSONObject().put("error_code", code).put("error_msg", message));
    }

    private static Map<String, String> form(String body) {
        Map<String, String> params = new HashMap<>();
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                params.put(URLDecoder.decode(pair.substring(0, eq), UTF_8), URLDecoder.decode(pair.substring(eq + 1), UTF_8));
            }
        }
        return params;
    }

    private static String hash(byte[] bytes) {
        try {
            return new BigInteger(1, MessageDigest.getInstance("MD5").digest(bytes)).toString(16);
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
