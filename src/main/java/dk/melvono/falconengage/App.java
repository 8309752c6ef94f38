/*
 * Application class that keeps process-wide static state: session key, base URL, templates,
 * connectivity flag and the shared Data. onCreate wires the authentication network, the EventBus
 * subscription and the activity callbacks, then seeds connectivity, restores the stored token and
 * loads saved data. Foreground and background are detected from pause and resume: each pause
 * schedules a task 2 s later, and each resume cancels it. When the task runs, the app counts as
 * backgrounded and the Buzzard client stops; the next resume starts it again. A user event stores
 * the user and starts the client, and a logout event tears the session down.
 */
package dk.melvono.falconengage;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentCallbacks2;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;

import androidx.core.graphics.drawable.RoundedBitmapDrawable;
import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory;

import com.squareup.picasso.OkHttp3Downloader;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.PicassoTools;

import de.greenrobot.event.EventBus;

import dk.melvono.falconcore.auth.AuthenticationUtils;
import dk.melvono.falconcore.base.BaseApp;
import dk.melvono.falconcore.models.UserEnvironment;
import dk.melvono.falconcore.utils.FSLog;
import dk.melvono.falconcore.utils.Utils;
import dk.melvono.falconengage.events.ConnectivityChangeEvent;
import dk.melvono.falconengage.events.OnApplicationStateChanged;
import dk.melvono.falconengage.events.OnLoggedOutEvent;
import dk.melvono.falconengage.models.Data;
import dk.melvono.falconengage.models.FalconTemplate;
import dk.melvono.falconengage.network.BuzzardClient;
import dk.melvono.falconengage.network.Network;
import dk.melvono.falconengage.network.SessionAuthenticationNetwork;
import dk.melvono.falconengage.network.event.GetUserEvent;
import dk.melvono.falconengage.service.DataUpdatesService;
import dk.melvono.falconengage.tracking.TrackingManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.concurrent.atomic.AtomicBoolean;

import okhttp3.OkHttpClient;
import okhttp3.Protocol;
import okhttp3.Request;

import timber.log.Timber;

public class App extends BaseApp implements Application.ActivityLifecycleCallbacks {

	// Session
	private static String BASE_URL;
	/**
	 * Null means no session; getSessionKey turns that into "" for callers.
	 */
	private static String sessionKey;

    /**
     * Created once when the class loads and shared by every caller; onCreate fills it from disk
     * and logout clears it.
     */
    public static final Data data = Data.create();

	/**
	 * Replaced with a new instance on every setSessionKey call.
	 */
	private static Picasso sAuthedPicasso;

	private static ArrayList<FalconTemplate> falconTemplatesArray;

	// Connection
	private static boolean isConnected;

    public static boolean needsLogging = false;

	/**
	 * Written by the delayed background task and by onActivityResumed, and read through the static
	 * isInBackground.
	 */
	private static final AtomicBoolean sIsInBackground = new AtomicBoolean(false);

	private Handler mBackgroundHandler = new Handler();
	/**
	 * Runs only if no activity resumes within the delay set in onActivityPaused.
	 */
	private Runnable mBackgroundRunnable = () -> {
        sIsInBackground.set(true);
        onAppBroughtToBackground();
    };

	/**
	 * These keys live in the package-named preferences file that logout clears, so after logout
	 * the email and timestamp are gone and onboarding reverts to its default of true.
	 */
	public static final String CURRENT_USERNAME_KEYSTORE = "CURRENT_USERNAME_KEYSTORE";
	public static final String USER_DATA_TIMESTAMP_KEYSTORE = "USER_DATA_TIMESTAMP_KEYSTORE";
	public static final String ONBOARDING_SHOULD_SHOW = "ONBOARDING_SHOULD_SHOW_KEYSTORE";

	@Override
	public void onCreate() {
		super.onCreate();

		setDebug(BuildConfig.DEBUG);
		// The account authenticator asks this for a new session when the account holds no token.
		setAuthenticationNetwork(new SessionAuthenticationNetwork());
		// Subscribes the onEvent methods below to GetUserEvent and OnLoggedOutEvent.
		EventBus.getDefault().register(this);
		this.registerActivityLifecycleCallbacks(this);

		// Seeds the flag so that manageIsConnectedState posts an event only on a real change.
		isConnected = Utils.isNetworkAvailable();
		// Also builds the authenticated Picasso, so getAuthedPicasso is non-null from here on.
		setSessionKey(AuthenticationUtils.getStoredAuthToken());

		//Load saved data from disk.
		data.loadLocalData();

		registerComponentCallbacks(new ComponentCallbacks2() {
			@Override
			public void onTrimMemory(int level) {
				// Only critical pressure clears a cache, and only that of the default Picasso
				// instance, not the authenticated one.
				if(level == TRIM_MEMORY_RUNNING_CRITICAL) {
					FSLog.v("OnTrimMemory", "TRIM_MEMORY_RUNNING_CRITICAL");
					PicassoTools.clearCache(Picasso.get());
				}
			}

			@Override
			public void onConfigurationChanged(Configuration newConfig) {}

			@Override
			public void onLowMemory() {}
		});
	}

