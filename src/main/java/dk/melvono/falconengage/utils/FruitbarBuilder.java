package dk.melvono.falconengage.utils;

import android.view.View;

import dk.melvono.falconengage.App;
import dk.melvono.falconengage.R;
import dk.melvono.falconengage.ui.base.BaseActivity;

import java.lang.ref.WeakReference;

/**
 * Builds the app's Fruitbar variants; every bar gets an "X" action that dismisses it.
 */
public class FruitbarBuilder {

    // you should always use BaseActivity so we do not leak the view
	public static abstract class ActivityRunnable implements Runnable {

        private final WeakReference<BaseActivity> mActivity;
		
		public ActivityRunnable(BaseActivity activity) {
            mActivity = new WeakReference<BaseActivity>(activity);
        }
		
        @Override public void run() {
        	final BaseActivity activity = mActivity.get();
            if (activity != null) {
                final View rootView = activity.getRootView();
                if (rootView != null) {
                    run(rootView);
                }
            }
        }

        protected abstract void run(View rootView);
    }

	public static Fruitbar buildNoConnectionFruitbar(View viewParent) {
		// Passes a null dismiss callback.
		return buildNoConnectionFruitbar(viewParent, null);
	}

	public static Fruitbar buildNoConnectionFruitbar(View viewParent, Fruitbar.DismissCallback mDismissCallback) {
		Fruitbar mFruitbar = buildFruitbar(
				viewParent,
				viewParent.getContext().getString(R.string.error_nointernet),
				1,
				1);
		return mFruitbar.setDismissCallback(mDismissCallback);
	}

	public static Fruitbar buildChannelDisconnectedFruitbar(View viewParent) {
		return buildChannelDisconnectedFruitbar(viewParent, null);
	}

	public static Fruitbar buildChannelDisconnectedFruitbar(View viewParent, Fruitbar.DismissCallback mDismissCallback) {
		Fruitbar mFruitbar = buildFruitbar(
				viewParent,
				viewParent.getContext().getString(R.string.warning_channeldisconnected),
				1,
				3);
		return mFruitbar.setDismissCallback(mDismissCallback);
	}

	public static Fruitbar buildNoPermissionsFruitbar(View viewParent) {
		return buildFruitbar(
				viewParent,
				viewParent.getContext().getString(R.string.warning_nopermissions),
				-1,
				3);
	}

	public static Fruitbar buildSuccessFruitbar(View viewParent) {
		return buildFruitbar(
				viewParent,
				viewParent.getContext().getString(R.string.success_internet),
				-1,
				2);
	}

	/**
	 * The "X" listener captures this same bar instance, so tapping it dismisses only the bar it
	 * belongs to. The action text colour comes from the application context, not the view's
	 * context.
	 */
	public static Fruitbar buildFruitbar(View viewParent, String message, int duration, int theme) {
		final Fruitbar mFruitbar = Fruitbar.make(viewParent, message, duration).setBackgroundTheme(theme).setActionTextColor(App.getAppContext().getResources().getColor(R.color.FS_Lightest));
		mFruitbar.setAction("X", new View.OnClickListener() {
			@Override public void onClick(View v) {
				mFruitbar.dismiss();
			}
		});
		return mFruitbar;
	}
}
