// Stand-in for the app's server: a small working replacement of the REST API (network/ErnstYoungAPIService)
// and the comments service (network/commentIssoApi/CommentsApiService), run on 127.0.0.1 for the start and
// the tests. Data lives in memory, seeded from /server/seed.json; images and files are served from /server/files.
package server;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalTime;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class LocalServer {

    /** A user account as the server keeps it. */
    public static final class User {
        public long id;
        public String email, password, lastName, firstName, middleName, company, jobTitle, phone, photoUrl, social;
        public boolean waitNewPassword;
    }

    /** An answer other than 2xx: the app reads {"error": message}. */
    private static final class Fail extends RuntimeException {
        final int code;

        Fail(int code, String message) {
            super(message);
            this.code = code;
        }
    }

    private record Reply(int code, String type, byte[] body) {
    }

    private static final Pattern DAY = Pattern.compile("day([+-]\\d+) (\\d\\d):(\\d\\d)");
    private static final Pattern EPOCH = Pattern.compile("epoch([+-]\\d+)h");
    private static final Pattern ID_PATH = Pattern.compile("/(?:v2/api/publications|polls|events)/(\\d+)/?(\\w*)");
    private static LocalServer shared;

    private final Gson gson = new Gson();
    private final HttpServer http;
    private final JsonObject seed;
    private final Map<String, Map<String, String>> devices = new LinkedHashMap<>();
    private final List<User> users = new ArrayList<>();
    private final Map<String, User> sessions = new HashMap<>();
    private final List<Map<String, String>> feedback = new ArrayList<>();
    private final List<Map<String, String>> sendPdf = new ArrayList<>();
    private final List<Map<String, String>> eventRegistrations = new ArrayList<>();
    private final List<JsonElement> analytics = new ArrayList<>();
    private final Map<String, List<JsonObject>> comments = new HashMap<>();
    private final Map<String, byte[]> photos = new HashMap<>();
    private int nextId = 1;

    private LocalServer(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.createContext("/", this::handle);
        http.setExecutor(Executors.newFixedThreadPool(4, r -> {
            Thread t = new Thread(r, "local-server");
            t.setDaemon(true);
            return t;
        }));
        try (InputStream in = LocalServer.class.getResourceAsStream("/server/seed.json")) {
            seed = resolve(new JsonParser().parse(new InputStreamReader(in, StandardCharsets.UTF_8))).getAsJsonObject();
        }
        for (JsonElement e : seed.getAsJsonArray("users")) {
            User u = gson.fromJson(e, User.class);
            u.id = nextId++;
            users.add(u);
        }
        for (JsonElement e : seed.getAsJsonArray("indexes")) datedValues(e.getAsJsonObject());
        for (Map.Entry<String, JsonElement> thread : seed.getAsJsonObject("comments").entrySet()) {
            for (JsonElement e : thread.getValue().getAsJsonArray()) {
                JsonObject top = addComment(thread.getKey(), e.getAsJsonObject());
                for (JsonElement r : e.getAsJsonObject().has("replies") ? e.getAsJsonObject().getAsJsonArray("replies") : new JsonArray()) {
                    r.getAsJsonObject().add("parent", top.get("id"));
                    addComment(thread.getKey(), r.getAsJsonObject());
                }
            }
        }
        http.start();
    }

    /** Starts a server on 127.0.0.1 on a free port. */
    public static LocalServer start() {
        try {
            return new LocalServer(0);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** One server for the whole JVM, started on first use (the app reads api.host once per class load). */
    public static synchronized LocalServer shared() {
        if (shared == null) shared = start();
        return shared;
    }

    /** Runs the server alone: java server.LocalServer [port]. */
    public static void main(String[] args) throws IOException {
        LocalServer server = new LocalServer(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        System.out.println("Local server at " + server.url() + " (run the app with -Dapi.host=" + server.url() + ")");
    }

    /** The base the app's api.host setting takes, e.g. http://127.0.0.1:PORT */
    public String url() {
        return "http://127.0.0.1:" + http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
    }

    /** Registered devices: the form fields they sent plus the issued "token". */
    public synchronized List<Map<String, String>> devices() {
        return new ArrayList<>(devices.values());
    }

    public synchronized List<User> users() {
        return new ArrayList<>(users);
    }

    /** Feedback messages: the form fields as sent. */
    public synchronized List<Map<String, String>> feedback() {
        return new ArrayList<>(feedback);
    }

    /** Analytics events received by metrics/trigger, one element per event. */
    public synchronized List<JsonElement> analytics() {
        return new ArrayList<>(analytics);
    }

    /** Requests to send a publication by e-mail: "publicationId" and "email". */
    public synchronized List<Map<String, String>> sendPdfRequests() {
        return new ArrayList<>(sendPdf);
    }

    /** Stored comments of a page uri (e.g. "focus/3") in the order they came, replies included. */
    public synchronized List<JsonObject> comments(String uri) {
        return new ArrayList<>(comments.getOrDefault(uri, List.of()));
    }

    private void handle(HttpExchange x) throws IOException {
        Reply reply;
        try {
            byte[] body = x.getRequestBody().readAllBytes();
            synchronized (this) {
                reply = route(x.getRequestMethod(), x.getRequestURI().getPath(), decode(x.getRequestURI().getRawQuery()),
                        x.getRequestHeaders(), body);
            }
        } catch (Fail f) {
            reply = json(f.code, error(f.getMessage()));
        } catch (RuntimeException e) {
            reply = json(400, error("Bad request: " + e.getMessage()));
        }
        x.getResponseHeaders().set("Content-Type", reply.type);
        x.sendResponseHeaders(reply.code, reply.body.length == 0 ? -1 : reply.body.length);
        try (OutputStream out = x.getResponseBody()) {
            out.write(reply.body);
        }
    }

    private Reply route(String method, String path, Map<String, String> q, Headers h, byte[] body) {
        boolean isForm = nz(h.getFirst("Content-Type")).startsWith("application/x-www-form-urlencoded");
        Map<String, String> form = isForm ? decode(new String(body, StandardCharsets.UTF_8)) : new LinkedHashMap<>();
        String call = method + " " + path;
        switch (call) {
            case "POST /v2/api/devices": return json(200, device(form));
            case "POST /v2/api/userauth": return json(200, login(h, form));
            case "POST /v2/social/authorize": return json(200, socialLogin(h, form));
            case "POST /v2/api/userprofile": return json(200, h.getFirst("session") == null ? register(h, form) : updateProfile(h, form));
            case "POST /v2/api/userphoto": return json(200, updatePhoto(h, form));
            case "POST /v2/api/retrivepassword": return json(200, retrievePassword(h, form));
            case "POST /v2/api/set-new-password": return json(200, setPassword(user(h, true), null, form));
            case "POST /v2/api/change-password": return json(200, setPassword(user(h, true), form.get("old_password"), form));
            case "POST /v2/api/feedback": return json(200, feedback(h, form));
            case "POST /v2/metrics/trigger": return json(200, analytics(h, body));
            case "GET /v2/feedback/themes": return list(h, "themes", seed.getAsJsonArray("feedbackThemes"));
            case "GET /v2/api/events": return list(h, "events", seed.getAsJsonArray("events"));
            case "GET /v2/api/focus": return list(h, "focus", seed.getAsJsonArray("focus"));
            case "GET /v2/api/publicationcategory": return list(h, "publicationcategory", seed.getAsJsonArray("publicationCategories"));
            case "GET /v2/api/publications": return list(h, "publications", seed.getAsJsonArray("publications"));
            case "GET /v2/api/polls": return list(h, "polls", without(seed.getAsJsonArray("polls"), "options"));
            case "GET /v2/news/sources": return list(h, "sources", seed.getAsJsonArray("newsSources"));
            case "GET /v2/news/list": return json(200, news(h, q));
            case "GET /v2/branch-indexes/list": return list(h, "indexes", without(seed.getAsJsonArray("indexes"), "valueList"));
            case "GET /v2/branch-indexes/details": return json(200, indexDetails(h, q));
            // Only two Isso calls are routed: fetching a thread and posting a comment. Isso's
            // calls to edit, delete, like, dislike or count comments reach the 404 at the end of
            // route().
            case "GET /comments/": return json(200, commentThread(q.get("uri")));
            case "POST /comments/new": return json(201, addComment(q.get("uri"), parse(body).getAsJsonObject()));
        }
        if (method.equals("GET") && path.startsWith("/files/")) return file(path.substring(7));
        if (method.equals("GET") && path.startsWith("/news/")) {
            JsonObject n = find(seed.getAsJsonArray("news"), "newsId", path.substring(6));
            if (n == null) throw new Fail(404, "No such news item");
            return html("<h3>" + esc(n.get("title").getAsString()) + "</h3><p>" + esc(n.get("description").getAsString()) + "</p>");
        }
        Matcher m = ID_PATH.matcher(path);
        if (m.matches()) return byId(method, path, m.group(1), m.group(2), h, form);
        throw new Fail(404, "Not found: " + call);
    }

    // ---- devices, users and sessions ----

    private JsonObject device(Map<String, String> form) {
        String token = form.remove("token");
        if (token != null && !devices.containsKey(token)) throw new Fail(500, "NOT FOUND DEVICES");
        if (token == null) token = "dev" + UUID.randomUUID().toString().replace("-", "");
        form.put("token", token);
        devices.merge(token, form, (old, now) -> {
            old.putAll(now);
            return old;
        });
        JsonObject o = new JsonObject();
        o.addProperty("token", token);
        return o;
    }

    /** Calls with a "token" header must carry a device token this server issued. */
    private void checkDevice(Headers h) {
        String token = h.getFirst("token");
        if (token == null || !devices.containsKey(token)) throw new Fail(500, "NOT FOUND DEVICES");
    }

    /** The user of the "session" header, or null for a guest; an unknown session is refused with 401. */
    private User user(Headers h, boolean required) {
        String session = h.getFirst("session");
        if (session == null || session.isEmpty()) {
            if (required) throw new Fail(401, "Please sign in");
            return null;
        }
        User u = sessions.get(session);
        if (u == null) throw new Fail(401, "Your session has expired, please sign in again");
        return u;
    }

    private User byEmail(String email) {
        for (User u : users) if (email != null && !email.isEmpty() && email.trim().equalsIgnoreCase(u.email)) return u;
        return null;
    }

    private JsonObject auth(User u) {
        String session = "s" + UUID.randomUUID().toString().replace("-", "");
        sessions.put(session, u);
        JsonObject o = new JsonObject();
        o.addProperty("session", session);
        o.add("profile", profile(u));
        return o;
    }

    private JsonObject profile(User u) {
        JsonObject p = new JsonObject();
        p.addProperty("lastName", nz(u.lastName));
        p.addProperty("firstName", nz(u.firstName));
        p.addProperty("middleName", nz(u.middleName));
        p.addProperty("company", nz(u.company));
        p.addProperty("jobTitle", nz(u.jobTitle));
        p.addProperty("phone", nz(u.phone));
        p.addProperty("email", nz(u.email));
        p.addProperty("photoUrl", nz(u.photoUrl));
        p.addProperty("waitNewPassword", u.waitNewPassword);
        return p;
    }

    private JsonObject login(Headers h, Map<String, String> form) {
        checkDevice(h);
        User u = byEmail(form.get("email"));
        String password = form.get("password");
        if (u == null || password == null || password.isEmpty() || !password.equals(u.password))
            throw new Fail(401, "Wrong e-mail or password");
        return auth(u);
    }

    private JsonObject socialLogin(Headers h, Map<String, String> form) {
        checkDevice(h);
        if (nz(form.get("token")).isEmpty()) throw new Fail(400, "The social network did not confirm the sign-in");
        String key = form.get("network") + ":" + form.get("token");
        for (User u : users) if (key.equals(u.social)) return auth(u);
        User u = new User();
        u.id = nextId++;
        u.social = key;
        // the network would give the name and e-mail of the account; here they come from the token
        u.firstName = "Social";
        u.lastName = "User";
        u.email = form.get("network") + "-" + form.get("token").substring(0, Math.min(8, form.get("token").length())) + "@social.example";
        users.add(u);
        return auth(u);
    }

    private JsonObject register(Headers h, Map<String, String> form) {
        checkDevice(h);
        if (nz(form.get("email")).isEmpty() || nz(form.get("password")).isEmpty())
            throw new Fail(400, "E-mail and password are required");
        if (byEmail(form.get("email")) != null) throw new Fail(409, "A user with this e-mail already exists");
        User u = new User();
        u.id = nextId++;
        apply(u, form);
        u.password = form.get("password");
        users.add(u);
        return auth(u);
    }

    private JsonObject updateProfile(Headers h, Map<String, String> form) {
        checkDevice(h);
        User u = user(h, true);
        User other = byEmail(form.get("email"));
        if (other != null && other != u) throw new Fail(409, "A user with this e-mail already exists");
        apply(u, form);
        return wrap("profile", profile(u));
    }

    private static void apply(User u, Map<String, String> f) {
        u.lastName = f.getOrDefault("last_name", u.lastName);
        u.firstName = f.getOrDefault("first_name", u.firstName);
        u.middleName = f.getOrDefault("middle_name", u.middleName);
        u.company = f.getOrDefault("company", u.company);
        u.jobTitle = f.getOrDefault("job_title", u.jobTitle);
        u.phone = f.getOrDefault("phone", u.phone);
        u.email = f.getOrDefault("email", u.email);
    }

    private JsonObject updatePhoto(Headers h, Map<String, String> form) {
        checkDevice(h);
        User u = user(h, true);
        byte[] image = Base64.getMimeDecoder().decode(nz(form.get("photo")));
        boolean png = image.length > 8 && image[1] == 'P' && image[2] == 'N' && image[3] == 'G';
        boolean jpeg = image.length > 3 && (image[0] & 0xff) == 0xff && (image[1] & 0xff) == 0xd8;
        if (!png && !jpeg) throw new Fail(400, "The photo is not a PNG or JPEG image");
        String name = "photo-" + u.id + "-" + nextId++ + (png ? ".png" : ".jpg");
        photos.put(name, image);
        u.photoUrl = url() + "/files/" + name;
        return wrap("profile", profile(u));
    }

    /** Sets a temporary password (as if sent by e-mail) and asks for a new one at the next sign-in. */
    private JsonObject retrievePassword(Headers h, Map<String, String> form) {
        checkDevice(h);
        User u = byEmail(form.get("email"));
        if (u == null) throw new Fail(404, "No user with this e-mail");
        u.password = UUID.randomUUID().toString().substring(0, 8);
        u.waitNewPassword = true;
        return new JsonObject();
    }

    private JsonObject setPassword(User u, String oldPassword, Map<String, String> form) {
        if (oldPassword != null && !oldPassword.equals(u.password)) throw new Fail(400, "The current password is wrong");
        String password = nz(form.get("new_password"));
        if (password.isEmpty()) throw new Fail(400, "Enter a new password");
        if (!password.equals(form.get("re_password"))) throw new Fail(400, "The passwords do not match");
        u.password = password;
        u.waitNewPassword = false;
        return new JsonObject();
    }

    // ---- feedback, analytics, content ----

    private JsonObject feedback(Headers h, Map<String, String> form) {
        checkDevice(h);
        user(h, false);
        if (find(seed.getAsJsonArray("feedbackThemes"), "_id", form.get("theme_id")) == null) throw new Fail(400, "Unknown theme");
        if (nz(form.get("comment")).trim().isEmpty()) throw new Fail(400, "Enter your message");
        feedback.add(form);
        return new JsonObject();
    }

    private JsonObject analytics(Headers h, byte[] body) {
        checkDevice(h);
        user(h, false);
        for (JsonElement e : parse(body).getAsJsonArray()) analytics.add(e);
        return new JsonObject();
    }

    /** Content lists are open to guests; a session, when sent, must be valid. */
    private Reply list(Headers h, String wrapper, JsonArray items) {
        checkDevice(h);
        user(h, false);
        return json(200, wrap(wrapper, items));
    }

    private JsonObject news(Headers h, Map<String, String> q) {
        checkDevice(h);
        user(h, false);
        int limit = Math.max(0, Integer.parseInt(q.getOrDefault("limit", "20")));
        int since = Math.max(0, Integer.parseInt(q.getOrDefault("since", "0")));
        String source = q.getOrDefault("sourceId", "1");
        List<JsonObject> all = new ArrayList<>();
        for (JsonElement e : seed.getAsJsonArray("news")) {
            if (e.getAsJsonObject().get("sourceId").getAsString().equals(source)) all.add(e.getAsJsonObject());
        }
        all.sort((a, b) -> Long.compare(b.get("date").getAsLong(), a.get("date").getAsLong()));
        JsonArray page = new JsonArray();
        for (int i = since; i < Math.min(all.size(), since + limit); i++) page.add(all.get(i));
        JsonObject o = new JsonObject();
        o.add("news", without(page, "sourceId"));
        o.addProperty("source", Long.parseLong(source));
        o.addProperty("limit", limit);
        o.addProperty("since", since);
        return wrap("news_page", o);
    }

    private JsonObject indexDetails(Headers h, Map<String, String> q) {
        checkDevice(h);
        user(h, false);
        JsonObject index = find(seed.getAsJsonArray("indexes"), "_id", q.get("id"));
        if (index == null) throw new Fail(404, "Index not found");
        return wrap("index", index);
    }

    /** Gives index values dates ending today, one step of the index's interval apart. */
    private static void datedValues(JsonObject index) {
        JsonArray values = index.getAsJsonArray("values"), list = new JsonArray();
        String interval = index.get("updateInterval").getAsString();
        int n = values.size();
        for (int i = 0; i < n; i++) {
            int back = n - 1 - i;
            LocalDate day = interval.equals("month") ? LocalDate.now().minusMonths(back)
                    : LocalDate.now().minusDays(back * (interval.equals("week") ? 7L : 1L));
            JsonObject v = new JsonObject();
            v.addProperty("date", day.toString());
            v.add("value", values.get(i));
            list.add(v);
        }
        double last = values.get(n - 1).getAsDouble(), previous = values.get(Math.max(0, n - 2)).getAsDouble();
        index.remove("values");
        index.add("valueList", list);
        index.addProperty("lastValue", last);
        index.addProperty("lastDiff", Math.round((last - previous) / previous * 10000) / 100.0);
    }

    /** sendpdf of a publication, and the poll and event-registration pages the app opens in a WebView. */
    private Reply byId(String method, String path, String id, String action, Headers h, Map<String, String> form) {
        if (path.startsWith("/v2/")) {
            if (!action.equals("sendpdf") || !method.equals("GET")) throw new Fail(404, "Not found: " + path);
            checkDevice(h);
            User u = user(h, true);
            if (find(seed.getAsJsonArray("publications"), "_id", id) == null) throw new Fail(404, "Publication not found");
            sendPdf.add(Map.of("publicationId", id, "email", nz(u.email)));
            return json(200, new JsonObject());
        }
        if (path.startsWith("/polls/")) {
            JsonObject poll = find(seed.getAsJsonArray("polls"), "_id", id);
            if (poll == null) throw new Fail(404, "Poll not found");
            JsonArray options = poll.getAsJsonArray("options");
            StringBuilder page = new StringBuilder("<h3>" + esc(poll.get("title").getAsString()) + "</h3>");
            if (action.equals("vote") && method.equals("POST") && poll.get("active").getAsInt() == 1) {
                JsonObject option = options.get(Integer.parseInt(form.get("option"))).getAsJsonObject();
                option.addProperty("votes", option.get("votes").getAsInt() + 1);
                action = "result";
            }
            if (action.isEmpty() && poll.get("active").getAsInt() == 1) {
                page.append("<form method=\"post\" action=\"/polls/").append(id).append("/vote\">");
                for (int i = 0; i < options.size(); i++) {
                    page.append("<p><label><input type=\"radio\" name=\"option\" value=\"").append(i).append("\"> ")
                            .append(esc(options.get(i).getAsJsonObject().get("text").getAsString())).append("</label></p>");
                }
                return html(page.append("<button type=\"submit\">Vote</button></form>").toString());
            }
            for (JsonElement o : options) {
                page.append("<p>").append(esc(o.getAsJsonObject().get("text").getAsString())).append(": ")
                        .append(o.getAsJsonObject().get("votes").getAsInt()).append("</p>");
            }
            return html(page.toString());
        }
        JsonObject event = find(seed.getAsJsonArray("events"), "_id", id);
        if (event == null || !action.equals("register")) throw new Fail(404, "Not found: " + path);
        String title = "<h3>" + esc(event.get("title").getAsString()) + "</h3>";
        if (method.equals("POST")) {
            form.put("eventId", id);
            eventRegistrations.add(form);
            long count = eventRegistrations.stream().filter(r -> id.equals(r.get("eventId"))).count();
            return html(title + "<p>Thank you, " + esc(nz(form.get("name"))) + ", you are registered (" + count + " registered).</p>");
        }
        return html(title + "<form method=\"post\"><p><input name=\"name\" placeholder=\"Name\"></p>"
                + "<p><input name=\"email\" placeholder=\"E-mail\"></p><button type=\"submit\">Register</button></form>");
    }

    // ---- comments (the shapes of an Isso server) ----

    private JsonObject addComment(String uri, JsonObject in) {
        if (uri == null || uri.isEmpty()) throw new Fail(400, "uri is required");
        String text = in.has("text") ? in.get("text").getAsString().trim() : "";
        // Isso refuses a text shorter than three characters. This server refuses only an empty or
        // all-blank text, so a one-letter comment is stored.
        if (text.isEmpty()) throw new Fail(400, "The comment is empty");
        List<JsonObject> thread = comments.computeIfAbsent(uri, k -> new ArrayList<>());
        JsonElement parent = in.has("parent") ? in.get("parent") : null;
        if (parent != null && !parent.isJsonNull()) {
            JsonObject target = null;
            for (JsonObject c : thread) if (c.get("id").getAsInt() == parent.getAsInt()) target = c;
            if (target == null) throw new Fail(400, "The comment answered does not exist");
            // replies to replies go under the top comment
            if (target.has("parent")) parent = target.get("parent");
        }
        JsonObject c = new JsonObject();
        c.addProperty("id", nextId++);
        if (parent != null && !parent.isJsonNull()) c.add("parent", parent);
        // Isso renders the comment text from Markdown to HTML. Here the text is only HTML-escaped
        // and wrapped in one paragraph, so Markdown markup and line breaks appear as typed.
        c.addProperty("text", "<p>" + esc(text) + "</p>");
        // Isso also accepts an e-mail address, keeps it and uses it for the hash. This server
        // ignores any "email" field in the body. Isso also sets a cookie that allows later edits,
        // and no such cookie is sent here.
        c.addProperty("author", in.has("author") ? in.get("author").getAsString() : "");
        if (in.has("website")) c.add("website", in.get("website"));
        // Mode 1 is Isso's "accepted" state. Isso gives mode 2 when moderation is switched on, but
        // this server never holds a comment back.
        c.addProperty("mode", 1);
        // Isso derives the hash from the commenter's e-mail or IP address. Here it is the hex form
        // of Java's hashCode() of the author name, so comments whose author names are equal share
        // one hash.
        c.addProperty("hash", Integer.toHexString(c.get("author").getAsString().hashCode()));
        // Isso stamps "created" with the server's clock. Here a "created" value in the incoming
        // object is kept, which lets seeded comments carry fixed times.
        c.addProperty("created", in.has("created") ? in.get("created").getAsDouble() : Instant.now().toEpochMilli() / 1000.0);
        c.addProperty("likes", 0);
        c.addProperty("dislikes", 0);
        thread.add(c);
        return c;
    }

    /**
     * Isso's thread fetch honours limit, nested_limit, after and plain. This server reads only the
     * uri and always returns every comment, so hidden_replies stays 0.
     */
    private JsonObject commentThread(String uri) {
        List<JsonObject> thread = comments.get(uri);
        if (thread == null) throw new Fail(404, "No comments yet");
        JsonArray top = new JsonArray();
        for (JsonObject c : thread) {
            if (c.has("parent")) continue;
            JsonObject t = parse(c.toString().getBytes(StandardCharsets.UTF_8)).getAsJsonObject();
            JsonArray replies = new JsonArray();
            for (JsonObject r : thread) if (r.has("parent") && r.get("parent").equals(c.get("id"))) replies.add(r);
            t.add("replies", replies);
            t.addProperty("total_replies", replies.size());
            t.addProperty("hidden_replies", 0);
            top.add(t);
        }
        JsonObject o = new JsonObject();
        o.add("id", null);
        o.addProperty("total_replies", top.size());
        o.addProperty("hidden_replies", 0);
        o.add("replies", top);
        return o;
    }

    // ---- helpers ----

    private Reply file(String name) {
        byte[] data = photos.get(name);
        if (data == null && !name.contains("/") && !name.contains("..")) {
            try (InputStream in = LocalServer.class.getResourceAsStream("/server/files/" + name)) {
                if (in != null) data = in.readAllBytes();
            } catch (IOException e) {
                throw new Fail(500, e.toString());
            }
        }
        if (data == null) throw new Fail(404, "No file " + name);
        String ext = name.substring(name.lastIndexOf('.') + 1);
        String type = Map.of("pdf", "application/pdf", "epub", "application/epub+zip", "png", "image/png", "jpg", "image/jpeg")
                .getOrDefault(ext, "application/octet-stream");
        return new Reply(200, type, data);
    }

    /** Seed values: "{host}" becomes url(), "day+N HH:mm" a date-time N days from today, "epoch-Nh" epoch seconds. */
    private JsonElement resolve(JsonElement e) {
        if (e.isJsonObject()) {
            JsonObject o = new JsonObject();
            for (Map.Entry<String, JsonElement> entry : e.getAsJsonObject().entrySet()) o.add(entry.getKey(), resolve(entry.getValue()));
            return o;
        }
        if (e.isJsonArray()) {
            JsonArray a = new JsonArray();
            for (JsonElement item : e.getAsJsonArray()) a.add(resolve(item));
            return a;
        }
        if (!e.isJsonPrimitive() || !e.getAsJsonPrimitive().isString()) return e;
        String s = e.getAsString();
        Matcher day = DAY.matcher(s), epoch = EPOCH.matcher(s);
        if (day.matches()) {
            ZonedDateTime t = ZonedDateTime.of(LocalDate.now().plusDays(Long.parseLong(day.group(1))),
                    LocalTime.of(Integer.parseInt(day.group(2)), Integer.parseInt(day.group(3))), ZoneId.systemDefault());
            return new JsonPrimitive(t.format(DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ssxxx")));
        }
        if (epoch.matches()) return new JsonPrimitive(Instant.now().getEpochSecond() + Long.parseLong(epoch.group(1)) * 3600);
        return new JsonPrimitive(s.replace("{host}", url()));
    }

    private static JsonObject find(JsonArray items, String key, String value) {
        for (JsonElement e : items) if (e.getAsJsonObject().get(key).getAsString().equals(value)) return e.getAsJsonObject();
        return null;
    }

    private static JsonArray without(JsonArray items, String key) {
        JsonArray copy = parse(items.toString().getBytes(StandardCharsets.UTF_8)).getAsJsonArray();
        for (JsonElement e : copy) e.getAsJsonObject().remove(key);
        return copy;
    }

    private static JsonElement parse(byte[] json) {
        return new JsonParser().parse(new String(json, StandardCharsets.UTF_8));
    }

    private static JsonObject wrap(String key, JsonElement value) {
        JsonObject o = new JsonObject();
        o.add(key, value);
        return o;
    }

    private static JsonObject error(String message) {
        JsonObject o = new JsonObject();
        o.addProperty("error", message);
        return o;
    }

    private Reply json(int code, JsonElement body) {
        return new Reply(code, "application/json; charset=UTF-8", gson.toJson(body).getBytes(StandardCharsets.UTF_8));
    }

    private static Reply html(String body) {
        return new Reply(200, "text/html; charset=UTF-8", ("<!DOCTYPE html><html><head><meta charset=\"utf-8\">"
                + "<meta name=\"viewport\" content=\"width=device-width\"></head><body>" + body + "</body></html>")
                .getBytes(StandardCharsets.UTF_8));
    }

    /** Form bodies and query strings: name=value pairs, URL-encoded. */
    private static Map<String, String> decode(String s) {
        Map<String, String> map = new LinkedHashMap<>();
        if (s == null || s.isEmpty()) return map;
        for (String pair : s.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) map.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                    URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
        return map;
    }

    private static String esc(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    private static String nz(String s) {
        return s == null ? "" : s;
    }
}
