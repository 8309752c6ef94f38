/*
 * Animation helpers for Android views: alpha fades built on AnimatorSet, height expand and
 * collapse built on a ValueAnimator that rewrites the view's layout height on every frame, and a
 * vertical slide on translationY. expandOrCollapse picks expand or collapse from the EXPAND and
 * COLLAPSE constants. Both of those build their animator through slideAnimator. expand measures
 * the view before it starts so the target height is known. collapse starts from the view's current
 * height and hides the view once the animation ends.
 */
package dk.melvono.falconengage.utils;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.view.View;
import android.view.ViewGroup;

public class AnimUtils {

    public static final int COLLAPSE = 1;
    public static final int EXPAND = 0;

    /**
     * The alpha is set to 0 when the animation starts and then rises to 1 over duration
     * milliseconds, so a view that was already visible blinks out first. The listener is optional
     * and the set starts immediately.
     */
    public static void setFadeInAnimationOnView(View view, Animator.AnimatorListener listener, int duration) {

        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.play(ObjectAnimator.ofFloat(view, "alpha",0.0f, 1.0f));
        animatorSet.setDuration(duration);
        if (listener != null) {
            animatorSet.addListener(listener);
        }
        animatorSet.start();
    }

    /**
     * Alpha ends at 0, but the visibility is left unchanged, so the view still takes its place in
     * the layout and can still receive touches.
     */
    public static void setFadeOutAnimationOnView(View view, Animator.AnimatorListener listener, int duration) {

        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.play(ObjectAnimator.ofFloat(view, "alpha",1.0f, 0.0f));
        animatorSet.setDuration(duration);
        if (listener != null) {
            animatorSet.addListener(listener);
        }
        animatorSet.start();
    }

    public static void expandOrCollapse(View view, int animType) {

        // Any animType other than EXPAND collapses the view, including COLLAPSE and any unknown
        // value.
        if (animType == EXPAND) {
            AnimUtils.expand(view);
        } else {
            AnimUtils.collapse(view);
        }
    }

    /**
     * Expand animation for view.
     *
     * @param v    View to be expanded.
     */
    public static void expandWorkaround(View v) {
        MyCustomAnimation a = new MyCustomAnimation(v, 350, EXPAND);
        // Measuring with UNSPECIFIED in both directions gives the height the view wants without
        // limits from its parent. That height is handed to the animation through setHeight before
        // the animation starts.
        v.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        a.setHeight(v.getMeasuredHeight());
        v.startAnimation(a);
    }

    /**
     * Expand animation for view.
     * @param v View to be expanded
     */
    private static void expand(View v) {
        // The view is made visible before it is measured and animated, so it is laid out while its
        // height grows from 0.
        v.setVisibility(View.VISIBLE);
        final int widthSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        final int heightSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        v.measure(widthSpec, heightSpec);
        // The height goes from 0 to the measured height; for example, a measured height of 240
        // gives heights 0 through 240. No duration is set, so the ValueAnimator default applies.
        ValueAnimator mAnimator = slideAnimator(v, 0, v.getMeasuredHeight());
        mAnimator.start();
    }

    /**
     * Collapse animation for view.
     * @param v View to be collapsed.
     */
    private static void collapse(final View v) {
        // The start height is read from the current layout. After a collapse the layout height
        // stays at 0, so the next expand depends on measuring again rather than on this value.
        int finalHeight = v.getHeight();
        ValueAnimator mAnimator = slideAnimator(v, finalHeight, 0);
        // At the end the view is set to GONE, so it no longer takes part in layout even though its
        // height is already 0. Android also calls onAnimationEnd after a cancel.
        mAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationEnd(Animator animator) {
                //Height=0, but it set visibility to GONE
                v.setVisibility(View.GONE);
            }
            @Override
            public void onAnimationStart(Animator animator) {}
            @Override
            public void onAnimationCancel(Animator animator) {}
            @Override
            public void onAnimationRepeat(Animator animator) {}
        });
        mAnimator.start();
    }

    /**
     * SLide animation for view.
     *
     * @param v      view which going to be expand/collapse.
     * @param start  start height.
     * @param end    end height.
     * @return       value animator.
     */
    private static ValueAnimator slideAnimator(final View v, int start, int end) {
        // Each update writes the interpolated int into the layout params and calls
        // setLayoutParams, which requests a new layout. The view must already have layout params,
        // or the height assignment fails.
        ValueAnimator animator = ValueAnimator.ofInt(start, end);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                //Update Height
                int value = (Integer) valueAnimator.getAnimatedValue();
                ViewGroup.LayoutParams layoutParams = v.getLayoutParams();
                layoutParams.height = value;
                v.setLayoutParams(layoutParams);
            }
        });
        return animator;
    }

    public static void animateViewToVerticalPosition(View view, float from, float to, Animator.AnimatorListener listener) {

        ObjectAnimator anim = ObjectAnimator.ofFloat(view, "translationY", from, to);

        // The move from from to to on translationY runs for 500 ms. The view's layout position is
        // not changed, only its drawn offset.
        anim.setDuration(500);
        anim.addListener(listener);

        anim.start();
    }
}
