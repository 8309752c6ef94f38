/*
 * Stand-in for the app's server, for local runs and tests: the in-memory state of the stub server.
 * It is loaded from stubs/server/data.json (organisations, users, teams, channels, items with their
 * comments and replies, saved feeds, templates) and every answer is computed from it; the actions
 * of the engage API change it. All methods run under one lock.
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.time.Instant;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

final class EngageState {

    final JsonObject data;
    /** Every post, comment and reply by its falcon id; comments and replies point up by falcon.contentId/parentId. */
    private final Map<String, JsonObject> items = new LinkedHashMap<>();
    /** Mails sent through the forward endpoint. */
    final List<JsonObject> outbox = new ArrayList<>();
    private final Instant start = Instant.now().truncatedTo(ChronoUnit.SECONDS);
    private int seq;

    EngageState(String json) {
        data = JsonParser.parseString(json).getAsJsonObject();
        for (JsonElement e : data.getAsJsonArray("items")) add(e.getAsJsonObject(), null, null);
    }

    // ---------------------------------------------------------------- loading

    /** Adds an item of the data file's shape; nested "replies" are its comments (of a post) or replies (of a comment). */
    synchronized String add(JsonObject it, JsonObject post, JsonObject comment) {
        JsonArray kids = it.has("replies") ? it.remove("replies").getAsJsonArray() : new JsonArray();
        JsonObject f = obj(it, "falcon"), m = obj(it, "meta");
        String id = str(f, "id");
        if (id == null) f.addProperty("id", id = "n" + (++seq));
        if (items.containsKey(id)) throw new HttpError(409, "Item " + id + " exists");
        if (post != null) it.addProperty("channelId", str(post, "channelId"));
        JsonObject ch = byId("channels", str(it, "channelId"));
        if (ch == null) throw new HttpError(400, "Unknown channel " + str(it, "channelId"));
        String net = str(ch, "type");
        it.addProperty("id", id);
        def(it, "networkId", id);
        f.addProperty("network", net);
        f.addProperty("contentId", post == null ? id : id(post));
        if (comment != null) f.addProperty("parentId", id(comment));
        def(f, "type", post == null ? ("twitter".equals(net) ? "tweet" : "youtube".equals(net) ? "video" : "post") : childType(post));
        if (!it.has("sender")) it.add("sender", ownSender(ch));
        def(f, "readStatus", own(it) ? "READ" : "UNREAD");
        def(f, "networkStatus", "PUBLISHED");
        String created = str(m, "createdDate");
        m.addProperty("createdDate", created == null ? now() : created.startsWith("now-") ? ago(created.substring(4)) : created);
        def(m, "contentType", "text");
        if (!m.has("likeCount")) m.addProperty("likeCount", 0);
        if (!m.has("shareCount")) m.addProperty("shareCount", 0);
        obj(it, "prediction");
        if ("facebook".equals(net)) { JsonObject fb = obj(it, "facebook"); def(fb, "likedBy", ""); if (!fb.has("unpublished")) fb.addProperty("unpublished", false); }
        if ("twitter".equals(net)) {
            JsonObject tw = obj(it, "twitter");
            for (String k : new String[]{"isMention", "favorited", "retweet", "retweetedByMe", "retweetedByMeInFalcon"}) if (!tw.has(k)) tw.addProperty(k, false);
            tw.addProperty("isRoot", post == null);
            tw.addProperty("threadId", post == null ? id : id(post));
        }
        items.put(id, it);
        for (JsonElement k : kids) add(k.getAsJsonObject(), post == null ? it : post, post == null ? null : it);
        return id;
    }

    /** The ids of all items, oldest first, for tests that look for what the app wrote. */
    synchronized List<String> ids() {
        return new ArrayList<>(items.keySet());
    }

    /** Takes an item out with its comments and replies, for tests that add items. */
    synchronized void remove(String id) {
        JsonObject it = items.get(id);
        if (it == null) return;
        for (JsonObject d : descendants(it)) items.remove(id(d));
        items.remove(id);
    }

    private String ago(String span) {
        long n = Long.parseLong(span.substring(0, span.length() - 1));
        ChronoUnit u = span.endsWith("d") ? ChronoUnit.DAYS : span.endsWith("h") ? ChronoUnit.HOURS : ChronoUnit.MINUTES;
        return start.minus(n, u).toString();
    }

    private static String childType(JsonObject post) {
        String t = str(obj(post, "falcon"), "type"), net = str(obj(post, "falcon"), "network");
        if ("dmthread".equals(t)) return "dmtweet";
        if ("messagethread".equals(t) || "conversation".equals(t)) return "message";
        return "twitter".equals(net) ? "tweet" : "comment";
    }

    private static JsonObject ownSender(JsonObject ch) {
        JsonObject s = new JsonObject();
        s.addProperty("id", str(ch, "id"));
        s.addProperty("name", str(ch, "name"));
        s.addProperty("handle", str(ch, "profileName"));
        s.addProperty("thumb", str(ch, "profileImageURL"));
        s.addProperty("isOwn", true);
        s.addProperty("isFromApp", true);
        return s;
    }

    // ---------------------------------------------------------------- organisation, users, teams, channels

    JsonObject byId(String list, String id) {
        if (id != null) for (JsonElement e : data.getAsJsonArray(list)) {
            JsonObject o = e.getAsJsonObject();
            if (id.equals(str(o, "id")) || id.equals(str(o, "uuid"))) return o;
        }
        return null;
    }

    List<JsonObject> all(String list, String key, String value) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonElement e : data.getAsJsonArray(list)) {
            JsonObject o = e.getAsJsonObject();
            if (value.equals(str(o, key))) out.add(o);
        }
        return out;
    }

    private List<JsonObject> teamsOf(JsonObject u) {
        if (bool(u, "isAdmin")) return all("teams", "orgId", str(u, "orgId"));
        List<JsonObject> out = new ArrayList<>();
        for (JsonElement t : u.getAsJsonArray("teamIds")) out.add(byId("teams", t.getAsString()));
        return out;
    }

    /** Channels the user works on: an admin all of the organisation's or those of the team he acts as, others those of their teams. */
    synchronized Set<String> channelsOf(JsonObject u) {
        Set<String> out = new HashSet<>();
        String ctx = str(u, "contextTeamId");
        if (bool(u, "isAdmin") && empty(ctx)) {
            for (JsonObject c : all("channels", "orgId", str(u, "orgId"))) out.add(str(c, "id"));
        } else {
            for (JsonObject t : bool(u, "isAdmin") ? Arrays.asList(byId("teams", ctx)) : teamsOf(u))
                for (JsonElement c : t.getAsJsonArray("channelIds")) out.add(c.getAsString());
        }
        return out;
    }

    private static JsonObject userJson(JsonObject u) {
        JsonObject o = new JsonObject();
        for (String k : new String[]{"id", "uuid", "name", "firstName", "lastName", "isAdmin", "fbId", "profilePicture", "createdDate"})
            if (u.has(k)) o.add(k, u.get(k));
        return o;
    }

    private static JsonObject teamJson(JsonObject t) {
        JsonObject o = new JsonObject();
        for (String k : new String[]{"id", "name", "orgId", "color"}) o.add(k, t.get(k));
        return o;
    }

    /** The answer of GET /api/1/user: the user with the organisation, teams, channels (with who can be assigned) and colleagues. */
    synchronized JsonObject environment(JsonObject u) {
        String orgId = str(u, "orgId");
        JsonObject org = byId("organisations", orgId), env = userJson(u);
        List<JsonObject> users = all("users", "orgId", orgId);
        JsonObject ctx = new JsonObject();
        ctx.addProperty("teamId", str(u, "contextTeamId"));
        env.add("contextSwitch", ctx);
        JsonArray teams = new JsonArray(), channels = new JsonArray(), colleagues = new JsonArray();
        for (JsonObject t : teamsOf(u)) teams.add(teamJson(t));
        Set<String> mine = channelsOf(u);
        for (JsonObject ch : all("channels", "orgId", orgId)) {
            String cid = str(ch, "id");
            if (!mine.contains(cid)) continue;
            JsonObject c = ch.deepCopy();
            c.remove("orgId");
            JsonArray au = new JsonArray(), at = new JsonArray();
            for (JsonObject t : all("teams", "orgId", orgId)) if (t.getAsJsonArray("channelIds").contains(c.get("id"))) at.add(lookup(str(t, "id"), str(t, "name"), null));
            for (JsonObject o : users) if (bool(o, "isAdmin") || canUse(o, cid)) au.add(lookup(str(o, "id"), str(o, "name"), str(o, "uuid")));
            JsonObject assignable = new JsonObject();
            assignable.add("users", au);
            assignable.add("teams", at);
            c.add("assignable", assignable);
            channels.add(c);
        }
        for (JsonObject o : users) colleagues.add(userJson(o));
        env.add("teams", teams);
        env.add("channels", channels);
        env.add("users", colleagues);
        env.addProperty("email", str(u, "email"));
        env.addProperty("userHash", Integer.toHexString(str(u, "uuid").hashCode()));
        env.addProperty("lastLogin", Instant.now().getEpochSecond());
        env.addProperty("defaultChannelRole", bool(u, "isAdmin") ? "admin" : "moderator");
        env.addProperty("orgId", orgId);
        env.addProperty("orgName", str(org, "name"));
        int mentions = 0;
        for (JsonObject it : items.values()) if (orgId.equals(str(byId("channels", str(it, "channelId")), "orgId"))) mentions++;
        double soft = org.get("softCap").getAsDouble(), hard = org.get("hardCap").getAsDouble();
        env.addProperty("orgMentionsCurrentMonth", mentions);
        env.addProperty("orgSoftCap", soft);
        env.addProperty("orgHardCap", hard);
        env.addProperty("orgCapStatus", mentions >= hard ? "hardCapReached" : mentions >= soft ? "softCapReached" : "ok");
        env.addProperty("isTrialOrg", bool(org, "isTrial"));
        env.add("expiryDate", org.get("expiryDate"));
        env.addProperty("homeSplash", false);
        return env;
    }

    private boolean canUse(JsonObject user, String channelId) {
        for (JsonObject t : teamsOf(user)) if (t.getAsJsonArray("channelIds").contains(new JsonPrimitive(channelId))) return true;
        return false;
    }

    private static JsonObject lookup(String key, String value, String uuid) {
        JsonObject o = new JsonObject();
        o.addProperty("key", key);
        o.addProperty("value", value);
        if (uuid != null) o.addProperty("uuid", uuid);
        return o;
    }

    /** Admins act as one of their organisation's teams, or as admin with an empty id. */
    synchronized JsonObject switchTeam(JsonObject u, String userId, String teamId) {
        if (!bool(u, "isAdmin")) throw new HttpError(403, "Only administrators switch team");
        if (!userId.equals(str(u, "id"))) throw new HttpError(403, "Cannot switch another user's team");
        JsonObject t = byId("teams", teamId);
        if (!empty(teamId) && (t == null || !str(t, "orgId").equals(str(u, "orgId")))) throw new HttpError(400, "Unknown team " + teamId);
        u.addProperty("contextTeamId", empty(teamId) ? "" : teamId);
        JsonObject o = new JsonObject();
        o.addProperty("teamId", str(u, "contextTeamId"));
        return o;
    }

    synchronized JsonArray feeds(JsonObject u, String uuid) {
        JsonObject who = byId("users", uuid);
        if (who == null || !str(who, "orgId").equals(str(u, "orgId"))) throw new HttpError(404, "Unknown moderator " + uuid);
        JsonArray out = new JsonArray();
        for (JsonElement e : data.getAsJsonArray("feeds"))
            if (e.getAsJsonObject().getAsJsonArray("userIds").contains(who.get("id"))) out.add(e.deepCopy());
        return out;
    }

    /** Reply templates of the user's channels; the app narrows them to the item's channel and team. */
    synchronized JsonArray templates(JsonObject u) {
        Set<String> chs = channelsOf(u);
        Set<String> teams = new HashSet<>();
        for (JsonObject t : teamsOf(u)) teams.add(str(t, "id"));
        JsonArray out = new JsonArray();
        for (JsonElement e : data.getAsJsonArray("templates")) {
            JsonObject t = e.getAsJsonObject();
            if (chs.contains(str(t, "sourceid")) && teams.contains(str(t, "teamId"))) out.add(t.deepCopy());
        }
        return out;
    }

    synchronized JsonArray whatsappTemplates(JsonObject u, String channelId) {
        JsonObject ch = byId("channels", channelId);
        if (ch == null || !channelsOf(u).contains(str(ch, "id"))) throw new HttpError(404, "Unknown channel " + channelId);
        if (!"whatsapp".equals(str(ch, "type"))) throw new HttpError(400, "Not a WhatsApp channel");
        JsonArray out = new JsonArray();
        for (JsonObject t : all("whatsappTemplates", "channelId", str(ch, "id"))) {
            JsonObject c = t.deepCopy();
            c.remove("channelId");
            out.add(c);
        }
        return out;
    }

    // ---------------------------------------------------------------- reading

    private static boolean top(JsonObject it) {
        return id(it).equals(str(obj(it, "falcon"), "contentId"));
    }

    /** Comments of a post, or replies of a comment. */
    private List<JsonObject> children(JsonObject it) {
        String id = id(it);
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject o : items.values()) {
            JsonObject f = obj(o, "falcon");
            if (top(it) ? !top(o) && id.equals(str(f, "contentId")) && str(f, "parentId") == null : id.equals(str(f, "parentId"))) out.add(o);
        }
        out.sort(Comparator.comparing(o -> Instant.parse(created(o))));
        return out;
    }

    private List<JsonObject> descendants(JsonObject it) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject k : children(it)) { out.add(k); out.addAll(descendants(k)); }
        return out;
    }

    /**
     * The item as the app reads it: counters, latest activity and read state (unread while it or
     * anything below it is unread) are computed from the state; with nest, its comments or replies.
     */
    private JsonObject render(JsonObject it, boolean nest) {
        JsonObject o = it.deepCopy(), f = obj(o, "falcon"), m = obj(o, "meta");
        o.remove("tags");
        int live = 0, prio = 0, spam = 0;
        boolean unread = unread(it);
        String latest = created(it), fromCustomer = own(it) ? null : created(it);
        JsonObject last = null;
        for (JsonObject d : descendants(it)) {
            if (deleted(d)) continue;
            live++;
            if (flag(d, "userPriorityLevel", "priorityLevel")) prio++;
            if (flag(d, "userSpam", "spam")) spam++;
            unread |= unread(d);
            if (later(created(d), latest)) latest = created(d);
            if (last == null || later(created(d), created(last))) last = d;
            if (!own(d) && later(created(d), fromCustomer)) fromCustomer = created(d);
        }
        m.addProperty("commentCount", live);
        m.addProperty("importantCommentsCount", prio);
        m.addProperty("spamCommentsCount", spam);
        m.addProperty("modifiedDate", latest);
        if (fromCustomer != null) m.addProperty("latestMessageDateFromCustomer", fromCustomer);
        if (last != null) {
            f.addProperty("latestCommentDate", created(last));
            f.addProperty("latestCommentText", str(last, "message"));
        } else if (!top(it)) {
            f.addProperty("latestCommentDate", created(it)); // a comment or message with no answers is its own latest
        }
        f.addProperty("readStatus", unread ? "UNREAD" : "READ");
        if (nest) {
            JsonArray r = new JsonArray();
            for (JsonObject k : children(it)) r.add(render(k, true));
            o.add("replies", r);
        }
        return o;
    }

    /** POST /api/engage/search: the top-level items of the user's channels that pass the filter, sorted and paged. */
    synchronized JsonObject search(JsonObject u, JsonObject filter, Integer offset, Integer limit) {
        Set<String> chs = channelsOf(u);
        List<JsonObject> hits = new ArrayList<>();
        for (JsonObject it : items.values()) {
            if (!top(it) || !chs.contains(str(it, "channelId"))) continue;
            JsonObject r = render(it, false);
            if (matches(u, filter, it, r)) hits.add(r);
        }
        String field = str(filter, "sortField");
        return page(hits, empty(field) ? "meta.createdDate" : field, !"asc".equalsIgnoreCase(str(filter, "sortDirection")), offset, limit);
    }

    /** POST /api/engage/search/{id}/messages: the comments of a post (with their replies), newest first, paged. */
    synchronized JsonObject messages(JsonObject u, String contentId, JsonObject filter, Integer offset, Integer limit) {
        List<JsonObject> hits = new ArrayList<>();
        for (JsonObject c : children(at(u, contentId, null, null))) {
            JsonObject r = render(c, true);
            if (in(filter, "status", statuses(r))) hits.add(r);
        }
        return page(hits, "meta.createdDate", true, offset, limit);
    }

    /** Any post, comment or reply the user sees, by id. */
    synchronized JsonObject any(JsonObject u, String id) {
        JsonObject it = items.get(id);
        if (it == null || !channelsOf(u).contains(str(it, "channelId"))) throw new HttpError(404, "No item " + id);
        return it;
    }

    synchronized JsonObject item(JsonObject u, String id) {
        JsonObject it = any(u, id);
        return render(it, !top(it));
    }

    /** A copy of an item as the app would get it, for tests; null when there is none. */
    synchronized JsonObject peek(String id) {
        return items.containsKey(id) ? render(items.get(id), true) : null;
    }

    private static JsonObject page(List<JsonObject> hits, String field, boolean desc, Integer offset, Integer limit) {
        Comparator<JsonObject> c = (a, b) -> compare(path(a, field), path(b, field));
        c = c.thenComparing(EngageState::id);
        hits.sort(desc ? c.reversed() : c);
        int from = Math.min(offset == null ? 0 : Math.max(0, offset), hits.size());
        int to = limit == null ? hits.size() : Math.min(hits.size(), from + Math.max(0, limit));
        JsonArray page = new JsonArray();
        for (JsonObject o : hits.subList(from, to)) page.add(o);
        JsonObject out = new JsonObject();
        out.add("items", page);
        out.addProperty("total", hits.size());
        return out;
    }

    private boolean matches(JsonObject u, JsonObject f, JsonObject raw, JsonObject r) {
        JsonObject fa = obj(r, "falcon"), m = obj(r, "meta"), s = obj(r, "sender");
        if (!in(f, "networks", canon(str(fa, "network")))) return false;
        if (!in(f, "channels", str(r, "channelId"), str(byId("channels", str(r, "channelId")), "uuid"))) return false;
        if (!in(f, "types", str(fa, "type"))) return false;
        if (!in(f, "contentType", str(m, "contentType"))) return false;
        if (!in(f, "status", statuses(r))) return false;
        if (!in(f, "sentiments", sentiment(r))) return false;
        List<String> tags = new ArrayList<>();
        if (raw.has("tags")) for (JsonElement t : raw.getAsJsonArray("tags")) tags.add(t.getAsString());
        if (!in(f, "tags", tags.toArray(new String[0]))) return false;
        if (bool(f, "onlySpam") && !flag(r, "userSpam", "spam") && m.get("spamCommentsCount").getAsInt() == 0) return false;
        if (bool(f, "onlyPriority") && !flag(r, "userPriorityLevel", "priorityLevel") && m.get("importantCommentsCount").getAsInt() == 0) return false;
        if (bool(f, "withoutUnpublished") && ("UNPUBLISHED".equals(str(fa, "networkStatus")) || bool(obj(r, "facebook"), "unpublished"))) return false;
        StringBuilder text = new StringBuilder(str(r, "message") + " " + str(s, "name") + " " + str(s, "handle"));
        for (JsonObject d : descendants(raw)) text.append(' ').append(str(d, "message"));
        String lower = text.toString().toLowerCase(Locale.ROOT);
        List<String> kw = list(f, "keywords"), notKw = list(f, "notKeywords");
        if (!kw.isEmpty() && kw.stream().noneMatch(k -> lower.contains(k.toLowerCase(Locale.ROOT)))) return false;
        if (notKw.stream().anyMatch(k -> lower.contains(k.toLowerCase(Locale.ROOT)))) return false;
        // assignment: the assignee ids asked for, or those the states stand for
        Set<String> want = new HashSet<>();
        for (String a : list(f, "assigneeId")) want.add(assignee(a));
        List<String> states = list(f, "states");
        if (want.isEmpty()) for (String st : states) {
            if (st.equals("assignedToMe")) want.add("u:" + str(u, "id"));
            if (st.equals("assignedToTeam")) for (JsonObject t : teamsOf(u)) if (!bool(u, "isAdmin") || str(t, "id").equals(str(u, "contextTeamId"))) want.add("t:" + str(t, "id"));
        }
        String has = assignee(str(fa, "assigneeId"));
        if (states.contains("unassigned") && has == null) return true;
        return (want.isEmpty() && !states.contains("unassigned")) || want.contains(has);
    }

    /** "u:<user id>" or "t:<team id>" for an assignee given by user id, user uuid or team id. */
    private String assignee(String id) {
        if (empty(id)) return null;
        JsonObject user = byId("users", id), team = byId("teams", id);
        return user != null ? "u:" + str(user, "id") : team != null ? "t:" + str(team, "id") : "?" + id;
    }

    private static String[] statuses(JsonObject r) {
        boolean read = "READ".equals(str(obj(r, "falcon"), "readStatus"));
        return deleted(r) ? new String[]{read ? "read" : "unread", "deleted"} : new String[]{read ? "read" : "unread"};
    }

    /** The sentiment the app shows: the user's over the predicted one, negative below -0.5, positive above 0.2. */
    private static String sentiment(JsonObject r) {
        JsonObject p = obj(r, "prediction");
        JsonElement v = p.has("userSentiment") ? p.get("userSentiment") : p.get("sentiment");
        if (v == null || v.isJsonNull()) return "unknown";
        double d = v.getAsDouble();
        return d < -0.5 ? "negative" : d > 0.2 ? "positive" : "neutral";
    }

    // ---------------------------------------------------------------- actions

    /** The post contentId, its comment c, or that comment's reply id, seen by the user; 404 when the path does not hold. */
    synchronized JsonObject at(JsonObject u, String contentId, String c, String id) {
        String want = id != null ? id : c != null ? c : contentId;
        JsonObject it = items.get(want);
        boolean ok = it != null && channelsOf(u).contains(str(it, "channelId"));
        if (ok) {
            JsonObject f = obj(it, "falcon");
            String parent = str(f, "parentId");
            ok = contentId.equals(str(f, "contentId")) && (c == null ? top(it) : id == null ? parent == null && !top(it) : c.equals(parent));
        }
        if (!ok) throw new HttpError(404, "No item at " + contentId + (c == null ? "" : "/" + c) + (id == null ? "" : "/" + id));
        return it;
    }

    /** An item under its immediate parent (the post of a comment, the comment of a reply) as the /api/1 paths give them. */
    synchronized JsonObject under(JsonObject u, String parent, String id) {
        JsonObject it = items.get(id);
        if (parent == null) return at(u, id, null, null);
        if (it == null) throw new HttpError(404, "No item " + id);
        JsonObject f = obj(it, "falcon");
        String p = str(f, "parentId") != null ? str(f, "parentId") : str(f, "contentId");
        if (top(it) || !parent.equals(p)) throw new HttpError(404, "No item " + parent + "/" + id);
        return at(u, str(f, "contentId"), str(f, "parentId") != null ? str(f, "parentId") : id, str(f, "parentId") != null ? id : null);
    }

    static void network(JsonObject it, String... nets) {
        String n = canon(str(obj(it, "falcon"), "network"));
        if (!Arrays.asList(nets).contains(n)) throw new HttpError(400, "Item " + id(it) + " is a " + n + " item", n);
    }

    synchronized void markRead(JsonObject u, JsonObject it, String network) {
        String n = str(obj(it, "falcon"), "network");
        if (network == null || !network.equals(displayName(n).toLowerCase(Locale.ROOT))) throw new HttpError(400, "Item " + id(it) + " is not on " + network, n);
        setAll(it, "readStatus", "READ", u);
    }

    synchronized void delete(JsonObject u, JsonObject it) {
        if ("twitter".equals(str(obj(it, "falcon"), "network")) && !own(it)) throw new HttpError(403, "Only the channel's own tweets can be deleted", "twitter");
        setAll(it, "networkStatus", "DELETED", u);
    }

    /** Sets a falcon status on the item and everything below it, noting who did it. */
    private void setAll(JsonObject it, String key, String value, JsonObject u) {
        JsonObject f = obj(it, "falcon");
        if (!value.equals(str(f, key))) {
            f.addProperty(key, value);
            f.addProperty("moderatorId", str(u, "id"));
        }
        for (JsonObject k : children(it)) setAll(k, key, value, u);
    }

    synchronized void like(JsonObject it, boolean on) {
        String net = canon(str(obj(it, "falcon"), "network"));
        boolean was;
        if ("facebook".equals(net)) {
            JsonObject fb = obj(it, "facebook");
            was = !empty(str(fb, "likedBy"));
            fb.addProperty("likedBy", on ? str(byId("channels", str(it, "channelId")), "name") : "");
        } else if ("twitter".equals(net)) {
            JsonObject tw = obj(it, "twitter");
            was = bool(tw, "favorited");
            tw.addProperty("favorited", on);
        } else throw new HttpError(400, "Liking is not offered on " + net, net);
        JsonObject m = obj(it, "meta");
        if (was != on) m.addProperty("likeCount", Math.max(0, m.get("likeCount").getAsInt() + (on ? 1 : -1)));
    }

    synchronized JsonObject retweet(JsonObject u, JsonObject it, String responderUuid, String quote) {
        network(it, "twitter");
        JsonObject ch = byId("channels", responderUuid);
        if (ch == null || !"twitter".equals(str(ch, "type")) || !channelsOf(u).contains(str(ch, "id"))) throw new HttpError(400, "Unknown Twitter channel " + responderUuid, "twitter");
        if (deleted(it)) throw new HttpError(400, "The tweet is deleted", "twitter");
        JsonObject tw = obj(it, "twitter"), m = obj(it, "meta");
        if (quote == null && bool(tw, "retweetedByMeInFalcon")) throw new HttpError(400, "Already retweeted", "twitter");
        m.addProperty("shareCount", m.get("shareCount").getAsInt() + 1);
        if (quote == null) {
            tw.addProperty("retweetedByMeInFalcon", true);
            tw.addProperty("retweetedByMe", true);
            tw.addProperty("retweeterUserId", str(u, "id"));
            return render(it, false);
        }
        JsonObject q = new JsonObject(), f = new JsonObject(), qm = new JsonObject();
        f.addProperty("type", "tweet");
        f.addProperty("moderatorId", str(u, "id"));
        q.add("falcon", f);
        q.addProperty("channelId", str(ch, "id"));
        q.addProperty("message", quote);
        q.addProperty("link", str(it, "link"));
        qm.addProperty("createdDate", now());
        q.add("meta", qm);
        q.add("sender", ownSender(ch));
        return render(items.get(add(q, null, null)), false);
    }

    /**
     * A new comment on a post, reply to a comment, or message in a conversation, written by the
     * channel. A Twitter reply to a comment stays in the flat thread of its post.
     */
    synchronized JsonObject reply(JsonObject u, JsonObject target, String text, boolean dm, String responderUuid) {
        JsonObject f = obj(target, "falcon");
        String type = str(f, "type"), net = str(f, "network");
        JsonObject post = items.get(str(f, "contentId"));
        boolean thread = "messagethread".equals(str(obj(post, "falcon"), "type")) || "dmthread".equals(str(obj(post, "falcon"), "type")) || "conversation".equals(str(obj(post, "falcon"), "type"));
        if (empty(text)) throw new HttpError(400, "Empty text", net);
        if (dm != thread) throw new HttpError(400, dm ? "Item " + id(target) + " is no conversation" : "Item " + id(target) + " is a conversation", net);
        if (deleted(target)) throw new HttpError(400, "The item is deleted", net);
        if (!bool(byId("channels", str(target, "channelId")), "online")) throw new HttpError(400, "The channel is disconnected", net);
        if (!top(target) && str(f, "parentId") != null) throw new HttpError(400, "Replies take no replies", net);
        JsonObject ch = byId("channels", str(target, "channelId"));
        if (responderUuid != null) {
            JsonObject r = byId("channels", responderUuid);
            if (r == null || !"twitter".equals(str(r, "type")) || !channelsOf(u).contains(str(r, "id"))) throw new HttpError(400, "Unknown Twitter channel " + responderUuid, net);
            ch = r;
        }
        JsonObject n = new JsonObject(), nf = new JsonObject(), nm = new JsonObject();
        nf.addProperty("moderatorId", str(u, "id"));
        n.add("falcon", nf);
        n.addProperty("message", text);
        nm.addProperty("createdDate", now());
        n.add("meta", nm);
        n.add("sender", ownSender(ch));
        if ("twitter".equals(net)) {
            JsonObject tw = new JsonObject();
            tw.addProperty("inReplyStatusId", str(target, "networkId"));
            tw.addProperty("inReplyScreenName", str(obj(target, "sender"), "handle"));
            n.add("twitter", tw);
        }
        boolean nested = !top(target) && !"twitter".equals(net) && !"tweet".equals(type);
        return render(items.get(add(n, post, nested ? target : null)), false);
    }

    synchronized void note(JsonObject it, String text) {
        if (empty(text)) throw new HttpError(400, "Empty note");
        JsonObject f = obj(it, "falcon");
        String old = str(f, "notes");
        f.addProperty("notes", empty(old) ? text : old + "\n" + text);
    }

    synchronized void assign(JsonObject u, JsonObject it, JsonObject body) {
        String user = str(body, "userId"), team = str(body, "teamId");
        if (empty(user) == empty(team)) throw new HttpError(400, "Give either userId or teamId");
        JsonObject who = byId(empty(user) ? "teams" : "users", empty(user) ? team : user);
        if (who == null || !str(who, "orgId").equals(str(u, "orgId"))) throw new HttpError(400, "Unknown assignee " + (empty(user) ? team : user));
        if (!empty(user) && !bool(who, "isAdmin") && !canUse(who, str(it, "channelId"))) throw new HttpError(400, str(who, "name") + " does not work on this channel");
        obj(it, "falcon").addProperty("assigneeId", empty(user) ? team : user);
    }

    synchronized void unassign(JsonObject it) {
        obj(it, "falcon").remove("assigneeId");
    }

    synchronized void forward(JsonObject u, JsonObject it, JsonObject body) {
        List<String> to = list(body, "emails");
        for (String e : to) if (!e.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) throw new HttpError(400, "Not an e-mail address: " + e);
        for (String id : list(body, "userIds")) {
            JsonObject who = byId("users", id);
            if (who == null || !str(who, "orgId").equals(str(u, "orgId"))) throw new HttpError(400, "Unknown user " + id);
            to.add(str(who, "email"));
        }
        if (to.isEmpty() || empty(str(body, "subject"))) throw new HttpError(400, "A mail needs a recipient and a subject");
        JsonObject mail = new JsonObject();
        mail.addProperty("from", str(u, "email"));
        JsonArray rcpt = new JsonArray();
        to.forEach(rcpt::add);
        mail.add("to", rcpt);
        mail.addProperty("subject", str(body, "subject"));
        mail.addProperty("body", str(body, "body"));
        mail.addProperty("itemId", id(it));
        outbox.add(mail);
    }

    /** Priority and spam as the user marks them: 1 set, 0 cleared. */
    synchronized void mark(JsonObject it, String key, boolean on) {
        obj(it, "prediction").addProperty(key, on ? 1 : 0);
    }

    synchronized void sentiment(JsonObject it, String value) {
        int v;
        try { v = Integer.parseInt(value); } catch (RuntimeException e) { throw new HttpError(400, "Sentiment must be a number"); }
        if (v < -1 || v > 1) throw new HttpError(400, "Sentiment is -1, 0 or 1");
        obj(it, "prediction").addProperty("userSentiment", (double) v);
    }

    synchronized JsonObject sendWhatsappTemplate(JsonObject u, JsonObject conversation, JsonObject template) {
        network(conversation, "whatsapp");
        for (JsonObject t : all("whatsappTemplates", "channelId", str(conversation, "channelId")))
            if (str(t, "id").equals(str(template, "id"))) return reply(u, conversation, str(t, "text"), true, null);
        throw new HttpError(400, "Unknown template " + str(template, "id"), "whatsapp");
    }

    // ---------------------------------------------------------------- helpers

    static String str(JsonObject o, String k) {
        JsonElement e = o == null ? null : o.get(k);
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }

    static boolean bool(JsonObject o, String k) {
        JsonElement e = o == null ? null : o.get(k);
        return e != null && !e.isJsonNull() && e.getAsBoolean();
    }

    static JsonObject obj(JsonObject o, String k) {
        if (!o.has(k) || !o.get(k).isJsonObject()) o.add(k, new JsonObject());
        return o.getAsJsonObject(k);
    }

    static List<String> list(JsonObject o, String k) {
        List<String> out = new ArrayList<>();
        if (o != null && o.has(k) && o.get(k).isJsonArray()) for (JsonElement e : o.getAsJsonArray(k)) if (!e.isJsonNull()) out.add(e.getAsString());
        return out;
    }

    static boolean empty(String s) {
        return s == null || s.isEmpty();
    }

    private static void def(JsonObject o, String k, String v) {
        if (str(o, k) == null) o.addProperty(k, v);
    }

    /** True when the filter leaves key empty, or names one of the values (ignoring case). */
    private static boolean in(JsonObject f, String key, String... values) {
        List<String> want = list(f, key);
        if (want.isEmpty()) return true;
        for (String w : want) for (String v : values) if (v != null && canon(w).equalsIgnoreCase(canon(v))) return true;
        return false;
    }

    /** One name for each network, as the app's NetworkType reads them. */
    static String canon(String n) {
        if (n == null) return null;
        switch (n) {
            case "twitterprofile": case "tweet": case "dmthread": return "twitter";
            case "plus": case "gplus": case "google+": return "googleplus";
            default: return n;
        }
    }

    /** The network's display name, which the app sends lower-cased with mark-as-read. */
    private static String displayName(String n) {
        switch (canon(n)) {
            case "googleplus": return "Google+";
            case "linkedin": return "LinkedIn";
            case "whatsapp": return "WhatsApp";
            default: return canon(n).substring(0, 1).toUpperCase(Locale.ROOT) + canon(n).substring(1);
        }
    }

    private static String id(JsonObject it) {
        return str(obj(it, "falcon"), "id");
    }

    private static String created(JsonObject it) {
        return str(obj(it, "meta"), "createdDate");
    }

    private static boolean own(JsonObject it) {
        return bool(obj(it, "sender"), "isOwn");
    }

    private static boolean deleted(JsonObject it) {
        String s = str(obj(it, "falcon"), "networkStatus");
        return "DELETED".equals(s) || "VANISHED".equals(s);
    }

    private static boolean unread(JsonObject it) {
        return !deleted(it) && "UNREAD".equals(str(obj(it, "falcon"), "readStatus"));
    }

    /** The user's mark over the predicted one; 1 means set. */
    private static boolean flag(JsonObject it, String user, String predicted) {
        JsonObject p = obj(it, "prediction");
        JsonElement v = p.has(user) && !p.get(user).isJsonNull() ? p.get(user) : p.get(predicted);
        return v != null && !v.isJsonNull() && v.getAsInt() == 1;
    }

    private static boolean later(String a, String b) {
        return b == null || Instant.parse(a).isAfter(Instant.parse(b));
    }

    private static String now() {
        return Instant.now().truncatedTo(ChronoUnit.MILLIS).toString();
    }

    private static JsonElement path(JsonObject o, String dotted) {
        JsonElement e = o;
        for (String k : dotted.split("\\.")) e = e != null && e.isJsonObject() ? e.getAsJsonObject().get(k) : null;
        return e;
    }

    private static int compare(JsonElement a, JsonElement b) {
        if (a == null || a.isJsonNull() || b == null || b.isJsonNull()) return Boolean.compare(a != null && !a.isJsonNull(), b != null && !b.isJsonNull());
        if (a.isJsonPrimitive() && a.getAsJsonPrimitive().isNumber() && b.isJsonPrimitive() && b.getAsJsonPrimitive().isNumber())
            return Double.compare(a.getAsDouble(), b.getAsDouble());
        try {
            return Instant.parse(a.getAsString()).compareTo(Instant.parse(b.getAsString()));
        } catch (RuntimeException notDates) {
            return a.toString().compareTo(b.toString());
        }
    }
}
