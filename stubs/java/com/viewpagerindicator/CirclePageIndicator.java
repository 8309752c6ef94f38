/*
 * Stand-in for CirclePageIndicator of the ViewPagerIndicator library (com.viewpagerindicator),
 * which no registry serves here. Written for this app from its callers: only the members it uses.
 */
package com.viewpagerindicator;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

/**
 * One dot per page of a ViewPager, in a centred row: outlined dots for the pages and a filled dot
 * that follows the pager as it scrolls. The pager's page changes are passed on to the listener set
 * with {@link #setOnPageChangeListener}.
 */
public class CirclePageIndicator extends View implements ViewPager.OnPageChangeListener {

    private static final int COLOR_DOT = 0xFF616161;

    private final Paint mStrokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mFillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float mRadius;
    private final float mGap;

    private ViewPager mViewPager;
    private ViewPager.OnPageChangeListener mListener;
    private int mCurrentPage;
    private float mPageOffset;

    public CirclePageIndicator(Context context) {
        this(context, null);
    }

    public CirclePageIndicator(Context context, AttributeSet attrs) {
        // Styled attributes are not read: radius, gap, stroke width and colour are fixed, while
        // the library takes them from XML attributes and theme defaults.
        super(context, attrs);
        final float density = context.getResources().getDisplayMetrics().density;
        mRadius = 4 * density;
        mGap = 8 * density;

        mStrokePaint.setStyle(Paint.Style.STROKE);
        mStrokePaint.setStrokeWidth(density);
        mStrokePaint.setColor(COLOR_DOT);
        mFillPaint.setStyle(Paint.Style.FILL);
        mFillPaint.setColor(COLOR_DOT);
    }

    public void setViewPager(ViewPager viewPager) {
        if (mViewPager != null) {
            mViewPager.removeOnPageChangeListener(this);
        }
        // No adapter check: the library throws IllegalStateException for a pager without an
        // adapter, while here such a pager gives zero pages, so no dots are drawn.
        mViewPager = viewPager;
        mViewPager.addOnPageChangeListener(this);
        mCurrentPage = viewPager.getCurrentItem();
        mPageOffset = 0;
        requestLayout();
        invalidate();
    }

    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        mListener = listener;
    }

    private int getPageCount() {
        final PagerAdapter adapter = mViewPager == null ? null : mViewPager.getAdapter();
        return adapter == null ? 0 : adapter.getCount();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        final int count = getPageCount();
        final int width = getPaddingLeft() + getPaddingRight()
                + (int) Math.ceil(count * 2 * mRadius + Math.max(0, count - 1) * mGap + mStrokePaint.getStrokeWidth());
        final int height = getPaddingTop() + getPaddingBottom() + (int) Math.ceil(2 * mRadius + mStrokePaint.getStrokeWidth());
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        final int count = getPageCount();
        if (count == 0) {
            return;
        }
        final float step = 2 * mRadius + mGap;
        final float rowWidth = count * 2 * mRadius + (count - 1) * mGap;
        final float contentWidth = getWidth() - getPaddingLeft() - getPaddingRight();
        final float firstX = getPaddingLeft() + (contentWidth - rowWidth) / 2 + mRadius;
        final float y = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;

        for (int i = 0; i < count; i++) {
            canvas.drawCircle(firstX + i * step, y, mRadius, mStrokePaint);
        }
        canvas.drawCircle(firstX + (mCurrentPage + mPageOffset) * step, y, mRadius, mFillPaint);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        mCurrentPage = position;
        mPageOffset = positionOffset;
        invalidate();
        if (mListener != null) {
            mListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
        }
    }

    @Override
    public void onPageSelected(int position) {
        mCurrentPage = position;
        mPageOffset = 0;
        invalidate();
        if (mListener != null) {
            mListener.onPageSelected(position);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        if (mListener != null) {
            mListener.onPageScrollStateChanged(state);
        }
    }
}
