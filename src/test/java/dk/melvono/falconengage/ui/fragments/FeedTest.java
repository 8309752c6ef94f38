/*
 * Exercises the home feed against items that the test adds to the server through receive(). Each
 * id the server returns is stored, so the @After method can remove them. Tests read the
 * FeedAdapter directly to check how many items it holds and whether its modified dates are in
 * order. They switch tabs with clicks on the TabLayout and refresh through synthetic touch
 * gestures from pullDown. The failing-refresh and offline tests swap the base URL or connectivity
 * and restore it so that the shared state is the same for the next test.
 */
package dk.melvono.falconengage.ui.fragments;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.tabs.TabLayout;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.util.ArrayList;
import java.util.List;

import apphost.AppHost;
import dk.melvono.falconengage.R;
import dk.melvono.falconengage.models.EngageItem;
import dk.melvono.falconengage.network.Network;
import dk.melvono.falconengage.receiver.ConnectivityChangeReceiverTest;
import dk.melvono.falconengage.ui.adapters.posts.FeedAdapter;

/** The home feed: search results in the Newest and Oldest tabs, pull to refresh, more on scrolling to the end. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp")
public class FeedTest {

    /**
     * Ids that the server returned for items added in this test. The list belongs to this
     * instance, so each test removes only its own items.
     */
    private final List<String> received = new ArrayList<>();

    @After
    public void takeOutReceivedItems() {
        received.forEach(AppHost.server()::remove);
    }

    @Test
    public void showsNewestAndOldestRefreshesAndLoadsMoreAtTheEnd() {
        // Adds 31 items with created dates from now-20d (i=0) to now-50d (i=30), each one day
        // older than the last. This gives enough items that scrolling has more to load.
        for (int i = 0; i < 31; i++) {
            receive("Old mention " + i, "now-" + (20 + i) + "d");
        }
        Activity home = AppHost.launchAndSignIn("anna");
        RecyclerView list = home.findViewById(R.id.fragment_engage_feed_list);
        FeedAdapter feed = (FeedAdapter) list.getAdapter();
        // More than 20 items is enough to check ordering before any further load.
        AppHost.waitFor(() -> feed.getEngageItemCount() > 20);
        List<String> newest = modifiedDates(feed);
        assertTrue(newest.toString(), isSorted(newest, -1));

        // Scrolling to the last row prompts the next load. The wait then needs more than 30 items
        // and the adapter reporting the end of the list.
        list.scrollToPosition(feed.getItemCount() - 1);
        AppHost.waitFor(() -> feed.getEngageItemCount() > 30 && feed.isEndOfList());
        assertTrue(isSorted(modifiedDates(feed), -1));

        SwipeRefreshLayout swipe = home.findViewById(R.id.fragment_engage_feed_swipe_container);
        ((TabLayout) home.findViewById(R.id.tabLayout)).getTabAt(1).view.performClick();
        AppHost.waitFor(() -> !swipe.isRefreshing() && feed.getEngageItemCount() == 30);
        List<String> oldest = modifiedDates(feed);
        assertTrue(oldest.toString(), isSorted(oldest, 1));
        // Old mention 30 has the oldest created date, now-50d, so it must be among the first rows
        // of the oldest-first list.
        assertTrue(AppHost.texts(list).contains("Old mention 30"));

        ((TabLayout) home.findViewById(R.id.tabLayout)).getTabAt(0).view.performClick();
        AppHost.waitFor(() -> !swipe.isRefreshing() && feed.getEngageItemCount() == 30);
        // A null created date leaves out the meta block, so the server decides this item's date.
        receive("Fresh from the pull", null);
        pullDown(home, swipe);
        AppHost.waitFor(() -> !swipe.isRefreshing() && AppHost.texts(list).contains("Fresh from the pull"));
    }

    @Test
    public void aFailedRefreshStopsTheSpinner() {
        Activity home = AppHost.launchAndSignIn("anna");
        RecyclerView list = home.findViewById(R.id.fragment_engage_feed_list);
        FeedAdapter feed = (FeedAdapter) list.getAdapter();
        AppHost.waitFor(() -> feed.getEngageItemCount() > 3);
        SwipeRefreshLayout swipe = home.findViewById(R.id.fragment_engage_feed_swipe_container);
        String origin = AppHost.server().origin();
        try {
            // Port 1 on localhost is unreachable, so the refresh fails. The wait then expects an
            // empty feed and a stopped spinner. The finally block restores the server origin for
            // later tests.
            Network.updateBaseURL("http://localhost:1");
            pullDown(home, swipe);
            AppHost.waitFor(() -> feed.getEngageItemCount() == 0 && !swipe.isRefreshing());
        } finally {
            Network.updateBaseURL(origin);
        }
    }

    @Test
    public void aPullMadeOfflineEndsAndAPullOnceOnlineLoads() {
        Activity home = AppHost.launchAndSignIn("anna");
        RecyclerView list = home.findViewById(R.id.fragment_engage_feed_list);
        SwipeRefreshLayout swipe = home.findViewById(R.id.fragment_engage_feed_swipe_container);
        AppHost.waitFor(() -> !swipe.isRefreshing() && ((FeedAdapter) list.getAdapter()).getEngageItemCount() > 3);
        // With connectivity off, a pull must still end its spinner. Only the pull after
        // reconnecting is expected to bring the new item.
        ConnectivityChangeReceiverTest.setOnline(false);
        pullDown(home, swipe);
        AppHost.waitFor(() -> !swipe.isRefreshing());

        receive("Fresh after the outage", null);
        ConnectivityChangeReceiverTest.setOnline(true);
        pullDown(home, swipe);
        AppHost.waitFor(() -> !swipe.isRefreshing() && AppHost.texts(list).contains("Fresh after the outage"));
    }

    /**
     * Builds the item's JSON by concatenating strings, so message and created must contain no
     * double quotes or backslashes. A null created leaves out the meta block. The id the server
     * returns is saved for cleanup.
     */
    private void receive(String message, String created) {
        received.add(AppHost.server().receive("{\"channelId\": \"202\", \"sender\": {\"id\": \"twu-90\", \"name\": \"Pat Lee\","
                + " \"handle\": \"patlee\"}, \"twitter\": {\"isMention\": true}, \"message\": \"" + message + "\""
                + (created == null ? "" : ", \"meta\": {\"createdDate\": \"" + created + "\"}") + "}"));
    }

    /**
     * Modified dates in adapter order. Rows without an item, where getEngageItem returns null, are
     * skipped.
     */
    private static List<String> modifiedDates(FeedAdapter feed) {
        List<String> dates = new ArrayList<>();
        for (int i = 0; i < feed.getItemCount(); i++) {
            EngageItem item = feed.getEngageItem(i);
            if (item != null) dates.add(item.getMeta().getModifiedDate());
        }
        return dates;
    }

    /**
     * Compares the dates as strings, so they must sort in text order. Sign -1 means newest first.
     * For example, the pair "b" then "c" gives signum 1, which equals -sign, so the method returns
     * false. Equal neighbours and lists shorter than two are accepted.
     */
    private static boolean isSorted(List<String> dates, int sign) {
        for (int i = 1; i < dates.size(); i++) {
            if (Integer.signum(dates.get(i).compareTo(dates.get(i - 1))) == -sign) return false;
        }
        return true;
    }

    /** The user's pull: a drag down from the top of the list, let go past the refresh distance. */
    private static void pullDown(Activity home, View swipe) {
        // All events share one down time t, with event times 10 ms apart, so the layout sees them
        // as a single gesture.
        long t = SystemClock.uptimeMillis();
        float x = swipe.getWidth() / 2f;
        swipe.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, 100, 0));
        for (int i = 1; i <= 10; i++) {
            // Ten moves of 50 px each take the touch from y=100 to y=600, a 500 px drag, before
            // the finger is lifted at 600.
            swipe.dispatchTouchEvent(MotionEvent.obtain(t, t + 10 * i, MotionEvent.ACTION_MOVE, x, 100 + 50 * i, 0));
        }
        swipe.dispatchTouchEvent(MotionEvent.obtain(t, t + 120, MotionEvent.ACTION_UP, x, 600, 0));
        // Runs 300 frames after the release so that the refresh animation and the request it
        // starts can begin before the caller waits.
        AppHost.frames(home, 300);
    }
}
