// Replaces the app's backend (the /i-singworld/public/api/ service on api.example and streaming-api.example),
// the chat service (/chat/), the streaming SDK's API (/plan, /streams) with its RTMP ingest (nginx, stubs/nginx/)
// and the S3 upload store: in-memory state, admin content from seed.json, uploaded files kept in a temp dir.
package com.beltavia.server;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

public class BackendServer {
    static final String API = "/i-singworld/public/api/";
    static final int PAGE_SIZE = 10;

    /** A route's work: gets the parsed request, returns the JSON answer (sent with HTTP 200; a Refused with its status). */
    public interface Handler {
        JsonElement handle(Req r) throws IOException;
    }

    /** A refusal that a route answers with its status as the HTTP code (non-2xx), the JSON telling why. */
    static class Refused extends IOException {
        final JsonObject body;

        Refused(String status, String message) {
            super(message);
            body = no(status, message);
        }
    }

    /** A parsed request: path parameters ({} segments), form/query fields, multipart files, raw body. */
    public static class Req {
        public String method;
        public final List<String> params = new ArrayList<>();
        public final Map<String, String> fields = new HashMap<>();
        public final Map<String, Upload> files = new HashMap<>();
        public byte[] body;
        public com.sun.net.httpserver.Headers headers;

        public String p(int i) {
            return params.get(i);
        }

        public String f(String key) {
            String v = fields.get(key);
            return v == null ? "" : v;
        }
    }

    public static class Upload {
        public final String filename;
        public final byte[] data;

        Upload(String filename, byte[] data) {
            this.filename = filename;
            this.data = data;
        }
    }

    private static class Route {
        final String method;
        final String[] segs;
        final Handler h;

        Route(String method, String path, Handler h) {
            this.method = method;
            this.segs = path.split("/");
            this.h = h;
        }
    }

    private final HttpServer http;
    private final List<Route> routes = new ArrayList<>();
    private final File dir;
    private final Set<String> uploads = new HashSet<>();
    private int seq;

    private final List<JsonObject> users, videos, follows, likes, comments, broadcasts;
    private final List<JsonObject> payments = new ArrayList<>();
    private final List<JsonObject> chatUsers = new ArrayList<>(), messages = new ArrayList<>();
    private final JsonObject seed;

    private BackendServer(int port) throws IOException {
        seed = new Gson().fromJson(new InputStreamReader(seedStream(), StandardCharsets.UTF_8), JsonObject.class);
        users = list("users");
        videos = list("videos");
        follows = list("follows");
        likes = list("likes");
        comments = list("comments");
        broadcasts = list("broadcasts");
        for (JsonObject u : users) fillUser(u);
        dir = Files.createTempDirectory("beltavia-server").toFile();
        placeholders(seed);
        routes();
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.createContext("/", this::serve);
        http.start();
    }

    public static BackendServer start(int port) throws IOException {
        return new BackendServer(port);
    }

    public int port() {
        return http.getAddress().getPort();
    }

    public String url() {
        return "http://" + http.getAddress().getAddress().getHostAddress() + ":" + port();
    }

    public void stop() {
        http.stop(0);
        stopIngest();
        File[] fs = dir.listFiles();
        if (fs != null) for (File f : fs) f.delete();
        dir.delete();
    }

    /** Folder of stored files (uploads and seed placeholders); every GET whose last segment names one gets it. */
    public File files() {
        return dir;
    }

    /** Adds a route; path segments written {} are parameters. */
    public void route(String method, String path, Handler h) {
        routes.add(new Route(method, path, h));
    }

    public static void main(String[] args) throws IOException {
        BackendServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println(s.url());
        System.out.println(s.startIngest());
    }

    private static InputStream seedStream() throws IOException {
        InputStream in = BackendServer.class.getResourceAsStream("seed.json");
        return in != null ? in : new FileInputStream("stubs/server/com/beltavia/server/seed.json");
    }

