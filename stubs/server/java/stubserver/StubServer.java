/*
 * Stand-in for the app's server, for local runs and tests. One origin serves what the app calls on
 * its hosts: the engage and user REST API (a request without a valid FalconSession gets 401), the
 * sign-in service as a plain stand-in (the authorize page redirects straight back with a fresh code,
 * the token endpoint issues expiring tokens, account-switch lists and switches organisations), the
 * websocket relay (/buzzard), the store page the version check reads, and placeholder pictures.
 * State lives in memory (EngageState), loaded from stubs/server/data.json.
 *
 * In-process: new StubServer(0, path).start(); origin(); stop(). Alone: main(port [data file]).
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import fi.iki.elonen.NanoWSD;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

import static stubserver.EngageState.empty;
import static stubserver.EngageState.str;

public class StubServer extends NanoWSD {

    private static final String API = "/api/engage/";
    /** A post, its comment, or that comment's reply: contents/{contentId}[/comments/{id}[/replies/{id}]]. */
    private static final String LEVELS = "contents/([^/]+)(?:/comments/([^/]+)(?:/replies/([^/]+))?)?";
    private static final Map<String, String> PREFIX = new HashMap<>();

    static {
        PREFIX.put("fb", "facebook");
        PREFIX.put("tw", "twitter");
        PREFIX.put("in", "linkedin");
        PREFIX.put("ig", "instagram");
    }

    private final EngageState state;
    private final Relay relay = new Relay(20);
    private final List<Route> routes = new ArrayList<>();
    /** Codes, access and refresh tokens by their value. */
    private final Map<String, Grant> grants = new ConcurrentHashMap<>();
    /** FalconSession keys to user ids. */
    private final Map<String, String> sessions = new ConcurrentHashMap<>();
    private final SecureRandom random = new SecureRandom();
    /** The account the emulated browser is signed in to; the next authorize request gets a code for it. */
    private volatile String browserAccount;
    /** How many token requests from now on the sign-in service answers 503, as when it is briefly down. */
    private final AtomicInteger tokenOutages = new AtomicInteger();

    public StubServer(int port, Path data) throws IOException {
        super("localhost", port);
        state = new EngageState(new String(Files.readAllBytes(data), StandardCharsets.UTF_8));
        routes();
    }

    /** Runs the server alone: port (0 = a free one) and, optionally, the data file. */
    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 0;
        StubServer server = new StubServer(port, Paths.get(args.length > 1 ? args[1] : "stubs/server/data.json"));
        server.start();
        System.out.println("Stub server listening on " + server.origin());
        new CountDownLatch(1).await();
    }

    @Override
    public void start() throws IOException {
        start(0, true); // no read timeout: websockets stay open between frames
    }

    @Override
    public void stop() {
        relay.stop();
        super.stop();
    }

    public String origin() {
        return "http://localhost:" + getListeningPort();
    }

    /** Ends every FalconSession, as when they expire on the server. */
    public void expireSessions() {
        sessions.clear();
    }

    /** Sets the version the store page gives for the app's package. */
    public void setStoreVersion(String packageName, String version) {
        synchronized (state) {
            state.data.getAsJsonObject("store").addProperty(packageName, version);
        }
    }

    /** Ends every code, access and refresh token, as when they expire on the sign-in service. */
    public void expireTokens() {
        grants.clear();
    }

    /** The next given number of token requests are answered 503 (Service Unavailable). */
    public void refuseTokenRequests(int count) {
        tokenOutages.set(count);
    }

    /** Sets how long the access tokens issued from now on last. */
    public void setAccessTokenSeconds(int seconds) {
        synchronized (state) {
            state.data.addProperty("accessTokenSeconds", seconds);
        }
    }

    /** Adds an item that arrived from a network, in the data file's shape; gives its id. */
    public String receive(String itemJson) {
        return state.add(JsonParser.parseString(itemJson).getAsJsonObject(), null, null);
    }

    /** Takes out an item that a test added, with its comments and replies. */
    public void remove(String id) {
        state.remove(id);
    }

    /** The ids of all items, oldest first. */
    public List<String> ids() {
        return state.ids();
    }

    /** An item as the app would get it (with comments or replies), or null. */
    public JsonObject item(String id) {
        JsonObject it = state.peek(id);
        return it == null ? null : JsonParser.parseString(it.toString().replace("{origin}", origin())).getAsJsonObject();
    }

    /** Mails sent through the forward endpoint. */
    public List<JsonObject> outbox() {
        synchronized (state) {
            return new ArrayList<>(state.outbox);
        }
    }

    // ---------------------------------------------------------------- routes

    private void routes() {
        // sign-in service (any realm name: the app's token URLs name three)
        on("GET", "/auth/realms/[^/]+/protocol/openid-connect/auth", this::authorize);
        on("POST", "/auth/realms/[^/]+/protocol/openid-connect/token", this::token);
        on("GET", "/auth/realms/[^/]+/protocol/openid-connect/logout", r -> {
            browserAccount = null;
            return redirect(r.param("redirect_uri"));
        });
        on("GET", "/auth/realms/[^/]+/account-switch/accounts", r -> {
            JsonArray out = new JsonArray();
            for (JsonObject u : accounts(bearer(r))) {
                JsonObject a = new JsonObject();
                a.addProperty("id", str(u, "id"));
                a.addProperty("organizationName", str(state.byId("organisations", str(u, "orgId")), "name"));
                out.add(a);
            }
            return json(r, 200, out);
        });
        on("PUT", "/auth/realms/[^/]+/account-switch/([^/]+)", r -> {
            for (JsonObject u : accounts(bearer(r))) if (str(u, "id").equals(r.g[1])) {
                browserAccount = r.g[1];
                return none();
            }
            throw new HttpError(404, "No account " + r.g[1]);
        });
        // store page and pictures
        on("GET", "/store/apps/details", r -> {
            String version = str(state.data.getAsJsonObject("store"), r.param("id"));
            if (version == null) throw new HttpError(404, "No app " + r.param("id"));
            return newFixedLengthResponse(Response.Status.OK, "text/html; charset=UTF-8", "<html><body><h1>" + r.param("id")
                    + "</h1><div class=\"info\"><div class=\"label\">Current Version</div><span class=\"value\">" + version + "</span></div></body></html>");
        });
        on("GET", "/media/([^/]+)", r -> png(r.g[1], 160));
        on("GET", "/v1/channels/([^/]+)/facebookprofile/([^/]+)/picture", r -> {
            session(r);
            return png(r.g[2], 64);
        });
        // user service
        on("POST", "/api/1/auth", r -> {
            Map<String, String> f = r.form();
            for (JsonObject u : state.all("users", "login", String.valueOf(f.get("username"))))
                if (str(u, "password").equals(f.get("password"))) return envelope(r, newSession(u));
            throw new HttpError(401, "Wrong user name or password");
        });
        on("POST", "/api/1/newSession", r -> envelope(r, newSession(bearer(r))));
        on("GET", "/api/1/logout", r -> {
            String key = r.cookie("FalconSession");
            if (key != null) sessions.remove(key);
            return envelope(r, new JsonObject());
        });
        on("GET", "/api/1/user", r -> envelope(r, state.environment(r.user)));
        on("POST", "/api/1/org/1/admin-context-switch/([^/]+)", r -> envelope(r, state.switchTeam(r.user, r.g[1], str(r.json(), "teamId"))));
        // /api/1 content actions
        on("GET", "/api/1/templates", r -> json(r, 200, state.templates(r.user)));
        on("PUT|DELETE", "/api/1/contents/(?:([^/]+)/)?([^/]+)/(markasspam|markaspriority)", r -> {
            state.mark(state.under(r.user, r.g[1], r.g[2]), r.g[3].equals("markasspam") ? "userSpam" : "userPriorityLevel", r.method.equals("PUT"));
            return json(r, 200, new JsonObject());
        });
        on("PUT", "/api/1/contents/(?:([^/]+)/)?([^/]+)/sentiment", r -> {
            state.sentiment(state.under(r.user, r.g[1], r.g[2]), r.param("sentiment"));
            return json(r, 200, new JsonObject());
        });
        on("POST", "/api/1/contents/([^/]+)/([^/]+)/reply", r -> json(r, 200, state.reply(r.user, state.under(r.user, r.g[1], r.g[2]), r.text(), false, null)));
        on("POST", "/api/1/contents/([^/]+)/comment", r -> json(r, 200, state.reply(r.user, state.at(r.user, r.g[1], null, null), r.text(), false, null)));
        on("DELETE", "/api/1/contents/(?:([^/]+)/)?([^/]+)", r -> {
            state.delete(r.user, state.under(r.user, r.g[1], r.g[2]));
            return json(r, 200, new JsonObject());
        });
        // engage: reading
        on("GET", API + "contents/([^/]+)", r -> json(r, 200, state.item(r.user, r.g[1])));
        on("POST", API + "search", r -> json(r, 200, state.search(r.user, r.json(), r.number("offset"), r.number("limit"))));
        on("POST", API + "search/([^/]+)/messages", r -> json(r, 200, state.messages(r.user, r.g[1], r.json(), r.number("offset"), r.number("limit"))));
        on("GET", API + "moderators/([^/]+)/feeds", r -> json(r, 200, state.feeds(r.user, r.g[1])));
        on("GET", API + "templates/whatsapp/byChannelId", r -> json(r, 200, state.whatsappTemplates(r.user, r.param("channelId"))));
        // engage: state of an item
        on("PUT", API + LEVELS + "/read", r -> {
            state.markRead(r.user, state.at(r.user, r.g[1], r.g[2], r.g[3]), r.param("network"));
            return none();
        });
        on("PUT|DELETE", API + LEVELS + "/like", r -> {
            state.like(state.at(r.user, r.g[1], r.g[2], r.g[3]), r.method.equals("PUT"));
            return none();
        });
        on("POST", API + "contents/([^/]+)/assign", r -> {
            state.assign(r.user, state.any(r.user, r.g[1]), r.json());
            return json(r, 200, new JsonObject());
        });
        on("DELETE", API + "contents/([^/]+)/assign", r -> {
            state.unassign(state.any(r.user, r.g[1]));
            return json(r, 200, new JsonObject());
        });
        on("POST", API + "forward/([^/]+)/email", r -> {
            state.forward(r.user, state.any(r.user, r.g[1]), r.json());
            return json(r, 200, new JsonObject());
        });
        on("POST", API + "contents/([^/]+)/notes", r -> {
            state.note(state.any(r.user, r.g[1]), r.body);
            return json(r, 200, new JsonObject());
        });
        on("DELETE", API + "(fb|tw|in|ig)/" + LEVELS, r -> {
            JsonObject it = state.at(r.user, r.g[2], r.g[3], r.g[4]);
            EngageState.network(it, PREFIX.get(r.g[1]));
            state.delete(r.user, it);
            return json(r, 200, new JsonObject());
        });
        // engage: writing
        on("POST", API + "(fb|in|ig)/contents/([^/]+)/comments", r -> reply(r, state.at(r.user, r.g[2], null, null), false, null));
        on("POST", API + "(fb|in)/contents/([^/]+)/comments/([^/]+)/replies", r -> reply(r, state.at(r.user, r.g[2], r.g[3], null), false, null));
        on("POST", API + "(fb|tw)/contents/([^/]+)/messages", r -> reply(r, state.at(r.user, r.g[2], null, null), true, null));
        on("POST", API + "(tw)/contents/([^/]+)/reply", r -> reply(r, state.any(r.user, r.g[2]), false, r.part("responderChannelUuid")));
        on("POST", API + "tw/" + LEVELS + "/(retweet|quote)", r -> {
            JsonObject it = state.at(r.user, r.g[1], r.g[2], r.g[3]);
            String quote = r.g[4].equals("quote") ? r.part("text") : null;
            if (quote != null && quote.isEmpty()) throw new HttpError(400, "Empty quote", "twitter");
            return json(r, 200, state.retweet(r.user, it, r.part("responderChannelUuid"), quote));
        });
        on("POST", API + "conversations/([^/]+)/messages", r -> {
            JsonObject it = state.at(r.user, r.g[1], null, null), body = r.json();
            EngageState.network(it, "whatsapp");
            if (!"text".equals(str(body, "type"))) throw new HttpError(400, "Only text messages", "whatsapp");
            return json(r, 200, state.reply(r.user, it, str(body, "text"), true, null));
        });
        on("POST", API + "conversations/([^/]+)/watemplates", r -> json(r, 200, state.sendWhatsappTemplate(r.user, state.at(r.user, r.g[1], null, null), r.json())));
    }

    /** A comment, reply or message through a network's own path: the item must be of that network. */
    private Response reply(Req r, JsonObject target, boolean dm, String responderUuid) {
        EngageState.network(target, PREFIX.get(r.g[1]));
        return json(r, 200, state.reply(r.user, target, r.text(), dm, responderUuid));
    }

    private void on(String methods, String regex, Handler h) {
        routes.add(new Route(methods, Pattern.compile(regex), h));
    }

    @Override
    public Response serve(IHTTPSession session) {
        if (isWebsocketRequested(session) && ("/buzzard".equals(session.getUri()) ? valid(param(session, "token"), 'a') : null) == null)
            return error(new HttpError(401, "The relay needs a valid access token"));
        return super.serve(session);
    }

    @Override
    protected WebSocket openWebSocket(IHTTPSession handshake) {
        JsonObject u = state.byId("users", valid(param(handshake, "token"), 'a').user);
        return relay.open(handshake, str(u, "id"), str(u, "orgId"));
    }

    @Override
    protected Response serveHttp(IHTTPSession session) {
        try {
            Req r = new Req(session);
            boolean pathKnown = false;
            for (Route route : routes) {
                Matcher m = route.pattern.matcher(r.path);
                if (!m.matches()) continue;
                pathKnown = true;
                if (!r.method.matches(route.methods)) continue;
                r.g = new String[m.groupCount() + 1];
                for (int i = 0; i <= m.groupCount(); i++) r.g[i] = m.group(i);
                if (r.path.startsWith("/api/") && !r.path.matches("/api/1/(auth|newSession|logout)")) r.user = session(r);
                return route.handler.on(r);
            }
            throw pathKnown ? new HttpError(405, r.method + " not allowed on " + r.path) : new HttpError(404, "Nothing at " + r.path);
        } catch (HttpError e) {
            return error(e);
        } catch (RuntimeException | IOException e) {
            return error(new HttpError(400, String.valueOf(e.getMessage())));
        }
    }

    @Override
    protected boolean useGzipWhenAccepted(Response r) {
        // NanoHTTPD by default gzips text and JSON answers when the client accepts gzip; this
        // override sends every answer uncompressed.
        return false;
    }

    // ---------------------------------------------------------------- sign-in and sessions

    /** The authorize page: no form, straight back to the redirect URI with a fresh code for the browser's account. */
    private Response authorize(Req r) {
        if (!"code".equals(r.param("response_type"))) throw new HttpError(400, "Only response_type=code");
        if (!str(state.data, "clientId").equals(r.param("client_id"))) throw new HttpError(400, "Unknown client");
        String redirect = r.param("redirect_uri"), hint = r.param("login_hint");
        if (empty(redirect)) throw new HttpError(400, "No redirect_uri");
        // login_hint picks the account outright and no password is ever asked for, whereas under
        // OpenID Connect a login_hint only suggests which account to sign in with and the real
        // sign-in page still asks for credentials.
        JsonObject u = hint != null ? first(hint) : browserAccount != null ? state.byId("users", browserAccount) : first(str(state.data, "defaultLogin"));
        if (u == null) throw new HttpError(400, "Unknown user " + hint);
        browserAccount = str(u, "id");
        String code = token();
        grants.put(code, new Grant('c', browserAccount, redirect, 60));
        String state = r.param("state");
        return redirect(redirect + (redirect.contains("?") ? "&" : "?") + "code=" + code + (state == null ? "" : "&state=" + encode(state)));
    }

    private Response token(Req r) throws IOException {
        if (tokenOutages.getAndUpdate(n -> Math.max(0, n - 1)) > 0) return oauthError(503, "temporarily_unavailable", "Try again");
        Map<String, String> f = r.form();
        if (!str(state.data, "clientId").equals(f.get("client_id"))) return oauthError(401, "unauthorized_client", "Unknown client");
        Grant g;
        if ("authorization_code".equals(f.get("grant_type"))) {
            g = valid(f.get("code"), 'c');
            grants.remove(String.valueOf(f.get("code")));
            if (g == null || !g.redirect.equals(f.get("redirect_uri"))) return oauthError(400, "invalid_grant", "Code not valid");
        } else if ("refresh_token".equals(f.get("grant_type"))) {
            g = valid(f.get("refresh_token"), 'r');
            if (g == null) return oauthError(400, "invalid_grant", "Refresh token not valid");
        } else {
            return oauthError(400, "unsupported_grant_type", String.valueOf(f.get("grant_type")));
        }
        int access = state.data.get("accessTokenSeconds").getAsInt(), refresh = state.data.get("refreshTokenSeconds").getAsInt();
        String at = token(), rt = token();
        grants.put(at, new Grant('a', g.user, null, access));
        grants.put(rt, new Grant('r', g.user, null, refresh));
        JsonObject o = new JsonObject();
        o.addProperty("access_token", at);
        o.addProperty("expires_in", access);
        o.addProperty("refresh_expires_in", refresh);
        o.addProperty("refresh_token", rt);
        o.addProperty("token_type", "Bearer");
        // The scope is always "offline_access", and no scope sent to the authorize page is ever
        // read, whereas a real OAuth 2.0 token endpoint answers with the scope it actually
        // granted.
        o.addProperty("scope", "offline_access");
        return json(r, 200, o);
    }

    private Response oauthError(int status, String error, String description) {
        JsonObject o = new JsonObject();
        o.addProperty("error", error);
        o.addProperty("error_description", description);
        return newFixedLengthResponse(status(status), "application/json", o.toString());
    }

    private Grant valid(String value, char kind) {
        Grant g = value == null ? null : grants.get(value);
        return g != null && g.kind == kind && g.expires > System.currentTimeMillis() ? g : null;
    }

    /** The user of a valid, unexpired access token in the authorization header. */
    private JsonObject bearer(Req r) {
        String h = r.headers.get("authorization");
        Grant g = h != null && h.regionMatches(true, 0, "Bearer ", 0, 7) ? valid(h.substring(7).trim(), 'a') : null;
        if (g == null) throw new HttpError(401, "No valid access token");
        return state.byId("users", g.user);
    }

    /** The user of the FalconSession cookie (or X-Falcon-Session header, as the picture loader sends it). */
    private JsonObject session(Req r) {
        String key = r.cookie("FalconSession");
        if (key == null) key = r.headers.get("x-falcon-session");
        String user = key == null ? null : sessions.get(key);
        if (user == null) throw new HttpError(401, "No valid session");
        return state.byId("users", user);
    }

    private JsonObject newSession(JsonObject u) {
        String key = token();
        sessions.put(key, str(u, "id"));
        JsonObject o = new JsonObject();
        o.addProperty("sessionKey", key);
        return o;
    }

    /** The accounts (one user per organisation) of the person behind u. */
    private List<JsonObject> accounts(JsonObject u) {
        return state.all("users", "login", str(u, "login"));
    }

    private JsonObject first(String login) {
        List<JsonObject> all = state.all("users", "login", login);
        return all.isEmpty() ? null : all.get(0);
    }

    private String token() {
        byte[] b = new byte[24];
        random.nextBytes(b);
        StringBuilder s = new StringBuilder();
        for (byte x : b) s.append(String.format("%02x", x));
        return s.toString();
    }

    // ---------------------------------------------------------------- answers

    private static Response json(Req r, int status, JsonElement body) {
        String text = body.toString().replace("{origin}", "http://" + r.headers.get("host"));
        return newFixedLengthResponse(status(status), "application/json; charset=UTF-8", text);
    }

    /** The /api/1 envelope: {"status", "version", "response"}. */
    private static Response envelope(Req r, JsonElement response) {
        JsonObject o = new JsonObject();
        o.addProperty("status", "success");
        o.addProperty("version", "1");
        o.add("response", response);
        return json(r, 200, o);
    }

    private static Response none() {
        return newFixedLengthResponse(Response.Status.NO_CONTENT, null, null);
    }

    @SuppressWarnings("deprecation") // FOUND is the 302 the sign-in service answers with
    private static Response redirect(String location) {
        if (empty(location)) throw new HttpError(400, "No redirect_uri");
        Response res = newFixedLengthResponse(Response.Status.FOUND, "text/plain", "");
        res.addHeader("Location", location);
        return res;
    }

    private static Response error(HttpError e) {
        JsonObject o = new JsonObject();
        o.addProperty("status", e.status);
        o.addProperty("error", e.getMessage());
        o.addProperty("message", e.getMessage());
        if (e.network != null) o.addProperty("network", e.network);
        return newFixedLengthResponse(status(e.status), "application/json; charset=UTF-8", o.toString());
    }

    private static Response.IStatus status(int code) {
        for (Response.Status s : Response.Status.values()) if (s.getRequestStatus() == code) return s;
        return Response.Status.BAD_REQUEST;
    }

    /** A placeholder picture: one solid square in a colour taken from the name. */
    private static Response png(String name, int size) throws IOException {
        int rgb = 0x404040 | (name.hashCode() & 0x7f7f7f);
        ByteArrayOutputStream raw = new ByteArrayOutputStream();
        for (int y = 0; y < size; y++) {
            raw.write(0);
            for (int x = 0; x < size; x++) raw.write(new byte[]{(byte) (rgb >> 16), (byte) (rgb >> 8), (byte) rgb});
        }
        ByteArrayOutputStream z = new ByteArrayOutputStream();
        try (DeflaterOutputStream d = new DeflaterOutputStream(z)) {
            raw.writeTo(d);
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
        chunk(out, "IHDR", new byte[]{0, 0, (byte) (size >> 8), (byte) size, 0, 0, (byte) (size >> 8), (byte) size, 8, 2, 0, 0, 0});
        chunk(out, "IDAT", z.toByteArray());
        chunk(out, "IEND", new byte[0]);
        byte[] bytes = out.toByteArray();
        return newFixedLengthResponse(Response.Status.OK, "image/png", new ByteArrayInputStream(bytes), bytes.length);
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] data) throws IOException {
        CRC32 crc = new CRC32();
        crc.update(type.getBytes(StandardCharsets.US_ASCII));
        crc.update(data);
        int n = data.length;
        out.write(new byte[]{(byte) (n >> 24), (byte) (n >> 16), (byte) (n >> 8), (byte) n});
        out.write(type.getBytes(StandardCharsets.US_ASCII));
        out.write(data);
        long c = crc.getValue();
        out.write(new byte[]{(byte) (c >> 24), (byte) (c >> 16), (byte) (c >> 8), (byte) c});
    }

    private static String param(IHTTPSession s, String name) {
        List<String> v = s.getParameters().get(name);
        return v == null || v.isEmpty() ? null : v.get(0);
    }

    private static String encode(String s) {
        try {
            return URLEncoder.encode(s, "UTF-8");
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    // ---------------------------------------------------------------- plumbing

    private interface Handler {
        Response on(Req r) throws IOException;
    }

    private static final class Route {
        final String methods;
        final Pattern pattern;
        final Handler handler;

        Route(String methods, Pattern pattern, Handler handler) {
            this.methods = methods;
            this.pattern = pattern;
            this.handler = handler;
        }
    }

    private static final class Grant {
        final char kind; // c code, a access token, r refresh token
        final String user, redirect;
        final long expires;

        Grant(char kind, String user, String redirect, int seconds) {
            this.kind = kind;
            this.user = user;
            this.redirect = redirect;
            this.expires = System.currentTimeMillis() + seconds * 1000L;
        }
    }

    /** One request: method, path, query, headers (lower-case names) and body text. */
    private static final class Req {
        final String method, path, body, type;
        final Map<String, String> headers;
        final IHTTPSession session;
        String[] g;
        JsonObject user;

        Req(IHTTPSession s) throws IOException {
            method = s.getMethod().name();
            path = s.getUri();
            session = s;
            headers = s.getHeaders();
            String length = headers.get("content-length");
            byte[] b = new byte[length == null ? 0 : Integer.parseInt(length.trim())];
            new DataInputStream(s.getInputStream()).readFully(b);
            body = new String(b, StandardCharsets.UTF_8);
            type = String.valueOf(headers.get("content-type")).toLowerCase();
        }

        String param(String name) {
            return StubServer.param(session, name);
        }

        Integer number(String name) {
            String v = param(name);
            return empty(v) ? null : Integer.valueOf(v);
        }

        JsonObject json() {
            if (body.trim().isEmpty()) return new JsonObject();
            JsonElement e = JsonParser.parseString(body);
            if (!e.isJsonObject()) throw new HttpError(400, "Expected a JSON object");
            return e.getAsJsonObject();
        }

        Map<String, String> form() throws IOException {
            Map<String, String> out = new HashMap<>();
            for (String pair : body.split("&")) {
                int i = pair.indexOf('=');
                if (i > 0) out.put(URLDecoder.decode(pair.substring(0, i), "UTF-8"), URLDecoder.decode(pair.substring(i + 1), "UTF-8"));
            }
            return out;
        }

        /** The text of a comment: the "text" part of a multipart body, "text" of a JSON one, or the plain body. */
        String text() {
            if (type.startsWith("multipart/")) return part("text");
            if (type.contains("json")) return str(json(), "text");
            return body;
        }

        String part(String name) {
            Matcher m = Pattern.compile("boundary=\"?([^\";]+)").matcher(String.valueOf(headers.get("content-type")));
            if (!m.find()) throw new HttpError(400, "Expected a multipart body");
            for (String p : body.split(Pattern.quote("--" + m.group(1)))) {
                int i = p.indexOf("\r\n\r\n");
                if (i >= 0 && p.substring(0, i).contains("name=\"" + name + "\"")) {
                    String v = p.substring(i + 4);
                    return v.endsWith("\r\n") ? v.substring(0, v.length() - 2) : v;
                }
            }
            return null;
        }

        String cookie(String name) {
            String c = headers.get("cookie");
            if (c != null) for (String kv : c.split(";")) {
                String[] p = kv.trim().split("=", 2);
                if (p.length == 2 && p[0].equals(name)) return p[1];
            }
            return null;
        }
    }
}
