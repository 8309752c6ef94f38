/*
 * Fills SwipeActionView's label, default text color and minimum width from the given view, and
 * unbind later clears only the label. SwipeActionView's init reads all three right after binding,
 * so the constructor must set each of them.
 */
package dk.melvono.falconengage.ui.widget;

import android.content.Context;
import android.content.res.Resources;
import android.view.View;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import dk.melvono.falconengage.R;

public class SwipeActionView_ViewBinding implements Unbinder {
  private SwipeActionView target;

  public SwipeActionView_ViewBinding( SwipeActionView swipeActionView ) {
    this( swipeActionView, swipeActionView );
  }

  public SwipeActionView_ViewBinding( SwipeActionView target, View view ) {
    this.target = target;

    // Required lookup: the layout must hold a TextView with swipe_action_text, or this throws.
    target.mTVText = Utils.findRequiredViewAsType( view, R.id.swipe_action_text, "field 'mTVText'",
        TextView.class );

    Context context = view.getContext();
    Resources r = context.getResources();

    target.mColorTextDefault = ContextCompat.getColor( context, R.color.FS_Darkest );
    target.mMinWidth = r.getDimensionPixelSize( R.dimen.swipe_action_width );
  }

  @Override
  public void unbind() {
    SwipeActionView target = this.target;
    // unbind can run once; a second call throws.
    if( target == null ) throw new IllegalStateException( "Bindings already cleared." );
    this.target = null;

    target.mTVText = null;
  }
}
