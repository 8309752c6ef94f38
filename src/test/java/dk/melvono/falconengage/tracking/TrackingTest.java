/*
 * Signs in and lets the app make its analytics calls, then reads them back from the library's disk
 * queue file. It checks the identify traits, the screen call, and the "Feed viewed" events for the
 * default and a saved feed. Every lookup rereads the whole file, so waitFor on feedViewed sees
 * calls as soon as they are written. The drawer step climbs from the matched text to the list row,
 * so ListView.performItemClick gets the row it holds.
 */
package dk.melvono.falconengage.tracking;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.ListView;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import apphost.AppHost;
import dk.melvono.falconengage.R;

/**
 * The analytics calls as Segment's library takes them. Nothing answers its sends here, so it keeps
 * every call in its disk queue, where the test reads them.
 */
@RunWith(RobolectricTestRunner.class)
public class TrackingTest {

    @Test
    public void signInIdentifiesTheUserAndTracksTheFeedAndTheSavedFeedChosen() throws Exception {
        Activity home = AppHost.launchAndSignIn("ben");
        // The identify and screen lookups below do not wait by themselves. They rely on this wait
        // for the default feed's event.
        AppHost.waitFor(() -> feedViewed(home, "Unread") != null);

        JSONObject identify = find(home, "identify", null);
        JSONObject traits = identify.getJSONObject("traits");
        // Segment takes the "userId" trait (the account id) as the user id over the e-mail given.
        assertEquals("502", identify.getString("userId"));
        assertEquals("ben@nordlys.example", traits.getString("email"));
        assertEquals("Ben Okafor", traits.getString("name"));
        assertEquals(false, traits.getBoolean("isAdmin"));
        assertEquals("Payed", traits.getString("orgIsTrial"));
        assertEquals("Nordlys Outdoor", new JSONObject(traits.get("company").toString()).getString("name"));
        assertEquals(2, traits.getInt("channelCountTwitter"));
        assertEquals(1, traits.getInt("channelCountFacebook"));
        assertEquals("[\"Customer care\"]", traits.get("teams").toString());
        assertEquals("Engage (Android)", find(home, "screen", "Engage - Feed").getJSONObject("properties").getString("_event_product"));
        JSONObject unread = feedViewed(home, "Unread").getJSONObject("properties");
        assertEquals("[\"unread\"]", unread.get("_conversationfilter_readBy").toString());

        // The user opens the saved feed "Facebook" from the drawer.
        ListView drawer = home.findViewById(R.id.navigation_drawer);
        ((DrawerLayout) home.findViewById(R.id.drawer_layout)).openDrawer(GravityCompat.START, false);
        AppHost.waitFor(() -> AppHost.viewShowing(drawer, "Facebook") != null);
        View row = AppHost.viewShowing(drawer, "Facebook");
        // viewShowing may return a view nested inside the row. getPositionForView and
        // performItemClick need the list's direct child, so the loop walks up until the parent is
        // the drawer.
        while (row.getParent() != drawer) {
            row = (View) row.getParent();
        }
        drawer.performItemClick(row, drawer.getPositionForView(row), 0);
        AppHost.waitFor(() -> feedViewed(home, "Facebook") != null);
        JSONObject facebook = feedViewed(home, "Facebook").getJSONObject("properties");
        assertEquals("[\"facebook\"]", facebook.get("_conversationfilter_networks").toString());
        assertEquals("[]", facebook.get("_conversationfilter_channels").toString());
    }

    private static JSONObject feedViewed(Context context, String feed) {
        // The first match wins, and queued keeps file order, so with repeated events the oldest is
        // returned.
        for (JSONObject call : queued(context)) {
            if ("Engage - Feed viewed".equals(call.optString("event"))
                    && feed.equals(call.optJSONObject("properties").optString("_presetName"))) {
                return call;
            }
        }
        return null;
    }

    private static JSONObject find(Context context, String type, String name) {
        for (JSONObject call : queued(context)) {
            if (type.equals(call.optString("type"))
                    && (name == null || name.equals(call.optString("event", call.optString("name"))))) {
                return call;
            }
        }
        return null;
    }

    /** The calls in Segment's disk queue (a QueueFile: a 16-byte header, then length-prefixed elements). */
    private static List<JSONObject> queued(Context context) {
        // The queue file sits in the app's private "segment-disk-queue" directory and is named by
        // the analytics_write_key string.
        File file = new File(context.getDir("segment-disk-queue", Context.MODE_PRIVATE), context.getString(R.string.analytics_write_key));
        List<JSONObject> calls = new ArrayList<>();
        try {
            // A missing file becomes 16 zero bytes. The header then reads an element count of 0,
            // the loop never runs, and the list comes back empty.
            byte[] bytes = file.exists() ? Files.readAllBytes(file.toPath()) : new byte[16];
            ByteBuffer buffer = ByteBuffer.wrap(bytes);
            // The int at offset 4 is the element count and the one at offset 8 the first element's
            // position, both big-endian as ByteBuffer reads by default. Example: an element at 16
            // with length 120 has JSON in bytes 20 to 139, and the next element starts at 140.
            for (int i = 0, at = buffer.getInt(8); i < buffer.getInt(4); i++) {
                int length = buffer.getInt(at);
                calls.add(new JSONObject(new String(bytes, at + 4, length, StandardCharsets.UTF_8)));
                at += 4 + length;
            }
        } catch (IOException | JSONException | IndexOutOfBoundsException e) {
            return calls;
        }
        return calls;
    }
}
