/*
 * Sets the store version on the test server above the app's version and starts the launcher, then
 * checks that UpdateRequiredActivity is started in place of sign-in. Robolectric only records the
 * activities that are started. The test therefore starts the recorded gate intent itself, clicks
 * its button, and reads the store intent from the application's shadow. The @After method puts the
 * store version back to 1.5.9.
 */
package dk.melvono.falconengage.ui.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import apphost.AppHost;

/**
 * The update gate: a newer version on the store page sends the launcher to UpdateRequiredActivity.
 */
@RunWith(RobolectricTestRunner.class)
public class UpdateRequiredActivityTest {

    /**
     * Read per instance from the Robolectric application, and used both for the store version and
     * for the expected store URL.
     */
    private final String packageName = RuntimeEnvironment.getApplication().getPackageName();

    /**
     * Runs even when an assertion fails, so the newer store version never reaches another test
     * through the shared server.
     */
    @After
    public void storeBackToThisVersion() {
        AppHost.server().setStoreVersion(packageName, "1.5.9");
    }

    @Test
    public void newerStoreVersionShowsTheGateWithTheStorePage() {
        AppHost.server().setStoreVersion(packageName, "1.6.0");
        // The app is pointed at the test server before it is launched, so the version check reads
        // the version set above.
        AppHost.pointAppAtServer();
        AppHost.start(RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage(packageName));

        // A null action accepts any started activity. The component's class is checked on the next
        // line instead.
        Intent gate = AppHost.waitForStartedActivity(null);
        assertEquals(UpdateRequiredActivity.class.getName(), gate.getComponent().getClassName());
        Activity activity = AppHost.start(gate);
        assertTrue(AppHost.texts(activity.getWindow().getDecorView()).contains("Update required"));

        activity.findViewById(dk.melvono.falconengage.R.id.activity_update_required_button).performClick();
        // getNextStartedActivity takes the intent out of the recorded queue. This lets the later
        // null check see only what came after the click.
        Intent store = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals(AppHost.server().origin() + "/store/apps/details?id=" + packageName, store.getDataString());
        // Nothing else was started: no sign-in, no home screen.
        assertEquals(null, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }
}