	public static String getSessionKey() {
		return sessionKey == null ? "" : sessionKey;
	}

	public static void setSessionKey(String sessionKey) {
		App.sessionKey = sessionKey;
		// The interceptor reads getSessionKey on each request, so even an older Picasso reference
		// sends the current key.
		refreshAuthedPicasso();
	}

	private static void refreshAuthedPicasso() {
		Context context = App.getAppContext();
		sAuthedPicasso = new Picasso.Builder(context)
				.listener((p, uri, ex) -> Timber.e(ex))
				.downloader(new OkHttp3Downloader(
						new OkHttpClient.Builder()
								.addInterceptor(chain -> {
									Request.Builder builder = chain.request().newBuilder();
									// Headers are added only when a key exists; the same key goes
									// both in the FalconSession cookie and in the X-Falcon-Session
									// header.
									if (!TextUtils.isEmpty(getSessionKey())) {
										builder.addHeader("Cookie", "FalconSession=" + getSessionKey())
												.addHeader("X-Falcon-Session", getSessionKey());
									}
									return chain.proceed(builder.build());
								})
								.protocols(Collections.singletonList(Protocol.HTTP_1_1))
								.followRedirects(true)
								.followSslRedirects(true)
								.build()
				))
				.build();
	}

	public static Picasso getAuthedPicasso() {
		return sAuthedPicasso;
	}

	public static String getCurrentUserEmail() {
		SharedPreferences fsPrefs = getAppContext().getSharedPreferences(getAppContext().getPackageName(), MODE_PRIVATE);
		return fsPrefs.getString(CURRENT_USERNAME_KEYSTORE, null);
	}

	public static void saveCurrentUserEmail(String newValue) {
		SharedPreferences fsPrefs = getAppContext().getSharedPreferences(getAppContext().getPackageName(), MODE_PRIVATE);
		fsPrefs.edit().putString(CURRENT_USERNAME_KEYSTORE, newValue).apply();
	}

	public static long getUserDataTimestamp() {
		SharedPreferences fsPrefs = getAppContext().getSharedPreferences(getAppContext().getPackageName(), MODE_PRIVATE);
		return fsPrefs.getLong(USER_DATA_TIMESTAMP_KEYSTORE, 0);
	}

	public static void saveCurrentUserDataTimestamp() {
		SharedPreferences fsPrefs = getAppContext().getSharedPreferences(getAppContext().getPackageName(), MODE_PRIVATE);
		fsPrefs.edit().putLong(USER_DATA_TIMESTAMP_KEYSTORE, new Date().getTime()).apply();
	}

	public static String getBaseURL() {
		// Lazy: a null or empty value, including one stored through setBaseURL, falls back to
		// Network.getBaseURL on the next call.
		if (TextUtils.isEmpty(BASE_URL)) {
			BASE_URL = Network.getBaseURL();
		}
		return BASE_URL;
	}

	public static void setBaseURL(String baseURL) {
		App.BASE_URL = baseURL;
	}

	public static void clearTemplates() {
		setFalconTemplatesArray(null);
	}

	public static ArrayList<FalconTemplate> getFalconTemplatesArray() {
		return falconTemplatesArray;
	}

	public static void setFalconTemplatesArray(ArrayList<FalconTemplate> templateArray) {
		falconTemplatesArray = templateArray;
	}


	public static void manageIsConnectedState(boolean newState) {
		// The event is posted before the field changes, so a subscriber that reads isConnected()
		// while handling it on the posting thread still sees the old state.
		if (newState != isConnected) {
			EventBus.getDefault().post(new ConnectivityChangeEvent(newState));
			isConnected = newState;
		}
	}

	public static boolean isConnected() {
		return isConnected;
	}

	public static boolean shouldShowOnboarding() {
		SharedPreferences fsPrefs = getAppContext().getSharedPreferences(getAppContext().getPackageName(), MODE_PRIVATE);
		return fsPrefs.getBoolean(ONBOARDING_SHOULD_SHOW, true);
	}