    private void routes() {
        route("POST", API + "register", this::register);
        route("POST", API + "simple-login", this::login);
        route("POST", API + "forgot-password", this::forgotPassword);
        route("POST", API + "update-profile", this::updateProfile);
        route("GET", API + "profile/{}", r -> profile(r.p(0)));
        route("GET", API + "profile/{}/{}", r -> profile(r.p(1)));
        route("POST", API + "notification-setting", this::notificationSetting);
        route("POST", API + "user-follow", this::follow);
        route("POST", API + "follower", r -> followList(r.f("user_id"), true));
        route("POST", API + "following", r -> followList(r.f("user_id"), false));
        route("POST", API + "like-video", this::like);
        route("POST", API + "add-comment", this::addComment);
        route("GET", API + "detail-video/{}/{}", this::detailVideo);
        route("GET", API + "notification-list/{}", r -> notifications(r.p(0)));
        route("GET", API + "video", this::videoPage);
        route("POST", API + "video-upload", this::videoUpload);
        route("GET", API + "banner", r -> ok("Banner list", "banner", seed.get("banners")));
        route("GET", API + "country-list", r -> ok("Country list", "data", seed.get("countries")));
        route("GET", API + "competition/{}", r -> ok("Competition list", "data", where("competitions", "country_id", r.p(0))));
        route("GET", API + "competition-details/{}", this::competitionDetails);
        route("GET", API + "year", r -> ok("Year list", "data", seed.get("years")));
        route("POST", API + "past-event", this::pastEvents);
        route("GET", API + "sponsor-category", r -> ok("Sponsor categories", "data", seed.get("sponsor_categories")));
        route("GET", API + "sponsor/{}", r -> ok("Sponsor list", "data", where("sponsors", "category_id", r.p(0))));
        route("POST", API + "broadcasting", r -> ok("Ticket list", "data", where("tickets", "type", r.f("type"))));
        route("POST", API + "user-coins", r -> pay(r, "1", "coins"));
        route("POST", API + "user-airtime", r -> pay(r, "2", "airtime"));
        route("GET", API + "stream-broadcasting/{}", r -> streamBroadcasting(r.p(0)));
        route("POST", API + "broadcasting-upload", this::broadcastingUpload);
        route("POST", API + "broadcasting-update", this::broadcastingUpdate);
        route("POST", API + "update-airtime", this::updateAirtime);
        route("POST", "/chat/login", this::chatLogin);
        route("GET", "/chat/users", r -> ok("Chat users", "data", chatUsers(r.f("me"))));
        route("GET", "/chat/messages/{}/{}", r -> ok("Messages", "data", conversation(r.p(0), r.p(1))));
        route("POST", "/chat/send", this::chatSend);
        route("GET", "/plan", this::plan);
        route("POST", "/streams", this::createStream);
        route("GET", "/streams/{}", this::streamInfo);
        route("GET", "/ingest", r -> obj("url", ingestBase()));
        route("POST", "/rtmp/publish", this::publish);
        route("POST", "/rtmp/publish_done", this::publishDone);
    }

    // ---- accounts

    private JsonElement register(Req r) throws IOException {
        String type = r.f("type"), email = r.f("email").trim();
        if (!type.isEmpty() && !type.equals("normal")) {
            JsonObject u = null;
            for (JsonObject x : users) {
                if (email.isEmpty() ? type.equals(s(x, "social_type")) && r.f("name").equals(s(x, "name"))
                        : email.equalsIgnoreCase(s(x, "email"))) {
                    u = x;
                    break;
                }
            }
            boolean known = u != null;
            if (!known) u = newUser(r, type);
            if (!r.f("social_image").isEmpty()) u.addProperty("social_image", r.f("social_image"));
            if (!r.f("token").isEmpty()) u.addProperty("token", r.f("token"));
            u.addProperty("remember_token", UUID.randomUUID().toString());
            return ok(known ? "Login successfully" : "Registered successfully", "data", pub(u));
        }
        if (email.isEmpty() || r.f("password").isEmpty()) return no("400", "Email and password are required");
        if (byEmail(email) != null) return no("400", "The email has already been taken");
        JsonObject u = newUser(r, "normal");
        u.addProperty("password", r.f("password"));
        return ok("Registered successfully, please log in", "data", pub(u));
    }

    private JsonObject newUser(Req r, String type) throws IOException {
        JsonObject u = new JsonObject();
        u.addProperty("id", nextId(users));
        for (String k : new String[]{"name", "age", "location", "social_image", "qb_id", "token"}) u.addProperty(k, r.f(k));
        u.addProperty("email", r.f("email").trim());
        String pic = store(r, "picture");
        u.addProperty("picture", pic == null ? "" : pic);
        u.addProperty("social_type", type);
        u.addProperty("created_at", now());
        fillUser(u);
        users.add(u);
        return u;
    }

    private void fillUser(JsonObject u) {
        String[] keys = {"name", "email", "password", "age", "location", "picture", "social_image", "social_type", "status",
                "notification", "b_casting", "qb_id", "token", "remember_token", "airtime", "coins"};
        String[] defs = {"", "", "", "", "", "", "", "normal", "1", "on", "0", "", "", "", "0", "0"};
        for (int i = 0; i < keys.length; i++) if (!u.has(keys[i])) u.addProperty(keys[i], defs[i]);
        if (!u.has("slug")) {
            String slug = s(u, "name").toLowerCase().replaceAll("[^a-z0-9]+", "-").replaceAll("^-|-$", "");
            if (slug.isEmpty()) slug = "user";
            for (JsonObject x : users) if (x != u && slug.equals(s(x, "slug"))) slug = slug + "-" + s(u, "id");
            u.addProperty("slug", slug);
        }
    }

    private JsonElement login(Req r) {
        JsonObject u = byEmail(r.f("email").trim());
        if (u == null || s(u, "password").isEmpty() || !s(u, "password").equals(r.f("password"))) {
            return no("401", "Invalid email or password");
        }
        u.addProperty("remember_token", UUID.randomUUID().toString());
        return ok("Login successfully", "data", pub(u));
    }

    private JsonElement forgotPassword(Req r) {
        String email = r.f("email").trim();
        if (byEmail(email) == null) return no("404", "No account found with this email");
        return ok("A password reset link has been sent to " + email, null, null);
    }

