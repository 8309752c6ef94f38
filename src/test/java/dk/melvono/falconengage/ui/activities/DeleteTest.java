/*
 * Drives deletes through the UI against the test host's server. Each test seeds items with
 * server().receive, swipes a feed or conversation row to the left and taps its delete action. It
 * then confirms the dialog, checking it by title, and polls the server item's falcon.networkStatus
 * until it reads "DELETED". `delete` and `confirm` must run in that order, because the dialog only
 * appears after the action is tapped. The ids seeded here are removed after every test, because
 * the server keeps its state for the whole run.
 */
package dk.melvono.falconengage.ui.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;

import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.List;

import apphost.AppHost;
import dk.melvono.falconengage.R;

/**
 * Deleting a post from the feed, and a comment and a reply in a conversation, each after
 * confirming; the network's own delete path changes the server.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp")
public class DeleteTest {

    /**
     * Runs after failed tests too; only ids still on the server are removed, so a test that
     * stopped before seeding an item causes no removal of a missing id.
     */
    @After
    public void removeAddedItems() {
        for (String id : new String[]{"tw-del-1", "fb-del-2", "yt-del-3"}) {
            if (AppHost.server().item(id) != null) AppHost.server().remove(id);
        }
    }

    @Test
    public void feedSwipeDeletesAnOwnTweetAfterConfirming() {
        AppHost.server().receive("{\"falcon\": {\"id\": \"tw-del-1\", \"readStatus\": \"UNREAD\"}, \"channelId\": \"202\","
                + " \"message\": \"Spring sale starts tomorrow!\"}");
        Activity home = AppHost.launchAndSignIn("anna");
        View row = AssignActivityTest.row(home, "Spring sale starts tomorrow!");

        // The swipe comes first so that the row's delete action can be reached by the tap that
        // follows.
        AssignActivityTest.swipe(row.findViewById(R.id.list_item_engagefeed_container), -0.6f);
        AppHost.tap(row.findViewById(R.id.list_item_engagefeed_action_delete));
        confirm("Delete post");

        // The server is checked before the row. After the delete the row shows a quoted "Deleted
        // by" note, and its delete action is hidden so the post cannot be deleted twice.
        AppHost.waitFor(() -> "DELETED".equals(networkStatus("tw-del-1")));
        AppHost.waitFor(() -> AppHost.texts(row).contains("\"Deleted by Anna Holm\""));
        assertEquals(View.GONE, row.findViewById(R.id.list_item_engagefeed_action_delete).getVisibility());
    }

    /** Offline, the comment comes back with a message: the failure was reported under another request id. */
    @Test
    public void deletesAReplyAndACommentInAConversationAfterConfirming() {
        AppHost.server().receive("{\"falcon\": {\"id\": \"fb-del-2\"}, \"channelId\": \"201\", \"message\": \"We opened in Odense\","
                + " \"replies\": [{\"falcon\": {\"id\": \"fb-del-2-c1\"}, \"sender\": {\"id\": \"fbu-96\", \"name\": \"Eva Kjaer\"},"
                + " \"message\": \"Congratulations!\", \"replies\": [{\"falcon\": {\"id\": \"fb-del-2-c1-r1\"},"
                + " \"sender\": {\"id\": \"fbu-97\", \"name\": \"Bo Friis\"}, \"message\": \"Buy cheap followers here\"}]},"
                + " {\"falcon\": {\"id\": \"fb-del-2-c2\"}, \"sender\": {\"id\": \"fbu-97\", \"name\": \"Bo Friis\"},"
                + " \"message\": \"Buy cheap likes here\"}]}");
        Activity home = AppHost.launchAndSignIn("anna");
        AppHost.tap(AssignActivityTest.row(home, "We opened in Odense").findViewById(R.id.list_item_engagefeed_container));
        // Pausing the feed stands for the conversation covering it; the conversation is then built
        // from the intent the feed started.
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(home);
        Activity post = AppHost.start(AppHost.waitForStartedActivity(null));

        View comment = AssignActivityTest.row(post, "Buy cheap likes here");
        ConnectivityManager connectivity = (ConnectivityManager) post.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = connectivity.getActiveNetworkInfo();
        // A null active network makes the device offline for the app's connectivity check; the
        // saved info is put back before the second attempt.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        delete(comment, "Delete comment");
        // shown returns a list, so contains needs a whole view text; the error must be exactly
        // that text, and the comment must still be listed after the failure.
        AppHost.waitFor(() -> shown(post).contains("The item could not be deleted"));
        assertTrue(shown(post).contains("Buy cheap likes here"));
        shadowOf(connectivity).setActiveNetworkInfo(network);
        // The same row view is used again, since a failed delete leaves the comment in the list.
        delete(comment, "Delete comment");
        AppHost.waitFor(() -> "DELETED".equals(networkStatus("fb-del-2-c2")));
        // A deleted comment's message is shown in quotes.
        AppHost.waitFor(() -> shown(post).contains("\"Buy cheap likes here\""));

        // Tapping the commenter's name opens the replies screen for that comment.
        AppHost.tap(AppHost.viewShowing(post.getWindow().getDecorView(), "Eva Kjaer"));
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(post);
        Activity replies = AppHost.start(AppHost.waitForStartedActivity(null));
        delete(AssignActivityTest.row(replies, "Buy cheap followers here"), "Delete reply");
        AppHost.waitFor(() -> "DELETED".equals(networkStatus("fb-del-2-c1-r1")));
        // Deleting a reply leaves its parent comment on the server as PUBLISHED.
        assertEquals("PUBLISHED", networkStatus("fb-del-2-c1"));

        // YouTube has no delete path of its own: a reply goes through the one for every network.
        AppHost.server().receive("{\"falcon\": {\"id\": \"yt-del-3\", \"type\": \"video\"}, \"channelId\": \"205\", \"message\": \"Winter camping basics\","
                + " \"replies\": [{\"falcon\": {\"id\": \"yt-del-3-c1\"}, \"sender\": {\"id\": \"ytu-61\", \"name\": \"Sam Berg\"},"
                + " \"message\": \"Great tips\", \"replies\": [{\"falcon\": {\"id\": \"yt-del-3-c1-r1\"},"
                + " \"sender\": {\"id\": \"ytu-62\", \"name\": \"Kim Dahl\"}, \"message\": \"Free gift cards here\"}]}]}");
        // The replies screen is opened directly, with the comment as the item and the video as its
        // parent.
        Activity youtube = Conversations.open(CommentActivity.class, "yt-del-3-c1", "yt-del-3").get();
        delete(AssignActivityTest.row(youtube, "Free gift cards here"), "Delete reply");
        AppHost.waitFor(() -> "DELETED".equals(networkStatus("yt-del-3-c1-r1")));
    }

    /** Swipes a conversation row to the left, taps Delete and confirms. */
    private static void delete(View row, String title) {
        // Conversation rows use the detail container and detail action ids, not the feed's ids.
        AssignActivityTest.swipe(row.findViewById(R.id.list_item_detail_container), -0.6f);
        AppHost.tap(row.findViewById(R.id.list_item_detail_action_delete));
        confirm(title);
    }

    /** Confirms the delete dialog that shows with the title. */
    private static void confirm(String title) {
        // A dialog can exist before it shows, so both are checked before its title and buttons are
        // read.
        AppHost.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing());
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        // The title tells which kind of item the dialog deletes, for example "Delete reply" or
        // "Delete comment".
        assertEquals(title, shadowOf(dialog).getTitle().toString());
        AppHost.tap(dialog.getButton(DialogInterface.BUTTON_POSITIVE));
    }

    private static String networkStatus(String id) {
        // Reads falcon.networkStatus straight from the server's JSON for the item.
        return AppHost.server().item(id).getAsJsonObject("falcon").get("networkStatus").getAsString();
    }

    private static List<String> shown(Activity activity) {
        // Gives a list of whole texts, unlike Conversations.shown, which joins them into one
        // string.
        return AppHost.texts(activity.getWindow().getDecorView());
    }
}
