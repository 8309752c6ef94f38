package dk.melvono.falconengage.ui.widget;

import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import butterknife.BindColor;
import butterknife.BindDimen;
import butterknife.BindView;
import butterknife.ButterKnife;

import dk.melvono.falconengage.R;

/**
 * Simple Progress Widget - Wraps a Material ProgressBar, floats above all content and offers API to
 * show or hide in animated or unanimated fashion.
 */
public class ProgressView extends FrameLayout {
  private static final Interpolator INTERP_IN  = new DecelerateInterpolator();
  private static final Interpolator INTERP_OUT = new AccelerateInterpolator();

  private static final int ANIM_DURATION = 300;

  @BindView ( R.id.progressBar ) ProgressBar mProgressBar;

  @BindColor ( R.color.default_progress_bg ) int mBackgroundColor;
  @BindDimen ( R.dimen.progress_elevation ) int mElevation;

  /**
   * Instantiates a new Progress view.
   *
   * @param context the context
   */
  public ProgressView( Context context ) {
    super( context );
    init( context, null );
  }

  /**
   * Instantiates a new Progress view.
   *
   * @param context the context
   * @param attrs   the attrs
   */
  public ProgressView( Context context, AttributeSet attrs ) {
    super( context, attrs );
    init( context, attrs );
  }

  /**
   * Instantiates a new Progress view.
   *
   * @param context      the context
   * @param attrs        the attrs
   * @param defStyleAttr the def style attr
   */
  public ProgressView( Context context, AttributeSet attrs, int defStyleAttr ) {
    super( context, attrs, defStyleAttr );
    init( context, attrs );
  }

  /**
   * Show with fade in animation.
   */
  public void show() {
    setVisible( true, true );
  }

  /**
   * Show.
   *
   * @param animate the animate
   */
  public void show( boolean animate ) {
    setVisible( true, animate );
  }

  /**
   * Hide without animation.
   */
  public void hide() {
    setVisible( false, false );
  }

  /**
   * Hide.
   *
   * @param animate the animate
   */
  public void hide( boolean animate ) {
    setVisible( false, animate );
  }

  /**
   * Shows or hides the overlay, fading over ANIM_DURATION ms when animate is true.
   */
  public void setVisible( final boolean visible, boolean animate ) {
    // Stops any running fade first. A cancelled fade-out never runs its end action, so it cannot
    // hide the view after a later show.
    animate().cancel();

    // Skips work if already fully shown or already hidden. A half-faded view still goes on, so
    // show during a fade-out resumes from the current alpha.
    if( (visible && getVisibility() == VISIBLE && getAlpha() == 1) ||
        (!visible && getVisibility() != VISIBLE) ) return;

    if( animate ) {
      if( visible ) {
        if( getVisibility() != VISIBLE ) {
          // Alpha is zeroed before the view becomes visible so it does not flash at full opacity
          // for one frame.
          setAlpha( 0 );
          setVisibility( VISIBLE );
        }
        animate().alpha( 1 ).setDuration( ANIM_DURATION ).setInterpolator( INTERP_IN );
      } else {
        animate().alpha( 0 ).setDuration( ANIM_DURATION ).setInterpolator( INTERP_OUT )
            .withEndAction( () -> setVisibility( GONE ) );
      }
    } else {
      setAlpha( visible ? 1 : 0 );
      setVisibility( visible ? VISIBLE : GONE );
    }
  }

  private void init( Context context, AttributeSet attrs ) {
    inflate( context, R.layout.layout_progress, this );

    // Bind views
    ButterKnife.bind( this, this );

    // The background has to come after bind, which fills mBackgroundColor.
    setBackgroundColor( mBackgroundColor );
    // View.setElevation exists only from API 21.
    if( Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP ) setElevation( mElevation );
  }
}
