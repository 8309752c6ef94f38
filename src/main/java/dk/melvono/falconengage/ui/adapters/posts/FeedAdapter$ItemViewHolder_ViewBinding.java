/*
 * Copies the swipe layout, the three swipe action views and the accent, image and text views of
 * one feed row into an ItemViewHolder. The base swipe-holder binding runs first through super.
 * unbind undoes the work in reverse order: it nulls this class's fields, then calls the parent
 * unbind. This class keeps its own target field, so it can detect a repeated unbind before the
 * parent is reached.
 */
package dk.melvono.falconengage.ui.adapters.posts;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.internal.Utils;

import com.daimajia.swipe.SwipeLayout;

import dk.melvono.falconengage.R;
import dk.melvono.falconengage.ui.adapters.base.BaseEngageItemAdapter$BaseSwipeEngageItemViewHolder_ViewBinding;
import dk.melvono.falconengage.ui.widget.SwipeActionView;

public class FeedAdapter$ItemViewHolder_ViewBinding extends BaseEngageItemAdapter$BaseSwipeEngageItemViewHolder_ViewBinding {
  private FeedAdapter.ItemViewHolder target;

  public FeedAdapter$ItemViewHolder_ViewBinding(FeedAdapter.ItemViewHolder target, View source) {
    // The parent binding runs before the lookups below, so the base holder's fields are set before
    // this row's own views.
    super(target, source);

    this.target = target;

    target.container = Utils.findRequiredViewAsType(source, R.id.list_item_engagefeed_container, "field 'container'", SwipeLayout.class);
    target.actionMarkAsRead = Utils.findRequiredViewAsType(source, R.id.list_item_engagefeed_action_mark_as_read, "field 'actionMarkAsRead'", SwipeActionView.class);
    target.actionAssign = Utils.findRequiredViewAsType(source, R.id.list_item_engagefeed_action_assign, "field 'actionAssign'", SwipeActionView.class);
    target.actionDelete = Utils.findRequiredViewAsType(source, R.id.list_item_engagefeed_action_delete, "field 'actionDelete'", SwipeActionView.class);
    target.itemBox = Utils.findRequiredViewAsType(source, R.id.list_item_engagefeed_item_itembox, "field 'itemBox'", ViewGroup.class);
    // This lookup is untyped, so any kind of view with this id is accepted for the accent.
    target.notMarkedAsReadAccent = Utils.findRequiredView(source, R.id.list_item_engagefeed_item_notmarkedasreadaccent, "field 'notMarkedAsReadAccent'");
    target.avatar = Utils.findRequiredViewAsType(source, R.id.list_item_engagefeed_avatar, "field 'avatar'", ImageView.class);
    target.badge = Utils.findRequiredViewAsType(source, R.id.list_item_engagefeed_badge, "field 'badge'", ImageView.class);
    target.title = Utils.findRequiredViewAsType(source, R.id.list_item_engagefeed_title, "field 'title'", TextView.class);
    target.time = Utils.findRequiredViewAsType(source, R.id.list_item_engagefeed_time, "field 'time'", TextView.class);
    target.message = Utils.findRequiredViewAsType(source, R.id.list_item_engagefeed_message, "field 'message'", TextView.class);
    target.networkIcn = Utils.findRequiredViewAsType(source, R.id.list_item_engagefeed_network_icn, "field 'networkIcn'", ImageView.class);
    target.description = Utils.findRequiredViewAsType(source, R.id.list_item_engagefeed_description, "field 'description'", TextView.class);
  }

  @Override
  public void unbind() {
    FeedAdapter.ItemViewHolder target = this.target;
    // A repeated unbind throws here, before any field is touched and before the parent unbind
    // runs.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.container = null;
    target.actionMarkAsRead = null;
    target.actionAssign = null;
    target.actionDelete = null;
    target.itemBox = null;
    target.notMarkedAsReadAccent = null;
    target.avatar = null;
    target.badge = null;
    target.title = null;
    target.time = null;
    target.message = null;
    target.networkIcn = null;
    target.description = null;

    // The parent is unbound last, which mirrors the constructor, where it was bound first.
    super.unbind();
  }
}
