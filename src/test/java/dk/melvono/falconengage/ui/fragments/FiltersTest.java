/*
 * Drives the home screen's navigation drawer and checks that choosing a preset filter, a saved
 * feed or the empty screen's button reloads the feed with that choice. The first test waits for
 * the initial load and opens the drawer. It reads a row's count badge, taps the row, and checks
 * that the toolbar title and the adapter's item count both match that badge. The second test
 * switches organisation and registers a Counts on the default EventBus to see each row's count
 * requests answered. The helpers open, badge and title are shared by both tests.
 */
package dk.melvono.falconengage.ui.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import apphost.AppHost;
import de.greenrobot.event.EventBus;
import dk.melvono.falconengage.R;
import dk.melvono.falconengage.models.EngageItem;
import dk.melvono.falconengage.network.event.GetEngageFeedEvent;
import dk.melvono.falconengage.ui.activities.SettingsActivityTest;
import dk.melvono.falconengage.ui.adapters.posts.FeedAdapter;
import dk.melvono.falconengage.utils.EngageItemUtils;

/** The drawer's preset filters and the moderator's saved feeds, with their counts, reload the feed. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp")
public class FiltersTest {

    @Test
    public void choosingAFilterOrFeedReloadsTheFeedWithIt() {
        Activity home = AppHost.launchAndSignIn("anna");
        // The list's adapter must be a FeedAdapter; its current filter and item count are what
        // both tests compare against the drawer.
        FeedAdapter feed = (FeedAdapter) ((RecyclerView) home.findViewById(R.id.fragment_engage_feed_list)).getAdapter();
        SwipeRefreshLayout swipe = home.findViewById(R.id.fragment_engage_feed_swipe_container);
        // Waiting for the refresh to end and for more than three items makes sure the first load
        // is done, so no later count is read mid-load.
        AppHost.waitFor(() -> !swipe.isRefreshing() && feed.getEngageItemCount() > 3);
        DrawerLayout drawer = home.findViewById(R.id.drawer_layout);
        ViewGroup filters = (ViewGroup) home.findViewById(R.id.navigation_drawer);

        open(home, drawer);
        // Counts arrive after the rows, so the wait also needs a non-empty badge on All messages
        // before any badge is read.
        AppHost.waitFor(() -> AppHost.texts(filters).containsAll(List.of("Messages", "All messages", "Unread",
                "My assignments", "Feeds", "Facebook", "Unread tweets", "Complaints", "Returns")) && !badge(filters, "All messages").isEmpty());
        // A width above zero shows the row is laid out, not just present in the view tree, so the
        // tap below lands on it.
        assertTrue(AppHost.viewShowing(filters, "Unread tweets").getWidth() > 0);
        // The badge is read before the tap and kept as text; it is compared with String.valueOf of
        // the item count, so a badge "5" must match 5 items.
        String tweets = badge(filters, "Unread tweets");
        AppHost.tap(AppHost.viewShowing(filters, "Unread tweets"));
        // Running 400 frames lets the drawer's closing animation finish before its state is
        // asserted.
        AppHost.frames(home, 400);
        assertFalse(drawer.isDrawerOpen(GravityCompat.START));
        // The toolbar offers Settings only while the drawer is open.
        assertNull(((Toolbar) home.findViewById(R.id.toolbar)).getMenu().findItem(R.id.action_settings));
        // The wait also needs the filter name, because refreshing can already be false before the
        // new load has started.
        AppHost.waitFor(() -> !swipe.isRefreshing() && feed.getFilter().getName().equals("Unread tweets"));
        // With a badge of "5", for example, the title must read "Unread tweets (5)".
        assertEquals("Unread tweets (" + tweets + ")", title(home));
        assertEquals(tweets, String.valueOf(feed.getEngageItemCount()));
        // The loop runs over getItemCount, and positions where getEngageItem returns null are
        // accepted. Every real item must be both a tweet and unread.
        for (int i = 0; i < feed.getItemCount(); i++) {
            EngageItem item = feed.getEngageItem(i);
            // && binds tighter than ||, so this reads: null, or (a tweet and not marked as read).
            assertTrue(item == null || "twitter".equals(item.getFalcon().getNetwork()) && !EngageItemUtils.isMarkedAsRead(item));
        }

        open(home, drawer);
        // The All messages count is taken while the drawer is open, to compare once the empty
        // screen's button has reloaded that filter.
        String all = badge(filters, "All messages");
        AppHost.tap(AppHost.viewShowing(filters, "My assignments"));
        AppHost.frames(home, 400);
        View empty = home.findViewById(R.id.fragment_engage_feed_noitemslayout);
        // The empty layout only becomes visible once the reload for My assignments has finished
        // with no items.
        AppHost.waitFor(() -> empty.getVisibility() == View.VISIBLE);
        assertTrue(AppHost.texts(empty).contains(home.getString(R.string.engagefeed_noitems_allmessages)));
        AppHost.tap(AppHost.viewShowing(empty, home.getString(R.string.engagefeed_noitems_goto_allmessages)));
        // Both conditions are needed: the reload must end and the empty layout must be hidden
        // before the title and count are read.
        AppHost.waitFor(() -> !swipe.isRefreshing() && empty.getVisibility() != View.VISIBLE);
        assertEquals("All messages", title(home));
        assertEquals(all, String.valueOf(feed.getEngageItemCount()));
    }

    @Test
    public void withoutSavedFeedsEveryRowStillOpensItsOwnFilter() {
        // After the organisation switch, the drawer has no saved feeds and every count is 0, as
        // the assertions below require.
        Activity home = SettingsActivityTest.switchOrganisation(AppHost.launchAndSignIn("anna"), 1);
        FeedAdapter feed = (FeedAdapter) ((RecyclerView) home.findViewById(R.id.fragment_engage_feed_list)).getAdapter();
        SwipeRefreshLayout swipe = home.findViewById(R.id.fragment_engage_feed_swipe_container);
        DrawerLayout drawer = home.findViewById(R.id.drawer_layout);
        ViewGroup filters = (ViewGroup) home.findViewById(R.id.navigation_drawer);
        Counts counts = new Counts();
        // Counts is registered before the drawer opens, so no count event is missed. It is
        // unregistered at the end so that it does not stay on the shared default bus.
        EventBus.getDefault().register(counts);
        open(home, drawer);
        AppHost.waitFor(() -> AppHost.texts(filters).contains(home.getString(R.string.engagefeed_noitems_goto_allmessages)));
        // The list's foot says that there are no saved feeds.
        AppHost.waitFor(() -> AppHost.texts(filters).contains(home.getString(R.string.filter_nofilters)));

        // The organisation has no items: every count is 0, and the title follows the row chosen.
        for (String name : List.of("All messages", "My assignments")) {
            open(home, drawer);
            // Clearing before each tap ensures that the ids seen afterwards come from this row's
            // reload only.
            counts.requestIds.clear();
            AppHost.tap(AppHost.viewShowing(filters, name));
            AppHost.frames(home, 400);
            // Events carrying each of the request ids "2", "3" and "4" must have been received
            // since the clear, together with the filter change.
            AppHost.waitFor(() -> !swipe.isRefreshing() && feed.getFilter().getName().equals(name)
                    && counts.requestIds.containsAll(List.of("2", "3", "4")));
            // For My assignments, for example, this expects "My assignments (0)".
            assertEquals(name + " (0)", title(home));
        }
        EventBus.getDefault().unregister(counts);
    }

    private static String title(Activity home) {
        // The title is the toolbar's, which the feed sets to the filter name with its count in
        // brackets.
        return ((Toolbar) home.findViewById(R.id.toolbar)).getTitle().toString();
    }

    public static void open(Activity home, DrawerLayout drawer) {
        // The drawer is opened from the start edge. Frames then run for its animation, and the
        // method returns only once isDrawerOpen is true.
        drawer.openDrawer(GravityCompat.START);
        AppHost.frames(home, 400);
        AppHost.waitFor(() -> drawer.isDrawerOpen(GravityCompat.START));
    }

    /** Records the request ids of the filter counts the app receives. */
    public static class Counts {
        /**
         * A set, so a request id received more than once counts once. Package-private, so the test
         * reads it directly.
         */
        final Set<String> requestIds = new HashSet<>();

        /**
         * EventBus finds this subscriber by the onEvent method name and the GetEngageFeedEvent
         * parameter type.
         */
        public void onEvent(GetEngageFeedEvent event) {
            requestIds.add(event.getUUID());
        }
    }

    /** The count shown on a drawer row, or "" when it shows none. */
    private static String badge(ViewGroup filters, String name) {
        // The badge lives in the row that holds the name's view. An empty text list, when the
        // badge shows nothing, yields "".
        View row = (View) AppHost.viewShowing(filters, name).getParent();
        List<String> texts = AppHost.texts(row.findViewById(R.id.list_item_navigationdrawer_filter_counter_badge_card));
        return texts.isEmpty() ? "" : texts.get(0);
    }
}
