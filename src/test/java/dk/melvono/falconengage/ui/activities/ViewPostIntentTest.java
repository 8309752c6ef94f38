/*
 * Signs in, then sends a VIEW_POST intent for publication tw-1 on channel 202 to whichever
 * activity the manifest maps that action to. The test then expects the home screen to start
 * PostActivity with the fetched item. The opened post must show both tweets of that conversation.
 * Robolectric only records started activities, so each recorded intent is started by hand.
 */
package dk.melvono.falconengage.ui.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import apphost.AppHost;
import dk.melvono.falconengage.models.EngageItem;
import dk.melvono.falconengage.utils.Constants;

/** A VIEW_POST intent opens the home screen, which fetches the post and opens it. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp")
public class ViewPostIntentTest {

    @Test
    public void viewPostIntentOpensThePost() {
        AppHost.launchAndSignIn("anna");
        Context app = RuntimeEnvironment.getApplication();
        Intent viewPost = new Intent(Constants.INTENT_ACTION_VIEW_POST).setPackage(app.getPackageName())
                .putExtra(Constants.INTENT_EXTRA_PUBLICATION_ID, "tw-1")
                .putExtra(Constants.INTENT_EXTRA_CHANNEL_ID, "202");
        // The handler is looked up through the package manager instead of being named. The test
        // therefore follows the manifest's mapping, and the intent gets an explicit class before
        // it is started.
        viewPost.setClassName(app, app.getPackageManager().resolveActivity(viewPost, 0).activityInfo.name);
        AppHost.start(viewPost);

        // This is the activity the home screen starts after fetching the post. The null action
        // accepts whatever intent was started.
        Intent opened = AppHost.waitForStartedActivity(null);
        assertEquals(PostActivity.class.getName(), opened.getComponent().getClassName());
        // The item is passed as a serialized EngageItem under ARG_ITEM. Its id shows the right
        // publication was fetched.
        assertEquals("tw-1", ((EngageItem) opened.getSerializableExtra(EngageItemActionActivity.ARG_ITEM)).getFalcon().getId());
        Activity post = AppHost.start(opened);
        // The post's texts load after it opens, so the test waits for one tweet and then asserts
        // the other is present too.
        AppHost.waitFor(() -> AppHost.texts(post.getWindow().getDecorView())
                .contains("@nordlys and the return form on your site does not work either."));
        assertTrue(AppHost.texts(post.getWindow().getDecorView())
                .contains("@nordlys my tent zipper broke after two trips. Not impressed."));
    }
}
