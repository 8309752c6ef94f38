/*
 * Sends text through the conversation screens' input with Conversations.send, then polls the
 * server's replies under the item until the text is there. Other tests check the input's limits: a
 * tweet's character counter, no limit for a direct message, a WhatsApp thread that only takes
 * templates, and a Facebook thread past its response time. Failures are checked as well: an
 * offline send, and a WhatsApp template the server does not have. Every message is recorded in
 * `written` before it is sent, and `received` holds a seeded thread's id. The @After method
 * removes both, because the server keeps its state for the whole run.
 */
package dk.melvono.falconengage.ui.activities;

import static dk.melvono.falconengage.ui.activities.Conversations.messagesUnder;
import static dk.melvono.falconengage.ui.activities.Conversations.open;
import static dk.melvono.falconengage.ui.activities.Conversations.send;
import static dk.melvono.falconengage.ui.activities.Conversations.shown;
import static dk.melvono.falconengage.ui.activities.Conversations.waitShown;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import apphost.AppHost;
import dk.melvono.falconengage.R;
import dk.melvono.falconengage.models.WhatsAppTemplate;
import dk.melvono.falconengage.network.Network;
import dk.melvono.falconengage.ui.fragments.WhatsappConfirmDialogFragment;

/** Replying or commenting from the input of the conversation screens. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp")
public class ReplyTest {

    /** Where each test message went: the item it is under, and its text. */
    private final List<String[]> written = new ArrayList<>();
    /**
     * Id of the thread a test seeded on the server; null unless one was seeded.
     */
    private String received;

    /**
     * Messages are recorded before they are sent, so one that reached the server before a failing
     * wait is still removed here.
     */
    @After
    public void takeOutWhatTheTestAdded() {
        for (String[] message : written) {
            Conversations.removeUnder(message[0], message[1]);
        }
        if (received != null) {
            AppHost.server().remove(received);
        }
    }

    @Test
    public void aCommentWrittenInTheConversationIsPostedAndShown() {
        AppHost.launchAndSignIn("anna");
        Activity post = open(PostActivity.class, "ig-1", null).get();
        waitShown(post, "Need that jacket!");

        written.add(new String[]{"ig-1", "It is the Fjell jacket, in stock now!"});
        send(post, "It is the Fjell jacket, in stock now!");
        AppHost.waitFor(() -> messagesUnder("ig-1").contains("It is the Fjell jacket, in stock now!"));
        waitShown(post, "(3)");
        RecyclerView list = post.findViewById(R.id.activity_post_list);
        // Scrolling to the last position binds the new comment's row, so its text is in the view
        // tree.
        list.scrollToPosition(list.getAdapter().getItemCount() - 1);
        // "Need that jacket!|" means another text follows the earlier comment; "|...|" means the
        // new comment is a whole view text with texts on both sides.
        waitShown(post, "Need that jacket!|");
        waitShown(post, "|It is the Fjell jacket, in stock now!|");
        // After a successful send the input is empty, and Send is shown again for the next
        // message.
        assertEquals("", input(post).getText().toString());
        assertTrue(post.findViewById(R.id.layout_newcommentreply_sendButton).isShown());
    }

    @Test
    public void eachNetworkGetsTheMessageWhereItBelongs() {
        AppHost.launchAndSignIn("anna");
        // The screen's item, the post it is under (for the replies screen), and what the user
        // answers: Facebook comment, reply and message; Twitter reply and message; Instagram;
        // LinkedIn comment and reply; WhatsApp; YouTube comment and reply.
        String[][] cases = {{"fb-3", null}, {"fb-1-c1", "fb-1"}, {"fb-2", null}, {"tw-2", null}, {"tw-3", null},
                {"ig-1", null}, {"in-1", null}, {"in-1-c1", "in-1"}, {"wa-1", null}, {"yt-1", null}, {"yt-1-c1", "yt-1"}};
        // A case with no parent opens PostActivity; a case with a parent opens CommentActivity
        // with that parent, as the replies screen.
        for (String[] c : cases) {
            // The text names the item, for example "Answer to fb-3", so every case writes a
            // different message.
            String text = "Answer to " + c[0];
            ActivityController<? extends Activity> screen = c[1] == null
                    ? open(PostActivity.class, c[0], null) : open(CommentActivity.class, c[0], c[1]);
            written.add(new String[]{c[0], text});
            send(screen.get(), text);
            AppHost.waitFor(() -> messagesUnder(c[0]).contains(text));
            // Each screen is destroyed before the next opens, so only one conversation is live at
            // a time.
            screen.pause().stop().destroy();
        }
    }

    @Test
    public void tweetsCountTheirCharactersAndOldThreadsTakeNoFreeText() {
        AppHost.launchAndSignIn("anna");
        Activity tweet = open(PostActivity.class, "tw-2", null).get();
        // new char[290] holds 290 '\0' chars, and replace turns them into 290 'a's. The counter
        // reads "-10", which is 280 - 290, and Send is disabled.
        input(tweet).setText(new String(new char[290]).replace('\0', 'a'));
        assertEquals("-10", counter(tweet).getText().toString());
        assertFalse(tweet.findViewById(R.id.layout_newcommentreply_sendButton).isEnabled());
        input(tweet).setText("Yes, with the clip.");
        // "Yes, with the clip." has 19 characters, so the counter reads 280 - 19 = 261 and Send is
        // enabled again.
        assertEquals("261", counter(tweet).getText().toString());
        assertTrue(tweet.findViewById(R.id.layout_newcommentreply_sendButton).isEnabled());

        // A direct message has no limit.
        Activity message = open(PostActivity.class, "tw-3", null).get();
        input(message).setText(new String(new char[290]).replace('\0', 'a'));
        // A direct message shows an empty counter and keeps Send enabled at the same 290
        // characters.
        assertEquals("", counter(message).getText().toString());
        assertTrue(message.findViewById(R.id.layout_newcommentreply_sendButton).isEnabled());

        // A WhatsApp customer last wrote four days ago: only a template can be sent.
        Activity whatsapp = open(PostActivity.class, "wa-2", null).get();
        assertFalse(input(whatsapp).isEnabled());
        assertTrue(whatsapp.findViewById(R.id.layout_newcommentreply_templates).isEnabled());
        assertTrue(shown(whatsapp).contains("more than 24 hours old"));

        // A Facebook customer last wrote a month ago: nothing can be sent.
        received = AppHost.server().receive("{\"falcon\": {\"type\": \"messagethread\"}, \"channelId\": \"201\","
                + " \"sender\": {\"id\": \"fbu-81\", \"name\": \"Ole Hansen\"}, \"message\": \"Ole Hansen\", \"meta\": {\"createdDate\": \"now-30d\"},"
                + " \"replies\": [{\"sender\": {\"id\": \"fbu-81\", \"name\": \"Ole Hansen\"}, \"message\": \"Do you still have the blue tent?\","
                + " \"meta\": {\"createdDate\": \"now-30d\"}}]}");
        Activity facebook = open(PostActivity.class, received, null).get();
        waitShown(facebook, "The response time for this Facebook conversation has run out");
        assertFalse(input(facebook).isEnabled());
        // Unlike the WhatsApp thread, this one has its templates control disabled too.
        assertFalse(facebook.findViewById(R.id.layout_newcommentreply_templates).isEnabled());
    }

    @Test
    public void aMessageThatCannotBeSentGivesTheInputBackAndSaysSo() {
        AppHost.launchAndSignIn("anna");
        // The application's connectivity service is switched offline only around the first send
        // and is restored afterwards.
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // Offline, a comment cannot be sent.
        ActivityController<PostActivity> screen = open(PostActivity.class, "ig-1", null);
        waitShown(screen.get(), "Wow, where is this?");
        NetworkInfo network = connectivity.getActiveNetworkInfo();
        shadowOf(connectivity).setActiveNetworkInfo(null);
        send(screen.get(), "Anyone there?");
        waitShown(screen.get(), "Your comment could not be posted");
        // After the failure Send is shown again, so the user can retry.
        assertTrue(screen.get().findViewById(R.id.layout_newcommentreply_sendButton).isShown());
        shadowOf(connectivity).setActiveNetworkInfo(network);
        // The Instagram screen is paused and stopped before the WhatsApp screen opens.
        screen.pause().stop();

        // A WhatsApp template the server no longer has.
        Activity whatsapp = open(PostActivity.class, "wa-1", null).get();
        // The template is built from JSON with the app's Gson, as the app reads templates.
        WhatsAppTemplate gone = Network.getGson().fromJson("{\"id\": \"w9\", \"name\": \"gone\", \"title\": \"Gone\", \"text\": \"Gone\"}", WhatsAppTemplate.class);
        // The confirm dialog is shown directly under a known tag, so the test can find it on the
        // framework fragment manager.
        WhatsappConfirmDialogFragment.newInstance(Conversations.item("wa-1"), gone).show(whatsapp.getFragmentManager(), "whatsappdialog");
        // Idling lets the fragment transaction commit before the fragment is looked up by tag.
        AppHost.idle();
        AppHost.tap(((WhatsappConfirmDialogFragment) whatsapp.getFragmentManager().findFragmentByTag("whatsappdialog"))
                .getDialog().findViewById(R.id.fragment_whatsapp_confirmdialog_template_send));
        // A failed template send gives both a toast and the screen's own message.
        AppHost.waitFor(() -> "Could not send template".equals(ShadowToast.getTextOfLatestToast()));
        waitShown(whatsapp, "Your comment could not be posted");
    }

    private static EditText input(Activity screen) {
        return screen.findViewById(R.id.layout_newcommentreply_newComment);
    }

    private static TextView counter(Activity screen) {
        return screen.findViewById(R.id.layout_newcommentreply_charactercounter);
    }
}
