/*
 * Drives the app through its host harness against a stub server, ends the server's sessions or
 * tokens mid-run, and checks how the app recovers. Each test signs in, waits for the feed to fill,
 * changes the server's state, and then makes a call happen by tapping a feed tab or acting on a
 * screen. It then watches the stored session key, the access token, the account list, the saved
 * user file and which activity starts next. The unrenewable case also records renewal failures and
 * logouts from the EventBus and asserts their exact order. The token test sets a 300-second
 * lifetime in a finally block, so later tests get tokens that last.
 */
package dk.melvono.falconengage.error;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.Spinner;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import apphost.AppHost;
import de.greenrobot.event.EventBus;
import dk.melvono.falconcore.network.event.CoreErrorEvent;
import dk.melvono.falconcore.auth.AuthenticationUtils;
import dk.melvono.falconengage.App;
import dk.melvono.falconengage.R;
import dk.melvono.falconengage.events.OnLoggedOutEvent;
import dk.melvono.falconengage.network.AuthHelper;
import dk.melvono.falconengage.ui.activities.LauncherActivity;
import dk.melvono.falconengage.utils.LikeAndFavoriteTest;

/**
 * Sessions that end while the app runs: a 401 on a screen (renewed through the account
 * authenticator as AccountManager calls it, or ending in logout), and access tokens that expire.
 */
@RunWith(RobolectricTestRunner.class)
public class SessionExpiryTest {

    @Test
    public void endedSessionIsRenewedThroughTheAccountAuthenticator() {
        Activity home = AppHost.launchAndSignIn("anna");
        AppHost.waitFor(() -> rows(home) > 0);
        String oldSession = App.getSessionKey();
        // The old key is captured before the server expires it, so the wait below can tell a
        // renewed key from the stale one.
        AppHost.server().expireSessions();

        // Tab 1 reloads the feed, which is the first call to meet the ended session.
        tapTab(home, 1);
        // Both conditions are needed: an empty key also differs from the old one, but it would
        // mean a logout rather than a renewal.
        AppHost.waitFor(() -> !oldSession.equals(App.getSessionKey()) && !App.getSessionKey().isEmpty());
        // The renewed key must also be the one AuthenticationUtils stores, or the next start would
        // use a dead session.
        assertEquals(App.getSessionKey(), AuthenticationUtils.getStoredAuthToken());
        // The reload that hit the 401 leaves the list empty, so the feed has to be fetched again
        // with the new key.
        assertEquals(0, rows(home));

        tapTab(home, 0);
        AppHost.waitFor(() -> rows(home) > 0);
        // No session-expired text anywhere in the window shows that the renewal happened without
        // telling the user.
        assertFalse(AppHost.texts(home.getWindow().getDecorView()).contains(home.getString(R.string.session_expired)));
    }

    @Test
    public void sessionThatCannotBeRenewedEndsInLogout() {
        Activity home = AppHost.launchAndSignIn("anna");
        AppHost.waitFor(() -> rows(home) > 0);
        AppHost.server().expireSessions();
        // With tokens expired as well, the renewal attempt fails too, so the session cannot be
        // brought back.
        AppHost.server().expireTokens();

        Renewals renewals = new Renewals();
        // Registered before the tap, so both the failing renewal and the logout it causes are
        // recorded.
        EventBus.getDefault().register(renewals);

        tapTab(home, 1);
        AppHost.waitFor(() -> AppHost.texts(home.getWindow().getDecorView()).contains(home.getString(R.string.session_expired)));
        // One renewal is tried and fails; one logout follows, and then the sign-in.
        assertEquals(LauncherActivity.class.getName(), AppHost.waitForStartedActivity(null).getComponent().getClassName());
        assertTrue(home.isFinishing());
        // Logout removes the app's account type from AccountManager; waitFor allows this to finish
        // after the launcher has started.
        AppHost.waitFor(() -> AccountManager.get(home).getAccountsByType(AuthenticationUtils.ACCOUNT_TYPE).length == 0);
        // The user data file the app saves at sign-in must be gone after logout.
        AppHost.waitFor(() -> !new File(home.getFilesDir(), "fsdata.dat").exists());
        assertFalse(AuthHelper.isLoggedIn());
        assertEquals("", App.getSessionKey());
        // Moving the main looper 5 s forward lets any delayed retry or second logout run before
        // the list is checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        AppHost.idle();
        EventBus.getDefault().unregister(renewals);
        // One renewal failing with 401 followed by one logout; any extra entry would mean a
        // repeated renewal or logout.
        assertEquals("[14:401, logout]", renewals.seen.toString());
    }

