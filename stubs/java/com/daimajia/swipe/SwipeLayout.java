/*
 * Stand-in for SwipeLayout of the AndroidSwipeLayout library (com.daimajia.swipe), which no
 * registry serves here. Written for this app from its callers: only the members the app uses.
 */
package com.daimajia.swipe;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewParent;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * A row whose top view (the surface, its last child) slides sideways, by a horizontal drag or by
 * {@link #close(boolean)}, to show the action views beside it. The children before the surface
 * are the action views of the drag edges, in the order given to {@link #setDragEdges}: the
 * {@code Left} one comes out from the left when the surface moves right, the {@code Right} one from
 * the right when it moves left. An action view lies outside the row until it is pulled in, so
 * neither its pixels nor its touches show through the surface.
 *
 * <p>A drag toward an edge that is switched off reports {@code onDisabledSwipeToLeft/Right}, or
 * {@code onDisabledSwipe} when all swiping is off. Only horizontal edges exist, so the top and
 * bottom callbacks are never called. Taps that no child consumes reach the layout's own
 * OnClickListener; a drag is never a tap.
 */
public class SwipeLayout extends FrameLayout {

    /**
     * The library's DragEdge also has Top and Bottom; here only the two horizontal edges exist.
     */
    public enum DragEdge {
        Left,
        Right
    }

    public interface SwipeListener {
        void onStartOpen(SwipeLayout layout);

        void onOpen(SwipeLayout layout);

        void onStartClose(SwipeLayout layout);

        void onClose(SwipeLayout layout);

        /**
         * Called on every move of the surface, with its offset from the closed position.
         */
        void onUpdate(SwipeLayout layout, int leftOffset, int topOffset);

        /**
         * Called when the finger leaves a drag, with its velocity in pixels per second.
         */
        void onHandRelease(SwipeLayout layout, float xvel, float yvel);

        void onDisabledSwipeToLeft(SwipeLayout layout);

        void onDisabledSwipeToRight(SwipeLayout layout);

        void onDisabledSwipeToTop(SwipeLayout layout);

        void onDisabledSwipeToBottom(SwipeLayout layout);

        void onDisabledSwipe(SwipeLayout layout);
    }

    private enum Status {
        CLOSE,
        MIDDLE,
        OPEN
    }

    /**
     * What a touch turned out to be once it moved past the touch slop: a drag of the surface, a
     * sideways move toward a disabled edge, or a vertical move left to the parent.
     */
    private enum Gesture {
        UNDECIDED,
        DRAG,
        REFUSED,
        VERTICAL
    }

    /**
     * The surface always settles in this fixed time, whereas the library settles through
     * ViewDragHelper, whose slide time depends on the distance left and the release velocity.
     */
    private static final int SETTLE_DURATION_MS = 200;

    private final List<SwipeListener> mListeners = new ArrayList<>();
    private List<DragEdge> mDragEdges = Arrays.asList(DragEdge.Left, DragEdge.Right);
    private boolean mSwipeEnabled = true;
    private boolean mLeftSwipeEnabled = true;
    private boolean mRightSwipeEnabled = true;

    /**
     * Horizontal offset of the surface: positive shows the left action view, negative the right.
     */
    private int mOffset = 0;
    private Status mStatus = Status.CLOSE;
    private ValueAnimator mSettleAnimator;

    private final int mTouchSlop;
    private final int mMinFlingVelocity;
    private VelocityTracker mVelocityTracker;
    private float mDownX;
    private float mDownY;
    private float mDragStartX;
    private int mDragStartOffset;
    private Gesture mGesture = Gesture.UNDECIDED;

    public SwipeLayout(Context context) {
        this(context, null);
    }

    public SwipeLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SwipeLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        ViewConfiguration configuration = ViewConfiguration.get(context);
        mTouchSlop = configuration.getScaledTouchSlop();
        mMinFlingVelocity = configuration.getScaledMinimumFlingVelocity() * 4;
    }

    /**
     * Assigns the action views, in child order, to these edges.
     */
    public void setDragEdges(DragEdge... edges) {
        mDragEdges = Arrays.asList(edges);
        requestLayout();
    }

    public void addSwipeListener(SwipeListener listener) {
        mListeners.add(listener);
    }

    public void setSwipeEnabled(boolean enabled) {
        mSwipeEnabled = enabled;
    }

    public void setLeftSwipeEnabled(boolean enabled) {
        mLeftSwipeEnabled = enabled;
    }

    public void setRightSwipeEnabled(boolean enabled) {
        mRightSwipeEnabled = enabled;
    }

    /**
     * Slides the surface back over the action views, animated when smooth is true.
     */
    public void close(boolean smooth) {
        cancelSettle();
        if (smooth) {
            settleTo(0);
        } else {
            setOffset(0);
        }
    }

    // ---------------------------------------------------------------- layout

    private View getSurfaceView() {
        return getChildCount() > 0 ? getChildAt(getChildCount() - 1) : null;
    }

    private View getEdgeView(DragEdge edge) {
        final int index = mDragEdges.indexOf(edge);
        return index >= 0 && index < getChildCount() - 1 ? getChildAt(index) : null;
    }

    private int getEdgeWidth(DragEdge edge) {
        final View view = getEdgeView(edge);
        return view == null || view.getVisibility() == GONE ? 0 : view.getMeasuredWidth();
    }

    private boolean isEdgeEnabled(DragEdge edge) {
        final boolean enabled = edge == DragEdge.Left ? mLeftSwipeEnabled : mRightSwipeEnabled;
        return mSwipeEnabled && enabled && getEdgeWidth(edge) > 0;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        positionChildren();
    }

    /**
     * Moves the surface to the offset and keeps each action view against the side of the surface
     * it comes out from.
     */
    private void positionChildren() {
        final View surface = getSurfaceView();
        if (surface == null) {
            return;
        }
        final int surfaceLeft = getPaddingLeft() + ((LayoutParams) surface.getLayoutParams()).leftMargin + mOffset;
        surface.layout(surfaceLeft, surface.getTop(), surfaceLeft + surface.getMeasuredWidth(), surface.getBottom());

        final View leftView = getEdgeView(DragEdge.Left);
        if (leftView != null) {
            final int width = leftView.getMeasuredWidth();
            leftView.layout(surface.getLeft() - width, leftView.getTop(), surface.getLeft(), leftView.getTop() + leftView.getMeasuredHeight());
        }
        final View rightView = getEdgeView(DragEdge.Right);
        if (rightView != null) {
            final int width = rightView.getMeasuredWidth();
            rightView.layout(surface.getRight(), rightView.getTop(), surface.getRight() + width, rightView.getTop() + rightView.getMeasuredHeight());
        }
    }

    /**
     * Moves the surface and reports the move: start of opening or closing, the update, and the
     * arrival at the open or closed position.
     */
    private void setOffset(int offset) {
        if (offset == mOffset) {
            return;
        }
        if ((long) mOffset * offset < 0) {
            // Crossing from one side to the other passes the closed position.
            setOffset(0);
        }
        final Status before = mStatus;
        mOffset = offset;
        if (isLaidOut()) {
            positionChildren();
            invalidate();
        }

        if (before == Status.CLOSE) {
            for (SwipeListener listener : new ArrayList<>(mListeners)) listener.onStartOpen(this);
        } else if (before == Status.OPEN) {
            for (SwipeListener listener : new ArrayList<>(mListeners)) listener.onStartClose(this);
        }
        for (SwipeListener listener : new ArrayList<>(mListeners)) listener.onUpdate(this, offset, 0);

        if (offset == 0) {
            mStatus = Status.CLOSE;
            for (SwipeListener listener : new ArrayList<>(mListeners)) listener.onClose(this);
        } else if (offset == getEdgeWidth(DragEdge.Left) || offset == -getEdgeWidth(DragEdge.Right)) {
            mStatus = Status.OPEN;
            for (SwipeListener listener : new ArrayList<>(mListeners)) listener.onOpen(this);
        } else {
            mStatus = Status.MIDDLE;
        }
    }

    private int clampOffset(int offset) {
        final int max = isEdgeEnabled(DragEdge.Left) ? getEdgeWidth(DragEdge.Left) : 0;
        final int min = isEdgeEnabled(DragEdge.Right) ? -getEdgeWidth(DragEdge.Right) : 0;
        return Math.max(min, Math.min(max, offset));
    }

    private void settleTo(int offset) {
        cancelSettle();
        if (offset == mOffset) {
            return;
        }
        mSettleAnimator = ValueAnimator.ofInt(mOffset, offset);
        mSettleAnimator.setDuration(SETTLE_DURATION_MS);
        mSettleAnimator.addUpdateListener(animation -> setOffset((Integer) animation.getAnimatedValue()));
        mSettleAnimator.start();
    }

    private void cancelSettle() {
        if (mSettleAnimator != null) {
            mSettleAnimator.cancel();
            mSettleAnimator = null;
        }
    }

    // ---------------------------------------------------------------- touch

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        trackVelocity(ev);
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                startGesture(ev);
                break;
            case MotionEvent.ACTION_MOVE:
                decideGesture(ev);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (mGesture != Gesture.DRAG) {
                    endGesture();
                }
                break;
        }
        return mGesture == Gesture.DRAG;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        trackVelocity(ev);
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                startGesture(ev);
                super.onTouchEvent(ev);
                return true;
            case MotionEvent.ACTION_MOVE:
                if (mGesture == Gesture.UNDECIDED) {
                    decideGesture(ev);
                    if (mGesture == Gesture.DRAG || mGesture == Gesture.REFUSED) {
                        // A sideways gesture is no tap, whether it drags or is refused.
                        cancelClick(ev);
                    }
                }
                if (mGesture == Gesture.DRAG) {
                    setOffset(clampOffset(mDragStartOffset + (int) (ev.getX() - mDragStartX)));
                } else if (mGesture != Gesture.REFUSED) {
                    super.onTouchEvent(ev);
                }
                return true;
            case MotionEvent.ACTION_UP:
                if (mGesture == Gesture.DRAG) {
                    release();
                } else if (mGesture != Gesture.REFUSED) {
                    super.onTouchEvent(ev);
                }
                endGesture();
                return true;
            case MotionEvent.ACTION_CANCEL:
                if (mGesture == Gesture.DRAG) {
                    release();
                }
                super.onTouchEvent(ev);
                endGesture();
                return true;
        }
        return super.onTouchEvent(ev);
    }

    private void startGesture(MotionEvent ev) {
        mDownX = ev.getX();
        mDownY = ev.getY();
        mGesture = Gesture.UNDECIDED;
    }

    /**
     * Reads the gesture once it has moved past the touch slop. A sideways move starts a drag when
     * the surface may move that way, or reports the disabled edge when it may not.
     */
    private void decideGesture(MotionEvent ev) {
        if (mGesture != Gesture.UNDECIDED) {
            return;
        }
        final float dx = ev.getX() - mDownX;
        final float dy = ev.getY() - mDownY;
        if (Math.abs(dx) <= mTouchSlop && Math.abs(dy) <= mTouchSlop) {
            return;
        }
        if (Math.abs(dx) <= Math.abs(dy)) {
            mGesture = Gesture.VERTICAL;
            return;
        }

        // From the closed position a move right needs the left edge, a move left the right edge.
        // From an open position the surface can always move back.
        final DragEdge edge = dx > 0 ? DragEdge.Left : DragEdge.Right;
        if (mOffset != 0 || isEdgeEnabled(edge)) {
            cancelSettle();
            mGesture = Gesture.DRAG;
            mDragStartX = ev.getX();
            mDragStartOffset = mOffset;
            final ViewParent parent = getParent();
            if (parent != null) {
                parent.requestDisallowInterceptTouchEvent(true);
            }
        } else {
            mGesture = Gesture.REFUSED;
            reportDisabled(edge);
        }
    }

    private void reportDisabled(DragEdge edge) {
        for (SwipeListener listener : new ArrayList<>(mListeners)) {
            if (!mSwipeEnabled) {
                listener.onDisabledSwipe(this);
            } else if (edge == DragEdge.Left && !mLeftSwipeEnabled) {
                listener.onDisabledSwipeToLeft(this);
            } else if (edge == DragEdge.Right && !mRightSwipeEnabled) {
                listener.onDisabledSwipeToRight(this);
            }
        }
    }

    /**
     * Settles open or closed: a fling decides, otherwise whether the action view is more than
     * half out.
     */
    private void release() {
        float xvel = 0;
        float yvel = 0;
        if (mVelocityTracker != null) {
            mVelocityTracker.computeCurrentVelocity(1000);
            xvel = mVelocityTracker.getXVelocity();
            yvel = mVelocityTracker.getYVelocity();
        }
        for (SwipeListener listener : new ArrayList<>(mListeners)) listener.onHandRelease(this, xvel, yvel);

        int target = 0;
        if (mOffset > 0) {
            final int width = getEdgeWidth(DragEdge.Left);
            final boolean open = xvel > mMinFlingVelocity || (xvel >= -mMinFlingVelocity && mOffset > width / 2);
            target = open ? width : 0;
        } else if (mOffset < 0) {
            final int width = getEdgeWidth(DragEdge.Right);
            final boolean open = xvel < -mMinFlingVelocity || (xvel <= mMinFlingVelocity && -mOffset > width / 2);
            target = open ? -width : 0;
        }
        settleTo(target);
    }

    private void endGesture() {
        mGesture = Gesture.UNDECIDED;
        if (mVelocityTracker != null) {
            mVelocityTracker.recycle();
            mVelocityTracker = null;
        }
    }

    private void trackVelocity(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN && mVelocityTracker != null) {
            mVelocityTracker.clear();
        }
        if (mVelocityTracker == null) {
            mVelocityTracker = VelocityTracker.obtain();
        }
        mVelocityTracker.addMovement(ev);
    }

    /**
     * Ends the press that View's own handling started, so that no click follows.
     */
    private void cancelClick(MotionEvent ev) {
        final MotionEvent cancel = MotionEvent.obtain(ev);
        cancel.setAction(MotionEvent.ACTION_CANCEL);
        super.onTouchEvent(cancel);
        cancel.recycle();
    }
}
