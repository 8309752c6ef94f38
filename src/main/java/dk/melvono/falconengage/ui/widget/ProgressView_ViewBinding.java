/*
 * Sets ProgressView's progress bar, background color and elevation fields from the source view and
 * its resources, and unbind later drops only the progress bar reference.
 */
package dk.melvono.falconengage.ui.widget;

import android.content.Context;
import android.content.res.Resources;
import android.view.View;
import android.widget.ProgressBar;

import androidx.core.content.ContextCompat;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import dk.melvono.falconengage.R;

public class ProgressView_ViewBinding implements Unbinder {
  private ProgressView target;

  public ProgressView_ViewBinding( ProgressView progressView ) {
    this( progressView, progressView );
  }

  public ProgressView_ViewBinding( ProgressView target, View source ) {
    this.target = target;

    target.mProgressBar = Utils.findRequiredViewAsType( source, R.id.progressBar,
        "field 'mProgressBar'", ProgressBar.class );

    Context context = source.getContext();
    Resources r = context.getResources();

    // ContextCompat reads the color the same way on old and new API levels; the elevation is
    // rounded to whole pixels for the int field.
    target.mBackgroundColor = ContextCompat.getColor( context, R.color.default_progress_bg );
    target.mElevation = r.getDimensionPixelSize( R.dimen.progress_elevation );
  }

  @Override
  public void unbind() {
    ProgressView target = this.target;
    // A repeated unbind throws rather than clearing twice.
    if( target == null ) throw new IllegalStateException( "Bindings already cleared." );
    this.target = null;

    target.mProgressBar = null;
  }
}
