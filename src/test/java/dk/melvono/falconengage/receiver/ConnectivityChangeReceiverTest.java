/*
 * Drives a signed-in home screen through a loss and return of the network and checks the banners
 * and a failed background call. setOnline replaces the shadow ConnectivityManager's active
 * network, then sends the connectivity broadcast. The test polls the decor view's joined texts for
 * each banner. An EventBus subscriber records every error event posted meanwhile, so the test can
 * see the feed's timed call fail offline. setOnline and Errors are public, and other tests reuse
 * them.
 */
package dk.melvono.falconengage.receiver;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Looper;
import android.telephony.TelephonyManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import apphost.AppHost;
import de.greenrobot.event.EventBus;
import dk.melvono.falconcore.network.event.CoreErrorEvent;
import dk.melvono.falconengage.R;

/**
 * Losing and regaining the network while the home screen is open: the system's connectivity
 * broadcasts reach the manifest's receiver, the banners show, and a call made offline fails.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp")
public class ConnectivityChangeReceiverTest {

    @Test
    public void losingAndRegainingTheNetworkShowsTheBannersAndOfflineCallsFail() {
        Application app = RuntimeEnvironment.getApplication();
        // Android hands CONNECTIVITY_ACTION to receivers in the manifest only for apps targeting below N.
        assertTrue(app.getApplicationInfo().targetSdkVersion < Build.VERSION_CODES.N);
        Activity home = AppHost.launchAndSignIn("anna");
        Errors errors = new Errors();
        // Registration comes before going offline, because events posted earlier are not recorded
        // in errors.seen.
        EventBus.getDefault().register(errors);

        setOnline(false);
        AppHost.waitFor(() -> shown(home).contains(app.getString(R.string.error_nointernet)));

        // The feed's background update, due after 15 s, does not reach the server.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(15));
        // The entry is matched in the form Errors builds: request id and error code joined by a
        // colon.
        AppHost.waitFor(() -> errors.seen.contains("23:701"));

        setOnline(true);
        AppHost.waitFor(() -> shown(home).contains(app.getString(R.string.success_internet)));
    }

    /**
     * The device's LTE network goes down or comes back, and the system broadcasts the change. Picasso
     * keeps its 3 threads for LTE: on Wi-Fi it asks for 4, which the JVM's thread pool refuses (Android's
     * allows it), and its dispatcher thread dies.
     */
    public static void setOnline(boolean online) {
        Application app = RuntimeEnvironment.getApplication();
        // One flag sets the coarse state, the detailed state and the connected flag, so the shadow
        // never reports a mixed network.
        NetworkInfo.State state = online ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED;
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
                online ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_MOBILE,
                TelephonyManager.NETWORK_TYPE_LTE, online, state));
        // The intent carries no extras, so anything reacting to it sees only what the shadow now
        // reports. The network must therefore be set before the broadcast.
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    private static String shown(Activity activity) {
        // Joining every text under the window with "|" lets one contains check match a banner
        // anywhere on screen.
        return String.join("|", AppHost.texts(activity.getWindow().getDecorView()));
    }

    /** Records the errors the app posts, as request id and error code. */
    public static class Errors {
        final List<String> seen = new ArrayList<>();

        public void onEvent(CoreErrorEvent event) {
            // EventBus calls onEvent on registered subscribers by name convention, once for each
            // CoreErrorEvent posted.
            seen.add(event.getRequestId() + ":" + event.getErrorCode());
        }
    }
}
