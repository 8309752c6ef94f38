/*
 * Host stand-in: what Android and a browser do around the app, for the start command and the tests,
 * under Robolectric. It starts the stub server (stubs/server) once per JVM, points the app's server
 * settings at it, launches the launcher activity, plays the browser's part of sign-in (it opens the
 * authorize URL the app starts and hands the redirect back to the app), starts the activities the app
 * asks for, and reads what a screen shows.
 */
package apphost;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Instrumentation;
import android.app.Service;
import android.content.ContentProvider;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.segment.analytics.Analytics;

import de.greenrobot.event.EventBus;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import dk.melvono.falconengage.App;
import dk.melvono.falconengage.error.ErrorManager;
import dk.melvono.falconengage.models.Data;
import dk.melvono.falconengage.network.AuthHelper;
import dk.melvono.falconengage.network.Network;
import dk.melvono.falconengage.service.EngageItemStateActionSchedulerService;
import dk.melvono.falconengage.tracking.TrackingManager;
import dk.melvono.falconengage.ui.activities.LauncherActivity;
import stubserver.StubServer;

public final class AppHost {

    private static StubServer server;
    /** Puts the server addresses back when the app clears its preferences (held: the preferences hold it weakly). */
    private static SharedPreferences.OnSharedPreferenceChangeListener keepServerSettings;
    /** The app's services that are running, by class, as Android keeps one instance of each. */
    private static final Map<Class<?>, ServiceController<? extends Service>> services = new HashMap<>();

    private AppHost() {}

