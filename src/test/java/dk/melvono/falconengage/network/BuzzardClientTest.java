/*
 * Tests live presence over the stub server's websocket relay between the app and a scripted second
 * client. Peer signs in through the stub's OAuth authorize and token endpoints and opens an API
 * session. It then connects to the relay, joins the organisation's room, and exchanges the app's
 * SocketEvent objects as JSON, queuing everything it receives. The tests drive both sides: the
 * peer's events are checked by polling the app's screens for the matching text, and the app's
 * actions are checked by awaiting the matching notification in the peer's queue. After each test
 * the peer's socket is closed and any reply the app posted is removed from the stub, so item fb-1
 * is the same for other tests.
 */
package dk.melvono.falconengage.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.test.platform.app.InstrumentationRegistry;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.neovisionaries.ws.client.WebSocket;
import com.neovisionaries.ws.client.WebSocketAdapter;
import com.neovisionaries.ws.client.WebSocketFactory;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Scanner;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import apphost.AppHost;
import de.greenrobot.event.EventBus;
import dk.melvono.falconengage.App;
import dk.melvono.falconengage.R;
import dk.melvono.falconengage.models.EngageItem;
import dk.melvono.falconengage.network.event.OnMessageSocketEvent;
import dk.melvono.falconengage.network.socketevent.SocketEvent;
import dk.melvono.falconengage.network.socketevent.SocketEvent.Message.Notification;
import dk.melvono.falconengage.network.socketevent.SocketEventFactory;
import dk.melvono.falconengage.ui.activities.SettingsActivityTest;
import dk.melvono.falconengage.utils.EngageItemUtils;
import dk.melvono.falconengage.utils.LikeAndFavoriteTest;

