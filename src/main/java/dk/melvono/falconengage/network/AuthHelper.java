/*
 * Runs an OAuth2 authorization-code sign-in against an OpenID Connect server and keeps the
 * resulting tokens in the app's SharedPreferences. showSignIn opens the browser with a random
 * state, and isSignInState compares a returned state with the saved one. getTokenFromCode trades
 * the code for tokens and hands over to getSession, which either refreshes an expired access token
 * or logs in to the backend and stores the session key. Every HTTP call is an asynchronous OkHttp
 * request whose callback retries it, and the retries share the static authTries counter. Results
 * reach callers through AuthListener or EventBus events.
 */
package dk.melvono.falconengage.network;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.google.gson.reflect.TypeToken;

import de.greenrobot.event.EventBus;

import dk.melvono.falconcore.network.CoreNetwork;
import dk.melvono.falconcore.auth.AuthenticationUtils;
import dk.melvono.falconcore.base.BaseApp;
import dk.melvono.falconcore.network.event.CoreErrorEvent;
import dk.melvono.falconengage.App;
import dk.melvono.falconengage.events.OnLoggedOutEvent;
import dk.melvono.falconengage.network.event.LoginUserEvent;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import retrofit.RetrofitError;

import timber.log.Timber;

public class AuthHelper {

	/**
	 * OAuth2 requires the redirect_uri sent in the code exchange to equal the one sent in the
	 * authorization request, so both use this constant.
	 */
	private static final String REDIRECT_URI = "dk.melvono.falconengage://oauth2callback";
	public static final String BASE_URL = "https://accounts.vendor.example";
	public static final String AUTH_BASE_URL_KEY = "AUTH_BASE_URL_KEY";
	public static final String TOKEN_URL_KEY = "TOKEN_URL_KEY";

	/**
	 * Looked up on every request rather than cached. BASE_URL is the fallback passed to
	 * CoreNetwork.getServerURL.
	 */
	private static String getAuthBaseURL() {
		return CoreNetwork.getServerURL(AUTH_BASE_URL_KEY, BASE_URL);
	}
	/**
	 * Sent as client_id in the authorization URL and in both token requests.
	 */
	public static final String CLIENT_ID = "YOUR_CLIENT_ID";

	private static final String PREF_ACCESS_TOKEN = "PREF_ACCESS_TOKEN";
	private static final String PREF_ACCESS_CODE = "PREF_ACCESS_CODE";
	private static final String PREF_REFRESH_TOKEN = "PREF_REFRESH_TOKEN";
	/**
	 * Despite its name, this key holds an absolute time in epoch seconds, not a duration, because
	 * saveAccess adds the lifetime to the current time.
	 */
	private static final String PREF_EXPIRES_IN = "PREF_EXPIRES_IN";
	private static final String PREF_REFRESH_EXPIRES_IN = "PREF_REFRESH_EXPIRES_IN";
	private static final String PREF_SIGN_IN_STATE = "PREF_SIGN_IN_STATE";
	/**
	 * Shared by every request in this class and reset by each one that succeeds, so five failures
	 * in a row end the retries.
	 */
	private static int authTries = 0;
	/**
	 * Every request method here shares the counter. A failure in getAlternateAccounts therefore
	 * counts against a token request that runs at the same time.
	 */
	private static final int maxAuthTries = 5;
	/**
	 * Set true on the first successful code exchange, and no method here clears it. getSession's
	 * failure path uses it to choose between exchanging the code again and reporting failure.
	 */
	private static boolean gotToken = false;

	/**
	 * Gets access token, previously acquired on authentication
	 *
	 * @return string containing access token or null if not authorized(yet)
	 */
	public static String getAccessToken() {
		return App.getSharedPreferences()
				  .getString(PREF_ACCESS_TOKEN, null);
	}

	/**
	 * Gets refresh token, previously acquired on authentication
	 *
	 * @return string containing refresh token or null if not authorized(yet)
	 */
	public static String getRefreshToken() {
		return App.getSharedPreferences()
				  .getString(PREF_REFRESH_TOKEN, null);
	}

	/**
	 * Checks if the access token has expired
	 *
	 * @return true if access token is expired, false if not
	 */
	public static boolean isAccessTokenExpired() {
		// Stored expiry minus the current epoch second. For example, a stored value of 1300 at
		// time 1400 gives -100, so the token is expired. When nothing is stored, the default 0
		// makes the result negative, so a missing token counts as expired.
		long expires = (App.getSharedPreferences()
						   .getLong(PREF_EXPIRES_IN, 0L) - (System.currentTimeMillis() / 1000L));
		Timber.d("Auth token expires in %d seconds", expires);
		return expires < 0;
	}

