package dk.melvono.falconengage.error;

import android.app.Activity;
import android.os.Handler;
import android.view.View;

import com.google.android.material.snackbar.Snackbar;

import dk.melvono.falconcore.auth.AuthenticationUtils;
import dk.melvono.falconcore.auth.GetAuthTokenCallback;
import dk.melvono.falconcore.network.event.CoreErrorEvent;
import dk.melvono.falconengage.App;
import dk.melvono.falconengage.R;
import dk.melvono.falconengage.tracking.TrackingManager;
import dk.melvono.falconengage.utils.SnackbarBuilder;
import dk.melvono.falconengage.utils.Utils;

public class ErrorManager {

	/**
	 * Set while a renewal runs, and after a failed one until its logout: the other 401s of the same
	 * expiry, and the failed renewal's own (request 14), start no renewal of their own.
	 */
	private static boolean sRenewing;

	public static void onError(CoreErrorEvent errorEvent, final Activity act, final View parentView) {
		// Only a 401 response is handled, by one renewal at a time; any other error code is ignored here.
		if (errorEvent.getErrorCode() == CoreErrorEvent.HTTP_UNAUTHORIZED && !sRenewing) {
			// The cached token is invalidated before a new one is requested.
			AuthenticationUtils.invalidateAuthToken();

			sRenewing = AuthenticationUtils.getAuthToken(new GetAuthTokenCallback() {
				@Override
				public void onTokenRetrieved(String sessionKey) {
					sRenewing = false;
					App.setSessionKey(sessionKey);
				}

				@Override
				public void onTokenFailed() {
					SnackbarBuilder.buildSnackbar(parentView, act.getString(R.string.session_expired), Snackbar.LENGTH_SHORT, 1).show();

					// The one-second delay keeps the session-expired snackbar visible before
					// logout.
					new Handler().postDelayed(() -> {
						TrackingManager.getInstance().trackSessionOut();
						Utils.logout(act);
						sRenewing = false;
					}, 1000);
				}
			});
		}
	}
}
