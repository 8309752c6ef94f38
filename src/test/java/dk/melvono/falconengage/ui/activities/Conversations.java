/*
 * Builds the app's conversation screens under the test host the way an action opens them, and
 * gives tests a few helpers around them. `open` relies on `item`, so every screen gets an
 * EngageItem read with the app's own Gson and given its default fields. `messagesUnder` and
 * `removeUnder` read the same server item's "replies" array, so a test can send a message, assert
 * it arrived and take it off again. `shown` joins the visible texts with "|"; `waitShown` polls
 * that string and also reports it when the wait fails.
 */
package dk.melvono.falconengage.ui.activities;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

import apphost.AppHost;
import dk.melvono.falconengage.R;
import dk.melvono.falconengage.models.EngageItem;
import dk.melvono.falconengage.network.Network;
import dk.melvono.falconengage.utils.EngageItemUtils;

/** The conversation screens as the app opens them, and the server's messages, for this package's tests. */
final class Conversations {

    /**
     * Only static helpers, so there is nothing to construct.
     */
    private Conversations() {}

    /** An item as the app reads it from the server. */
    static EngageItem item(String id) {
        // Parsing with Network.getGson() reads fields as the app reads them; the default fields
        // are filled before the item goes into an intent extra.
        EngageItem item = Network.getGson().fromJson(AppHost.server().item(id), EngageItem.class);
        EngageItemUtils.createDefaultFieldsForEngageItem(item);
        return item;
    }

    /**
     * Opens a screen as an action does (ARG_ITEM, ARG_PARENT): a post's conversation, or a
     * comment's replies under its post.
     */
    static <T extends Activity> ActivityController<T> open(Class<T> screen, String itemId, String parentId) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), screen)
                .putExtra(EngageItemActionActivity.ARG_ITEM, item(itemId))
                .putExtra(EngageItemActionActivity.ARG_PARENT, parentId == null ? null : item(parentId));
        // setup() drives the screen through create, start, postCreate, resume and visible; idle
        // then lets work posted during startup run before the caller looks at the screen.
        ActivityController<T> controller = Robolectric.buildActivity(screen, intent).setup();
        AppHost.idle();
        return controller;
    }

    /** Types a message into a conversation screen's input and taps Send. */
    static void send(Activity screen, String text) {
        ((EditText) screen.findViewById(R.id.layout_newcommentreply_newComment)).setText(text);
        // The text is set before the tap, so the send handler finds it in the input.
        AppHost.tap(screen.findViewById(R.id.layout_newcommentreply_sendButton));
    }

    /** The messages of the comments, replies or messages right under an item on the server. */
    static List<String> messagesUnder(String id) {
        List<String> messages = new ArrayList<>();
        // Only the item's direct replies are read; replies nested inside those entries are not
        // looked at.
        for (JsonElement e : AppHost.server().item(id).getAsJsonArray("replies")) {
            messages.add(e.getAsJsonObject().get("message").getAsString());
        }
        return messages;
    }

    /** Takes a message the test wrote under an item off the server again. */
    static void removeUnder(String id, String message) {
        // Every direct reply with the given text is removed, so the same text sent twice comes off
        // in one call.
        for (JsonElement e : AppHost.server().item(id).getAsJsonArray("replies")) {
            JsonObject o = e.getAsJsonObject();
            if (message.equals(o.get("message").getAsString())) {
                AppHost.server().remove(o.get("id").getAsString());
            }
        }
    }

    /** Waits until the screen shows the text. */
    static void waitShown(Activity screen, String text) {
        try {
            // The wait's AssertionError is replaced by one that lists everything the screen
            // showed.
            AppHost.waitFor(() -> shown(screen).contains(text));
        } catch (AssertionError e) {
            throw new AssertionError("Not shown: " + text + " in " + shown(screen));
        }
    }

    static String shown(Activity screen) {
        // Joining with "|" lets a test match a text together with its neighbours: for example,
        // "|Hi|" matches only a view whose whole text is "Hi" and which has texts on both sides.
        return String.join("|", AppHost.texts(screen.getWindow().getDecorView()));
    }
}
