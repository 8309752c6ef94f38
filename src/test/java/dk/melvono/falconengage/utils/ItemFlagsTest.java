/*
 * Runs the app's priority, spam and sentiment actions directly on items the app parses from the
 * server's JSON with Network's Gson. It checks that the local flags change at once and that the
 * server's prediction object follows. Each priority and spam call flips the current state, so call
 * order matters: two calls in a row return the item to where it started.
 */
package dk.melvono.falconengage.utils;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import apphost.AppHost;
import dk.melvono.falconengage.models.EngageItem;
import dk.melvono.falconengage.network.Network;

/**
 * Priority, spam and sentiment. No screen of the app offers them (no menu, button or swipe calls
 * these actions), so the app's own actions are run on a post and a comment as the app holds them.
 */
@RunWith(RobolectricTestRunner.class)
public class ItemFlagsTest {

    @Test
    public void prioritySpamAndSentimentChangeTheItemAndTheServer() {
        AppHost.launchAndSignIn("anna");
        EngageItem post = Network.getGson().fromJson(AppHost.server().item("fb-1"), EngageItem.class);
        // Index 1 is the second reply, which the server holds under the id the waits below poll.
        EngageItem comment = post.getReplies().get(1);

        // The comment is predicted to be a priority: the first change takes it back, the second sets it.
        EngageItemActionUtils.changePriorityEngageItem(comment, post);
        assertFalse(EngageItemUtils.isEngageItemPriority(comment));
        // has() comes first because the field can be absent until the server takes the change, and
        // get on an absent key returns null.
        AppHost.waitFor(() -> prediction("fb-1-c2").has("userPriorityLevel") && prediction("fb-1-c2").get("userPriorityLevel").getAsInt() == 0);
        EngageItemActionUtils.changePriorityEngageItem(comment, post);
        assertTrue(EngageItemUtils.isEngageItemPriority(comment));
        AppHost.waitFor(() -> prediction("fb-1-c2").get("userPriorityLevel").getAsInt() == 1);

        // The post is passed with null where the comment's calls pass its post.
        EngageItemActionUtils.changeSpamEngageItem(post, null);
        assertTrue(EngageItemUtils.isEngageItemSpam(post));
        AppHost.waitFor(() -> prediction("fb-1").has("userSpam") && prediction("fb-1").get("userSpam").getAsInt() == 1);
        EngageItemActionUtils.changeSpamEngageItem(post, null);
        assertFalse(EngageItemUtils.isEngageItemSpam(post));
        AppHost.waitFor(() -> prediction("fb-1").get("userSpam").getAsInt() == 0);

        EngageItemActionUtils.changeSentimentEngageItem(comment, post, -1);
        // Sentiment is compared as a double, so -1 must arrive as -1.0.
        AppHost.waitFor(() -> prediction("fb-1-c2").has("userSentiment") && prediction("fb-1-c2").get("userSentiment").getAsDouble() == -1);
    }

    private static JsonObject prediction(String id) {
        // The server item is looked up anew on each call, so the waits see later changes.
        return AppHost.server().item(id).getAsJsonObject("prediction");
    }
}
