/*
 * Animates a view's height inside a LinearLayout by rewriting its layout params on each frame.
 * Expanding grows the height from 0 to the target and then hands it back to WRAP_CONTENT.
 * Collapsing shrinks it from the target to 0 and then sets the view GONE. The target is the view's
 * height at construction, unless setHeight() replaces it before the animation runs.
 */
package dk.melvono.falconengage.utils;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.LinearLayout;

public class MyCustomAnimation extends Animation {

    private View mView;
    private LinearLayout.LayoutParams mLayoutParams;
    private int mType, mEndHeight;

    /**
     * AnimUtils.EXPAND expands the view from zero height; any other type collapses it. The target
     * height is read from the current height, which is 0 before the first layout, so call
     * setHeight() first in that case.
     */
    public MyCustomAnimation(View view, int duration, int type) {
        setDuration(duration);
        view.setVisibility(View.VISIBLE);
        mView = view;
        mEndHeight = mView.getHeight();
        // The view's layout params must be LinearLayout.LayoutParams, or this cast throws.
        mLayoutParams = (LinearLayout.LayoutParams) view.getLayoutParams();
        mType = type;
        if(mType == AnimUtils.EXPAND)
            mLayoutParams.height = 0;
        else
            mLayoutParams.height = LinearLayout.LayoutParams.WRAP_CONTENT;
    }

    public int getHeight() {
        return mView.getHeight();
    }

    public void setHeight(int height) {
        mEndHeight = height;
    }

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t) {
        super.applyTransformation(interpolatedTime, t);
        // Frames before the end scale the target linearly: with mEndHeight 200 and
        // interpolatedTime 0.25, expand sets 50 and collapse sets 150.
        if (interpolatedTime < 1.0f) {
            if (mType == AnimUtils.EXPAND)
                mLayoutParams.height = (int) (mEndHeight * interpolatedTime);
            else
                mLayoutParams.height = (int) (mEndHeight * (1 - interpolatedTime));
            mView.requestLayout();

        } else {
            if (mType == AnimUtils.EXPAND) {
                mLayoutParams.height = LinearLayout.LayoutParams.WRAP_CONTENT;
                mView.requestLayout();
            }
            else
                mView.setVisibility(View.GONE);
        }
    }

}
