/*
 * Covers marking items read with an undo window. A swipe hides the unread accent at once, while
 * the server's readStatus stays UNREAD until the undo bar goes or the screen is left. Loss of
 * network is modelled by setting the shadow's active network to null, then putting back the saved
 * one. The third test works on EngageItem alone: it saves the state, clears the status, and checks
 * what restoreSavedState puts back and reports. The helpers read the screen and the fake server's
 * stored JSON, as a user and the backend would.
 */
package dk.melvono.falconengage.service;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;

import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.List;

import apphost.AppHost;
import dk.melvono.falconengage.R;
import dk.melvono.falconengage.events.OnEngageItemStateChangeEvent;
import dk.melvono.falconengage.models.EngageItem;
import dk.melvono.falconengage.network.Network;
import dk.melvono.falconengage.ui.activities.AssignActivityTest;
import dk.melvono.falconengage.utils.Constants;

/**
 * Mark as read with undo: the swipe marks the item at once on screen, the action waits in the
 * scheduler service while the undo bar shows, and reaches the server only when the bar goes.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp")
public class EngageItemStateActionSchedulerServiceTest {

    @After
    public void removeAddedItems() {
        // Only items a test may have added are removed. The null check keeps cleanup from failing
        // when a test stopped before receiving its item.
        for (String id : new String[]{"in-read-1", "fb-read-2"}) {
            if (AppHost.server().item(id) != null) AppHost.server().remove(id);
        }
    }

    /** Offline, the row comes back unread with a message: the failure did not name the item. */
    @Test
    public void feedSwipeMarksReadOnTheServerWhenTheUndoBarGoes() {
        AppHost.server().receive("{\"falcon\": {\"id\": \"in-read-1\"}, \"channelId\": \"204\","
                + " \"sender\": {\"id\": \"inu-93\", \"name\": \"Jens Moe\"}, \"message\": \"Do you ship to Iceland?\"}");
        Activity home = AppHost.launchAndSignIn("anna");
        View row = AssignActivityTest.row(home, "Do you ship to Iceland?");
        View accent = row.findViewById(R.id.list_item_engagefeed_item_notmarkedasreadaccent);
        ConnectivityManager connectivity = (ConnectivityManager) home.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The app's starting network is kept so the exact same object can be put back after the
        // offline step.
        NetworkInfo network = connectivity.getActiveNetworkInfo();

        // A null active network reports no connection at all, unlike setOnline's disconnected LTE
        // network.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        markAsRead(home, row);
        AppHost.waitFor(() -> shown(home).contains("The item could not be marked as read"));
        // The accent is visible again, so the failed mark was rolled back on screen.
        assertEquals(View.VISIBLE, accent.getVisibility());

        shadowOf(connectivity).setActiveNetworkInfo(network);
        markAsRead(home, row);
        // The accent hides right away, yet the server still reports UNREAD: the mark waits for the
        // undo bar.
        assertEquals(View.GONE, accent.getVisibility());
        assertEquals("UNREAD", readStatus("in-read-1"));
        AppHost.waitFor(() -> !shown(home).contains("Thread marked as read"));
        // The server's copy turns READ only after the wait above has seen the bar go.
        AppHost.waitFor(() -> "READ".equals(readStatus("in-read-1")));
    }

    @Test
    public void undoInAConversationLeavesACommentUnreadAndLeavingSendsTheOtherOne() {
        AppHost.server().receive("{\"falcon\": {\"id\": \"fb-read-2\"}, \"channelId\": \"201\", \"message\": \"Our Aalborg shop reopens\","
                + " \"replies\": [{\"falcon\": {\"id\": \"fb-read-2-c1\"}, \"sender\": {\"id\": \"fbu-94\", \"name\": \"Ida Lund\"},"
                + " \"message\": \"Is it open on Sundays?\"}, {\"falcon\": {\"id\": \"fb-read-2-c2\"},"
                + " \"sender\": {\"id\": \"fbu-95\", \"name\": \"Ole Dam\"}, \"message\": \"Finally!\"}]}");
        Activity home = AppHost.launchAndSignIn("anna");
        AppHost.tap(AssignActivityTest.row(home, "Our Aalborg shop reopens").findViewById(R.id.list_item_engagefeed_container));
        // The feed is paused by hand, as it would be behind the conversation, before AppHost.start
        // runs the recorded intent.
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(home);
        Activity post = AppHost.start(AppHost.waitForStartedActivity(null));
        View first = AssignActivityTest.row(post, "Is it open on Sundays?");
        View accent = first.findViewById(R.id.list_item_detail_item_notmarkedasreadaccent);

        markAsRead(post, first);
        assertEquals(View.GONE, accent.getVisibility());
        AppHost.tap(AppHost.viewShowing(post.getWindow().getDecorView(), "Undo"));
        // After Undo the bar goes and the accent returns, so the first comment's mark was dropped
        // and never sent.
        AppHost.waitFor(() -> !shown(post).contains("Undo"));
        assertEquals(View.VISIBLE, accent.getVisibility());

        markAsRead(post, AssignActivityTest.row(post, "Finally!"));
        assertEquals("UNREAD", readStatus("fb-read-2-c2"));
        post.onBackPressed();
        // Leaving the screen, by back and then pause, sends the pending mark without waiting for
        // the bar. The first comment staying UNREAD shows the undone mark was not sent along with
        // it.
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(post);
        AppHost.waitFor(() -> "READ".equals(readStatus("fb-read-2-c2")));
        assertEquals("UNREAD", readStatus("fb-read-2-c1"));
    }

    @Test
    public void restoringASavedDeletedStatusOverAnItemWithNoneRedrawsItAsDeleted() {
        EngageItem item = Network.getGson().fromJson("{\"falcon\": {\"id\": \"fb-9\", \"networkStatus\": \"DELETED\"}}", EngageItem.class);
        // saveState records DELETED. Nulling the status afterwards models an item that came back
        // without one.
        item.saveState();
        item.getFalcon().setNetworkStatus(null);

        // The restore must put DELETED back over the null status and report it as the first event
        // in the returned list.
        List<OnEngageItemStateChangeEvent> events = item.restoreSavedState();
        assertEquals(Constants.NetworkStatus.DELETED, item.getFalcon().getNetworkStatus());
        assertEquals(OnEngageItemStateChangeEvent.STATE_DELETED, events.get(0).getState());
    }

    /** Swipes a feed or comment row to the right and taps Read; the undo bar shows. */
    private static void markAsRead(Activity activity, View row) {
        View container = row.findViewById(R.id.list_item_engagefeed_container);
        // Feed rows have list_item_engagefeed_container and conversation rows do not. Its presence
        // decides which set of ids the swipe and the Read button use.
        boolean feed = container != null;
        // A positive share drags to the right, the side where Read sits, by 0.6 of the container's
        // width.
        AssignActivityTest.swipe(feed ? container : row.findViewById(R.id.list_item_detail_container), 0.6f);
        AppHost.tap(row.findViewById(feed ? R.id.list_item_engagefeed_action_mark_as_read : R.id.list_item_detail_action_mark_as_read));
        // The call returns only once the undo bar's text shows, so callers can check the accent
        // straight away.
        AppHost.waitFor(() -> shown(activity).contains("Undo"));
    }

    private static String readStatus(String id) {
        // Reads falcon.readStatus from the server's stored JSON. It throws if the item or the
        // field is absent.
        return AppHost.server().item(id).getAsJsonObject("falcon").get("readStatus").getAsString();
    }

    private static List<String> shown(Activity activity) {
        return AppHost.texts(activity.getWindow().getDecorView());
    }
}
