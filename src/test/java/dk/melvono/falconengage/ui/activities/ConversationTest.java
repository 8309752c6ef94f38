/*
 * Opens a conversation from the feed, then a comment's replies from a conversation. It checks
 * comment paging, the unread-only switch, copying a comment, and posting a reply whose count
 * carries back to the conversation. Screen checks use Conversations.shown, where a trailing "|"
 * ends a text. "Comment 1|" thus matches only that text, not "Comment 16". The After method
 * removes the received conversation and the posted reply.
 */
package dk.melvono.falconengage.ui.activities;

import static dk.melvono.falconengage.ui.activities.Conversations.shown;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.EditText;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import apphost.AppHost;
import dk.melvono.falconengage.R;
import dk.melvono.falconengage.models.EngageItem;

/** Opening a conversation from the feed, and a comment's replies from the conversation. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h2000dp")
public class ConversationTest {

    /**
     * Holds the id of the conversation the first test receives. It stays null in the second test,
     * so cleanup skips it.
     */
    private String received;

    @After
    public void takeOutWhatTheTestAdded() {
        if (received != null) {
            AppHost.server().remove(received);
        }
        Conversations.removeUnder("fb-1-c1", "Thanks Jonas, see you out there!");
    }

    @Test
    public void aConversationOpensFromTheFeedWithItsCommentsAndMoreOnRequest() {
        StringBuilder comments = new StringBuilder();
        // Builds 25 comments: 1 to 20 UNREAD and 21 to 25 READ. Ages run 60 - i minutes, so higher
        // numbers are newer: comment 1 is 59 minutes old, comment 25 is 35.
        for (int i = 1; i <= 25; i++) {
            comments.append(i > 1 ? "," : "").append("{\"falcon\": {\"readStatus\": \"").append(i > 20 ? "READ" : "UNREAD")
                    .append("\"}, \"sender\": {\"id\": \"fbu-7").append(i).append("\", \"name\": \"Reader ").append(i)
                    .append("\"}, \"message\": \"Comment ").append(i).append("\", \"meta\": {\"createdDate\": \"now-").append(60 - i).append("m\"}}");
        }
        received = AppHost.server().receive("{\"channelId\": \"201\", \"message\": \"Which tent should we test next?\","
                + " \"meta\": {\"createdDate\": \"now-1m\"}, \"replies\": [" + comments + "]}");
        Activity home = AppHost.launchAndSignIn("anna");
        AppHost.waitFor(() -> AppHost.viewShowing(home.getWindow().getDecorView(), "Which tent should we test next?") != null);

        AppHost.tap(AppHost.viewShowing(home.getWindow().getDecorView(), "Which tent should we test next?"));
        Activity post = AppHost.start(AppHost.waitForStartedActivity(null));
        assertTrue(post instanceof PostActivity);
        // The ten newest comments, oldest first, and the way to the older ones.
        Conversations.waitShown(post, "Load more comments");
        assertTrue(shown(post).contains("Which tent should we test next?|"));
        assertTrue(shown(post).contains("Comment 16|") && shown(post).contains("Comment 25|"));
        // The ten newest are 16 to 25, so comment 15 must be missing until more are asked for.
        assertFalse(shown(post).contains("Comment 15|"));

        // Offline, asking for more gives the loader back; online, the 15 older comments come, and no more.
        ConnectivityManager connectivity = (ConnectivityManager) post.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = connectivity.getActiveNetworkInfo();
        shadowOf(connectivity).setActiveNetworkInfo(null);
        View loader = post.findViewById(R.id.list_item_detail_header_comment_loader_text);
        AppHost.tap(loader);
        // With no network the request fails, and the loader is shown again for another try.
        AppHost.waitFor(loader::isShown);
        shadowOf(connectivity).setActiveNetworkInfo(network);
        AppHost.tap(loader);
        // The second request brings the 15 older comments, 25 - 10, and "No more comments" shows
        // the paging reached the first.
        AppHost.waitFor(() -> shown(post).contains("No more comments"));
        assertTrue(shown(post).contains("Reader 1|Comment 1|"));

        AppHost.tap(post.findViewById(R.id.list_item_detail_header_unread_only_switch));
        // Unread only hides 21 to 25, the READ ones. Waiting for 21 to vanish confirms the switch
        // took effect.
        AppHost.waitFor(() -> !shown(post).contains("Comment 21|"));
        // The shown text is the assertion's message, so a failure prints what was on screen.
        assertTrue(shown(post), shown(post).contains("Comment 11|") && shown(post).contains("Comment 20|"));

        AppHost.viewShowing(post.getWindow().getDecorView(), "Comment 17").performLongClick();
        ClipboardManager clipboard = (ClipboardManager) post.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("Comment 17", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        // A long press copies the comment's text to the clipboard and confirms it with a toast.
        assertEquals("Note saved to clipboard", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aCommentOpensItsRepliesWhereAReplyIsPostedAndTheCommentComesBack() {
        AppHost.launchAndSignIn("anna");
        // The controller is kept so the test can pause, stop, start and resume the conversation
        // itself around the replies screen.
        ActivityController<PostActivity> post = Conversations.open(PostActivity.class, "fb-1", null);
        AppHost.waitFor(() -> shown(post.get()).contains("Maja Lind|The Kullaberg loop, every single time!|2 replies"));

        AppHost.tap(AppHost.viewShowing(post.get().getWindow().getDecorView(), "Maja Lind"));
        Intent opened = AppHost.waitForStartedActivity(null);
        // The conversation is paused and stopped before the replies screen starts, as when it is
        // covered.
        post.pause().stop();
        Activity replies = AppHost.start(opened);
        assertTrue(replies instanceof CommentActivity);
        AppHost.waitFor(() -> shown(replies).contains("Same here, did it last Sunday."));
        assertTrue(shown(replies).contains("The Kullaberg loop, every single time!|2 replies|"));

        Conversations.send(replies, "Thanks Jonas, see you out there!");
        AppHost.waitFor(() -> Conversations.messagesUnder("fb-1-c1").contains("Thanks Jonas, see you out there!"));
        AppHost.waitFor(() -> shown(replies).contains("Thanks Jonas, see you out there!"));
        // The comment's reply count goes from 2 to 3 once the posted reply is counted.
        AppHost.waitFor(() -> shown(replies).contains("The Kullaberg loop, every single time!|3 replies|"));
        // Another refresh may show the reply before the server's answer clears the input.
        EditText input = replies.findViewById(R.id.layout_newcommentreply_newComment);
        AppHost.waitFor(() -> input.getText().length() == 0);
        assertTrue(replies.findViewById(R.id.layout_newcommentreply_sendButton).isShown());

        replies.onBackPressed();
        // Back sets the result, whose ARG_PARENT must be the conversation's item fb-1. It is
        // delivered to the conversation before the conversation restarts.
        Intent result = shadowOf(replies).getResultIntent();
        assertEquals("fb-1", ((EngageItem) result.getSerializableExtra(EngageItemActionActivity.ARG_PARENT)).getFalcon().getId());
        shadowOf(post.get()).receiveResult(opened, shadowOf(replies).getResultCode(), result);
        post.start().resume();
        // After receiving the result and resuming, the conversation shows the new count of 3
        // replies.
        AppHost.waitFor(() -> shown(post.get()).contains("The Kullaberg loop, every single time!|3 replies"));
    }
}
