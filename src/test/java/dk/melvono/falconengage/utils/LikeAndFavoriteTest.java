/*
 * Tests Facebook likes and Twitter favorites from the conversation screen, and holds helpers that
 * MediaTest reuses. open pauses the calling screen, parses the item from the server, fills its
 * default fields and builds PostActivity with it as an extra. It returns once the message is
 * shown. The like test taps the header button twice and checks likedBy and likeCount on the
 * server. The favorite test swipes a reply's row open, taps its first action twice, and checks the
 * server's favorited flag and the row's star. The private helpers read sections of the server's
 * JSON for an item.
 */
package dk.melvono.falconengage.utils;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.google.gson.JsonObject;

import androidx.recyclerview.widget.RecyclerView;
import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import apphost.AppHost;
import dk.melvono.falconengage.R;
import dk.melvono.falconengage.models.EngageItem;
import dk.melvono.falconengage.network.Network;
import dk.melvono.falconengage.ui.activities.EngageItemActionActivity;
import dk.melvono.falconengage.ui.activities.PostActivity;

import java.time.Duration;

/**
 * Like (Facebook) and favorite (Twitter), and taking them back, from the conversation screen:
 * each tap goes to the server and the button shows the new state.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp")
public class LikeAndFavoriteTest {

    @Test
    public void likeAndUnlikeAFacebookPostFromItsHeader() {
        Activity post = open(AppHost.launchAndSignIn("anna"), "fb-1");
        // The count is read before any tap. With 3 at the start, for example, it must be 4 after
        // the like and 3 again after the unlike.
        int likes = meta("fb-1").get("likeCount").getAsInt();
        TextView like = post.findViewById(R.id.list_item_detail_header_status_liked_btn);
        assertEquals("Like", like.getText().toString());

        AppHost.tap(like);
        // The button's text is checked only after the server shows the change.
        AppHost.waitFor(() -> !facebook("fb-1").get("likedBy").getAsString().isEmpty());
        assertEquals("Liked", like.getText().toString());
        assertEquals(likes + 1, meta("fb-1").get("likeCount").getAsInt());

        AppHost.tap(like);
        AppHost.waitFor(() -> facebook("fb-1").get("likedBy").getAsString().isEmpty());
        assertEquals("Like", like.getText().toString());
        assertEquals(likes, meta("fb-1").get("likeCount").getAsInt());
    }

    /** Un-favoriting goes to the server as an unlike: it was sent as a second favorite. */
    @Test
    public void favoriteAndUnfavoriteATweetReplyBySwipingIt() throws InterruptedException {
        Activity post = open(AppHost.launchAndSignIn("anna"), "tw-2");
        View row = row(post, "@nordlys do they fit a helmet?");
        View star = row.findViewById(R.id.list_item_detail_item_status_favorited);

        swipeAndTap(row, R.id.list_item_detail_action1);
        AppHost.waitFor(() -> twitter("tw-2-c1").get("favorited").getAsBoolean());
        // The star on the row follows the favorited state: visible after favoriting, gone after
        // undoing it.
        assertEquals(View.VISIBLE, star.getVisibility());

        swipeAndTap(row, R.id.list_item_detail_action1);
        AppHost.waitFor(() -> !twitter("tw-2-c1").get("favorited").getAsBoolean());
        assertEquals(View.GONE, star.getVisibility());
    }

    /** The conversation screen as the feed opens it for an item, the feed going to the background. */
    public static Activity open(Activity from, String id) {
        // Pausing the caller keeps the lifecycle of an app that opens a second screen over the
        // first.
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(from);
        EngageItem item = Network.getGson().fromJson(AppHost.server().item(id), EngageItem.class);
        // Default fields are filled in before the item is put into the intent the screen reads.
        EngageItemUtils.createDefaultFieldsForEngageItem(item);
        // setup runs the new activity through create, start and resume, so its views exist when
        // the method returns.
        Activity post = Robolectric.buildActivity(PostActivity.class,
                new Intent(from, PostActivity.class).putExtra(EngageItemActionActivity.ARG_ITEM, item)).setup().get();
        // Returning only once the message is shown means callers can search the screen at once.
        AppHost.waitFor(() -> AppHost.texts(post.getWindow().getDecorView()).contains(item.getMessage()));
        return post;
    }

    /** The comment row that shows the text. */
    public static View row(Activity post, String text) {
        RecyclerView list = post.findViewById(R.id.activity_post_list);
        // Only rows currently laid out as children are searched, so the row must be on screen;
        // otherwise an AssertionError is thrown.
        for (int i = 0; i < list.getChildCount(); i++) {
            if (AppHost.texts(list.getChildAt(i)).contains(text)) {
                return list.getChildAt(i);
            }
        }
        throw new AssertionError("no row shows " + text);
    }

    /**
     * Drags the row's surface to the left to open its actions, then taps the action a moment later
     * (the row ignores taps for 150 ms of real time after the surface moved).
     */
    public static void swipeAndTap(View row, int actionId) throws InterruptedException {
        View root = row.getRootView();
        int[] at = new int[2];
        row.getLocationInWindow(at);
        // Positions are in window coordinates because the events are sent to the root view. The
        // drag starts at the vertical centre and 90% of the width.
        float y = at[1] + row.getHeight() / 2f;
        float x = at[0] + row.getWidth() * 0.9f;
        touch(root, MotionEvent.ACTION_DOWN, x, y);
        // With a width of 400, for example, the drag starts at 360 and ten moves of 32 px each
        // reach 40, where the finger lifts.
        for (int step = 1; step <= 10; step++) {
            touch(root, MotionEvent.ACTION_MOVE, x - step * row.getWidth() * 0.08f, y);
        }
        touch(root, MotionEvent.ACTION_UP, x - row.getWidth() * 0.8f, y);
        // Idling 500 ms on the main looper lets the surface settle in its open place.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        // The sleep waits in real time, past the 150 ms noted above, before the action is tapped.
        Thread.sleep(200);

        AppHost.tap(row.findViewById(actionId));
    }

    private static void touch(View root, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        // Each event gets the current uptime as both its down time and its event time.
        MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
        root.dispatchTouchEvent(event);
        // The event goes back to the pool once it has been dispatched, and it is not used after
        // that.
        event.recycle();
        // A 10 ms idle after each event lets the row handle it before the next one arrives.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
    }

    private static JsonObject twitter(String id) {
        // Each helper returns one section of the server's JSON for the item, looked up anew on
        // each call.
        return AppHost.server().item(id).getAsJsonObject("twitter");
    }

    private static JsonObject facebook(String id) {
        return AppHost.server().item(id).getAsJsonObject("facebook");
    }

    private static JsonObject meta(String id) {
        return AppHost.server().item(id).getAsJsonObject("meta");
    }
}