    private JsonElement updateProfile(Req r) throws IOException {
        JsonObject u = user(r.fields.containsKey("id") ? r.f("id") : r.f("user_id"));
        if (u == null) throw new Refused("404", "User not found");
        JsonObject other = byEmail(r.f("email").trim());
        if (other != null && other != u) throw new Refused("400", "The email has already been taken");
        for (String k : new String[]{"name", "email", "age", "location"}) {
            if (r.fields.containsKey(k)) u.addProperty(k, r.f(k).trim());
        }
        String pic = store(r, "picture");
        if (pic != null) {
            String old = s(u, "picture");
            if (uploads.remove(old)) new File(dir, old).delete();
            u.addProperty("picture", pic);
        }
        return ok("Profile updated successfully", "data", pub(u));
    }

    private JsonElement profile(String id) {
        JsonObject u = user(id);
        if (u == null) return no("404", "User not found");
        JsonObject d = new JsonObject();
        d.add("profile", pub(u));
        d.addProperty("following", count(follows, "sender", id));
        d.addProperty("followers", count(follows, "receiver", id));
        int hearts = 0;
        JsonArray vs = new JsonArray();
        for (JsonObject v : newestFirst(videos)) {
            if (!s(v, "user_id").equals(id)) continue;
            hearts += count(likes, "video_id", s(v, "id"));
            vs.add(videoView(v));
        }
        d.addProperty("total_hearts", hearts);
        d.add("video", vs);
        return ok("User profile", "data", d);
    }

    private JsonElement notificationSetting(Req r) {
        JsonObject u = user(r.f("user_id"));
        if (u == null) return no("404", "User not found");
        u.addProperty("notification", r.f("type"));
        return ok("Notification setting saved", "data", pub(u));
    }

    // ---- social

    private JsonElement follow(Req r) {
        JsonObject a = user(r.f("sender")), b = user(r.f("receiver"));
        if (a == null || b == null) return no("404", "User not found");
        if (a == b) return no("400", "You can not follow yourself");
        for (JsonObject f : follows) {
            if (s(f, "sender").equals(s(a, "id")) && s(f, "receiver").equals(s(b, "id"))) {
                follows.remove(f);
                return ok("You unfollowed " + s(b, "name"), null, null);
            }
        }
        JsonObject f = new JsonObject();
        f.add("sender", a.get("id"));
        f.add("receiver", b.get("id"));
        f.addProperty("created_at", now());
        follows.add(f);
        return ok("You are now following " + s(b, "name"), null, null);
    }

    private JsonElement followList(String id, boolean followers) {
        if (user(id) == null) return no("404", "User not found");
        JsonArray out = new JsonArray();
        for (JsonObject f : follows) {
            if (!s(f, followers ? "receiver" : "sender").equals(id)) continue;
            JsonObject o = user(s(f, followers ? "sender" : "receiver"));
            JsonObject row = person(o);
            row.add("sender", f.get("sender"));
            row.add("receiver", f.get("receiver"));
            out.add(row);
        }
        return ok(followers ? "Follower list" : "Following list", "data", out);
    }

    private JsonElement like(Req r) {
        JsonObject v = video(r.f("video_id")), u = user(r.f("user_id"));
        if (v == null || u == null) return no("404", "Video or user not found");
        for (JsonObject l : likes) {
            if (s(l, "video_id").equals(s(v, "id")) && s(l, "user_id").equals(s(u, "id"))) {
                return no("400", "You have already voted for this video");
            }
        }
        JsonObject l = new JsonObject();
        l.add("video_id", v.get("id"));
        l.add("user_id", u.get("id"));
        l.addProperty("created_at", now());
        likes.add(l);
        return ok("Vote Successfully", "data", videoView(v));
    }

    private JsonElement addComment(Req r) {
        JsonObject v = video(r.f("video_id")), u = user(r.f("user_id"));
        if (v == null || u == null) return no("404", "Video or user not found");
        if (r.f("mess").trim().isEmpty()) return no("400", "The comment is empty");
        JsonObject c = new JsonObject();
        c.addProperty("id", nextId(comments));
        c.add("video_id", v.get("id"));
        c.add("user_id", u.get("id"));
        c.addProperty("mess", r.f("mess"));
        c.addProperty("created_at", now());
        comments.add(c);
        return ok("Comment added", "data", commentView(c));
    }

    /** detail-video/{owner's user id}/{video id}, as Service declares it. */
    private JsonElement detailVideo(Req r) {
        JsonObject v = video(r.p(1));
        if (v == null || !s(v, "user_id").equals(r.p(0))) return no("404", "Video not found");
        JsonArray cs = new JsonArray();
        for (JsonObject c : comments) if (s(c, "video_id").equals(s(v, "id"))) cs.add(commentView(c));
        JsonObject d = new JsonObject();
        d.add("details", videoView(v));
        d.add("comment", cs);
        return ok("Video details", "data", d);
    }

