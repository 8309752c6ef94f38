/*
 * Helpers for views. They defer work until a view has a size or meets a condition, read the window
 * size and density, walk view hierarchies with a callback, draw a view into a bitmap, change
 * visibilities in batches and sum positions up to an ancestor. When work cannot run yet, the
 * deferral helpers make GONE views INVISIBLE so layout measures them, then register a
 * ViewTreeObserver listener that removes itself once the work has run. Work that can already run
 * runs at once.
 */
package dk.melvono.falconengage.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Point;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.ViewTreeObserver;
import android.view.WindowManager;

import timber.log.Timber;

public abstract class ViewTool {

	/**
	 * Returns false when the action ran at once, and true when it waits for a pre-draw listener.
	 */
	public static boolean listen(View v, Action a) {
		if (v.getWidth() > 0 && v.getHeight() > 0) {
			a.execute();
			return false;
		}
		if (v.getVisibility() == View.GONE) {
			// A GONE view is never measured, so its size would stay 0 and the listener would never
			// fire. INVISIBLE gets it laid out while still hidden, and the caller must show it
			// again.
			v.setVisibility(View.INVISIBLE);
		}
		v.getViewTreeObserver().addOnPreDrawListener(new ViewListener(v, a));
		return true;
	}

	@SuppressWarnings("deprecation")
	public static <TView extends View> void evaluate(final TView view, final Condition<TView> condition) {
		// The condition is checked once now and then on every global layout until it holds. The
		// listener removes itself before onEvaluated, so onEvaluated runs once.
		if (condition.evaluate(view)) {
			condition.onEvaluated(view);
		} else {
			if (view.getVisibility() == View.GONE) {
				view.setVisibility(View.INVISIBLE);
			}
			final ViewTreeObserver observer = view.getViewTreeObserver();
			final ViewTreeObserver.OnGlobalLayoutListener listener = new ViewTreeObserver.OnGlobalLayoutListener() {
				@Override public void onGlobalLayout() {
					if (condition.evaluate(view)) {
						Timber.d("Removing layout listener id: %d", System.identityHashCode(this));
						// The observer is fetched from the view again because the one captured
						// when the listener was added can stop being alive once the view is
						// attached.
						view.getViewTreeObserver().removeOnGlobalLayoutListener(this);
						condition.onEvaluated(view);
					}
				}
			};
			observer.addOnGlobalLayoutListener(listener);
			Timber.d("Added layout listener id: %d", System.identityHashCode(listener));
		}
	}

	public static Point getWindowSize(Context context) {
		final WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		if (wm != null) {
			final Display display = wm.getDefaultDisplay();
			final Point size = new Point();
			display.getSize(size);
			return size;
		}
		// Without a WindowManager the size is (0, 0).
		return new Point(0, 0);
	}

	public static float getDisplayDensity(Context context) {
		return context.getResources().getDisplayMetrics().density;
	}

	public static void traverseViewWithChildren(View view, ViewCallback callback) {
		if (view == null) {
			return;
		}
		// The walk is pre-order: the root is reported with index -1 and depth 0, and each child
		// with its index and its parent's depth plus 1.
		traverse(view, callback, -1, 0);
	}

	private static void traverse(View view, ViewCallback callback, int indexInParent, int depth) {
		if (callback != null) {
			callback.member(view.getParent(), view, indexInParent, depth);
		}
		if (view instanceof ViewGroup) {
			final ViewGroup viewGroup = (ViewGroup) view;
			for (int i = 0; i < viewGroup.getChildCount(); i++) {
				traverse(viewGroup.getChildAt(i), callback, i, depth + 1);
			}
		}
	}

	public static void foreachChildView(ViewGroup viewGroup, ViewCallback callback) {
		if (viewGroup == null) {
			return;
		}
		for (int i = 0, n = viewGroup.getChildCount(); i < n; i++) {
			final View child = viewGroup.getChildAt(i);
			if (callback != null) {
				// Only direct children are visited, with no recursion, and each is reported at
				// depth 1.
				callback.member(viewGroup, child, i, 1);
			}
		}
	}

	public static Bitmap getScreenshot(View view) {
		final long ss = System.currentTimeMillis();
		Timber.d("Creating screenshot...");
		// The view must already be laid out, since createBitmap throws for a width or height of 0.
		final Bitmap b = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
		final Canvas c = new Canvas(b);
		view.draw(c);
		final long se = System.currentTimeMillis();
		Timber.d("Screenshot created. Time: %dms", se - ss);
		return b;
	}

	public static void goneViews(View ... views) {
		setViewVisibilities(View.GONE, views);
	}

	public static void visViews(View ... views) {
		setViewVisibilities(View.VISIBLE, views);
	}

	public static void invisViews(View ... views) {
		setViewVisibilities(View.INVISIBLE, views);
	}

	public static void setViewVisibilities(int visibility, View ... views) {
		for (View v : views) {
			if (v.getVisibility() != visibility) {
				v.setVisibility(visibility);
			}
			if (visibility == View.VISIBLE) {
				// Making a view VISIBLE also resets alpha, so a view left transparent by a fade
				// becomes opaque.
				v.setAlpha(1f);
			}
		}
	}

	public static float getXRelativeToAscendant(View view, ViewGroup ancestorView) {
		if (ancestorView == null || view == null) {
			return 0f;
		}
		float xPos = view.getX();
		ViewParent parent = view.getParent();
		// Adds each parent's x up to the ancestor, but not the ancestor's own. A view at x 10 in a
		// parent at x 30 whose parent is the ancestor gives 40. Reaching a null or non-View parent
		// means the ancestor is not above the view, and -1 is returned.
		while (parent != ancestorView) {
			if (parent instanceof View) {
				xPos += ((View)parent).getX();
				parent = parent.getParent();
			} else {
				return -1f;
			}
		}
		return xPos;
	}

	public static float getYRelativeToAscendant(View view, ViewGroup ancestorView) {
		if (ancestorView == null || view == null) {
			return 0f;
		}
		float yPos = view.getY();
		ViewParent parent = view.getParent();
		// Works like the x version: with y 10 inside a parent at y 30 under the ancestor, the
		// result is 40.
		while (parent != ancestorView) {
			if (parent instanceof View) {
				yPos += ((View)parent).getY();
				parent = parent.getParent();
			} else {
				return -1f;
			}
		}
		return yPos;
	}

	public interface ViewCallback {
		void member(ViewParent parent, View view, int indexInParent, int depth);
	}

	public interface Condition<TView extends View> {
		boolean evaluate(TView view);
		void onEvaluated(TView view);
	}

	public interface Action {
		void execute();
	}

	/**
	 * Runs its action once when the view first has a non-zero size, then drops its references to
	 * the view and the action.
	 */
	private static class ViewListener implements ViewTreeObserver.OnPreDrawListener {
		private View mView;
		private Action mAction;

		ViewListener(View v, Action a) {
			mView = v;
			mAction = a;
		}

		@Override
		public boolean onPreDraw() {
			if (mView != null && mView.getWidth() > 0 && mView.getHeight() > 0) {
				mView.getViewTreeObserver().removeOnPreDrawListener(this);
				mAction.execute();
				mView = null;
				mAction = null;
			}
			// Returning true never cancels the frame being drawn.
			return true;
		}
	}
}
