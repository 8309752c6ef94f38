/*
 * Factory methods for ThemedSnackbar. Each preset picks a message string, a duration code and a
 * theme code, then goes through buildSnackbar, which adds the dismissing X action.
 * ActivityRunnable lets posted work reach an activity's root view without holding the activity
 * strongly.
 */
package dk.melvono.falconengage.utils;

import android.view.View;

import com.google.android.material.snackbar.Snackbar;

import dk.melvono.falconengage.App;
import dk.melvono.falconengage.R;
import dk.melvono.falconengage.ui.base.BaseActivity;

import java.lang.ref.WeakReference;

/**
 * Builds the app's ThemedSnackbar variants; every bar gets an "X" action that dismisses it.
 */
public class SnackbarBuilder {

    // you should always use BaseActivity so we do not leak the view
	public static abstract class ActivityRunnable implements Runnable {

        /**
         * Weak, so a runnable still queued after the activity is gone does not keep it in memory.
         */
        private final WeakReference<BaseActivity> mActivity;
		
		public ActivityRunnable(BaseActivity activity) {
            mActivity = new WeakReference<BaseActivity>(activity);
        }
		
        @Override public void run() {
        	// Read once into a local, so the reference cannot be cleared between the null check
        	// and its use.
        	final BaseActivity activity = mActivity.get();
            if (activity != null) {
                final View rootView = activity.getRootView();
                if (rootView != null) {
                    // Skipped silently when the activity has been collected or has no root view.
                    run(rootView);
                }
            }
        }

        protected abstract void run(View rootView);
    }

	public static ThemedSnackbar buildNoConnectionSnackbar(View viewParent) {
		// Passes a null dismiss callback.
		return buildNoConnectionSnackbar(viewParent, null);
	}

	public static ThemedSnackbar buildNoConnectionSnackbar(View viewParent, ThemedSnackbar.DismissCallback mDismissCallback) {
		// Duration 1 makes the bar stay until it is dismissed or replaced; theme 1 is the error
		// colour.
		ThemedSnackbar snackbar = buildSnackbar(
				viewParent,
				viewParent.getContext().getString(R.string.error_nointernet),
				1,
				1);
		// With a null callback, nothing is called when the bar goes away.
		return snackbar.setDismissCallback(mDismissCallback);
	}

	public static ThemedSnackbar buildChannelDisconnectedSnackbar(View viewParent) {
		return buildChannelDisconnectedSnackbar(viewParent, null);
	}

	public static ThemedSnackbar buildChannelDisconnectedSnackbar(View viewParent, ThemedSnackbar.DismissCallback mDismissCallback) {
		// Also indefinite, but with theme 3, the warning colour.
		ThemedSnackbar snackbar = buildSnackbar(
				viewParent,
				viewParent.getContext().getString(R.string.warning_channeldisconnected),
				1,
				3);
		return snackbar.setDismissCallback(mDismissCallback);
	}

	public static ThemedSnackbar buildNoPermissionsSnackbar(View viewParent) {
		// Short duration with the warning theme.
		return buildSnackbar(
				viewParent,
				viewParent.getContext().getString(R.string.warning_nopermissions),
				Snackbar.LENGTH_SHORT,
				3);
	}

	/**
	 * Short duration with theme 2, the success colour.
	 */
	public static ThemedSnackbar buildSuccessSnackbar(View viewParent) {
		return buildSnackbar(
				viewParent,
				viewParent.getContext().getString(R.string.success_internet),
				Snackbar.LENGTH_SHORT,
				2);
	}

	/**
	 * The "X" listener captures this same bar instance, so tapping it dismisses only the bar it
	 * belongs to. The action text colour comes from the application context, not the view's
	 * context.
	 */
	public static ThemedSnackbar buildSnackbar(View viewParent, String message, int duration, int theme) {
		final ThemedSnackbar snackbar = ThemedSnackbar.make(viewParent, message, duration).setBackgroundTheme(theme).setActionTextColor(App.getAppContext().getResources().getColor(R.color.FS_Lightest));
		snackbar.setAction("X", new View.OnClickListener() {
			@Override public void onClick(View v) {
				snackbar.dismiss();
			}
		});
		return snackbar;
	}
}
