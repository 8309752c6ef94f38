/*
 * Gives the display's size in pixels and turns dp into px, reading the metrics afresh from the
 * Context passed in on every call.
 */
package dk.melvono.falconcore.utils;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.WindowManager;

/**
 * Screen sizes and density conversion. The sizes are those of the whole display in pixels, status
 * and navigation bars included; callers subtract the bars themselves.
 */
public class ScreenUtils {

	public static float convertDpToPixel(float dp, Context context) {
		DisplayMetrics metrics = context.getResources().getDisplayMetrics();
		// 160 dpi is the baseline density, e.g. at 480 dpi, 10 dp becomes 30 px.
		return dp * (metrics.densityDpi / 160f);
	}

	public static int getScreenWidth(Context context) {
		return getDisplayMetrics(context).widthPixels;
	}

	public static int getScreenHeight(Context context) {
		return getDisplayMetrics(context).heightPixels;
	}

	private static DisplayMetrics getDisplayMetrics(Context context) {
		// A new object is made on every call, so callers may keep or change the result without
		// affecting anyone else.
		DisplayMetrics metrics = new DisplayMetrics();
		WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		if (windowManager != null) {
			windowManager.getDefaultDisplay().getRealMetrics(metrics);
		} else {
			// Without a window manager, the resources' metrics are copied in with setTo rather
			// than returned, so the shared object is never handed out.
			metrics.setTo(context.getResources().getDisplayMetrics());
		}
		return metrics;
	}
}
