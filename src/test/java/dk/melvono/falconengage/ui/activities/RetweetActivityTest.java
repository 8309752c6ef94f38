/*
 * Follows a retweet or a quote from a tweet's conversation through to the server. The conversation
 * starts the retweet screen for a result; `opened` checks the request code and pauses the
 * conversation. `choose` types into the channel field and picks the suggestion, and the action in
 * the bar sends. Results are read from the server's JSON: the tweet's twitter object for a
 * retweet, and a new item found by its text for a quote. The retweet test then hands the screen's
 * result back by hand and resumes the conversation to see the header button change.
 */
package dk.melvono.falconengage.ui.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.EditText;
import android.widget.ListPopupWindow;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowListPopupWindow;

import apphost.AppHost;
import dk.melvono.falconengage.R;
import dk.melvono.falconengage.ui.adapters.retweet.RetweetAutocompleteItem;
import dk.melvono.falconengage.ui.widget.RetweetCompletionView;
import dk.melvono.falconengage.utils.LikeAndFavoriteTest;

/**
 * Retweet and quote from the conversation: the retweet screen opens for the tweet, the user picks
 * the Twitter channel to post from, and the server gets the retweet or the quote on that channel.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp")
@GraphicsMode(GraphicsMode.Mode.NATIVE) // windows are shown, so the channel suggestions drop down
public class RetweetActivityTest {

    @Test
    public void retweetATweetOnTheChosenChannelFromItsHeader() {
        Activity post = LikeAndFavoriteTest.open(AppHost.launchAndSignIn("anna"), "tw-1");
        TextView retweet = post.findViewById(R.id.list_item_detail_header_status_retweeted_btn);
        // Before any retweet, the header button reads "Retweet".
        assertEquals("Retweet", retweet.getText().toString());
        AppHost.tap(retweet);
        ShadowActivity.IntentForResult opened = opened(post);
        Activity screen = AppHost.start(opened.intent);

        // Typing part of the channel's name filters the suggestions down to that channel.
        TextView action = choose(screen, "help", "Nordlys Help");
        assertEquals("Retweet", action.getText().toString());
        AppHost.tap(action);
        AppHost.waitFor(() -> twitter("tw-1").get("retweetedByMeInFalcon").getAsBoolean());
        // The server records which user id made the retweet; it must be the one expected for the
        // chosen channel.
        assertEquals("501", twitter("tw-1").get("retweeterUserId").getAsString());
        AppHost.waitFor(() -> AppHost.texts(screen.getWindow().getDecorView()).contains("Retweeted on Nordlys Help"));

        // The screen finishes itself after success; its result is then delivered to the
        // conversation by hand.
        AppHost.waitFor(screen::isFinishing);
        shadowOf(post).receiveResult(opened.intent, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
        // Resuming makes the conversation apply the result to its header.
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(post);
        AppHost.waitFor(() -> retweet.getText().toString().equals("Retweeted"));
    }

    @Test
    public void quoteATweetReplyOnTheChosenChannelBySwipingIt() throws InterruptedException {
        Activity post = LikeAndFavoriteTest.open(AppHost.launchAndSignIn("anna"), "tw-1");
        // Swiping the reply row and tapping its second action opens the retweet screen for that
        // reply.
        LikeAndFavoriteTest.swipeAndTap(LikeAndFavoriteTest.row(post, "@nordlys and the return form on your site does not work either."),
                R.id.list_item_detail_action2);
        Activity screen = AppHost.start(opened(post).intent);

        TextView action = choose(screen, "nordlys", "Nordlys");
        ((EditText) screen.findViewById(R.id.activity_retweet_quote)).setText("Sorry Erik, a new form is coming.");
        // Idling lets the bar update: with quote text the action reads "Tweet" instead of
        // "Retweet".
        AppHost.idle();
        assertEquals("Tweet", action.getText().toString());
        AppHost.tap(action);
        // The quote is a new item with an id the test does not know, so it is found by its text.
        AppHost.waitFor(() -> quote("Sorry Erik, a new form is coming.") != null);
        JsonObject quote = quote("Sorry Erik, a new form is coming.");
        assertEquals("202", quote.get("channelId").getAsString());
        AppHost.waitFor(() -> AppHost.texts(screen.getWindow().getDecorView()).contains("Quoted on Nordlys"));
        AppHost.waitFor(screen::isFinishing);
        // The quote is removed because the server keeps its state for the whole run.
        AppHost.server().remove(quote.get("id").getAsString());
    }

    /** The screen the conversation asked for, for a result, the conversation going to the background. */
    private static ShadowActivity.IntentForResult opened(Activity post) {
        // Taking the next started intent also removes it, so a later call sees only newer intents.
        ShadowActivity.IntentForResult opened = shadowOf(post).getNextStartedActivityForResult();
        assertEquals(EngageItemActionActivity.RETWEET_REQUEST_CODE, opened.requestCode);
        // A real conversation pauses when the retweet screen covers it.
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(post);
        return opened;
    }

    /** Types into the channel field and taps the suggested channel; gives the action in the bar. */
    private static TextView choose(Activity screen, String typed, String channel) {
        RetweetCompletionView channels = screen.findViewById(R.id.activity_retweet_channels);
        // The field is focused first, as the suggestions drop down for the focused field.
        channels.requestFocus();
        // Inserting at the cursor keeps what the field already holds, and filters the suggestions
        // as typing does.
        channels.getText().insert(channels.getSelectionEnd(), typed);
        AppHost.waitFor(channels::isPopupShowing);
        ListPopupWindow suggestions = ShadowListPopupWindow.getLatestListPopupWindow();
        // Each suggestion whose name matches is clicked by its position; if none matches, nothing
        // is clicked and the assertion below fails.
        for (int i = 0; i < channels.getAdapter().getCount(); i++) {
            if (channel.equals(((RetweetAutocompleteItem) channels.getAdapter().getItem(i)).getName())) {
                suggestions.performItemClick(i);
            }
        }
        AppHost.idle();
        // The first object the field holds must be the channel just picked.
        assertEquals(channel, ((RetweetAutocompleteItem) channels.getObjects().get(0)).getName());
        TextView action = screen.getWindow().getDecorView().findViewById(R.id.action_retweet);
        // Once a channel is picked, the action is enabled.
        assertTrue(action.isEnabled());
        return action;
    }

    /** The new tweet on the server with the quote's text, or null. */
    private static JsonObject quote(String text) {
        // Scans every item on the server and returns the first whose message matches; waitFor
        // polls this until it is non-null.
        for (String id : AppHost.server().ids()) {
            JsonObject item = AppHost.server().item(id);
            if (text.equals(item.get("message").getAsString())) {
                return item;
            }
        }
        return null;
    }

    private static JsonObject twitter(String id) {
        return AppHost.server().item(id).getAsJsonObject("twitter");
    }
}
