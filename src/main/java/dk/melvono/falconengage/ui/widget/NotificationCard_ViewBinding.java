/*
 * Fills NotificationCard's view and dimension fields for one card: the constructor looks up each
 * child by id in the source view and reads three dimensions from its resources, and unbind clears
 * only the view fields. The layout must already be inflated into the source, because each lookup
 * is required and a missing id makes it fail.
 */
package dk.melvono.falconengage.ui.widget;

import android.content.res.Resources;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import dk.melvono.falconengage.R;

public class NotificationCard_ViewBinding implements Unbinder {
  private NotificationCard target;

  /**
   * Passing the card as both target and source means the children are searched in the card's own
   * hierarchy.
   */
  public NotificationCard_ViewBinding( NotificationCard card ) {
    this( card, card );
  }

  public NotificationCard_ViewBinding( NotificationCard target, View source ) {
    this.target = target;

    target.mAccentView = Utils.findRequiredView( source, R.id.layout_detail_notification_accent,
        "field 'mAccentView'" );
    target.mIVAvatar = Utils.findRequiredViewAsType( source, R.id.layout_detail_notification_avatar,
        "field 'mIVAvatar'", ImageView.class );
    target.mTVText = Utils.findRequiredViewAsType( source, R.id.layout_detail_notification_text,
        "field 'mTVText'", TextView.class );
    target.mBtnAction = Utils.findRequiredViewAsType( source,
        R.id.layout_detail_notification_action_button, "field 'mBtnAction'", TextView.class );
    target.mIVIcon = Utils.findRequiredViewAsType( source, R.id.layout_detail_notification_icn,
        "field 'mIVIcon'", ImageView.class );

    // getDimension keeps fractional pixels for the radius and elevation floats, while
    // getDimensionPixelSize gives whole pixels for the int avatar size used by Picasso's resize.
    Resources res = source.getContext().getResources();
    target.mCornerRadius = res.getDimension( R.dimen.notification_card_corner_radius );
    target.mElevation = res.getDimension( R.dimen.card_corner_elevation );
    target.mAvatarSize = res.getDimensionPixelSize( R.dimen.avatar_size );
  }

  @Override
  public void unbind() {
    NotificationCard target = this.target;
    // Clearing target first makes a second unbind throw instead of running again; the dimension
    // fields are left as they are, since they hold no views.
    if( target == null ) throw new IllegalStateException( "Bindings already cleared." );
    this.target = null;

    target.mAccentView = null;
    target.mIVAvatar = null;
    target.mTVText = null;
    target.mBtnAction = null;
    target.mIVIcon = null;
  }
}
