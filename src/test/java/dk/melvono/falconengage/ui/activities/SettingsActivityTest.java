/*
 * Runs the settings screen against the test host's server as a signed-in administrator. Tests open
 * it through `settingsIntent`, which opens the drawer and runs the toolbar action. Team switches
 * are checked both on screen and on the server: `contextTeam` asks the server with the app's
 * session cookie. Offline switches use ConnectivityChangeReceiverTest.setOnline and leave a
 * "teamdialog" fragment, which `noDialog` looks for. After finish, the result's hasTeamChanged
 * extra is read. Organisation switching and logout go through a browser intent that AppHost.browse
 * answers; its redirect is then started on LauncherActivity.
 */
package dk.melvono.falconengage.ui.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.widget.Spinner;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.time.Duration;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;

import apphost.AppHost;
import dk.melvono.falconengage.App;
import dk.melvono.falconengage.R;
import dk.melvono.falconengage.models.Data;
import dk.melvono.falconengage.network.AuthHelper;
import dk.melvono.falconengage.network.BuzzardClient;
import dk.melvono.falconengage.receiver.ConnectivityChangeReceiverTest;
import dk.melvono.falconengage.service.DataUpdatesService;
import dk.melvono.falconengage.ui.fragments.FiltersTest;

/**
 * The settings screen as an administrator opens it from the feed's menu: its header and pickers,
 * switching team and organisation, and logging out.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp")
public class SettingsActivityTest {

    @Test
    public void settingsShowTheProfileAndTheOrganisationAndTeamPickers() throws InterruptedException {
        // The screen is created, and comes to the front only after the server could have answered a
        // request made at creation: the organisations are listed all the same.
        ActivityController<SettingsActivity> controller = Robolectric.buildActivity(SettingsActivity.class,
                settingsIntent(AppHost.launchAndSignIn("anna"))).create();
        // A real sleep lets the answer arrive on its own thread before the screen is started; the
        // main looper is not advanced by it.
        Thread.sleep(1000);
        // The rest of the lifecycle is run by hand after the pause, where setup() would have run
        // it at once.
        Activity settings = controller.start().postCreate(null).resume().visible().windowFocusChanged(true).get();
        Spinner orgs = settings.findViewById(R.id.list_item_settings_header_org_spinner);
        // The organisations picker becomes enabled once the organisations are loaded.
        AppHost.waitFor(orgs::isEnabled);

        List<String> shown = AppHost.texts(settings.getWindow().getDecorView());
        // The shown list is the failure message, so a failure prints every visible text; the two
        // button labels are compared in upper case, as the buttons show them.
        assertTrue(shown.toString(), shown.containsAll(Arrays.asList("Anna Holm", "Administrator", "Nordlys Outdoor", "Admin",
                settings.getString(R.string.settings_onboarding).toUpperCase(), settings.getString(R.string.settings_logout).toUpperCase())));
        // Position 1 of the organisations picker is the second account, held as
        // AlternateAccountInformation.
        assertEquals("Nordlys Sandbox", ((AuthHelper.AlternateAccountInformation) orgs.getItemAtPosition(1)).organizationName);
        Spinner teams = settings.findViewById(R.id.list_item_settings_header_team_spinner);
        // Three teams: position 0 is Admin (team id "" here), 1 is team "11" and 2 is team "12",
        // as the other tests pick them.
        assertEquals(3, teams.getCount());

        // Back: Android finishes the screen (Robolectric's Back skips the screen's own finish).
        settings.finish();
        assertEquals(Activity.RESULT_OK, shadowOf(settings).getResultCode());
        // The default true makes a missing extra fail the check.
        assertFalse(shadowOf(settings).getResultIntent().getBooleanExtra("hasTeamChanged", true));
    }

    @Test
    public void administratorSwitchesToATeamAndBackToAdmin() {
        Activity settings = openSettings(AppHost.launchAndSignIn("anna"));
        Spinner teams = settings.findViewById(R.id.list_item_settings_header_team_spinner);

        teams.setSelection(2);
        // The switch dialog is up while a switch runs, so the test waits for the server's team and
        // for the dialog to be gone.
        AppHost.waitFor(() -> "12".equals(contextTeam()) && noDialog(settings));
        assertTrue(AppHost.texts(settings.getWindow().getDecorView()).contains("Marketing"));
        // The app's own user data must agree with the server.
        assertEquals("12", App.data.getUserEnvironment().getContextSwitch().getTeamId());

        teams.setSelection(0);
        // contextTeam maps a JSON null teamId to "", which stands for Admin.
        AppHost.waitFor(() -> "".equals(contextTeam()) && noDialog(settings));
        assertTrue(AppHost.texts(settings.getWindow().getDecorView()).contains("Admin"));

        settings.finish();
        // The default false makes a missing extra fail the check.
        assertTrue(shadowOf(settings).getResultIntent().getBooleanExtra("hasTeamChanged", false));
    }

    @Test
    public void aFailedTeamSwitchPutsThePickerBackOnAdminWithoutAnotherSwitch() {
        Activity settings = openSettings(AppHost.launchAndSignIn("anna"));
        Spinner teams = settings.findViewById(R.id.list_item_settings_header_team_spinner);

        // Going offline before the selection makes the switch fail.
        ConnectivityChangeReceiverTest.setOnline(false);
        teams.setSelection(2);
        // The test waits for the dialog, the picker back on position 0 and a finished layout, so
        // the texts read next are current.
        AppHost.waitFor(() -> !noDialog(settings) && teams.getSelectedItemPosition() == 0 && !teams.isLayoutRequested());
        // Idling runs anything posted by the reset; "Marketing" not showing means the reset did
        // not start a second switch.
        AppHost.idle();
        assertFalse(AppHost.texts(settings.getWindow().getDecorView()).contains("Marketing"));
        DialogFragment dialog = (DialogFragment) ((FragmentActivity) settings).getSupportFragmentManager().findFragmentByTag("teamdialog");
        AppHost.tap(dialog.getDialog().findViewById(R.id.dialog_context_switching_dismiss));
        AppHost.waitFor(() -> noDialog(settings));
        ConnectivityChangeReceiverTest.setOnline(true);
        // The server still has Admin as the context after the failed switch.
        assertEquals("", contextTeam());
    }

    @Test
    public void aFailedTeamSwitchRetriedFromTheDialogShowsTheNewTeamAsCurrent() {
        Activity settings = openSettings(AppHost.launchAndSignIn("anna"));
        Spinner teams = settings.findViewById(R.id.list_item_settings_header_team_spinner);
        // A one-slot array gives the callback a counter it can change; it counts every fragment
        // created on the support manager, not on its children.
        int[] dialogs = {0};
        ((FragmentActivity) settings).getSupportFragmentManager().registerFragmentLifecycleCallbacks(new FragmentManager.FragmentLifecycleCallbacks() {
            @Override
            public void onFragmentCreated(@NonNull FragmentManager manager, @NonNull Fragment fragment, Bundle state) {
                dialogs[0]++;
            }
        }, false);

        ConnectivityChangeReceiverTest.setOnline(false);
        teams.setSelection(1);
        AppHost.waitFor(() -> !noDialog(settings) && teams.getSelectedItemPosition() == 0 && !teams.isLayoutRequested());
        AppHost.idle();
        ConnectivityChangeReceiverTest.setOnline(true);
        DialogFragment dialog = (DialogFragment) ((FragmentActivity) settings).getSupportFragmentManager().findFragmentByTag("teamdialog");
        // Tapping the dialog's text retries the switch, which now runs online.
        AppHost.tap(dialog.getDialog().findViewById(R.id.dialog_context_switching_text));
        AppHost.waitFor(() -> "11".equals(contextTeam()) && noDialog(settings));
        AppHost.idle();
        // The failure and the retry together created only one fragment.
        assertEquals("switch dialogs opened", 1, dialogs[0]);
        // After the retry the picker stays on the team at position 1.
        assertEquals(1, teams.getSelectedItemPosition());
        assertTrue(AppHost.texts(settings.getWindow().getDecorView()).contains("Customer care"));

        // Admin is now another team than the current one: picking it switches back.
        teams.setSelection(0);
        AppHost.waitFor(() -> "".equals(contextTeam()) && noDialog(settings));
    }

    @Test
    public void aSwitchDialogLeftByATurnOfTheScreenReportsNoTeamChangeLater() {
        Activity home = AppHost.launchAndSignIn("anna");
        Intent opened = settingsIntent(home);
        // Settings covers the feed.
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(home);
        InstrumentationRegistry.getInstrumentation().callActivityOnStop(home);
        ActivityController<SettingsActivity> controller = Robolectric.buildActivity(SettingsActivity.class, opened).setup();
        Spinner teams = controller.get().findViewById(R.id.list_item_settings_header_team_spinner);
        ConnectivityChangeReceiverTest.setOnline(false);
        teams.setSelection(2);
        AppHost.waitFor(() -> !noDialog(controller.get()));

        // recreate stands for turning the screen: the activity is rebuilt and the dialog fragment
        // is restored into the new instance.
        controller.recreate();
        Activity settings = controller.get();
        AppHost.waitFor(() -> !noDialog(settings));
        DialogFragment dialog = (DialogFragment) ((FragmentActivity) settings).getSupportFragmentManager().findFragmentByTag("teamdialog");
        AppHost.tap(dialog.getDialog().findViewById(R.id.dialog_context_switching_dismiss));
        AppHost.waitFor(() -> noDialog(settings));
        ConnectivityChangeReceiverTest.setOnline(true);
        // The user data is fetched again in the background.
        Object user = App.data.getUserEnvironment();
        // Advancing the main looper's clock by five minutes runs the delayed work due by then;
        // comparing by identity counts any new user object.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(5));
        AppHost.waitFor(() -> App.data.getUserEnvironment() != user);

        settings.finish();
        // The default true makes a missing extra fail the check.
        assertFalse(shadowOf(settings).getResultIntent().getBooleanExtra("hasTeamChanged", true));
    }

    @Test
    public void switchingOrganisationSignsInAgainToTheOtherOrganisation() {
        // Position 1 is the second organisation in the picker.
        Activity home = switchOrganisation(AppHost.launchAndSignIn("anna"), 1);
        // The home screen opens once the app holds the other organisation's user.
        assertEquals("Nordlys Sandbox", App.data.getUserEnvironment().getOrgName());

        Activity again = openSettings(home);
        Spinner switched = again.findViewById(R.id.list_item_settings_header_org_spinner);
        AppHost.waitFor(switched::isEnabled);
        List<String> shown = AppHost.texts(again.getWindow().getDecorView());
        // Only the new organisation's name may show.
        assertTrue(shown.toString(), shown.contains("Nordlys Sandbox") && !shown.contains("Nordlys Outdoor"));
    }

    @Test
    public void logoutEndsTheSessionWipesTheAppAndReturnsToSignIn() {
        Activity settings = openSettings(AppHost.launchAndSignIn("anna"));
        // The session key is kept so the test can ask the server whether it still accepts it after
        // logout.
        String session = App.getSessionKey();
        assertNotNull(get("/api/1/user", session));
        assertTrue(AppHost.running(BuzzardClient.class) && AppHost.running(DataUpdatesService.class));

        AppHost.tap(AppHost.viewShowing(settings.getWindow().getDecorView(), settings.getString(R.string.settings_logout).toUpperCase()));
        // Logout opens the browser with a VIEW intent to the logout endpoint.
        Intent browser = AppHost.waitForStartedActivity(Intent.ACTION_VIEW);
        assertTrue(browser.getData().getPath().endsWith("/openid-connect/logout"));
        // get returns null once the server refuses the old session.
        AppHost.waitFor(() -> get("/api/1/user", session) == null);
        assertEquals(Data.Source.NONE, App.data.getSource());
        // After logout the session key is an empty string, not null.
        assertEquals("", App.getSessionKey());
        assertFalse(AuthHelper.isLoggedIn());
        assertNull(App.getCurrentUserEmail());
        assertFalse(AppHost.running(BuzzardClient.class) || AppHost.running(DataUpdatesService.class));

        // The browser ends the sign-in there and sends the user back to the app, which signs in anew.
        String redirect = AppHost.browse(browser.getData().toString());
        AppHost.start(new Intent(Intent.ACTION_VIEW, Uri.parse(redirect)).setClass(settings, LauncherActivity.class));
        // Starting the launcher with the redirect leads to a new sign-in, opened as a VIEW intent
        // to the auth endpoint.
        assertTrue(AppHost.waitForStartedActivity(Intent.ACTION_VIEW).getData().getPath().endsWith("/openid-connect/auth"));
    }

    /**
     * Picks the organisation at the given place of Settings' picker; the browser signs in to the account
     * switched to and hands the code back to the app. Returns the home screen that opens.
     */
    public static Activity switchOrganisation(Activity home, int position) {
        Activity settings = openSettings(home);
        Spinner orgs = settings.findViewById(R.id.list_item_settings_header_org_spinner);
        AppHost.waitFor(orgs::isEnabled);

        // Selecting an organisation starts the switch by itself; no confirm step follows.
        orgs.setSelection(position);
        Intent browser = AppHost.waitForStartedActivity(Intent.ACTION_VIEW);
        // The switch's answer opens the browser and then closes Settings, both on OkHttp's thread.
        AppHost.waitFor(settings::isFinishing);
        // The app is already signed out before the browser answers.
        assertFalse(AuthHelper.isLoggedIn());
        // The browser is in front for a few seconds: the app's screens pause and the app goes to the background.
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(settings);
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(home);
        // The clock is advanced three seconds for the time the browser is in front, then pending
        // work runs.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        AppHost.idle();
        String redirect = AppHost.browse(browser.getData().toString());
        // The redirect is handed to LauncherActivity as a VIEW intent, as the browser would hand
        // it.
        AppHost.start(new Intent(Intent.ACTION_VIEW, Uri.parse(redirect)).setClass(settings, LauncherActivity.class));
        // The launcher then starts the home screen; that intent is started and the screen
        // returned.
        return AppHost.start(AppHost.waitForStartedActivity(null));
    }

    /** Settings as the user opens it: the drawer's toolbar menu. */
    public static Activity openSettings(Activity home) {
        return AppHost.start(settingsIntent(home));
    }

    /** Chooses Settings in the drawer's toolbar menu; returns the screen's intent. */
    private static Intent settingsIntent(Activity home) {
        Toolbar toolbar = home.findViewById(R.id.toolbar);
        // The drawer is opened so that the toolbar's menu holds the Settings item.
        FiltersTest.open(home, home.findViewById(R.id.drawer_layout));
        AppHost.waitFor(() -> toolbar.getMenu().findItem(R.id.action_settings) != null);
        toolbar.getMenu().performIdentifierAction(R.id.action_settings, 0);
        // Launch screens of earlier sign-ins, which Robolectric never pauses, may have asked for
        // the home screen again on a new user answer: Settings is the one opened here.
        Intent opened;
        do {
            opened = AppHost.waitForStartedActivity(null);
        } while (!opened.getComponent().getClassName().equals(SettingsActivity.class.getName()));
        return opened;
    }

    /** The team the signed-in administrator acts as, as the server answers for the app's session. */
    private static String contextTeam() {
        // The server's answer nests the team at response.contextSwitch.teamId; a JSON null there
        // means Admin and becomes "".
        JsonElement id = JsonParser.parseString(get("/api/1/user", App.getSessionKey())).getAsJsonObject()
                .getAsJsonObject("response").getAsJsonObject("contextSwitch").get("teamId");
        return id.isJsonNull() ? "" : id.getAsString();
    }

    private static boolean noDialog(Activity settings) {
        // "teamdialog" is the tag under which the screen adds its switch dialog.
        return ((FragmentActivity) settings).getSupportFragmentManager().findFragmentByTag("teamdialog") == null;
    }

    /** The body of the server's answer to a GET under the given session, or null when it refuses it. */
    private static String get(String path, String session) {
        try {
            // A direct HTTP request outside the app, sending the given session in the
            // FalconSession cookie.
            HttpURLConnection connection = (HttpURLConnection) new URL(AppHost.server().origin() + path).openConnection();
            connection.setRequestProperty("Cookie", "FalconSession=" + session);
            // Any status other than 200 counts as a refusal, and the body is not read.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return null;
            }
            try (InputStream in = connection.getInputStream()) {
                // The body is decoded as UTF-8, and the stream is closed by try-with-resources.
                return new String(in.readAllBytes(), StandardCharsets.UTF_8);
            }
        } catch (IOException e) {
            // IO errors are rethrown unchecked, so callers, including waitFor lambdas, need not
            // declare them.
            throw new UncheckedIOException(e);
        }
    }
}
