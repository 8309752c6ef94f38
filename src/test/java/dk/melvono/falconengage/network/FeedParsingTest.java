/*
 * Parses a canned feed answer with the app's Gson and post-processing, and checks field mapping,
 * item filtering and the filled-in defaults. It also checks that a saved feed filter with missing
 * keys compares equal to one built in code. The fixture has four items from four networks, of
 * which only two survive filtering. Its media field is a single object in one item and an array in
 * another, and both must come out as arrays.
 */
package dk.melvono.falconengage.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import dk.melvono.falconengage.models.EngageFilter;
import dk.melvono.falconengage.models.EngageItem;
import dk.melvono.falconengage.models.Media;
import dk.melvono.falconengage.network.event.GetEngageFeedEvent;
import dk.melvono.falconengage.utils.Constants;
import dk.melvono.falconengage.utils.EngageFilterUtils;
import dk.melvono.falconengage.utils.EngageItemUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class FeedParsingTest {

    private static final String FEED = "{\"total\":4,\"UUID\":\"not-parsed\",\"items\":["
            + "{\"channelId\":\"201\",\"message\":\"Trail guide\","
            + "\"falcon\":{\"id\":\"fb-1\",\"network\":\"facebook\",\"type\":\"post\",\"readStatus\":\"UNREAD\",\"networkStatus\":\"PUBLISHED\"},"
            + "\"meta\":{\"createdDate\":\"2024-05-01T10:00:00Z\",\"commentCount\":2},"
            + "\"media\":{\"url\":\"http://localhost/trail.png\",\"type\":\"sticker\"}},"
            + "{\"falcon\":{\"id\":\"tw-1\",\"network\":\"twitter\",\"type\":\"tweet\",\"readStatus\":\"READ\"},"
            + "\"media\":[{\"url\":\"a\"},{\"url\":\"b\",\"type\":\"video/mp4\"}],"
            + "\"twitter\":{\"urlEntities\":[{\"displayURL\":\"nord.ly/x\",\"url\":\"https://nordlys.example/x\"}]},"
            + "\"replies\":[{\"falcon\":{\"id\":\"tw-2\",\"network\":\"twitter\",\"type\":\"tweet\"}}]},"
            + "{\"falcon\":{\"id\":\"ig-dm\",\"network\":\"instagram\",\"type\":\"message\"}},"
            + "{\"falcon\":{\"id\":\"tb-1\",\"network\":\"tumblr\",\"type\":\"post\"}}]}";

    @Test
    public void feedAnswerBecomesItemsWithMediaAsObjectOrArray() {
        // As Network.getEngageFeed handles a search answer.
        GetEngageFeedEvent event = Network.getGson().fromJson(FEED, GetEngageFeedEvent.class);
        // Filtering runs before defaults are added, so removed items are never filled; the
        // instagram message and the tumblr post are dropped, leaving fb-1 and tw-1 in order.
        EngageItemUtils.filterOutStrangeEngageFilterTypes(event.getItems());
        for (EngageItem item : event.getItems()) {
            EngageItemUtils.createDefaultFieldsForEngageItem(item);
        }

        // The total is the answer's own count, 4, not the 2 items left after filtering.
        assertEquals(4, (int) event.getTotal());
        // UUID is in the JSON but the app's Gson does not map it.
        assertNull(event.getUUID());
        List<EngageItem> items = event.getItems();
        assertEquals(2, items.size());

        EngageItem post = items.get(0);
        assertEquals("201", post.getChannelId());
        assertEquals(Constants.ReadStatus.UNREAD, post.getFalcon().getReadStatus());
        assertEquals(Constants.NetworkStatus.PUBLISHED, post.getFalcon().getNetworkStatus());
        assertEquals(Integer.valueOf(2), post.getMeta().getCommentCount());
        // A single media object becomes an array of one.
        assertEquals(1, post.getMedia().length);
        assertEquals(Media.Type.STICKER, post.getMedia()[0].getType());
        // Facebook and prediction were not in the JSON; createDefaultFieldsForEngageItem filled
        // them.
        assertNotNull(post.getFacebook());
        assertNotNull(post.getPrediction());
        assertTrue(post.getReplies().isEmpty());

        EngageItem tweet = items.get(1);
        assertEquals(2, tweet.getMedia().length);
        // The string video/mp4 maps to the VIDEO_MP4 constant.
        assertEquals(Media.Type.VIDEO_MP4, tweet.getMedia()[1].getType());
        assertEquals("nord.ly/x", tweet.getTwitter().getUrlEntities().get(0).getDisplayURL());
        // The nested reply had no twitter block, so a non-null one shows defaults are filled into
        // replies too.
        assertNotNull(tweet.getReplies().get(0).getTwitter());
    }

    @Test
    public void savedFeedWithoutSortKeysComparesWithBuiltFilters() {
        // The saved filter has only sentiments; every other list key is missing.
        ArrayList<EngageFilter> feeds = Network.getGson().fromJson(
                "[{\"id\":\"f3\",\"name\":\"Complaints\",\"sentiments\":[\"negative\"]}]",
                new TypeToken<ArrayList<EngageFilter>>() {}.getType());
        EngageFilter built = new EngageFilter();
        built.setSentiments(new ArrayList<>(Collections.singletonList("negative")));

        // Missing lists in the saved filter compare equal to the empty lists of the built one.
        assertTrue(EngageFilterUtils.compareEngageFilters(feeds.get(0), built));
        // A filter with no sentiment differs from one with a negative sentiment.
        assertFalse(EngageFilterUtils.compareEngageFilters(feeds.get(0), new EngageFilter()));
        // The search body carries every key, the lists empty rather than null.
        assertTrue(new Gson().toJson(built).contains("\"networks\":[]"));
    }
}