    /** Records the failed session renewals (request 14) and the logouts. */
    public static class Renewals {
        /**
         * Events in arrival order, as "requestId:errorCode" strings or "logout".
         */
        final List<String> seen = new ArrayList<>();

        public void onEvent(CoreErrorEvent event) {
            // Only request 14 is recorded, so errors from other calls that fail during logout
            // leave the list unchanged.
            if (event.getRequestId() == 14) seen.add(event.getRequestId() + ":" + event.getErrorCode());
        }

        public void onEvent(OnLoggedOutEvent event) {
            seen.add("logout");
        }
    }

    @Test
    public void expiredAccessTokenIsRefreshedBeforeACall() {
        // A 2-second lifetime lets the token expire within the test without changing the clock.
        AppHost.server().setAccessTokenSeconds(2);
        try {
            Activity home = AppHost.launchAndSignIn("anna");
            AppHost.waitFor(() -> rows(home) > 0);
            String oldToken = AuthHelper.getAccessToken();
            // Once the helper reports expiry, the next call must get a new token before it is
            // sent.
            AppHost.waitFor(AuthHelper::isAccessTokenExpired);

            tapTab(home, 1);
            AppHost.waitFor(() -> rows(home) > 0);
            assertNotEquals(oldToken, AuthHelper.getAccessToken());
            assertTrue(AuthHelper.getAccessToken() != null);

            // A like goes through the other client (Retrofit 2) and its interceptor.
            Activity post = LikeAndFavoriteTest.open(home, "fb-1");
            // The token after the post opens is the baseline for the second refresh, which goes
            // through the other client.
            String feedToken = AuthHelper.getAccessToken();
            // The wait makes the like the first call made with an expired token.
            AppHost.waitFor(AuthHelper::isAccessTokenExpired);
            View like = post.findViewById(R.id.list_item_detail_header_status_liked_btn);
            like.performClick();
            // The stub's likedBy turning non-empty shows the like reached the server after the
            // refresh.
            AppHost.waitFor(() -> !likedBy().isEmpty());
            assertNotEquals(feedToken, AuthHelper.getAccessToken());
            // A second click takes the like back, so item fb-1 is left as other tests expect it.
            like.performClick();
            AppHost.waitFor(() -> likedBy().isEmpty());
        } finally {
            // Runs even when an assertion fails, so a 2-second lifetime never carries into another
            // test.
            AppHost.server().setAccessTokenSeconds(300);
        }
    }

    @Test
    public void unauthorizedAnswerOnSettingsSendsTheUserBackToTheLauncher() {
        Activity home = AppHost.launchAndSignIn("anna");
        shadowOf(home).clickMenuItem(R.id.action_settings);
        // The menu click only asks for the settings activity; the harness catches that intent and
        // starts it.
        Activity settings = AppHost.start(AppHost.waitForStartedActivity(null));
        // Sessions are ended after settings has loaded, so the team switch is the first call to
        // get the 401.
        AppHost.server().expireSessions();

        // The administrator picks another team; the switch is answered with 401.
        Spinner teams = settings.findViewById(R.id.list_item_settings_header_team_spinner);
        // Picks the other position so the spinner really changes: from 0 it goes to 1, from any
        // other position to 0.
        teams.setSelection(teams.getSelectedItemPosition() == 0 ? 1 : 0);
        Intent next = AppHost.waitForStartedActivity(null);
        assertEquals(LauncherActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(settings.isFinishing());
    }

    private static String likedBy() {
        // Reads facebook.likedBy of the stub's stored item fb-1; the callers treat an empty string
        // as not liked.
        return AppHost.server().item("fb-1").getAsJsonObject("facebook").get("likedBy").getAsString();
    }

    private static int rows(Activity home) {
        RecyclerView feed = home.findViewById(R.id.fragment_engage_feed_list);
        // A feed with no adapter yet, before its first load, counts as 0 rows.
        return feed.getAdapter() == null ? 0 : feed.getAdapter().getItemCount();
    }

    /** The user taps a tab of the feed (0 Newest, 1 Oldest); each reloads it. */
    private static void tapTab(Activity home, int position) {
        // Clicking the tab's own view goes the way a user's tap goes, rather than selecting the
        // tab in code.
        View tab = ((TabLayout) home.findViewById(R.id.tabLayout)).getTabAt(position).view;
        tab.performClick();
        // Idling lets the reload that the tap starts run before the caller checks the list.
        AppHost.idle();
    }
}