	public static boolean isRefreshTokenExpired() {
		// Always false, so getSession refreshes an expired access token and never takes the branch
		// that exchanges the code again.
		return false;
	}

	public static String getAccessCode() {
		return App.getSharedPreferences()
				  .getString(PREF_ACCESS_CODE, null);
	}

	/**
	 * Deletes access token from storage
	 */
	private static void deleteAccessToken() {
		// Removes only the access token and keeps the refresh token and the code. isLoggedIn
		// becomes false, but getTokenFromCode(getAccessCode()) can still run.
		App.getSharedPreferences()
		   .edit()
		   .remove(PREF_ACCESS_TOKEN)
		   .apply();
	}

	/**
	 * Clears every stored credential in one editor but leaves PREF_SIGN_IN_STATE alone. apply()
	 * updates memory at once and writes to disk in the background.
	 */
	private static void deleteAccess() {
		SharedPreferences.Editor editor = App.getSharedPreferences().edit();
		editor.remove(PREF_ACCESS_TOKEN);
		editor.remove(PREF_REFRESH_TOKEN);
		editor.remove(PREF_REFRESH_EXPIRES_IN);
		editor.remove(PREF_EXPIRES_IN);
		editor.remove(PREF_ACCESS_CODE);
		editor.apply();
	}

	/**
	 * Saves access token on storage
	 *
	 * @param token access token
	 */
	public static void saveAccess(String code, String token, String refreshToken, long expiresIn,
								  long refreshExpiresIn) {
		// Turns relative lifetimes into absolute epoch seconds. For example, expiresIn 300 at time
		// 1000 is stored as 1300.
		SharedPreferences.Editor editor = App.getSharedPreferences().edit();
		editor.putString(PREF_ACCESS_CODE, code);
		editor.putString(PREF_ACCESS_TOKEN, token);
		editor.putString(PREF_REFRESH_TOKEN, refreshToken);
		editor.putLong(PREF_EXPIRES_IN, (System.currentTimeMillis() / 1000L) + expiresIn);
		editor.putLong(PREF_REFRESH_EXPIRES_IN, (System.currentTimeMillis() / 1000L) + refreshExpiresIn);
		editor.apply();
	}

	public static boolean isLoggedIn() {
		// Checks only that an access token string is stored, not whether it has expired.
		return getAccessToken() != null;
	}

