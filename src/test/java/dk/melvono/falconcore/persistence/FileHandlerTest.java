/*
 * Round-trip test for FileHandler: saves a Permissions object with only addNote set, then loads it
 * back by name with the same class list.
 */
package dk.melvono.falconcore.persistence;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.app.Application;
import android.content.Context;

import org.robolectric.RuntimeEnvironment;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import dk.melvono.falconcore.models.Permission;
import dk.melvono.falconcore.models.Permissions;
import dk.melvono.falconengage.R;

/**
 * A plain Application is configured, so the app's own Application class is not started for this
 * test.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class FileHandlerTest {

    @Test
    public void savedPermissionsLoadAgainKeepingEmptySlots() {
        Context context = RuntimeEnvironment.getApplication();
        // Checks that the app's resources are available to the test.
        assertEquals("Falcon Engage", context.getString(R.string.app_name));
        FileHandler fileHandler = new FileHandler(context);
        Permissions permissions = new Permissions();
        permissions.setAddNote(new Permission());
        Class[] classes = {Permissions.class, Permission.class};

        fileHandler.save(permissions, "permissions", classes);
        Permissions loaded = fileHandler.loadData(Permissions.class, "permissions", classes);

        assertNotNull(loaded.getAddNote());
        // A slot that was never set stays null after the round trip.
        assertNull(loaded.getDeleteComment());
        // Loading a name that was never saved gives null rather than an exception.
        assertNull(fileHandler.loadData(Permissions.class, "missing", classes));
    }
}
