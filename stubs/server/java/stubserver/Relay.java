/*
 * Stand-in for the app's server, for local runs and tests: the websocket relay of the stub server
 * (path /buzzard). A client JOINs its organisation's room; each MESSAGE it sends goes to the other
 * clients in that room, stamped with the sender's user id. Lasting states (viewing, editing; not
 * ephemeral) are kept per client, replayed to clients that join later and withdrawn when their
 * client leaves. Keep-alive is Primus-style: "primus::ping::<n>" is answered with
 * "primus::pong::<n>", and the relay pings every client itself.
 */
package stubserver;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import fi.iki.elonen.NanoHTTPD;
import fi.iki.elonen.NanoWSD;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import static stubserver.EngageState.bool;
import static stubserver.EngageState.obj;
import static stubserver.EngageState.str;

final class Relay {

    private static final String PING = "primus::ping::", PONG = "primus::pong::";

    private final Map<String, Set<Client>> rooms = new HashMap<>();
    private final Map<Client, Map<String, JsonObject>> states = new HashMap<>();
    private final ScheduledExecutorService pinger = Executors.newSingleThreadScheduledExecutor(r -> {
        Thread t = new Thread(r, "stub-relay-ping");
        t.setDaemon(true);
        return t;
    });

    Relay(int pingSeconds) {
        pinger.scheduleAtFixedRate(this::pingAll, pingSeconds, pingSeconds, TimeUnit.SECONDS);
    }

    NanoWSD.WebSocket open(NanoHTTPD.IHTTPSession handshake, String userId, String orgId) {
        return new Client(handshake, userId, orgId);
    }

    void stop() {
        pinger.shutdownNow();
    }

    private synchronized void ping() {
        List<Client> all = new ArrayList<>();
        rooms.values().forEach(all::addAll);
        for (Client c : all) c.sendText("\"" + PING + System.currentTimeMillis() + "\"");
    }

    private void pingAll() {
        try {
            ping();
        } catch (RuntimeException e) {
            // keep the schedule: one failed ping must not stop the next
        }
    }

    private synchronized void handle(Client c, String text) {
        if (text.contains(PING)) {
            c.sendText(text.replace(PING, PONG));
            return;
        }
        if (text.contains(PONG)) return;
        JsonObject ev = JsonParser.parseString(text).getAsJsonObject();
        String action = str(ev, "action");
        if ("JOIN".equals(action)) {
            String room = str(ev, "room");
            if (!c.orgId.equals(room)) return; // only the organisation's own room
            leave(c);
            c.room = room;
            rooms.computeIfAbsent(room, k -> new LinkedHashSet<>()).add(c);
            JsonObject joined = new JsonObject();
            joined.addProperty("action", "JOIN");
            joined.addProperty("room", room);
            joined.addProperty("userId", c.userId);
            c.sendText(joined.toString());
            for (Client other : rooms.get(room))
                if (other != c) for (JsonObject st : states.getOrDefault(other, new HashMap<>()).values()) c.sendText(st.toString());
        } else if ("MESSAGE".equals(action) && c.room != null && ev.has("message")) {
            JsonObject msg = obj(ev, "message");
            ev.addProperty("room", c.room);
            msg.addProperty("userId", c.userId);
            if (!bool(ev, "ephemeral") && "state".equals(str(msg, "type"))) {
                String key = str(msg, "itemId") + "|" + str(msg, "notification");
                if (bool(ev, "remove")) states.getOrDefault(c, new HashMap<>()).remove(key);
                else states.computeIfAbsent(c, k -> new LinkedHashMap<>()).put(key, ev);
            }
            for (Client other : rooms.get(c.room)) if (other != c) other.sendText(ev.toString());
        }
    }

    /** Takes the client out of its room and withdraws its lasting states from the others there. */
    private synchronized void leave(Client c) {
        Map<String, JsonObject> mine = states.remove(c);
        if (c.room == null) return;
        Set<Client> room = rooms.get(c.room);
        room.remove(c);
        if (mine != null) for (JsonObject st : mine.values()) {
            JsonObject gone = st.deepCopy();
            gone.addProperty("remove", true);
            for (Client other : room) other.sendText(gone.toString());
        }
        c.room = null;
    }

    private final class Client extends NanoWSD.WebSocket {
        final String userId, orgId;
        String room;

        Client(NanoHTTPD.IHTTPSession handshake, String userId, String orgId) {
            super(handshake);
            this.userId = userId;
            this.orgId = orgId;
        }

        void sendText(String text) {
            try {
                send(text);
            } catch (IOException e) {
                // a broken client is dropped when its connection closes
            }
        }

        @Override
        protected void onOpen() {
            JsonObject version = new JsonObject();
            version.addProperty("action", "VERSION");
            version.addProperty("version", "stub-1");
            sendText(version.toString());
        }

        @Override
        protected void onClose(NanoWSD.WebSocketFrame.CloseCode code, String reason, boolean initiatedByRemote) {
            leave(this);
        }

        @Override
        protected void onMessage(NanoWSD.WebSocketFrame frame) {
            try {
                handle(this, frame.getTextPayload());
            } catch (RuntimeException e) {
                // not a frame of the protocol: ignored
            }
        }

        @Override
        protected void onPong(NanoWSD.WebSocketFrame pong) {
        }

        @Override
        protected void onException(IOException e) {
            leave(this);
        }
    }
}
