/*
 * Populates the view fields of GenericCommentsAdapter.EngageDetailItemViewHolder from an inflated
 * row and clears them again, extending the binding of the base swipe holder. The constructor first
 * lets the superclass bind the base fields. It then looks up each of this holder's views by id in
 * source and assigns it straight into the holder's field. unbind reverses this: it drops its own
 * target reference, nulls every field it set, and only then hands over to the superclass. After
 * one unbind the object cannot be used again, since a second call throws.
 */
package dk.melvono.falconengage.ui.adapters.base;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.Group;

import butterknife.internal.Utils;

import com.daimajia.swipe.SwipeLayout;

import dk.melvono.falconengage.R;
import dk.melvono.falconengage.ui.widget.MediaContainer;
import dk.melvono.falconengage.ui.widget.SwipeActionView;

public class GenericCommentsAdapter$EngageDetailItemViewHolder_ViewBinding extends BaseEngageItemAdapter$BaseSwipeEngageItemViewHolder_ViewBinding {
  /**
   * Holder whose fields are filled; set to null by unbind and used as the marker that the bindings
   * are already cleared.
   */
  private GenericCommentsAdapter.EngageDetailItemViewHolder target;

  public GenericCommentsAdapter$EngageDetailItemViewHolder_ViewBinding(
      GenericCommentsAdapter.EngageDetailItemViewHolder target, View source) {
    // Runs before any lookup here, so the base holder's fields are bound first even though this
    // class assigns only its own.
    super(target, source);

    this.target = target;

    // ButterKnife's findRequiredViewAsType throws IllegalStateException when the id is absent from
    // source or the view is not of the given class; the quoted field name appears only in that
    // error message.
    target.mContainer = Utils.findRequiredViewAsType(source, R.id.list_item_detail_container, "field 'mContainer'", SwipeLayout.class);
    target.mSwipeAction1 = Utils.findRequiredViewAsType(source, R.id.list_item_detail_action1, "field 'mSwipeAction1'", SwipeActionView.class);
    // The separator line is bound as a plain View, so no type check is made on it.
    target.mSwipeAction1Sepline = Utils.findRequiredView(source, R.id.list_item_detail_action1_sepLine, "field 'mSwipeAction1Sepline'");
    target.mSwipeAction2 = Utils.findRequiredViewAsType(source, R.id.list_item_detail_action2, "field 'mSwipeAction2'", SwipeActionView.class);
    target.mSwipeActionDelete = Utils.findRequiredViewAsType(source, R.id.list_item_detail_action_delete, "field 'mSwipeActionDelete'", SwipeActionView.class);
    target.mSwipeActionMarkAsRead = Utils.findRequiredViewAsType(source, R.id.list_item_detail_action_mark_as_read, "field 'mSwipeActionMarkAsRead'", SwipeActionView.class);
    target.mContentView = Utils.findRequiredViewAsType(source, R.id.list_item_detail_item_root, "field 'mContentView'", ViewGroup.class);
    target.mAccentNotMarkedAsRead = Utils.findRequiredView(source, R.id.list_item_detail_item_notmarkedasreadaccent, "field 'mAccentNotMarkedAsRead'");
    target.mIVAvatar = Utils.findRequiredViewAsType(source, R.id.list_item_detail_item_avatar, "field 'mIVAvatar'", ImageView.class);
    target.mIVBadge = Utils.findRequiredViewAsType(source, R.id.list_item_detail_item_badge, "field 'mIVBadge'", ImageView.class);
    target.mTVName = Utils.findRequiredViewAsType(source, R.id.list_item_detail_item_name, "field 'mTVName'", TextView.class);
    target.mTVHeadline = Utils.findRequiredViewAsType(source, R.id.list_item_detail_item_headline, "field 'mTVHeadline'", TextView.class);
    target.mTVTime = Utils.findRequiredViewAsType(source, R.id.list_item_detail_item_time, "field 'mTVTime'", TextView.class);
    target.mTVMessage = Utils.findRequiredViewAsType(source, R.id.list_item_detail_item_message, "field 'mTVMessage'", TextView.class);
    target.mMediaContainer = Utils.findRequiredViewAsType(source, R.id.list_item_detail_item_media_container, "field 'mMediaContainer'", MediaContainer.class);
    target.mIVStatusLiked = Utils.findRequiredViewAsType(source, R.id.list_item_detail_item_status_liked, "field 'mIVStatusLiked'", ImageView.class);
    target.mIVStatusRetweeted = Utils.findRequiredViewAsType(source, R.id.list_item_detail_item_status_retweeted, "field 'mIVStatusRetweeted'", ImageView.class);
    target.mIVStatusFavorited = Utils.findRequiredViewAsType(source, R.id.list_item_detail_item_status_favorited, "field 'mIVStatusFavorited'", ImageView.class);
    // A ConstraintLayout Group, so the holder can show or hide the replies views together through
    // one visibility call.
    target.mGroupReplies = Utils.findRequiredViewAsType(source, R.id.list_item_detail_item_replies, "field 'mGroupReplies'", Group.class);
    target.mTVRepliesCount = Utils.findRequiredViewAsType(source, R.id.list_item_detail_item_repliesText, "field 'mTVRepliesCount'", TextView.class);
  }

  @Override
  public void unbind() {
    GenericCommentsAdapter.EngageDetailItemViewHolder target = this.target;
    // A second call fails here instead of silently clearing the holder again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Cleared first, so from here on this object reports itself as unbound.
    this.target = null;

    target.mContainer = null;
    target.mSwipeAction1 = null;
    target.mSwipeAction1Sepline = null;
    target.mSwipeAction2 = null;
    target.mSwipeActionDelete = null;
    target.mSwipeActionMarkAsRead = null;
    target.mContentView = null;
    target.mAccentNotMarkedAsRead = null;
    target.mIVAvatar = null;
    target.mIVBadge = null;
    target.mTVName = null;
    target.mTVHeadline = null;
    target.mTVTime = null;
    target.mTVMessage = null;
    target.mMediaContainer = null;
    target.mIVStatusLiked = null;
    target.mIVStatusRetweeted = null;
    target.mIVStatusFavorited = null;
    target.mGroupReplies = null;
    target.mTVRepliesCount = null;

    // Called last, after this class's fields are nulled, so the superclass releases its own fields
    // afterwards.
    super.unbind();
  }
}