	public static void setShouldShowOnboarding(boolean newValue) {
		SharedPreferences fsPrefs = getAppContext().getSharedPreferences(getAppContext().getPackageName(), MODE_PRIVATE);
		SharedPreferences.Editor editor = fsPrefs.edit();
		editor.putBoolean(ONBOARDING_SHOULD_SHOW, newValue);
		editor.apply();
	}

    private static RoundedBitmapDrawable defaultAvatar;

	public static RoundedBitmapDrawable getDefaultAvatar() {
		// Decoded and made circular once, then cached; every caller receives the same drawable
		// instance.
		if(defaultAvatar == null) {
			Resources res = App.getAppContext().getResources();
			Bitmap bitmap = BitmapFactory.decodeResource(res, R.drawable.ic_avatar);
			defaultAvatar = RoundedBitmapDrawableFactory.create(res, bitmap);
			defaultAvatar.setCircular(true);
		}

		return defaultAvatar;
	}

	public static SharedPreferences getSharedPreferences() {
		Context context = App.getAppContext();
		return context.getSharedPreferences(context.getPackageName(), MODE_PRIVATE);
	}

	// _______________ Events _______________

	public void onEvent(GetUserEvent event) {
		UserEnvironment environment = event.getResponse();
		// A null response is ignored, leaving the data and the client untouched.
		if (environment != null) {
			data.onUserEnvironmentUpdated(environment);

			saveCurrentUserEmail(environment.getEmail());// save username to separate keystore

			// Comes after the data update because startBuzzardClient reads the user and
			// organisation IDs from data.
			startBuzzardClient();
		}
	}

	public void onEvent(OnLoggedOutEvent event) {
		// Stops the live client and the update service before the data they might use is cleared.
		stopBuzzardClient();
		stopService(new Intent(this, DataUpdatesService.class));

		// Clear all data
		data.clearData();
		clearTemplates();
		// Setting null also rebuilds Picasso, so image requests no longer carry session headers.
		setSessionKey(null);

		saveCurrentUserEmail(null);

		// Clear the app's shared preferences
		getSharedPreferences(getPackageName(), MODE_PRIVATE)
				.edit()
				.clear()
				.apply();

		TrackingManager.getInstance().resetAnalytics();
	}

	// _______________ Buzzard client _______________
	private void startBuzzardClient() {
		// No client while backgrounded; onAppBroughtToForeground calls this again on return.
		if(isInBackground()) {
           return;
		}

		UserEnvironment currentUser = data.getUserEnvironment();
		String organizationId = currentUser.getOrgId();
		String userId = currentUser.getId();
		// Both IDs are required; if either is missing, the client is not started.
		if(!TextUtils.isEmpty(userId) && !TextUtils.isEmpty(organizationId)) {
			BuzzardClient.start(this, userId, organizationId);
		}
	}

	private void stopBuzzardClient() {
		BuzzardClient.stop(this);
	}

	// _______________ Background/Foreground management _______________


	/**
	 * @return True if the application is brought to background
	 */
	public static boolean isInBackground() {
		return sIsInBackground.get();
	}

	private void onAppBroughtToBackground() {
		Timber.d("App brought to background");
		EventBus.getDefault().post(OnApplicationStateChanged.inBackground());

		stopBuzzardClient();
	}

	private void onAppBroughtToForeground() {
		Timber.d("App brought to foreground");
		EventBus.getDefault().post(OnApplicationStateChanged.inForeground());

		startBuzzardClient();
	}

	@Override
	public void onActivityDestroyed(Activity activity) {}

	@Override
	public void onActivityCreated(Activity activity, Bundle savedInstanceState) {}

	@Override
	public void onActivityStarted(Activity activity) {}

	@Override
	public void onActivityStopped(Activity activity) {}

	@Override
	public void onActivitySaveInstanceState(Activity activity, Bundle outState) {}

	@Override
	public void onActivityResumed(Activity activity) {
		// Switching activities pauses one and resumes the next within the delay, so cancelling
		// here keeps that switch from counting as backgrounding.
		mBackgroundHandler.removeCallbacks(mBackgroundRunnable);  // App is in foreground
		if (isInBackground()) {
            sIsInBackground.set(false);
			onAppBroughtToForeground();

		}
	}

	@Override
	public void onActivityPaused(Activity activity) {
		// 2000 ms grace period; the app counts as backgrounded only if no resume arrives within
		// it.
		mBackgroundHandler.postDelayed(mBackgroundRunnable, 2000); // After a some period of inactivity, consider the application in background
	}

}
