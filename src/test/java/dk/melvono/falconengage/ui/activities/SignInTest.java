/*
 * Drives the app end to end through sign-in against the test server that AppHost.server() returns.
 * The first test checks the normal path. It runs from the launcher to HomeActivity, fills the
 * feed, and stores the session token, which the server must then accept. The second test hands the
 * launcher a callback with a refused code and expects the connection-failed dialog with no login.
 * The third test makes the server refuse token requests during two sign-ins in a row. The finally
 * block resets the refusal count, because the server keeps its settings across tests.
 */
package dk.melvono.falconengage.ui.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

import apphost.AppHost;
import dk.melvono.falconcore.auth.AuthenticationUtils;
import dk.melvono.falconengage.App;
import dk.melvono.falconengage.R;
import dk.melvono.falconengage.network.AuthHelper;

/** Start and sign in: the launcher, the browser's sign-in, a new session, the user, the home feed. */
@RunWith(RobolectricTestRunner.class)
public class SignInTest {

    @Test
    public void signInFromTheLauncherEndsOnTheHomeFeed() throws Exception {
        Activity home = AppHost.launchAndSignIn("ben");

        assertTrue(home instanceof HomeActivity);
        RecyclerView feed = home.findViewById(R.id.fragment_engage_feed_list);
        // The feed loads after the activity starts, so the test waits until the adapter has rows
        // rather than checking them at once.
        AppHost.waitFor(() -> feed.getAdapter().getItemCount() > 0);
        assertTrue(AppHost.texts(home.getWindow().getDecorView()).contains("Unread"));
        assertEquals("ben@nordlys.example", App.data.getUserEnvironment().getEmail());
        // The session is the account's token, and the server takes it.
        assertEquals(App.getSessionKey(), AuthenticationUtils.getStoredAuthToken());
        // The test sends its own request to the user endpoint with the session key as the
        // FalconSession cookie. A 200 answer shows the server knows the key the app stored.
        HttpURLConnection user = (HttpURLConnection) new URL(AppHost.server().origin() + "/api/1/user").openConnection();
        user.setRequestProperty("Cookie", "FalconSession=" + App.getSessionKey());
        assertEquals(200, user.getResponseCode());
    }

    @Test
    public void refusedSignInShowsTheConnectionFailedDialog() {
        AppHost.pointAppAtServer();
        Activity launcher = AppHost.start(RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName()));
        // The state query parameter is read from the browser intent the launcher opened. It is
        // sent back unchanged so that the callback matches the sign-in that was started.
        String state = AppHost.waitForStartedActivity(Intent.ACTION_VIEW).getData().getQueryParameter("state");

        // The browser hands back a code the sign-in service no longer takes.
        Activity back = AppHost.start(new Intent(Intent.ACTION_VIEW,
                Uri.parse("dk.melvono.falconengage://oauth2callback?code=expired&state=" + state)).setClass(launcher, LauncherActivity.class));
        // The dialog appears after the failed code exchange finishes, so the test waits until one
        // is showing before reading its texts.
        AppHost.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());

        Dialog dialog = ShadowDialog.getLatestDialog();
        List<String> shown = AppHost.texts(dialog.getWindow().getDecorView());
        assertTrue(shown.contains(back.getString(R.string.error_connection_failed_title)));
        assertTrue(shown.contains(back.getString(R.string.alert_button_retry)));
        // A refused code must leave no session behind, as well as showing the dialog.
        assertFalse(AuthHelper.isLoggedIn());
    }

    @Test
    public void tokenRequestsRefusedAtOneSignInLeaveTheNextSignInItsRetries() {
        // The sign-in service is down for a moment at the first sign-in and again at the next one,
        // which an organisation switch asks for: both get through.
        AppHost.server().refuseTokenRequests(4);
        // The finally block below always sets the refusal count back to 0, even when an assertion
        // fails.
        try {
            Activity home = AppHost.launchAndSignIn("anna");
            assertTrue(home instanceof HomeActivity);
            // One more refusal lands on the token request made by the organisation switch. That
            // sign-in must still have retries left after the four used at launch.
            AppHost.server().refuseTokenRequests(1);
            assertTrue(SettingsActivityTest.switchOrganisation(home, 1) instanceof HomeActivity);
            assertEquals("Nordlys Sandbox", App.data.getUserEnvironment().getOrgName());
        } finally {
            AppHost.server().refuseTokenRequests(0);
        }
    }
}
