/*
 * Checks that a user environment handed to Data is saved and read back by a new Data's
 * loadLocalData, and that clearData leaves the default user for the next load. AsyncTask work is
 * made to run on the calling thread, and the main looper is idled after each save or load so the
 * posted results arrive before the asserts.
 */
package dk.melvono.falconengage.models;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.google.gson.Gson;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import dk.melvono.falconcore.models.Channel;
import dk.melvono.falconcore.models.UserEnvironment;
import dk.melvono.falconengage.network.event.GetUserEvent;

@RunWith(RobolectricTestRunner.class)
public class DataTest {

    // A user answer as the user endpoint sends it (plain Gson, as UserService parses it).
    private static final String USER = "{\"status\":\"ok\",\"response\":{\"id\":\"501\",\"uuid\":\"u-501\","
            + "\"name\":\"Anna Holm\",\"isAdmin\":true,\"createdDate\":1546300800,\"contextSwitch\":{\"teamId\":\"11\"},"
            + "\"teams\":[{\"id\":\"11\",\"name\":\"Customer care\",\"orgId\":\"1001\",\"color\":\"#2E7D32\"}],"
            + "\"channels\":[{\"id\":\"201\",\"uuid\":\"ch-201\",\"type\":\"facebook\",\"albums\":[{\"id\":\"a1\",\"name\":\"Trail\"}],"
            + "\"assignable\":{\"users\":[{\"key\":\"502\",\"value\":\"Ben Okafor\",\"uuid\":\"u-502\"}],\"teams\":[]}}],"
            + "\"users\":[{\"id\":\"502\",\"uuid\":\"u502\",\"name\":\"Ben Okafor\"}],"
            + "\"orgId\":\"1001\",\"orgName\":\"Nordlys Outdoor\",\"lastLogin\":1700000000}}";

    @Before
    public void runTasksInPlace() {
        // With this executor, the background part of each save or load runs inside the call
        // itself; only the callbacks posted to the main looper are left for idle.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    /**
     * Builds a second Data that shares nothing in memory with the one that saved, so whatever it
     * holds must come from storage.
     */
    private static Data loadAtNextStart() {
        Data data = Data.create();
        data.loadLocalData();
        shadowOf(Looper.getMainLooper()).idle();
        return data;
    }

    @Test
    public void userDataReceivedIsLoadedAgainAtNextStart() {
        // Parsed with plain Gson into GetUserEvent, the same way an answer from the user endpoint
        // arrives.
        UserEnvironment received = new Gson().fromJson(USER, GetUserEvent.class).getResponse();
        Data.create().onUserEnvironmentUpdated(received);
        shadowOf(Looper.getMainLooper()).idle();

        Data data = loadAtNextStart();

        // LOCAL shows the values come from the file on disk, not from a network answer.
        assertEquals(Data.Source.LOCAL, data.getSource());
        UserEnvironment loaded = data.getUserEnvironment();
        assertEquals("501", loaded.getId());
        assertEquals("u-501", loaded.getUUID());
        assertEquals(true, loaded.isAdmin());
        // createdDate is read as a double; a delta of 0 asks for an exact match.
        assertEquals(1546300800d, loaded.getCreatedDate(), 0);
        assertEquals("11", loaded.getContextSwitch().getTeamId());
        assertEquals("Nordlys Outdoor", loaded.getOrgName());
        assertEquals("Customer care", data.getTeam("11").getName());
        assertEquals("Ben Okafor", data.getUser("u-502").getName());
        Channel channel = data.getChannel("ch-201");
        assertEquals("u-502", channel.getAssignable().getUsers()[0].getUuid());
        assertEquals(1, channel.getAlbums().length);
    }

    @Test
    public void afterLogoutTheNextStartHasTheDefaultUser() {
        Data data = Data.create();
        data.onUserEnvironmentUpdated(new Gson().fromJson(USER, GetUserEvent.class).getResponse());
        // clearData runs before the save has been idled, so the test covers a clear that comes
        // right after an update.
        data.clearData();
        shadowOf(Looper.getMainLooper()).idle();

        // Getting the default id instead of 501 shows that nothing of the signed-in user survives
        // the clear.
        assertEquals(UserEnvironment.DEFAULT_USER_ID, loadAtNextStart().getUserEnvironment().getId());
    }
}