	public static void showSignIn(Activity activity) {
		// The random state is saved before the browser opens, so the later redirect can be matched
		// to this exact request.
		String state = UUID.randomUUID().toString();
		App.getSharedPreferences().edit().putString(PREF_SIGN_IN_STATE, state).apply();
		StringBuilder url = new StringBuilder();
		url.append("?redirect_uri=").append(REDIRECT_URI);
		url.append("&client_id=").append(CLIENT_ID);
		url.append("&state=").append(state);
		url.append("&scope=").append("offline_access");
		url.append("&response_type=").append("code");
		try {
			URL authorizationUrl = new URL(getAuthBaseURL() + "/auth/realms/falcon/protocol/openid-connect/auth" + url.toString());
			Intent browserIntent = new Intent(Intent.ACTION_VIEW);
			browserIntent.setData(Uri.parse(authorizationUrl.toString()));
			activity.startActivity(browserIntent);
			// The calling activity is finished after it starts the browser, so it is no longer on
			// the back stack.
			activity.finish();
		} catch (MalformedURLException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Whether a redirect's state is the one the last sign-in sent. Each sent state is taken once.
	 */
	public static boolean isSignInState(String state) {
		// The stored state is removed before the comparison, so a mismatch also uses it up. When
		// no state is stored, the result is false.
		String sent = App.getSharedPreferences().getString(PREF_SIGN_IN_STATE, null);
		App.getSharedPreferences().edit().remove(PREF_SIGN_IN_STATE).apply();
		return sent != null && sent.equals(state);
	}

	/**
	 * Exchanges an authorization code for tokens, stores them, and then continues with getSession.
	 * Each failure retries until authTries reaches maxAuthTries. After that, all credentials are
	 * cleared and onFailure(false) is called. A success resets authTries.
	 */
	public static void getTokenFromCode(final String code, final AuthListener listener) {
		Timber.d("Getting token from code");

		OkHttpClient client = new OkHttpClient.Builder().build();
		StringBuilder postData = new StringBuilder();
		postData.append("code=").append(code);
		postData.append("&redirect_uri=").append(REDIRECT_URI);
		postData.append("&client_id=").append(CLIENT_ID);
		postData.append("&grant_type=").append("authorization_code");

		// The User-Agent has the form "android:<package>(<versionCode>)", for example
		// "android:dk.melvono.falconengage(42)". It becomes "()" at the end when getVersionInfo
		// fails.
		Request request = new Request.Builder().url(getAuthBaseURL() + "/auth/realms/falcon/protocol/openid-connect/token")
											   .method("POST", RequestBody.create(null, postData.toString()
																								.getBytes()))
											   .addHeader("Content-Type", "application/x-www-form-urlencoded")
											   .addHeader("User-Agent",
														  "android:" + BaseApp.getAppContext().getPackageName() + "(" + getVersionInfo() + ")")
											   .build();

		client.newCall(request).enqueue(new Callback() {
			@Override
			public void onFailure(Call call, IOException e) {
				Timber.e(e);
				// Each retry builds a new request. OkHttp runs enqueue callbacks on a background
				// thread, so the listener is called from that thread.
				authTries++;
				if (authTries < maxAuthTries) {
					getTokenFromCode(code, listener);
				} else {
					deleteAccess();
					listener.onFailure(false);
				}
			}

			@Override
			public void onResponse(Call call, Response response) throws IOException {
				if (response.isSuccessful() && response.body() != null) {
					gotToken = true;
					authTries = 0;
					String body = response.body()
										   .string();
					Timber.d("Got response");
					// If the response lacks any of the four keys, json.get returns null and the
					// next call throws out of onResponse. Then neither the listener nor the retry
					// path runs.
					JsonObject json = new JsonParser().parse(body)
													  .getAsJsonObject();

					String token = json.get("access_token")
									   .getAsString();
					String refreshToken = json.get("refresh_token")
											  .getAsString();
					long expires = json.get("expires_in")
									   .getAsLong();
					long refreshExpires = json.get("refresh_expires_in")
											  .getAsLong();
					// The code is stored along with the tokens so that getSession's fallbacks can
					// call getTokenFromCode(getAccessCode()) later.
					saveAccess(code, token, refreshToken, expires, refreshExpires);
					// The token was just saved and has not expired, so getSession goes straight to
					// the backend login.
					getSession(listener);
				} else {
					Timber.e("Error getting AccessToken from code!");
					// An unsuccessful response is closed so its connection is released before the
					// retry.
					response.close();
					authTries++;
					if (authTries < maxAuthTries) {
						getTokenFromCode(code, listener);
					} else {
						deleteAccess();
						listener.onFailure(false);
					}
				}
			}
		});
	}

	/**
	 * Refresh-token grant. It follows the same retry and give-up rules as getTokenFromCode and
	 * then hands over to getSession.
	 */
	public static void reaquireAccessToken(final AuthListener listener) {
		Timber.d("Reaquiring access token...");

		OkHttpClient client = new OkHttpClient.Builder().build();
		StringBuilder postData = new StringBuilder();
		postData.append("refresh_token=").append(getRefreshToken());
		postData.append("&client_id=").append(CLIENT_ID);
		postData.append("&grant_type=").append("refresh_token");

		Request request = new Request.Builder().url(getAuthBaseURL() + "/auth/realms/falcon/protocol/openid-connect/token")
											   .method("POST", RequestBody.create(null, postData.toString()
																								.getBytes()))
											   .addHeader("Content-Type", "application/x-www-form-urlencoded")
											   .addHeader("User-Agent",
														  "android:" + BaseApp.getAppContext().getPackageName() + "(" + getVersionInfo() + ")")
											   .build();

		client.newCall(request).enqueue(new Callback() {
			@Override
			public void onFailure(Call call, IOException e) {
				Timber.e(e);
				authTries++;
				if (authTries < maxAuthTries) {
					reaquireAccessToken(listener);
				} else {
					deleteAccess();
					listener.onFailure(false);
				}
			}

			@Override
			public void onResponse(Call call, Response response) throws IOException {
				if (response.isSuccessful() && response.body() != null) {
					authTries = 0;
					String body = response.body()
										   .string();
					Timber.d("Got response");
					JsonObject json = new JsonParser().parse(body)
													  .getAsJsonObject();

					String token = json.get("access_token")
									   .getAsString();
					String refreshToken = json.get("refresh_token")
											  .getAsString();
					long expires = json.get("expires_in")
									   .getAsLong();
					long refreshExpires = json.get("refresh_expires_in")
											  .getAsLong();
					// The refresh response has no code, so the code stored earlier is written back
					// and kept.
					saveAccess(getAccessCode(), token, refreshToken, expires, refreshExpires);
					getSession(listener);
				} else {
					Timber.e("Error reaquireing AccessToken!");
					response.close();
					authTries++;
					if (authTries < maxAuthTries) {
						reaquireAccessToken(listener);
					} else {
						deleteAccess();
						listener.onFailure(false);
					}
				}
			}
		});
	}

	/**
	 * An expired access token is renewed first, and the renewal calls back into this method.
	 * Otherwise the backend login runs with the stored token, and on success the session key is
	 * saved and onSuccess is called.
	 */
	public static void getSession(final AuthListener listener) {
		Timber.d("Getting session");
		if (isAccessTokenExpired()) {
			if (isRefreshTokenExpired()) {
				getTokenFromCode(getAccessCode(), listener);
			} else {
				reaquireAccessToken(listener);
			}
		} else {
			Network.loginWithAccessToken(new retrofit.Callback<LoginUserEvent>() {
				@Override
				public void success(LoginUserEvent loginUserEvent, retrofit.client.Response response) {
					// A null event or a null response counts as failure. The access token is
					// dropped and the stored code is exchanged again, which calls getSession again
					// on success.
					if (loginUserEvent != null && loginUserEvent.getResponse() != null) {
						Timber.d("Got sessionKey");
						try {
							// A failure here is only logged. The session key is still saved and
							// onSuccess still runs.
							AuthenticationUtils.setAccountInformation(loginUserEvent.getResponse()
																					.getSessionKey());
						} catch (Exception e) {
							Timber.e("Tried to set account information but failed with: %s", e.getMessage());
						}
						App.setSessionKey(loginUserEvent.getResponse()
														.getSessionKey());
						listener.onSuccess();
					} else {
						Timber.e("Error getting session!");
						deleteAccessToken();
						getTokenFromCode(getAccessCode(), listener);
					}
				}

				@Override
				public void failure(RetrofitError error) {
					Timber.e(error, "Error getting session!");
					// The error event is posted on every failure, before the choice below between
					// retrying and reporting.
					EventBus.getDefault()
							.post(CoreErrorEvent.buildFSErrorEvent(null, CoreErrorEvent.REQUEST_LOGINUSER, error));
					// Before any code exchange has succeeded in this process, a failure is
					// answered by exchanging the stored code again. After that, the listener gets
					// onFailure(false) if it is not null.
					if (!gotToken) {
						deleteAccessToken();
						getTokenFromCode(getAccessCode(), listener);
					} else if (listener != null) {
						listener.onFailure(false);
					}
				}
			});
		}
	}

	/**
	 * Clears the local session first, then opens the server's logout endpoint in the browser and
	 * finishes the calling activity.
	 */
	public static void signOut(Activity activity) {
		Timber.d("Signing out!!");
		endLogout();
		try {
			StringBuilder url = new StringBuilder();
			url.append(getAuthBaseURL() + "/auth/realms/falcon/protocol/openid-connect/logout");
			url.append("?redirect_uri=").append(REDIRECT_URI);
			URL authorizationUrl = new URL(url.toString());
			Intent browserIntent = new Intent(Intent.ACTION_VIEW);
			browserIntent.setData(Uri.parse(authorizationUrl.toString()));
			activity.startActivity(browserIntent);
			activity.finish();
		} catch (MalformedURLException e) {
			e.printStackTrace();
		}
	}

	private static void endLogout() {
		// The server logout is sent first, while the session cookie and the server address are
		// still set: the local wipe that follows clears both.
		Network.logoutUser();
		EventBus.getDefault()
				.post(new OnLoggedOutEvent());
		AuthenticationUtils.invalidateAuthToken();

		// Only the access token is deleted here. The refresh token, the code and the expiry stay
		// stored.
		deleteAccessToken();
	}

	/**
	 * Sends both the bearer token and the session cookie. The session key must be non-null,
	 * because concat throws on null. The list reaches callers only as an
	 * AlternateAccountInformationEvent. After the last failed try, only a log line is written and
	 * no event is posted.
	 */
	public static void getAlternateAccounts() {
		OkHttpClient client = new OkHttpClient.Builder().build();

		Request request = new Request.Builder().url(getAuthBaseURL() + "/auth/realms/falcon/account-switch/accounts")
											   .method("GET", null)
											   .addHeader("Content-Type", "application/x-www-form-urlencoded")
											   .addHeader("authorization", "Bearer " + getAccessToken())
											   .addHeader("Cookie", "FalconSession=".concat(App.getSessionKey()))
											   .addHeader("User-Agent",
														  "android:" + BaseApp.getAppContext().getPackageName() + "(" + getVersionInfo() + ")")
											   .addHeader("accept", "application/json, text/plain, */*")
											   .addHeader("x-requested-with", "XMLHttpRequest")
											   .build();

		client.newCall(request).enqueue(new Callback() {
			@Override
			public void onFailure(Call call, IOException e) {
				Timber.e(e);
				authTries++;
				if (authTries < maxAuthTries) {
					Timber.e("Error getting alternate accounts! Trying again");
					getAlternateAccounts();
				} else {
					Timber.e("Error getting alternate accounts!");
				}
			}

			@Override
			public void onResponse(Call call, Response response) throws IOException {
				if (response.isSuccessful() && response.body() != null) {
					authTries = 0;
					String body = response.body()
										  .string();
					Gson gson = new Gson();
					// A plain new Gson() ignores @Expose, so every field is read. The anonymous
					// TypeToken keeps the generic list type. An empty body makes fromJson return
					// null, and the event then carries a null list.
					List<AlternateAccountInformation> alternateAccountInformationList = gson
							.fromJson(body, new TypeToken<ArrayList<AlternateAccountInformation>>() {}.getType());

					EventBus.getDefault()
							.post(new AlternateAccountInformationEvent(alternateAccountInformationList));
				} else {
					response.close();
					authTries++;
					if (authTries < maxAuthTries) {
						Timber.e("Error getting alternate accounts! Trying again");
						getAlternateAccounts();
					} else {
						Timber.e("Error getting alternate accounts!");
					}
				}
			}
		});
	}

	/**
	 * EventBus payload for the account list, which may be null.
	 */
	public static class AlternateAccountInformationEvent {

		List<AlternateAccountInformation> alternateAccounts;

		public AlternateAccountInformationEvent(List<AlternateAccountInformation> alternateAccounts) {
			this.alternateAccounts = alternateAccounts;
		}

		public List<AlternateAccountInformation> getAlternateAccounts() {
			return alternateAccounts;
		}
	}

	/**
	 * Gson fills id and organizationName from the JSON keys of the same names.
	 */
	public class AlternateAccountInformation {
		@Expose
		@SerializedName("id")
		public String id;
		@Expose
		@SerializedName("organizationName")
		public String organizationName;
	}

	/**
	 * Switches the account with a PUT that has an empty body. On success it clears every stored
	 * credential, so isLoggedIn returns false afterwards. Failures retry like the token requests
	 * and, at the limit, also clear credentials and call onFailure(false).
	 */
	public static void accountSwitch(final String accountID, final AuthListener authListener) {
		OkHttpClient client = new OkHttpClient.Builder().build();

		Request request = new Request.Builder().url(getAuthBaseURL() + "/auth/realms/falcon/account-switch/" + accountID)
											   .method("PUT", RequestBody.create(null, "".getBytes()))
											   .addHeader("Content-Type", "application/x-www-form-urlencoded")
											   .addHeader("authorization", "Bearer " + getAccessToken())
											   .addHeader("Cookie", "FalconSession=".concat(App.getSessionKey()))
											   .addHeader("User-Agent",
														  "android:" + BaseApp.getAppContext().getPackageName() + "(" + getVersionInfo() + ")")
											   .addHeader("accept", "application/json, text/plain, */*")
											   .addHeader("x-requested-with", "XMLHttpRequest")
											   .build();

		client.newCall(request).enqueue(new Callback() {
			@Override
			public void onFailure(Call call, IOException e) {
				Timber.e(e);
				authTries++;
				if (authTries < maxAuthTries) {
					accountSwitch(accountID, authListener);
				} else {
					deleteAccess();
					authListener.onFailure(false);
				}
			}

			@Override
			public void onResponse(Call call, Response response) {
				// The response is closed first. isSuccessful looks only at the status code, so it
				// can still be read after the close.
				response.close();
				if (response.isSuccessful()) {
					Timber.d("Switching account SUCCESS");
					authTries = 0;
					deleteAccess();
					authListener.onSuccess();
				} else {
					Timber.e("Error switching account");
					authTries++;
					if (authTries < maxAuthTries) {
						accountSwitch(accountID, authListener);
					} else {
						deleteAccess();
						authListener.onFailure(false);
					}
				}
			}
		});
	}

	/**
	 * Returns the app's versionCode as a string. On any exception it returns an empty string.
	 */
	private static String getVersionInfo() {
		try {
			return String.valueOf(App.getAppContext().getPackageManager()
									 .getPackageInfo(App.getAppContext().getPackageName(), 0).versionCode);
		} catch (Exception e) {
		}
		return "";
	}

	public interface AuthListener {
		void onSuccess();

		/**
		 * Every call site in this class passes false.
		 */
		void onFailure(boolean userInteraction);
	}
}
