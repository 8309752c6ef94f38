/*
 * The start command's host run (see README): Robolectric creates the app, the stub server is
 * started, and the app is launched and signed in as a user would; it prints what the home screen
 * shows and saves a screenshot. Not a test: surefire runs it only when named with -Dtest=StartApp.
 */
package apphost;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        String login = System.getProperty("login", "anna");
        System.out.println("Stub server at " + AppHost.server().origin() + "; signing in as " + login);
        Activity screen = AppHost.launchAndSignIn(login);
        AppHost.waitFor(() -> AppHost.texts(screen.getWindow().getDecorView()).size() > 3);
        System.out.println("Screen: " + screen.getClass().getSimpleName());
        for (String text : AppHost.texts(screen.getWindow().getDecorView())) {
            System.out.println("  " + text.replace('\n', ' '));
        }
        File png = new File(System.getProperty("screenshot", "target/screenshot.png"));
        png.getParentFile().mkdirs();
        AppHost.screenshot(screen, png);
        System.out.println("Screenshot: " + png.getAbsolutePath());
    }
}
