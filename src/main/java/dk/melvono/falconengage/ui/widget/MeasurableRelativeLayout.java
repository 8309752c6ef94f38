package dk.melvono.falconengage.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/**
 * Records its own size on every layout so callers can read it afterwards.
 */
public class MeasurableRelativeLayout extends RelativeLayout {

  private int mWidth;
  private int mHeight;

  public MeasurableRelativeLayout(Context context) {
    super(context);
  }

  public MeasurableRelativeLayout(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  public MeasurableRelativeLayout(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
  }

  @Override
  protected void onLayout(boolean changed, int l, int t, int r, int b) {
    super.onLayout(changed, l, t, r, b);

    // Sizes are in pixels; l 0 and r 720 give a width of 720.
    mHeight = b - t;
    mWidth = r - l;
  }

  /**
   * Returns the height of the layout, post layout.
   *
   * @return the laid out height of the layout in pixels.
   */
  public int getLayoutHeight() {
    // Returns 0 before the first layout.
    return mHeight;
  }

  /**
   * Returns the width of the layout, post layout.
   *
   * @return the laid out width of the layout in pixels.
   */
  public int getLayoutWidth() {
    return mWidth;
  }
}