/**
 * Live presence between two signed-in users of one organisation: Anna in the app (its
 * BuzzardClient) and Ben on another device, a websocket client of the stub's relay that speaks the
 * app's protocol through the app's own socket events.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp")
public class BuzzardClientTest {

    /**
     * Kept in a field so leave() can close the socket; it stays null when a test fails before the
     * peer is built.
     */
    private Peer ben;
    /**
     * Falcon id of the reply the app posted, set only once the peer has received it.
     */
    private String annasReply;

    @After
    public void leave() {
        if (ben != null) {
            ben.socket.disconnect();
        }
        if (annasReply != null) {
            AppHost.server().remove(annasReply);
        }
    }

    @Test
    public void whatOneUserDoesInAConversationTheOtherSees() throws Exception {
        ben = new Peer("ben", "502", "1001");
        Activity home = AppHost.launchAndSignIn("anna");

        // Ben looks at a post: Anna's feed names him on it.
        ben.send(SocketEventFactory.buildViewingEvent("fb-1", true));
        // Quotes are part of the searched text, so the match is the whole viewing label and not
        // just the name.
        AppHost.waitFor(() -> shown(home).contains("\"Ben Okafor is viewing\""));

        // Anna opens it (the feed goes to the background): Ben learns she is there, she sees him in the header.
        Activity post = LikeAndFavoriteTest.open(home, "fb-1");
        InstrumentationRegistry.getInstrumentation().callActivityOnStop(home);
        // A non-removing VIEWING notification means the app announced that its user opened the
        // post.
        assertFalse(ben.await(Notification.VIEWING, "fb-1").isRemove());
        AppHost.waitFor(() -> AppHost.texts(post.findViewById(R.id.list_item_detail_header_notification_viewing)).contains("Ben Okafor"));
        // The comments come in their own call, after the header.
        AppHost.waitFor(() -> unread(post.getWindow().getDecorView()) > 0);

        // Ben types, replies, likes and reads; then stops typing.
        EditText input = post.findViewById(R.id.layout_newcommentreply_newComment);
        RecyclerView list = post.findViewById(R.id.activity_post_list);
        ben.send(SocketEventFactory.buildEditingEvent("fb-1", true));
        // The peer's editing event locks the app's reply field.
        AppHost.waitFor(() -> !input.isEnabled());
        // Scrolls to the last row on every poll: the editing row is at the end, and RecyclerView
        // only creates views for rows on screen, so findViewById finds nothing off screen.
        AppHost.waitFor(() -> {
            list.scrollToPosition(list.getAdapter().getItemCount() - 1);
            return shown(post).contains("Ben Okafor") && post.findViewById(R.id.list_item_detail_comment_editing_name) != null;
        });
        // Parsed with the app's Gson and then given default fields, so the reply has the shape the
        // app builds for its own items.
        EngageItem reply = Network.getGson().fromJson("{\"id\": \"fb-1-c9\", \"falcon\": {\"id\": \"fb-1-c9\", \"contentId\": \"fb-1\","
                + " \"network\": \"facebook\", \"type\": \"comment\", \"readStatus\": \"READ\"}, \"channelId\": \"201\", \"message\": \"Thanks, Maja!\","
                + " \"sender\": {\"id\": \"201\", \"name\": \"Nordlys Outdoor\", \"handle\": \"nordlysoutdoor\", \"isOwn\": true},"
                + " \"meta\": {\"createdDate\": \"2024-01-01T10:00:00Z\"}}", EngageItem.class);
        EngageItemUtils.createDefaultFieldsForEngageItem(reply);
        ben.send(SocketEventFactory.buildAddReplyEvent("fb-1", reply));
        // The like is first made on the server through the peer's session; the socket event that
        // follows only announces it.
        ben.call("PUT", "/api/engage/contents/fb-1/like");
        ben.send(SocketEventFactory.buildFacebookLikeEvent("fb-1", true));
        ben.send(SocketEventFactory.buildMarkedAsReadEvent("fb-1"));
        AppHost.waitFor(() -> {
            list.scrollToPosition(list.getAdapter().getItemCount() - 1);
            return shown(post).contains("Thanks, Maja!");
        });
        // The header with the like button is the first row, so the list goes back to the top
        // before it is checked.
        list.scrollToPosition(0);
        AppHost.waitFor(() -> post.findViewById(R.id.list_item_detail_header_status_liked_btn) != null
                && ((TextView) post.findViewById(R.id.list_item_detail_header_status_liked_btn)).getText().toString().equals("Liked")
                && unread(post.getWindow().getDecorView()) == 0);
        ben.send(SocketEventFactory.buildEditingEvent("fb-1", false));
        // Ending the edit must unlock the field and remove the editing row.
        AppHost.waitFor(() -> input.isEnabled() && post.findViewById(R.id.list_item_detail_comment_editing_name) == null);

        // Anna types and sends a reply, and takes the like back: Ben gets each.
        input.requestFocus();
        assertFalse(ben.await(Notification.EDITING, "fb-1").isRemove());
        input.setText("We will fix the map.");
        post.findViewById(R.id.layout_newcommentreply_sendButton).performClick();
        EngageItem sent = ben.await(Notification.ADD_REPLY, "fb-1").getMessage().getReply();
        // Saved for leave(), which removes the reply from the stub.
        annasReply = sent.getFalcon().getId();
        assertEquals("We will fix the map.", sent.getMessage());
        list.scrollToPosition(0);
        AppHost.waitFor(() -> post.findViewById(R.id.list_item_detail_header_status_liked_btn) != null);
        // The button already shows Liked, so clicking it takes the like back; the SYNC_ITEMS
        // payload must then say not liked.
        post.findViewById(R.id.list_item_detail_header_status_liked_btn).performClick();
        assertFalse(ben.await(Notification.SYNC_ITEMS, "fb-1").getMessage().getPayload().isLike());

        // Ben leaves: his name goes from her header. She leaves: he learns it.
        ben.send(SocketEventFactory.buildViewingEvent("fb-1", false));
        // The viewing header hides completely (GONE) once the peer leaves.
        AppHost.waitFor(() -> post.findViewById(R.id.list_item_detail_header_notification_viewing).getVisibility() == View.GONE);
        post.onBackPressed();
        // Back is followed by an explicit pause, since leaving the screen is what makes the app
        // send its removing VIEWING event.
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(post);
        assertTrue(ben.await(Notification.VIEWING, "fb-1").isRemove());
    }

    @Test
    public void afterSwitchingOrganisationAndBackColleaguesShowAgain() throws Exception {
        // Switches to the organisation at index 1 and back to index 0. The peer is created only
        // afterwards, so it joins room 1001 once the app has returned there.
        Activity home = SettingsActivityTest.switchOrganisation(SettingsActivityTest.switchOrganisation(AppHost.launchAndSignIn("anna"), 1), 0);
        assertEquals("Nordlys Outdoor", App.data.getUserEnvironment().getOrgName());
        ben = new Peer("ben", "502", "1001");
        ben.send(SocketEventFactory.buildViewingEvent("fb-1", true));
        AppHost.waitFor(() -> shown(home).contains("\"Ben Okafor is viewing\""));
    }

    @Test
    public void clientStoppedWhileConnectingHearsNothingAfterwards() throws Exception {
        Activity home = AppHost.launchAndSignIn("anna");
        ben = new Peer("ben", "502", "1001");
        // Anna leaves the app, comes back and leaves again at once: the client stops while it connects.
        toBackground(home);
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(home);
        toBackground(home);
        // The client must already be stopped, even though the resume began a connection.
        assertFalse(AppHost.running(BuzzardClient.class));

        Heard heard = new Heard();
        EventBus.getDefault().register(heard);
        // Real sleeps, since the websocket and the relay run on real threads: the first lets any
        // late connection finish, the second lets the relay deliver the peer's event.
        Thread.sleep(1000);
        ben.send(SocketEventFactory.buildViewingEvent("fb-1", true));
        Thread.sleep(1000);
        AppHost.idle();
        EventBus.getDefault().unregister(heard);
        // Zero means the stopped client neither finished connecting late nor passed relay messages
        // on to the bus.
        assertEquals(0, heard.messages);
    }

    /** The app's screen pauses and no other comes within the app's 2 s: the app is in the background. */
    private static void toBackground(Activity activity) {
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(activity);
        // Moving the looper 2 s forward passes the app's background delay without real waiting.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        AppHost.idle();
    }

    /** Counts the socket messages the app is told of. */
    public static class Heard {
        int messages;

        public void onEvent(OnMessageSocketEvent event) {
            messages++;
        }
    }

    /** The shown comments marked as not yet read. */
    private static int unread(View view) {
        // A view counts once when it is the unread accent and is visible.
        int count = view.getId() == R.id.list_item_detail_item_notmarkedasreadaccent && view.getVisibility() == View.VISIBLE ? 1 : 0;
        // Only visible groups are searched, so accents under a hidden parent are not counted.
        if (view instanceof ViewGroup && view.getVisibility() == View.VISIBLE) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                count += unread(((ViewGroup) view).getChildAt(i));
            }
        }
        return count;
    }

    private static String shown(Activity activity) {
        // Joined with "|", so a contains check matches text from a single view and not across two.
        return String.join("|", AppHost.texts(activity.getWindow().getDecorView()));
    }

    /**
     * The other user's app on another device: signs in through the stub's sign-in, calls the
     * server, joins the organisation's room on the relay and sends and receives the app's socket
     * events.
     */
    private static final class Peer extends WebSocketAdapter {
        private final Gson gson = new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create();
        /**
         * A blocking queue, because the websocket's reading thread adds to it while the test
         * thread polls it.
         */
        private final BlockingQueue<SocketEvent> received = new LinkedBlockingQueue<>();
        private final String userId, room, session;
        final WebSocket socket;

        Peer(String login, String userId, String room) throws Exception {
            this.userId = userId;
            this.room = room;
            String origin = AppHost.server().origin();
            // browse follows the stub's sign-in for the hinted login and returns the redirect it
            // ends on.
            String redirect = AppHost.browse(origin + "/auth/realms/falcon/protocol/openid-connect/auth?response_type=code"
                    + "&client_id=" + AuthHelper.CLIENT_ID + "&redirect_uri=dk.melvono.falconengage://oauth2callback&login_hint=" + login);
            // Keeps the value after code= up to the next ampersand; a redirect without a code is
            // returned whole.
            String code = redirect.replaceAll(".*code=([^&]+).*", "$1");
            // Trades the code for tokens with a form-encoded POST; here redirect_uri is
            // URL-encoded, unlike in the browsed query.
            String accessToken = request("POST", "/auth/realms/falcon/protocol/openid-connect/token", null,
                    "grant_type=authorization_code&client_id=" + AuthHelper.CLIENT_ID + "&code=" + code + "&redirect_uri="
                            + URLEncoder.encode("dk.melvono.falconengage://oauth2callback", "UTF-8")).get("access_token").getAsString();
            // The session key from newSession is later sent as the FalconSession cookie in call.
            session = request("POST", "/api/1/newSession", "Bearer " + accessToken, "")
                    .getAsJsonObject("response").get("sessionKey").getAsString();
            socket = new WebSocketFactory().createSocket(origin.replaceFirst("^http", "ws") + "/buzzard?token=" + accessToken);
            socket.addListener(this);
            socket.connect();
            // Sends join and drops events until the JOIN comes back, so the test's first send
            // comes after the peer is in the room. A poll that waits 10 s and gets nothing ends
            // the loop, so the constructor cannot hang.
            send(SocketEventFactory.buildJoinEvent());
            SocketEvent joined;
            do {
                joined = received.poll(10, TimeUnit.SECONDS);
            } while (joined != null && joined.getAction() != SocketEvent.Action.JOIN);
        }

        /** A call of the server's API with this user's session. */
        void call(String method, String path) throws IOException {
            HttpURLConnection connection = (HttpURLConnection) new URL(AppHost.server().origin() + path).openConnection();
            connection.setRequestMethod(method);
            connection.setRequestProperty("Cookie", "FalconSession=" + session);
            // getResponseCode sends the request; any status below 300 passes.
            assertTrue(connection.getResponseCode() < 300);
        }

        private static JsonObject request(String method, String path, String authorization, String form) throws IOException {
            HttpURLConnection connection = (HttpURLConnection) new URL(AppHost.server().origin() + path).openConnection();
            connection.setRequestMethod(method);
            if (authorization != null) {
                connection.setRequestProperty("Authorization", authorization);
            }
            // With output enabled, a body is always written, even the empty one sent to
            // newSession.
            connection.setDoOutput(true);
            try (OutputStream out = connection.getOutputStream()) {
                out.write(form.getBytes(StandardCharsets.UTF_8));
            }
            try (Scanner in = new Scanner(connection.getInputStream(), "UTF-8")) {
                // The \A delimiter makes the whole stream one token; an empty body would throw
                // NoSuchElementException.
                return JsonParser.parseString(in.useDelimiter("\\A").next()).getAsJsonObject();
            }
        }

        void send(SocketEvent event) {
            // Every event is stamped with this peer's user id and room before it goes out.
            event.setUserId(userId);
            event.setRoom(room);
            // Serialised as SocketEvent, so the declared type's exposed fields are written.
            socket.sendText(gson.toJson(event, SocketEvent.class));
        }

        /** The next event of that kind for the item from someone else, while the app runs. */
        SocketEvent await(Notification notification, String itemId) {
            // A one-element array, because the lambda cannot assign a local variable.
            SocketEvent[] found = new SocketEvent[1];
            AppHost.waitFor(() -> {
                SocketEvent event;
                // Drains the queue and throws away events that do not match, so one await also
                // uses up everything that arrived before its match.
                while ((event = received.poll()) != null) {
                    SocketEvent.Message message = event.getMessage();
                    if (message != null && message.getNotification() == notification
                            && itemId.equals(message.getItemId() != null ? message.getItemId() : message.getContentId())) {
                        found[0] = event;
                        return true;
                    }
                }
                return false;
            });
            return found[0];
        }

        @Override
        public void onTextMessage(WebSocket websocket, String text) {
            // Texts containing primus:: are skipped, so only the app's events are parsed into the
            // queue.
            if (!text.contains("primus::")) {
                received.add(gson.fromJson(text, SocketEvent.class));
            }
        }
    }
}
