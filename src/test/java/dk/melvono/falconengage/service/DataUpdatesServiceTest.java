/*
 * Checks that the app's timed polling picks up an item the fake server receives while the home
 * screen is open. The item must raise the feed's "new messages" control and later cause the user
 * data to be refetched. The main looper's clock is moved in two jumps, 15 seconds and then 5
 * minutes. Each jump is followed by waitFor, which keeps checking until the expected state shows.
 */
package dk.melvono.falconengage.service;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.time.Duration;

import apphost.AppHost;
import dk.melvono.falconengage.App;
import dk.melvono.falconengage.R;

/**
 * Background polling while the home screen is open: a newer item raises the feed's "new messages",
 * and the user data is fetched again.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp")
public class DataUpdatesServiceTest {

    /**
     * Holds the id the server gave the received item, so the After method can take it out and
     * later tests see the usual feed.
     */
    private String received;

    @After
    public void takeOutTheReceivedItem() {
        AppHost.server().remove(received);
    }

    @Test
    public void newerItemsRaiseNewMessagesAndTheUserDataIsRefreshed() {
        Activity home = AppHost.launchAndSignIn("anna");
        RecyclerView feed = home.findViewById(R.id.fragment_engage_feed_list);
        // More than three items means the first load has finished before the new item arrives, so
        // the control is still hidden when checked below.
        AppHost.waitFor(() -> feed.getAdapter().getItemCount() > 3);
        View newMessages = home.findViewById(R.id.fragment_engage_feed_newmesssage);
        assertTrue(newMessages.getVisibility() != View.VISIBLE);
        // This is the count before the new item. The final wait expects exactly mentions + 1, so
        // the item's isMention flag must reach the user data.
        double mentions = App.data.getUserEnvironment().getOrgMentionsCurrentMonth();

        received = AppHost.server().receive("{\"channelId\": \"202\", \"sender\": {\"id\": \"twu-25\", \"name\": \"Siri Dahl\", \"handle\": \"siridahl\"},"
                + " \"message\": \"@nordlys is the Aarhus shop open today?\", \"twitter\": {\"isMention\": true}}");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(15));
        AppHost.waitFor(() -> newMessages.getVisibility() == View.VISIBLE);
        newMessages.performClick();
        AppHost.waitFor(() -> shown(home).contains("@nordlys is the Aarhus shop open today?"));

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(5));
        AppHost.waitFor(() -> App.data.getUserEnvironment().getOrgMentionsCurrentMonth() == mentions + 1);
    }

    private static String shown(Activity activity) {
        return String.join("|", AppHost.texts(activity.getWindow().getDecorView()));
    }
}