    /** The stub server, started on a free localhost port at the first call. */
    public static synchronized StubServer server() {
        if (server == null) {
            try {
                server = new StubServer(0, Paths.get("stubs/server/data.json"));
                server.start();
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        }
        return server;
    }

    /**
     * Does what Android does at install and process start (grants the manifest's install-time
     * permissions, creates its content providers), and points every server address of the app at
     * the stub server, through the app's settings.
     */
    public static void pointAppAtServer() {
        String origin = server().origin();
        Application context = RuntimeEnvironment.getApplication();
        // Only these two permissions are granted, whatever else the manifest requests, while
        // Android grants every normal-protection permission in an app's manifest when it installs
        // the app.
        shadowOf(context).grantPermissions(Manifest.permission.INTERNET, Manifest.permission.ACCESS_NETWORK_STATE);
        try {
            for (ProviderInfo provider : context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), PackageManager.GET_PROVIDERS).providers) {
                Robolectric.setupContentProvider(Class.forName(provider.name).asSubclass(ContentProvider.class), provider.authority);
            }
        } catch (ReflectiveOperationException | PackageManager.NameNotFoundException e) {
            throw new IllegalStateException(e);
        }
        // The earlier run's services end with its process (the websocket client closes its socket).
        for (ServiceController<? extends Service> running : services.values()) {
            try {
                running.destroy();
            } catch (RuntimeException e) {
                // a service of an ended run that cannot stop cleanly is dropped as it is
            }
        }
        services.clear();
        // A spinner tells its listener of a selection as Android does (once, when it changes), not
        // at every setSelection call as Robolectric's shadow does by default.
        System.setProperty("robolectric.useRealSpinnerSelection", "true");
        // A new process has a new default EventBus, with only this run's App registered on it:
        // Robolectric keeps statics between tests, so the earlier runs' subscribers are dropped.
        try {
            Field defaultBus = EventBus.class.getDeclaredField("defaultInstance");
            defaultBus.setAccessible(true);
            defaultBus.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        EventBus.getDefault().register(context);
        // Nor the earlier runs' user data, templates, sign-in tries, session renewal and analytics client.
        try {
            Data fresh = Data.create();
            for (Field field : Data.class.getDeclaredFields()) {
                if (!Modifier.isStatic(field.getModifiers())) {
                    field.setAccessible(true);
                    field.set(App.data, field.get(fresh));
                }
            }
            App.clearTemplates();
            setStatic(AuthHelper.class, "authTries", 0);
            setStatic(AuthHelper.class, "gotToken", false);
            setStatic(ErrorManager.class, "sRenewing", false);
            setStatic(TrackingManager.class, "instance", null);
            setStatic(Analytics.class, "singleton", null);
            Field clients = Analytics.class.getDeclaredField("INSTANCES");
            clients.setAccessible(true);
            ((List<?>) clients.get(null)).clear();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        // The service that the app binds: its binder is handed to the activities that bind it.
        Intent bound = new Intent(context, EngageItemStateActionSchedulerService.class);
        shadowOf(context).setComponentNameAndServiceForBindServiceForIntent(bound, bound.getComponent(),
                service(EngageItemStateActionSchedulerService.class).get().onBind(bound));
        SharedPreferences prefs = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
        serverSettings(prefs.edit(), origin).commit();
        Network.updateBaseURL(origin);
        // On a device the addresses are the build's constants, which the logout's wipe of the
        // preferences leaves alone: here they are put back as soon as the app clears them.
        prefs.unregisterOnSharedPreferenceChangeListener(keepServerSettings);
        keepServerSettings = (changed, key) -> {
            if (!changed.contains("BASE_URL_KEY")) {
                serverSettings(changed.edit(), origin).putString("BASE_URL_KEY", origin).apply();
            }
        };
        prefs.registerOnSharedPreferenceChangeListener(keepServerSettings);
    }

    private static SharedPreferences.Editor serverSettings(SharedPreferences.Editor editor, String origin) {
        return editor.putString(AuthHelper.AUTH_BASE_URL_KEY, origin)
                .putString(AuthHelper.TOKEN_URL_KEY, origin + "/auth/realms/falcon/protocol/openid-connect/token")
                .putString("API2_BASE_URL_KEY", origin + "/")
                .putString("SOCKET_URL_KEY", origin.replaceFirst("^http", "ws"))
                .putString("STORE_URL_KEY", origin + "/store/apps/details?id=");
    }

    private static void setStatic(Class<?> type, String name, Object value) throws ReflectiveOperationException {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }

    /**
     * Launches the app as a user does and signs in as the given login through the browser's part of
     * the authorization-code flow; returns the activity the app ends on (the home screen once signed in).
     */
    public static Activity launchAndSignIn(String login) {
        pointAppAtServer();
        Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        Activity launcherActivity = start(launcher);
        Intent browser = waitForStartedActivity(Intent.ACTION_VIEW);
        // The browser comes to the front: the sign-in screen goes to the background.
        Instrumentation instrumentation = InstrumentationRegistry.getInstrumentation();
        instrumentation.callActivityOnPause(launcherActivity);
        instrumentation.callActivityOnStop(launcherActivity);
        String redirect = browse(browser.getData().toString() + "&login_hint=" + login);
        Activity redirected = start(new Intent(Intent.ACTION_VIEW, Uri.parse(redirect)).setClass(launcherActivity, LauncherActivity.class));
        Intent next = waitForStartedActivity(null);
        Activity home = start(next);
        if ((next.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0) {
            // Home starts in a cleared task: the sign-in screens end.
            instrumentation.callActivityOnPause(redirected);
            instrumentation.callActivityOnStop(redirected);
            instrumentation.callActivityOnDestroy(redirected);
            instrumentation.callActivityOnDestroy(launcherActivity);
        }
        return home;
    }

    /** Creates, starts and resumes the activity an intent names, and gives its window the focus, as Android would. */
    public static Activity start(Intent intent) {
        try {
            @SuppressWarnings("unchecked")
            Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent).setup().windowFocusChanged(true);
            idle();
            return controller.get();
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Waits for the next activity the app starts; with an action, for the next with that action. */
    public static Intent waitForStartedActivity(String action) {
        Application app = RuntimeEnvironment.getApplication();
        Intent[] found = new Intent[1];
        waitFor(() -> {
            Intent intent;
            while ((intent = shadowOf(app).getNextStartedActivity()) != null) {
                if (action == null ? intent.getComponent() != null : action.equals(intent.getAction())) {
                    found[0] = intent;
                    return true;
                }
            }
            return false;
        });
        return found[0];
    }

    /** The browser: opens the URL and returns where its redirect points. */
    public static String browse(String url) {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            // Unlike a browser, this makes one request and neither follows the redirect nor shows
            // a page; it returns that response's Location header, which is null when the response
            // carries none.
            connection.setInstanceFollowRedirects(false);
            String location = connection.getHeaderField("Location");
            connection.disconnect();
            return location;
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Runs the main looper, its clock going on with real time, and waits (10 s at most) until the
     * condition holds.
     */
    public static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting");
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
    }

    /** Runs what is due on the main looper, and starts or stops the services the app asked for. */
    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
        Application app = RuntimeEnvironment.getApplication();
        Intent intent;
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            // Every start gets start id 1 and flags 0, whereas Android gives each further start of
            // a running service the next start id.
            service(classOf(intent)).withIntent(intent).startCommand(0, 1);
        }
        while ((intent = shadowOf(app).getNextStoppedService()) != null) {
            // A stopped service is destroyed at once, even while an activity is still bound to it.
            // Android keeps a started service alive while clients bound with BIND_AUTO_CREATE
            // remain, until they unbind.
            ServiceController<? extends Service> stopped = services.remove(classOf(intent));
            if (stopped != null) {
                stopped.destroy();
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Whether a service of the app runs: started and not stopped since. */
    public static boolean running(Class<?> type) {
        return services.containsKey(type);
    }

    /** The running instance of a service of the app, created at the first call. */
    public static ServiceController<? extends Service> service(Class<?> type) {
        return services.computeIfAbsent(type, t -> Robolectric.buildService(t.asSubclass(Service.class)).create());
    }

    private static Class<?> classOf(Intent intent) {
        try {
            return Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The texts of the shown text views under a view, in layout order. */
    public static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        if (view.getVisibility() != View.VISIBLE) {
            return texts;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return texts;
    }

    /** The shown text view under a view whose text is the given one, or null. */
    public static TextView viewShowing(View view, String text) {
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return (TextView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                TextView found = viewShowing(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** A finger's tap on the middle of a view: a down and an up through its window. */
    public static void tap(View view) {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        float x = at[0] + view.getWidth() / 2f, y = at[1] + view.getHeight() / 2f;
        long now = android.os.SystemClock.uptimeMillis();
        // Down and up carry one and the same timestamp, so the tap takes no time and cannot turn
        // into a long press. A finger on a device sends its up some time after its down.
        for (int action : new int[]{android.view.MotionEvent.ACTION_DOWN, android.view.MotionEvent.ACTION_UP}) {
            android.view.MotionEvent event = android.view.MotionEvent.obtain(now, now, action, x, y, 0);
            view.getRootView().dispatchTouchEvent(event);
            event.recycle();
        }
        idle();
    }

    /**
     * Shows the activity's window for a while as the display does, a frame every 16 ms, so that
     * what moves only while drawn (view animations, a drawer or a pulled spinner) moves on.
     */
    public static void frames(Activity activity, int millis) {
        View root = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1), Bitmap.Config.ARGB_8888);
        for (int shown = 0; shown < millis; shown += 16) {
            // The frame's time, as the window sets it before each frame it draws.
            ReflectionHelpers.setField(ReflectionHelpers.getField(root, "mAttachInfo"), "mDrawingTime", SystemClock.uptimeMillis());
            // Each frame is drawn into an offscreen bitmap at the loop's own pace, not at the
            // display's vsync through Choreographer, and the looper's clock moves 16 ms per frame
            // however long the drawing took.
            root.draw(new Canvas(bitmap));
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            idle();
        }
    }

    /** Draws the activity's window into a PNG file (needs the native graphics mode). */
    public static void screenshot(Activity activity, File file) throws IOException {
        View root = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
