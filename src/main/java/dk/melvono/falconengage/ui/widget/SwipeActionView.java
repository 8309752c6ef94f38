/*
 * Shows one swipe action as a label with its icon above it, at least swipe_action_width wide. init
 * inflates the layout, binds the label and resources, then applies the sav_text, sav_icon and
 * sav_textColor attributes through the same setters callers use later.
 */
package dk.melvono.falconengage.ui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.TextView;

import butterknife.BindColor;
import butterknife.BindDimen;
import butterknife.BindView;
import butterknife.ButterKnife;

import dk.melvono.falconengage.App;
import dk.melvono.falconengage.R;

public class SwipeActionView extends FrameLayout {
  @BindView ( R.id.swipe_action_text ) TextView mTVText;

  /**
   * Text color used when no sav_textColor attribute is given.
   */
  @BindColor ( R.color.FS_Darkest ) int mColorTextDefault;
  /**
   * Minimum width in whole pixels.
   */
  @BindDimen ( R.dimen.swipe_action_width ) int mMinWidth;

  /**
   * Instantiates a new Swipe action view.
   *
   * @param context the context
   */
  public SwipeActionView( Context context ) {
    super( context );
    // Created from code there are no attributes, so the text and icon start empty and the color is
    // the default.
    init( context, null );
  }

  /**
   * Instantiates a new Swipe action view.
   *
   * @param context the context
   * @param attrs   the attrs
   */
  public SwipeActionView( Context context, AttributeSet attrs ) {
    super( context, attrs );
    init( context, attrs );
  }

  /**
   * Instantiates a new Swipe action view.
   *
   * @param context      the context
   * @param attrs        the attrs
   * @param defStyleAttr the def style attr
   */
  public SwipeActionView( Context context, AttributeSet attrs, int defStyleAttr ) {
    super( context, attrs, defStyleAttr );
    init( context, attrs );
  }

  /**
   * The bound fields are null or zero until ButterKnife.bind runs, so setMinimumWidth and every
   * setter must come after it.
   */
  private void init( Context context, AttributeSet attrs ) {
    inflate( context, R.layout.layout_swipe_action, this );

    ButterKnife.bind( this, this );

    setMinimumWidth( mMinWidth );
    // In the layout editor preview the label keeps its default typeface; only a running app looks
    // it up through App.
    if( !isInEditMode() ) mTVText.setTypeface( App.getTypeface( App.TYPEFACE_OPENSANS_SEMI_BOLD ) );

    // Read custom attributes
    Drawable icon = null;
    String text = null;
    int textColor = mColorTextDefault;
    if( attrs != null ) {
      TypedArray a = context.obtainStyledAttributes( attrs, R.styleable.SwipeActionView );

      text = a.getString( R.styleable.SwipeActionView_sav_text );
      icon = a.getDrawable( R.styleable.SwipeActionView_sav_icon );
      // A missing attribute yields mColorTextDefault, the same value the variable already holds.
      textColor = a.getColor( R.styleable.SwipeActionView_sav_textColor, mColorTextDefault );

      // All values are read before recycle, since the TypedArray must not be used afterwards.
      a.recycle();
    }

    // Set custom attributes
    setText( text );
    setTextColor( textColor );
    // A null icon clears the top drawable, so a view without sav_icon shows text only.
    setIcon( icon );
  }

  public void setText( int textRes ) {
    // The id is resolved here; an unknown id makes getString throw Resources.NotFoundException.
    mTVText.setText( getContext().getString( textRes ) );
  }

  public void setText( CharSequence text ) {
    mTVText.setText( text );
  }

  public void setTextColor( int color ) {
    mTVText.setTextColor( color );
  }

  public void setIcon( int icon ) {
    // Resource id 0 means no drawable, so setIcon(0) removes the icon; others are drawn above the
    // text at their intrinsic size.
    mTVText.setCompoundDrawablesWithIntrinsicBounds( 0, icon, 0, 0 );
  }

  public void setIcon( Drawable icon ) {
    // Same placement as the resource version, with null clearing the icon.
    mTVText.setCompoundDrawablesWithIntrinsicBounds( null, icon, null, null );
  }
}
