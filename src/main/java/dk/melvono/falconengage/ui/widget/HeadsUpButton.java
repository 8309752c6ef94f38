/*
 * Button that slides in from its top or bottom edge and slides back out, placed against an
 * optional anchor view or else against its parent. init reads the gravity attribute and starts the
 * button INVISIBLE so it still gets measured. On the first layout with a nonzero height it records
 * the margin and the slide distance mDY, shifts itself by that distance, and goes GONE. setVisible
 * then animates y between the resting position from getY0 and that position plus mDY, and
 * mVisibilityState keeps a repeated call in the same direction from doing anything. Until that
 * first layout, mDY and mMargin hold -1.
 */
package dk.melvono.falconengage.ui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.AnticipateInterpolator;
import android.view.animation.Interpolator;
import android.view.animation.OvershootInterpolator;

import androidx.appcompat.widget.AppCompatButton;

import dk.melvono.falconengage.App;
import dk.melvono.falconengage.R;
import dk.melvono.falconengage.ui.view.VisibilityState;

/**
 * Heads-up style button.
 * Slides in and out relative to an optional anchor view.
 */
@SuppressWarnings("unused")
public class HeadsUpButton extends AppCompatButton {

    /**
     * These are the hub_gravity values. Any other value leaves mDY and mMargin at -1, and getY0
     * then returns 0.
     */
    public static final int GRAVITY_BOTTOM = 1;
    public static final int GRAVITY_TOP = 0;

    private static final Interpolator INTERP_SHOW = new OvershootInterpolator();
    private static final Interpolator INTERP_HIDE = new AnticipateInterpolator();

    private View mAnchor;
    private VisibilityState mVisibilityState = VisibilityState.DID_DISAPPEAR;
    /**
     * Signed distance from the shown y to the hidden y: positive for bottom gravity, negative for
     * top gravity.
     */
    private int mDY = -1;
    private int mMargin = -1;
    private int mGravity = GRAVITY_TOP; // default

    public HeadsUpButton(Context context) {
        super(context);

        init(context, null);
    }

    public HeadsUpButton(Context context, AttributeSet attrs) {
        super(context, attrs);

        init(context, attrs);
    }

    public HeadsUpButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        init(context, attrs);
    }

    public void setAnchor(View anchor) {
        mAnchor = anchor;
    }

    public VisibilityState getVisibilityState() {
        return mVisibilityState;
    }

    private void init(Context context, AttributeSet attrs) {

        if (attrs != null) {
            TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.HeadsUpButton);
            mGravity = ta.getInt(R.styleable.HeadsUpButton_hub_gravity, mGravity);
            ta.recycle();
        }

        setTypeface(App.getTypeface(App.TYPEFACE_OPENSANS_SEMI_BOLD));

        // initially hide
        // note, that INVISIBLE takes up space!
        setVisibility(INVISIBLE);

        // get the height and margins
        getViewTreeObserver()
            .addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {

                    // get the measured height
                    int height = getHeight();
                    // A zero height means the view is not measured yet, so the listener stays
                    // registered and waits for a later layout pass.
                    if (height > 0) {
                        // ensure one time only
                        getViewTreeObserver().removeOnGlobalLayoutListener(this);

                        // get view current y position
                        int y0 = (int)getY();

                        // The layout params must be MarginLayoutParams, or this cast throws.
                        ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams)getLayoutParams();
                        switch (mGravity) {
                            case GRAVITY_BOTTOM:
                                mMargin = mlp.bottomMargin;
                                // Example: a height of 48 and a bottom margin of 16 give an mDY of
                                // 64. With top gravity the same numbers give -64.
                                mDY = height + mMargin;
                                break;
                            case GRAVITY_TOP:
                                mMargin = mlp.topMargin;
                                mDY = -height - mMargin;
                                break;
                        }

                        // set view y position
                        setY(y0 + mDY);

                        // then, hide
                        setVisibility(GONE);
                    }


                }
            });
    }

    public void setVisible(boolean visible) {
        // A request in the direction the button is already in or heading toward returns here, so
        // the running animation is not restarted.
        if (visible && (mVisibilityState == VisibilityState.WILL_APPEAR || mVisibilityState == VisibilityState.DID_APPEAR)
                || !visible && (mVisibilityState == VisibilityState.WILL_DISAPPEAR || mVisibilityState == VisibilityState.DID_DISAPPEAR)) {
            return;
        }

        mVisibilityState = visible ? VisibilityState.WILL_APPEAR : VisibilityState.WILL_DISAPPEAR;

        // get the y base position
        int y0 = getY0();

        // ensure view is visible
        setVisibility(VISIBLE);

        // play
        animate()
            .cancel();

        // to be safe, always set pos and interp regardless
        animate()
            .y(!visible ? y0 + mDY : y0)
            .setInterpolator(visible ? INTERP_SHOW : INTERP_HIDE)
                .withEndAction(() -> {
                    // The view was made VISIBLE for both directions, so only a hide ends in GONE.
                    // A cancelled animation skips this end action, and the state set by the newer
                    // call stays.
                    if (!visible) {
                        setVisibility(GONE);
                    }

                    mVisibilityState = visible ? VisibilityState.DID_APPEAR : VisibilityState.DID_DISAPPEAR;
                });
    }

    private int getY0() {
        switch (mGravity) {
            case GRAVITY_BOTTOM:
                // The button rests mDY above the anchor's top, or above the parent's bottom when
                // there is no anchor. Example: parent height 800 and mDY 64 give a shown y of 736
                // and a hidden y of 800.
                return mAnchor != null ? mAnchor.getTop() - mDY : ((View)getParent()).getHeight() - mDY;
            case GRAVITY_TOP:
                // The button rests mMargin below the anchor's bottom, or below the parent's top.
                // Example: anchor bottom 100, margin 16 and mDY -64 give a shown y of 116 and a
                // hidden y of 52.
                return mAnchor != null ? mAnchor.getBottom() + mMargin : mMargin;
            default:
                return 0;
        }
    }

    /**
     * For convenience, toggles from the current visibility state.
     */
    public void toggleVisible() {
        // The WILL_ states count as the state being headed for, so toggling during an animation
        // reverses it.
        switch (mVisibilityState) {
            case DID_APPEAR:
            case WILL_APPEAR:
                setVisible(false);
                break;
            case DID_DISAPPEAR:
            case WILL_DISAPPEAR:
                setVisible(true);
                break;
        }
    }
}
