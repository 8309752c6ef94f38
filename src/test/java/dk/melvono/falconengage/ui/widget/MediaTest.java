/*
 * Opens conversation screens with LikeAndFavoriteTest.open and drives their media. An image tap
 * starts the image viewer, whose intent is started by hand to check its URL and double-tap zoom. A
 * video item added to the server plays in place, and a YouTube item's player handles play,
 * fullscreen and the back key. Two YouTube links in one item get a player each, in their own
 * cards. Link cards, the header, hashtags and mentions start VIEW intents once a browser is
 * registered. The field received holds the id of any item a test adds, so the @After method can
 * take it out again.
 */
package dk.melvono.falconengage.ui.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Matrix;
import android.os.SystemClock;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.VideoView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.function.Predicate;

import apphost.AppHost;
import dk.melvono.falconengage.R;
import dk.melvono.falconengage.tracking.TrackingEnums;
import dk.melvono.falconengage.ui.activities.ImageActivity;
import dk.melvono.falconengage.ui.adapters.image.GridItem;
import dk.melvono.falconengage.utils.LikeAndFavoriteTest;

/**
 * The media of an item in the conversation screen (MediaContainer, MediaView): its image opens the
 * zoomable image viewer, videos play in the item, links, hashtags and mentions open outside.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp")
public class MediaTest {

    /**
     * Set only by tests that add an item through server().receive; null otherwise.
     */
    private String received;

    @After
    public void takeOutTheReceivedItem() {
        // Only an added item is removed, so the server's other items stay as the next test expects
        // them.
        if (received != null) {
            AppHost.server().remove(received);
        }
    }

    @Test
    @SuppressWarnings("unchecked")
    public void anItemsImageOpensInTheZoomableViewer() {
        Activity post = LikeAndFavoriteTest.open(AppHost.launchAndSignIn("anna"), "fb-1");
        // The first ImageView found depth-first in the header's media container is the item's
        // image.
        ImageView image = find(post.findViewById(R.id.list_item_detail_header_media_container), ImageView.class::isInstance);
        image.performClick();

        Intent viewer = AppHost.waitForStartedActivity(null);
        assertEquals(ImageActivity.class.getName(), viewer.getComponent().getClassName());
        // The click only records the started intent; the viewer runs once that intent is started
        // here.
        Activity images = AppHost.start(viewer);
        ImageView photo = images.findViewById(R.id.layout_image_iv);
        // The progress bar going away means the image has loaded, so the drawable can be checked.
        AppHost.waitFor(() -> images.findViewById(R.id.activity_image_pb).getVisibility() == View.GONE);
        // The extra is a list of GridItem; its first entry must carry the server's origin plus the
        // image path.
        assertEquals(AppHost.server().origin() + "/media/trail.png",
                ((List<GridItem>) viewer.getSerializableExtra(ImageActivity.MEDIA_ITEM_KEY)).get(0).getImageURL());
        assertNotNull(photo.getDrawable());

        // Scale is read from the image matrix. With a scale of 1.0 before, the double tap must
        // bring it above 1.5.
        float before = scaleOf(photo);
        doubleTap(photo);
        AppHost.waitFor(() -> scaleOf(photo) > before * 1.5f);
    }

    @Test
    public void videosPlayInTheItem() {
        Activity home = AppHost.launchAndSignIn("anna");
        // The origin placeholder in the item's media URLs is filled in by the server, as the URL
        // assertion below shows.
        received = AppHost.server().receive("{\"falcon\": {\"readStatus\": \"READ\"}, \"channelId\": \"201\","
                + " \"message\": \"Pitching the tent in 30 seconds\", \"meta\": {\"contentType\": \"video\", \"createdDate\": \"now-300d\"},"
                + " \"media\": [{\"type\": \"video/mp4\", \"video\": {\"highRes\": \"{origin}/media/tent.mp4\"}, \"thumb\": \"{origin}/media/tent.png\"}]}");
        Activity post = LikeAndFavoriteTest.open(home, received);
        VideoView video = post.findViewById(R.id.layout_media_container_video);
        ((View) video.getParent()).performClick();
        // Idling runs the posted playback work before isPlaying is checked.
        AppHost.idle();
        assertTrue(video.isPlaying());
        assertEquals(AppHost.server().origin() + "/media/tent.mp4", shadowOf(video).getVideoURIString());
        assertEquals(View.GONE, post.findViewById(R.id.layout_media_container_video_playIcn).getVisibility());
        assertEquals(View.VISIBLE, post.findViewById(R.id.layout_media_container_video_player).getVisibility());

        // YouTube, through the player's stand-in: play, fullscreen and back out of it with the player.
        Activity youtube = LikeAndFavoriteTest.open(post, "yt-1");
        // The player is found by its text, which changes to the playing text when it is tapped.
        TextView player = find(youtube.getWindow().getDecorView(), v -> v instanceof TextView && ((TextView) v).getText().toString().equals("YouTube: yt1video"));
        player.performClick();
        assertEquals("Playing YouTube: yt1video", player.getText().toString());
        // The analytics queue file is polled until the YouTube media type has been recorded.
        AppHost.waitFor(() -> tracked(youtube).contains(TrackingEnums.TrackingMediaType.YOUTUBE_VIDEO.toString()));
        View fullscreen = find(youtube.getWindow().getDecorView(), v -> v instanceof TextView && ((TextView) v).getText().toString().equals("Fullscreen"));
        fullscreen.performClick();
        // Back while in fullscreen must leave fullscreen and keep the screen open.
        youtube.onBackPressed();
        assertTrue("Back leaves fullscreen first", !youtube.isFinishing());
        // Two more clicks enter and leave fullscreen again, so the next back meets a player out of
        // fullscreen and finishes the screen.
        fullscreen.performClick();
        fullscreen.performClick();
        youtube.onBackPressed();
        assertTrue("Back closes the screen once the player left fullscreen", youtube.isFinishing());
    }

    @Test
    public void theSecondYouTubeVideoOfAnItemGetsAPlayerInItsOwnCard() {
        Activity home = AppHost.launchAndSignIn("anna");
        received = AppHost.server().receive("{\"channelId\": \"205\", \"message\": \"Two trails in one video post\", \"meta\": {\"contentType\": \"video\"},"
                + " \"media\": [{\"url\": \"https://www.youtube.com/watch?v=trailone\"}, {\"url\": \"https://www.youtube.com/watch?v=trailtwo\"}]}");
        Activity post = LikeAndFavoriteTest.open(home, received);
        ViewGroup cards = post.findViewById(R.id.list_item_detail_header_media_container);
        // The card's texts serve as the failure message, showing what the second card holds
        // instead.
        assertTrue(AppHost.texts(cards.getChildAt(1)).toString(), AppHost.texts(cards.getChildAt(1)).contains("YouTube: trailtwo"));
        // The first card must not also show the second video's player.
        assertFalse(AppHost.texts(cards.getChildAt(0)).contains("YouTube: trailtwo"));
    }

    @Test
    public void linksHashtagsAndMentionsOpenOutside() {
        Activity home = AppHost.launchAndSignIn("anna");
        // The browser is registered before any link is tapped, so the VIEW intents for https links
        // resolve to an activity.
        installBrowser();
        Activity linkedin = LikeAndFavoriteTest.open(home, "in-1");
        // The link card's title view; its grandparent is the clickable card tapped below.
        View card = find(linkedin.getWindow().getDecorView(), v -> v.getId() == R.id.layout_media_container_link_title);
        assertEquals("Store manager, Aarhus", ((TextView) card).getText().toString());
        assertTrue(AppHost.texts(linkedin.getWindow().getDecorView()).contains("jobs.nordlys.example"));
        ((View) card.getParent().getParent()).performClick();
        // Tapping the card opens the link the card shows.
        assertEquals("https://jobs.nordlys.example/aarhus", AppHost.waitForStartedActivity(Intent.ACTION_VIEW).getDataString());
        // The header opens the original; LinkedIn has no app link, so the item's own link opens.
        linkedin.findViewById(R.id.list_item_detail_header_clicks).performClick();
        assertEquals("https://www.linkedin.com/feed/update/in1", AppHost.waitForStartedActivity(Intent.ACTION_VIEW).getDataString());

        Activity tweet = LikeAndFavoriteTest.open(linkedin, "tw-2");
        AppHost.waitFor(() -> AppHost.texts(tweet.getWindow().getDecorView()).contains("@nordlys do they fit a helmet?"));
        // Hashtag and mention spans each open their own web address; the first span over each text
        // is clicked.
        clickSpan(tweet, "#nordlys");
        assertEquals("https://twitter.com/hashtag/nordlys", AppHost.waitForStartedActivity(Intent.ACTION_VIEW).getDataString());
        clickSpan(tweet, "@nordlys");
        assertEquals("https://twitter.com/nordlys", AppHost.waitForStartedActivity(Intent.ACTION_VIEW).getDataString());
    }

    /** A browser on the device, for the web links the app opens. */
    private static void installBrowser() {
        // The component only has to be known to the package manager; no such activity ever runs.
        ComponentName browser = new ComponentName("org.example.browser", "org.example.browser.Browser");
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataScheme("https");
        // The activity is added first, because the intent filter is attached to an activity
        // already registered.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(browser);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(browser, filter);
    }

    /** Taps the link span over the given text in a shown message, as LinkMovementMethod does. */
    private static void clickSpan(Activity activity, String text) {
        // The first TextView, in depth-first order, whose text is Spanned and contains the given
        // text.
        TextView view = find(activity.getWindow().getDecorView(), v -> v instanceof TextView && ((TextView) v).getText() instanceof Spanned
                && ((TextView) v).getText().toString().contains(text));
        Spanned spanned = (Spanned) view.getText();
        int at = spanned.toString().indexOf(text);
        // The spans looked up are those overlapping the first occurrence of the text.
        ClickableSpan[] spans = spanned.getSpans(at, at + text.length(), ClickableSpan.class);
        assertNotEquals(0, spans.length);
        // The span is clicked directly with its view, without any touch handling in between.
        spans[0].onClick(view);
    }

    @SuppressWarnings("unchecked")
    private static <T extends View> T find(View view, Predicate<View> match) {
        // Pre-order search: a view is tested before its children, children in index order, and the
        // first match wins. Null means nothing matched, and the caller's T must fit the matched
        // view.
        if (match.test(view)) {
            return (T) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), match);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The analytics calls kept in Segment's disk queue, which nothing here sends on. */
    private static String tracked(Context context) {
        // The queue is a file named by the analytics write key inside the app's private queue
        // directory. A missing file reads as "", so a wait on it keeps polling.
        File queue = new File(context.getDir("segment-disk-queue", Context.MODE_PRIVATE), context.getString(R.string.analytics_write_key));
        try {
            return queue.exists() ? new String(Files.readAllBytes(queue.toPath()), StandardCharsets.UTF_8) : "";
        } catch (IOException e) {
            // The IOException is rethrown unchecked so the method can be called inside waitFor
            // lambdas.
            throw new IllegalStateException(e);
        }
    }

    private static float scaleOf(ImageView view) {
        // An Android Matrix holds nine values; MSCALE_X is the horizontal scale.
        float[] values = new float[9];
        Matrix matrix = view.getImageMatrix();
        matrix.getValues(values);
        return values[Matrix.MSCALE_X];
    }

    private static void doubleTap(View view) {
        // Both taps land at the centre of the view.
        float x = view.getWidth() / 2f, y = view.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        // Two taps start 100 ms apart, each a down followed by an up 30 ms later, close enough
        // together to count as a double tap.
        for (long at : new long[]{t, t + 100}) {
            // Events go straight to the view, not through the window.
            view.dispatchTouchEvent(MotionEvent.obtain(at, at, MotionEvent.ACTION_DOWN, x, y, 0));
            view.dispatchTouchEvent(MotionEvent.obtain(at, at + 30, MotionEvent.ACTION_UP, x, y, 0));
        }
    }
}
