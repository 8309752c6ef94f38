/*
 * Signs a user in through the harness and waits until the background save of the user data records
 * its time. It then builds a new Data and loads it as a later start of the app would. The loaded
 * environment and its team and channel lookups must match what sign-in received.
 */
package dk.melvono.falconengage.models;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

import apphost.AppHost;
import dk.melvono.falconcore.models.UserEnvironment;
import dk.melvono.falconengage.App;

/** The user data the app keeps on disk at sign-in, as the next start of the app loads it. */
@RunWith(RobolectricTestRunner.class)
public class UserDataCacheTest {

    @Test
    public void userDataSavedAtSignInIsThereAtTheNextStart() {
        Activity home = AppHost.launchAndSignIn("carla");
        UserEnvironment signedIn = App.data.getUserEnvironment();
        // Saved off the main thread; the save stamps its time when done.
        AppHost.waitFor(() -> App.getUserDataTimestamp() != 0);
        // The save writes fsdata.dat in the app's files directory.
        assertTrue(new File(home.getFilesDir(), "fsdata.dat").exists());

        // The next start's App.data, loaded as App.onCreate loads it.
        Data next = Data.create();
        next.loadLocalData();
        // Here the load is not forced onto the calling thread, so the test waits until the source
        // becomes LOCAL.
        AppHost.waitFor(() -> next.getSource() == Data.Source.LOCAL);

        UserEnvironment loaded = next.getUserEnvironment();
        assertEquals("503", loaded.getId());
        assertEquals("carla@nordlys.example", loaded.getEmail());
        assertEquals("Nordlys Outdoor", loaded.getOrgName());
        // The channel count is compared with what sign-in received, not with a fixed number, so a
        // stub user with more channels still passes.
        assertEquals(signedIn.getChannels().length, loaded.getChannels().length);
        assertEquals("Marketing", next.getTeam("12").getName());
        assertEquals("Nordlys TV", next.getChannel("205").getName());
    }
}
