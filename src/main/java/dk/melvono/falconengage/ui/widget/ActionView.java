/*
 * Provides a bottom bar that slides up into the nearest supported container, stays for a delay,
 * then slides down, removes itself and notifies a listener. Subclasses supply a layout through
 * getLayoutRes and finish their setup in onInit. The init method inflates that layout into this
 * view, binds resources and applies the background color. showIn attaches the view through
 * addToParent and animates it in, and the end of that animation starts the dismiss timer.
 * Subclasses set mDidExecute when their button is pressed, and dismiss passes that flag to the
 * listener.
 */
package dk.melvono.falconengage.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;

import androidx.annotation.LayoutRes;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.view.ViewCompat;

import butterknife.BindColor;
import butterknife.ButterKnife;

import dk.melvono.falconengage.R;

import timber.log.Timber;

public abstract class ActionView extends ConstraintLayout {

    /**
     * Delay in milliseconds, passed straight to postDelayed, so 3000 means three seconds.
     */
    public static final long DEFAULT_DISMISS_DELAY = 3000;
    /**
     * Duration in milliseconds, used for both the slide-in and the slide-out.
     */
    public static final long ANIMATION_DURATION = 250;

    /**
     * One shared instance, because removeCallbacks only cancels a runnable it can match; a new
     * lambda on each call could never be cancelled.
     */
    private final Runnable mDismissRunnable = this::dismiss;

    public interface OnDismissListener {

        /**
         * forceCloseNotification receives mDidExecute, so it is true only if the action button was
         * pressed before dismissal.
         */
        void onActionViewDismissed(ActionView actionView, boolean forceCloseNotification);

    }

    public static ActionViewText createText(Context context) {
        return new ActionViewText(context);
    }

    public static ActionViewEditText createEditText(Context context) {
        return new ActionViewEditText(context);
    }


    @BindColor(R.color.FS_Darkest)
    int mBackgroundColor;

    private OnDismissListener mOnDismissListener;

    /**
     * Set to true by subclass click handlers and never reset here.
     */
    protected boolean mDidExecute = false;

    public ActionView(Context context) {
        super(context);
        init(context, null);
    }

    public ActionView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public ActionView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    public ActionView setOnDismissListener(OnDismissListener listener) {
        this.mOnDismissListener = listener;
        return this;
    }

    private void init(Context context, AttributeSet attrs) {
        // The layout is inflated before binding so the bound views exist; its children become
        // direct children of this view.
        inflate(context, getLayoutRes(), this);

        ButterKnife.bind(this, this);

        // mBackgroundColor holds a value only after the bind call above.
        setBackgroundColor(mBackgroundColor);

        // Runs inside the superclass constructor after binding, so subclasses can use bound views
        // here but not their own field initializers.
        onInit(context);
    }

    protected abstract @LayoutRes int getLayoutRes();

    protected void onInit(Context context) {

    }

    public ActionView showIn(View parentView) {
        // The view stays hidden until its measured position is known, so it never flashes at its
        // resting place.
        setVisibility(View.INVISIBLE);

        boolean addedToParent = addToParent(parentView);
        if (addedToParent) {
            // Deferred until after layout so getY and getHeight are real. For example, a resting y
            // of 1500 and a height of 200 start the view at 1700 and slide it up to 1500.
            post(() -> {
                float originalY = this.getY();

                setY(originalY + getHeight());
                setVisibility(View.VISIBLE);

                // The auto-dismiss timer starts only once the view is fully shown.
                ActionView
                        .this
                        .animate()
                        .y(originalY)
                        .setDuration(ANIMATION_DURATION)
                        .setInterpolator(new DecelerateInterpolator())
                        .withEndAction(ActionView.this::dismissDelayed);
            });
        }
        else {
            Timber.e("Could not find parent view to show ActionView");
        }

        return this;
    }

    // Walks up the hierarchy until a supported container is found and attaches this view at its bottom.
    private boolean addToParent(View parent) {
        // The do-while tests the passed view itself first, then climbs one parent at a time.
        do {

            if (parent instanceof FrameLayout) {
                FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                params.gravity = Gravity.BOTTOM;

                ((FrameLayout) parent).addView(this, params);

                return true;
            }

            if (parent instanceof ConstraintLayout) {

                // Ensure ID.
                this.setId(ViewCompat.generateViewId());

                // MATCH_CONSTRAINT gives zero width, so the view stretches across the parent
                // through the horizontal constraints set below.
                ConstraintLayout.LayoutParams params = new ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.MATCH_CONSTRAINT, ConstraintLayout.LayoutParams.WRAP_CONTENT);
                ((ConstraintLayout) parent).addView(this, params);

                // Cloned after addView so the set includes the new child. The view is centered and
                // pinned to the parent's bottom.
                ConstraintSet constraintSet = new ConstraintSet();
                constraintSet.clone((ConstraintLayout) parent);
                constraintSet.centerHorizontally(this.getId(), ConstraintSet.PARENT_ID);
                constraintSet.connect(this.getId(), ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM);
                constraintSet.applyTo((ConstraintLayout) parent);

                return true;
            }

            if (parent instanceof CoordinatorLayout) {

                CoordinatorLayout.LayoutParams params = new CoordinatorLayout.LayoutParams(CoordinatorLayout.LayoutParams.MATCH_PARENT, CoordinatorLayout.LayoutParams.WRAP_CONTENT);
                params.gravity = Gravity.BOTTOM;

                ((CoordinatorLayout) parent).addView(this, params);

                return true;
            }

            parent = (View) parent.getParent();
        } while (parent instanceof ViewGroup);

        // No supported container was found, so showIn logs an error and leaves the view detached.
        return false;
    }

    public void dismissDelayed() {
        dismissDelayed(DEFAULT_DISMISS_DELAY);
    }

    public void dismissDelayed(long delay) {
        // Removing first makes repeated calls restart the timer instead of stacking it: calls at 0
        // ms and 1000 ms dismiss once, at 4000 ms.
        removeCallbacks(mDismissRunnable);
        postDelayed(mDismissRunnable, delay);
    }

    public void dismiss() {
        // Cancels a pending timed dismiss so a manual dismiss does not run twice.
        removeCallbacks(mDismissRunnable);
        // The target sits one view height below the current position, mirroring the slide-in
        // offset.
        float y = this.getY() + this.getHeight();
        this.animate()
                .y(y)
                .setInterpolator(new AccelerateInterpolator())
                .setDuration(ANIMATION_DURATION)
                .withEndAction(() -> {
                    // Removal waits for the animation to finish so the slide-out stays visible,
                    // and the listener is called only after the view is detached.
                    ViewParent parent = this.getParent();
                    if (parent instanceof ViewGroup) {
                        ((ViewGroup) parent).removeView(this);
                    }

                    if (mOnDismissListener != null) {
                        mOnDismissListener.onActionViewDismissed(ActionView.this, mDidExecute);
                    }
                });
    }

}