    private JsonElement notifications(String id) {
        if (user(id) == null) return no("404", "User not found");
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject f : follows) {
            if (s(f, "receiver").equals(id)) out.add(note(s(f, "sender"), "started following you", f));
        }
        for (JsonObject l : likes) {
            JsonObject v = video(s(l, "video_id"));
            if (s(v, "user_id").equals(id) && !s(l, "user_id").equals(id)) {
                out.add(note(s(l, "user_id"), "liked your video \"" + s(v, "title") + "\"", l));
            }
        }
        for (JsonObject c : comments) {
            JsonObject v = video(s(c, "video_id"));
            if (s(v, "user_id").equals(id) && !s(c, "user_id").equals(id)) {
                out.add(note(s(c, "user_id"), "commented on your video \"" + s(v, "title") + "\": " + s(c, "mess"), c));
            }
        }
        out.sort(Comparator.comparing((JsonObject o) -> s(o, "created_at")).reversed());
        JsonArray data = new JsonArray();
        for (JsonObject n : out) data.add(n);
        return ok("Notification list", "data", data);
    }

    private JsonObject note(String actor, String text, JsonObject event) {
        JsonObject n = person(user(actor));
        n.addProperty("text", text);
        n.addProperty("created_at", s(event, "created_at"));
        return n;
    }

    // ---- content

    private JsonElement videoPage(Req r) {
        int page = Math.max(1, toInt(r.f("page"), 1));
        List<JsonObject> all = newestFirst(videos);
        JsonArray data = new JsonArray();
        for (int i = (page - 1) * PAGE_SIZE; i < Math.min(all.size(), page * PAGE_SIZE); i++) data.add(videoView(all.get(i)));
        JsonObject p = new JsonObject();
        p.addProperty("current_page", page);
        p.add("data", data);
        p.addProperty("last_page", Math.max(1, (all.size() + PAGE_SIZE - 1) / PAGE_SIZE));
        p.addProperty("per_page", PAGE_SIZE);
        p.addProperty("total", all.size());
        return ok("Video list", "video", p);
    }

    private JsonElement videoUpload(Req r) throws IOException {
        JsonObject u = user(r.f("user_id"));
        JsonObject refused = u == null ? no("404", "User not found")
                : r.f("video").isEmpty() ? no("400", "The video is required") : null;
        if (refused != null) {
            refused.add("data", new JsonArray());
            return refused;
        }
        JsonObject v = new JsonObject();
        v.addProperty("id", nextId(videos));
        v.add("user_id", u.get("id"));
        v.addProperty("title", r.f("title"));
        v.addProperty("des", r.f("des"));
        v.addProperty("type", r.f("type").isEmpty() ? "video" : r.f("type"));
        v.addProperty("video", r.f("video"));
        String thumb = store(r, "thumbnail");
        v.addProperty("thumbnail", thumb == null ? "" : thumb);
        v.addProperty("created_at", now());
        videos.add(v);
        JsonArray data = new JsonArray();
        data.add(videoView(v));
        return ok("Video uploaded successfully", "data", data);
    }

    private JsonElement competitionDetails(Req r) {
        JsonObject c = null;
        for (JsonElement e : seed.getAsJsonArray("competitions")) if (s(e.getAsJsonObject(), "id").equals(r.p(0))) c = e.getAsJsonObject().deepCopy();
        if (c == null) return no("404", "Competition not found");
        c.add("ctitle", c.get("name"));
        JsonObject d = new JsonObject();
        d.add("competition", c);
        d.add("winner", where("winners", "competition_id", r.p(0)));
        return ok("Competition details", "data", d);
    }

    private JsonElement pastEvents(Req r) {
        JsonArray out = new JsonArray();
        for (JsonElement e : where("past_events", "year_id", r.f("year"))) {
            if (s(e.getAsJsonObject(), "category").equals(r.f("category"))) out.add(e);
        }
        return ok("Past event list", "data", out);
    }

    // ---- tickets and broadcasts

    /** Records the payment state sent; "approved" or "free" credits the ticket's amount (votes or airtime). */
    private JsonElement pay(Req r, String type, String credit) {
        JsonObject u = user(r.f("user_id")), t = null;
        for (JsonElement e : where("tickets", "type", type)) if (s(e.getAsJsonObject(), "id").equals(r.f("broadcasting_id"))) t = e.getAsJsonObject();
        if (u == null || t == null) return no("404", "User or ticket not found");
        JsonObject p = new JsonObject();
        p.addProperty("id", nextId(payments));
        for (String k : new String[]{"user_id", "broadcasting_id", "payment_id", "status", "amount"}) p.addProperty(k, r.f(k));
        p.addProperty("kind", credit);
        p.addProperty("created_at", now());
        payments.add(p);
        String st = r.f("status");
        if (!st.equals("approved") && !st.equals("free")) return no("400", "Payment not approved, nothing was credited");
        u.addProperty(credit, String.valueOf(toInt(s(u, credit), 0) + toInt(s(t, "airtime"), 0)));
        return ok(credit.equals("coins") ? "Votes added to your account" : "Airtime added to your account", "data", pub(u));
    }

    private JsonElement streamBroadcasting(String id) {
        JsonObject u = user(id);
        if (u == null) return no("404", "User not found");
        JsonArray data = new JsonArray();
        for (JsonObject b : newestFirst(broadcasts)) data.add(b);
        JsonObject o = ok("Broadcast list", "data", data);
        JsonObject user = new JsonObject();
        user.add("id", u.get("id"));
        user.addProperty("airtime", s(u, "airtime"));
        o.add("user", user);
        return o;
    }

    private JsonElement broadcastingUpload(Req r) {
        JsonObject u = user(r.f("user_id"));
        if (u == null) return no("404", "User not found");
        String sid = r.f("stream_id");
        JsonObject b = sid.isEmpty() ? null : broadcast(sid);
        if (b == null) {
            b = new JsonObject();
            b.addProperty("id", nextId(broadcasts));
            b.addProperty("image", "");
            broadcasts.add(b);
        }
        b.add("user_id", u.get("id"));
        for (String k : new String[]{"title", "location", "des", "date", "stream_id"}) b.addProperty(k, r.f(k));
        b.addProperty("live", r.f("live").isEmpty() ? "true" : r.f("live"));
        b.addProperty("updated_at", now());
        return ok("Broadcast saved", "data", b);
    }

    private JsonElement broadcastingUpdate(Req r) {
        JsonObject b = broadcast(r.f("stream_id"));
        if (b == null) return no("404", "Broadcast not found");
        b.addProperty("live", r.f("live"));
        b.addProperty("updated_at", now());
        return ok("Broadcast updated", "data", b);
    }

    private JsonElement updateAirtime(Req r) {
        JsonObject u = user(r.f("user_id"));
        if (u == null) return no("404", "User not found");
        u.addProperty("airtime", String.valueOf(Math.max(0, toInt(r.f("time"), 0))));
        return ok("Airtime updated", "data", pub(u));
    }

    // ---- chat service: the users who logged in to chat and their messages (type text, or audio/video for a call)

    private JsonElement chatLogin(Req r) {
        String email = r.f("email").trim();
        if (email.isEmpty()) return no("400", "Email required");
        JsonObject u = null;
        for (JsonObject x : chatUsers) if (email.equalsIgnoreCase(s(x, "email"))) u = x;
        if (u == null) {
            u = new JsonObject();
            u.addProperty("id", String.valueOf(nextId(chatUsers)));
            u.addProperty("email", email);
            chatUsers.add(u);
        }
        u.addProperty("name", r.f("name"));
        return ok("Logged in to chat", "data", u);
    }

    private JsonArray chatUsers(String me) {
        JsonArray out = new JsonArray();
        for (JsonObject u : chatUsers) if (!s(u, "id").equals(me)) out.add(u);
        return out;
    }

    private JsonArray conversation(String a, String b) {
        JsonArray out = new JsonArray();
        for (JsonObject m : messages) {
            String from = s(m, "from"), to = s(m, "to");
            if (from.equals(a) && to.equals(b) || from.equals(b) && to.equals(a)) out.add(m);
        }
        return out;
    }

    private JsonElement chatSend(Req r) {
        if (find(chatUsers, "id", r.f("from")) == null || find(chatUsers, "id", r.f("to")) == null) {
            return no("404", "Unknown chat user");
        }
        if (r.f("text").trim().isEmpty()) return no("400", "Empty message");
        JsonObject m = new JsonObject();
        m.addProperty("id", String.valueOf(nextId(messages)));
        for (String k : new String[]{"from", "to", "text"}) m.addProperty(k, r.f(k));
        m.addProperty("type", r.f("type").isEmpty() ? "text" : r.f("type"));
        m.addProperty("created_at", now());
        messages.add(m);
        return ok("Sent", "data", m);
    }

    // ---- streaming service (the io.gartarex SDK's API, keys in seed.json "stream_apps") and its RTMP ingest (stubs/nginx/)

    /** How long a granted stream may wait for its first publish. */
    public long streamTimeoutMillis = 10 * 60 * 1000;
    private final Map<String, JsonObject> streams = new HashMap<>();
    private Process ingest;
    private File ingestDir;
    private String ingestBase;

    private boolean keyed(Req r) {
        for (JsonElement e : seed.getAsJsonArray("stream_apps")) {
            JsonObject a = e.getAsJsonObject();
            if (s(a, "key").equals(r.headers.getFirst("X-Api-Key")) && s(a, "secret").equals(r.headers.getFirst("X-Api-Secret"))) return true;
        }
        return false;
    }

    private static JsonObject obj(String key, Object value) {
        JsonObject o = new JsonObject();
        o.add(key, new Gson().toJsonTree(value));
        return o;
    }

    private static JsonObject apiError(String message, int code) {
        JsonObject e = obj("message", message);
        e.addProperty("code", code);
        return obj("error", e);
    }

    /** The SDK's default plan, watermark on, whoever asks. */
    private JsonElement plan(Req r) {
        if (!keyed(r)) return apiError("Invalid API key or secret", 401);
        JsonObject res = obj("width", 1280);
        res.addProperty("height", 720);
        res.addProperty("videoBitrate", 1500000);
        res.addProperty("audioBitrate", 128000);
        JsonObject p = obj("watermark", true);
        JsonArray list = new JsonArray();
        list.add(res);
        p.add("resolutions", list);
        p.addProperty("is3D", false);
        p.addProperty("isVR", false);
        return p;
    }

    /** Grants a stream (the given broadcastId or a new id) with its ingest and HLS URLs, and answers each output. */
    private JsonElement createStream(Req r) {
        if (!keyed(r)) return apiError("Invalid API key or secret", 401);
        JsonObject body = r.body.length == 0 ? new JsonObject() : new Gson().fromJson(new String(r.body, StandardCharsets.UTF_8), JsonObject.class);
        String id = s(body, "broadcastId");
        if (id.isEmpty()) id = UUID.randomUUID().toString().replace("-", "").substring(0, 12);
        if (streams.containsKey(id) && state(streams.get(id)).equals("live")) return apiError("Stream " + id + " is live", 409);
        JsonObject st = obj("id", id);
        st.addProperty("state", "waiting");
        st.addProperty("ingestUrl", ingestBase() + "/live/" + id);
        st.addProperty("playbackUrl", url() + "/hls/" + id + ".m3u8");
        st.addProperty("timeoutMillis", streamTimeoutMillis);
        st.addProperty("deadline", System.currentTimeMillis() + streamTimeoutMillis);
        JsonObject outs = new JsonObject();
        if (body.has("outputs")) {
            for (JsonElement e : body.getAsJsonArray("outputs")) {
                JsonObject o = e.getAsJsonObject(), a = new JsonObject();
                if (s(o, "accessToken").isEmpty()) {
                    a.addProperty("error", "An access token is required");
                } else {
                    a.addProperty("id", s(o, "name") + "-" + id);
                    a.addProperty("status", "scheduled");
                    a.addProperty("title", s(o, "title"));
                    a.add("parameters", o.get("parameters"));
                }
                outs.add(s(o, "name"), a);
            }
        }
        st.add("outputs", outs);
        streams.put(id, st);
        return st;
    }

    private String state(JsonObject st) {
        if (s(st, "state").equals("waiting") && System.currentTimeMillis() > st.get("deadline").getAsLong()) st.addProperty("state", "timeout");
        return s(st, "state");
    }

    private JsonElement streamInfo(Req r) {
        if (!keyed(r)) return apiError("Invalid API key or secret", 401);
        JsonObject st = streams.get(r.p(0));
        if (st == null) return apiError("Stream " + r.p(0) + " not found", 404);
        JsonObject o = obj("state", state(st));
        o.addProperty("streamId", r.p(0));
        o.add("cdnEndpoint", st.get("playbackUrl"));
        o.add("ingestUrl", st.get("ingestUrl"));
        return o;
    }

    /** nginx's on_publish for app "live": only a granted stream still waiting may publish (null answers 403). */
    private JsonElement publish(Req r) {
        JsonObject st = streams.get(r.f("name"));
        if (st == null || !state(st).equals("waiting")) return null;
        st.addProperty("state", "live");
        return ok("Publishing", null, null);
    }

    /** nginx's on_publish_done: the broadcast is over, its HLS stays. */
    private JsonElement publishDone(Req r) {
        JsonObject st = streams.get(r.f("name"));
        if (st != null && state(st).equals("live")) st.addProperty("state", "vod");
        return ok("Publish ended", null, null);
    }

    private String ingestBase() {
        return ingestBase != null ? ingestBase : "rtmp://" + http.getAddress().getAddress().getHostAddress();
    }

    /** Starts the ingest once: nginx with stubs/nginx/nginx.conf on a free loopback port, HLS into files(); returns its rtmp:// base. */
    public synchronized String startIngest() throws IOException {
        if (ingest != null) return ingestBase;
        InetAddress host = http.getAddress().getAddress();
        int port;
        try (ServerSocket free = new ServerSocket(0, 1, host)) {
            port = free.getLocalPort();
        }
        ingestDir = Files.createTempDirectory("beltavia-ingest").toFile();
        String conf = new String(Files.readAllBytes(new File("stubs/nginx/nginx.conf").toPath()), StandardCharsets.UTF_8)
                .replace("@LISTEN@", host.getHostAddress() + ":" + port).replace("@RUN@", ingestDir.getPath())
                .replace("@HLS@", dir.getPath()).replace("@SERVER@", url());
        File cf = new File(ingestDir, "nginx.conf"), log = new File(ingestDir, "error.log");
        Files.write(cf.toPath(), conf.getBytes(StandardCharsets.UTF_8));
        String nginx = new File("/usr/sbin/nginx").canExecute() ? "/usr/sbin/nginx" : "nginx";
        Process p = new ProcessBuilder(nginx, "-c", cf.getPath(), "-e", log.getPath()).redirectErrorStream(true)
                .redirectOutput(log).start();
        Runtime.getRuntime().addShutdownHook(new Thread(this::stopIngest));
        ingest = p;
        ingestBase = "rtmp://" + host.getHostAddress() + ":" + port;
        for (long end = System.currentTimeMillis() + 10_000; ; ) {
            try (Socket probe = new Socket(host, port)) {
                return ingestBase;
            } catch (IOException e) {
                if (!p.isAlive() || System.currentTimeMillis() > end) {
                    stopIngest();
                    throw new IOException("the ingest did not start: " + new String(Files.readAllBytes(log.toPath()), StandardCharsets.UTF_8), e);
                }
                try {
                    Thread.sleep(50);
                } catch (InterruptedException ie) {
                    throw new IOException(ie);
                }
            }
        }
    }

    private synchronized void stopIngest() {
        if (ingest == null) return;
        ingest.destroy();
        try {
            ingest.waitFor();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        for (File f : ingestDir.listFiles()) f.delete();
        ingestDir.delete();
        ingest = null;
        ingestBase = null;
    }

    // ---- views and lookups

    private JsonObject pub(JsonObject u) {
        JsonObject c = u.deepCopy();
        c.remove("password");
        return c;
    }

    private JsonObject person(JsonObject u) {
        JsonObject o = new JsonObject();
        for (String k : new String[]{"id", "name", "slug", "picture", "social_image"}) o.add(k, u == null ? null : u.get(k));
        return o;
    }

    private JsonObject videoView(JsonObject v) {
        JsonObject o = v.deepCopy();
        JsonObject p = person(user(s(v, "user_id")));
        for (String k : new String[]{"name", "slug", "picture", "social_image"}) o.add(k, p.get(k));
        o.addProperty("total_like", count(likes, "video_id", s(v, "id")));
        o.addProperty("total_comment", count(comments, "video_id", s(v, "id")));
        return o;
    }

    private JsonObject commentView(JsonObject c) {
        JsonObject o = c.deepCopy();
        JsonObject p = person(user(s(c, "user_id")));
        for (String k : new String[]{"name", "slug", "picture", "social_image"}) o.add(k, p.get(k));
        o.addProperty("total_like", "0");
        return o;
    }

    private JsonObject user(String id) {
        return find(users, "id", id);
    }

    private JsonObject video(String id) {
        return find(videos, "id", id);
    }

    private JsonObject broadcast(String streamId) {
        return find(broadcasts, "stream_id", streamId);
    }

    private JsonObject byEmail(String email) {
        for (JsonObject u : users) if (!email.isEmpty() && email.equalsIgnoreCase(s(u, "email"))) return u;
        return null;
    }

    private static JsonObject find(List<JsonObject> list, String key, String value) {
        for (JsonObject o : list) if (s(o, key).equals(value)) return o;
        return null;
    }

    private static int count(List<JsonObject> list, String key, String value) {
        int n = 0;
        for (JsonObject o : list) if (s(o, key).equals(value)) n++;
        return n;
    }

    private JsonArray where(String seedKey, String key, String value) {
        JsonArray out = new JsonArray();
        for (JsonElement e : seed.getAsJsonArray(seedKey)) if (s(e.getAsJsonObject(), key).equals(value)) out.add(e);
        return out;
    }

    private static List<JsonObject> newestFirst(List<JsonObject> list) {
        List<JsonObject> out = new ArrayList<>(list);
        out.sort(Comparator.comparingInt((JsonObject o) -> toInt(s(o, "id"), 0)).reversed());
        return out;
    }

    private List<JsonObject> list(String key) {
        List<JsonObject> out = new ArrayList<>();
        if (seed.has(key)) for (JsonElement e : seed.getAsJsonArray(key)) out.add(e.getAsJsonObject());
        return out;
    }

    private static int nextId(List<JsonObject> list) {
        int max = 0;
        for (JsonObject o : list) max = Math.max(max, toInt(s(o, "id"), 0));
        return max + 1;
    }

    static String s(JsonObject o, String key) {
        JsonElement e = o == null ? null : o.get(key);
        return e == null || e.isJsonNull() || !e.isJsonPrimitive() ? "" : e.getAsString();
    }

    static int toInt(String v, int def) {
        try {
            return Integer.parseInt(v.trim());
        } catch (NumberFormatException e) {
            return def;
        }
    }

    static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }

    static JsonObject ok(String message, String key, JsonElement value) {
        JsonObject o = no("200", message);
        if (key != null) o.add(key, value);
        return o;
    }

    static JsonObject no(String status, String message) {
        JsonObject o = new JsonObject();
        o.addProperty("status", status);
        o.addProperty("message", message);
        return o;
    }

    // ---- files

    /** Stores an uploaded file part under a fresh name; null when the part is absent or empty. */
    private String store(Req r, String part) throws IOException {
        Upload up = r.files.get(part);
        if (up == null || up.data.length == 0) return null;
        int dot = up.filename.lastIndexOf('.');
        String name = "up" + (++seq) + "_" + System.currentTimeMillis() + (dot >= 0 ? up.filename.substring(dot) : "");
        Files.write(new File(dir, name).toPath(), up.data);
        uploads.add(name);
        return name;
    }

    /** Writes a solid-colour PNG for every image name the seed mentions. */
    private void placeholders(JsonElement e) throws IOException {
        if (e.isJsonArray()) for (JsonElement x : e.getAsJsonArray()) placeholders(x);
        if (!e.isJsonObject()) return;
        for (Map.Entry<String, JsonElement> en : e.getAsJsonObject().entrySet()) {
            String v = en.getValue().isJsonPrimitive() ? en.getValue().getAsString() : "";
            if (v.endsWith(".png") && !v.contains("/")) {
                BufferedImage im = new BufferedImage(96, 96, BufferedImage.TYPE_INT_RGB);
                int rgb = v.hashCode() & 0x7f7f7f | 0x404040;
                for (int y = 0; y < 96; y++) for (int x = 0; x < 96; x++) im.setRGB(x, y, rgb);
                ImageIO.write(im, "png", new File(dir, v));
            } else {
                placeholders(en.getValue());
            }
        }
    }

    // ---- HTTP

    private void serve(HttpExchange ex) throws IOException {
        try {
            String m = ex.getRequestMethod(), path = ex.getRequestURI().getPath();
            byte[] body = readAll(ex.getRequestBody());
            String last = path.substring(path.lastIndexOf('/') + 1);
            // Any PUT under /s3/ is stored under its last path segment only and answered with a
            // JSON {} body; Amazon S3 keeps the whole key and answers a PUT with an empty body and
            // an ETag header.
            if (m.equals("PUT") && path.startsWith("/s3/")) {
                Files.write(new File(dir, last).toPath(), body);
                uploads.add(last);
                send(ex, 200, "application/json", "{}".getBytes(StandardCharsets.UTF_8));
                return;
            }
            Req r = parse(ex, body);
            String[] segs = path.split("/");
            for (Route rt : routes) {
                if (!rt.method.equals(m) || rt.segs.length != segs.length) continue;
                r.params.clear();
                boolean match = true;
                for (int i = 0; i < segs.length && match; i++) {
                    if (rt.segs[i].equals("{}")) r.params.add(segs[i]);
                    else match = rt.segs[i].equals(segs[i]);
                }
                if (match) {
                    JsonElement out = rt.h.handle(r);
                    send(ex, out == null ? 403 : 200, "application/json; charset=utf-8", String.valueOf(out).getBytes(StandardCharsets.UTF_8));
                    return;
                }
            }
            File f = new File(dir, last);
            if (m.equals("GET") && !last.isEmpty() && f.isFile()) {
                send(ex, 200, type(last), Files.readAllBytes(f.toPath()));
                return;
            }
            send(ex, 404, "application/json", no("404", "Not found: " + path).toString().getBytes(StandardCharsets.UTF_8));
        } catch (Refused e) {
            send(ex, Integer.parseInt(s(e.body, "status")), "application/json; charset=utf-8", e.body.toString().getBytes(StandardCharsets.UTF_8));
        } catch (Exception e) {
            e.printStackTrace();
            send(ex, 500, "application/json", no("500", String.valueOf(e)).toString().getBytes(StandardCharsets.UTF_8));
        }
    }

    private static Req parse(HttpExchange ex, byte[] body) throws IOException {
        Req r = new Req();
        r.method = ex.getRequestMethod();
        r.body = body;
        r.headers = ex.getRequestHeaders();
        form(ex.getRequestURI().getRawQuery(), r);
        String ct = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
        if (ct.startsWith("application/x-www-form-urlencoded")) {
            form(new String(body, StandardCharsets.UTF_8), r);
        } else if (ct.startsWith("multipart/form-data")) {
            Matcher bm = Pattern.compile("boundary=\"?([^\";]+)").matcher(ct);
            if (bm.find()) multipart(body, bm.group(1), r);
        }
        return r;
    }

    private static void form(String s, Req r) throws IOException {
        if (s == null || s.isEmpty()) return;
        for (String kv : s.split("&")) {
            int eq = kv.indexOf('=');
            String k = URLDecoder.decode(eq < 0 ? kv : kv.substring(0, eq), "UTF-8");
            r.fields.put(k, eq < 0 ? "" : URLDecoder.decode(kv.substring(eq + 1), "UTF-8"));
        }
    }

    private static void multipart(byte[] b, String boundary, Req r) {
        byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        byte[] blank = "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1);
        int i = indexOf(b, delim, 0);
        while (i >= 0) {
            int start = i + delim.length;
            if (start + 1 < b.length && b[start] == '-' && b[start + 1] == '-') break;
            int headEnd = indexOf(b, blank, start);
            if (headEnd < 0) break;
            int next = indexOf(b, delim, headEnd + 4);
            if (next < 0) break;
            String head = new String(b, start, headEnd - start, StandardCharsets.UTF_8);
            byte[] data = Arrays.copyOfRange(b, headEnd + 4, Math.max(headEnd + 4, next - 2));
            String name = attr(head, "name"), file = attr(head, "filename");
            if (name != null) {
                if (file != null) r.files.put(name, new Upload(file, data));
                else r.fields.put(name, new String(data, StandardCharsets.UTF_8));
            }
            i = next;
        }
    }

    private static String attr(String head, String key) {
        Matcher m = Pattern.compile("[; ]" + key + "=\"([^\"]*)\"").matcher(head);
        return m.find() ? m.group(1) : null;
    }

    private static int indexOf(byte[] b, byte[] pat, int from) {
        outer:
        for (int i = Math.max(0, from); i <= b.length - pat.length; i++) {
            for (int j = 0; j < pat.length; j++) if (b[i + j] != pat[j]) continue outer;
            return i;
        }
        return -1;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        return out.toByteArray();
    }

    private static String type(String name) {
        String n = name.toLowerCase();
        return n.endsWith(".png") ? "image/png" : n.endsWith(".jpg") || n.endsWith(".jpeg") ? "image/jpeg"
                : n.endsWith(".mp4") ? "video/mp4" : n.endsWith(".m3u8") ? "application/vnd.apple.mpegurl" : n.endsWith(".ts") ? "video/mp2t" : n.endsWith(".mp3") ? "audio/mpeg" : "application/octet-stream";
    }

    private static void send(HttpExchange ex, int code, String type, byte[] data) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, data.length == 0 ? -1 : data.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(data);
        }
    }
}
