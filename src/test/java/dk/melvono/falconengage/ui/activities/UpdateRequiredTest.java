/*
 * Runs the same update-gate path as UpdateRequiredActivityTest. The store version is raised to
 * 1.6.0, the launcher is started, the recorded UpdateRequiredActivity intent is started, and its
 * button is clicked. The title is checked through the string resource instead of literal text.
 * After the store intent, the test waits 1.5 seconds and asserts that nothing else was started. A
 * finally block puts the store version back to 1.5.9 whatever the outcome.
 */
package dk.melvono.falconengage.ui.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import apphost.AppHost;
import dk.melvono.falconengage.R;

/** The update gate: a newer version on the store page stops the app before sign-in. */
@RunWith(RobolectricTestRunner.class)
public class UpdateRequiredTest {

    @Test
    public void newerVersionInTheStoreOpensUpdateRequiredAndNoSignIn() {
        Application app = RuntimeEnvironment.getApplication();
        AppHost.server().setStoreVersion(app.getPackageName(), "1.6.0");
        // The finally block resets the version even if an assertion throws, because the setting is
        // kept on the server that AppHost.server() returns.
        try {
            AppHost.pointAppAtServer();
            AppHost.start(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));

            Intent next = AppHost.waitForStartedActivity(null);
            assertEquals(UpdateRequiredActivity.class.getName(), next.getComponent().getClassName());
            // The recorded intent is only queued, so the test starts it itself to get the gate
            // activity.
            Activity gate = AppHost.start(next);
            assertTrue(AppHost.texts(gate.getWindow().getDecorView()).contains(gate.getString(R.string.update_required_title)));

            // Its one button opens the store page; nothing goes on to sign-in.
            gate.findViewById(R.id.activity_update_required_button).performClick();
            Intent store = shadowOf(app).getNextStartedActivity();
            assertEquals(AppHost.server().origin() + "/store/apps/details?id=" + app.getPackageName(), store.getDataString());
            // The 1500 ms wait gives a late sign-in or home start time to be recorded before the
            // queue is checked. Without it, an immediate empty queue would prove little.
            long until = System.currentTimeMillis() + 1500;
            AppHost.waitFor(() -> System.currentTimeMillis() > until);
            assertNull(shadowOf(app).getNextStartedActivity());
        } finally {
            AppHost.server().setStoreVersion(app.getPackageName(), "1.5.9");
        }
    }
}
