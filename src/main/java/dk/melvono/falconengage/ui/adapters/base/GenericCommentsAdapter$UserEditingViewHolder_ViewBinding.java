/*
 * Binds the avatar, name and animated dots views of the user-editing footer holder in
 * GenericCommentsAdapter by id, throwing IllegalStateException if any is missing or has the wrong
 * type, and nulls all three fields on unbind. With no superclass binding it implements Unbinder
 * directly; its target reference is its only state and doubles as the already-unbound flag.
 */
package dk.melvono.falconengage.ui.adapters.base;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import dk.melvono.falconengage.R;

import pl.tajchert.sample.DotsTextView;

public class GenericCommentsAdapter$UserEditingViewHolder_ViewBinding implements Unbinder {
  private GenericCommentsAdapter.UserEditingViewHolder target;

  public GenericCommentsAdapter$UserEditingViewHolder_ViewBinding(
      GenericCommentsAdapter.UserEditingViewHolder target, View source) {
    this.target = target;

    target.mFooterViewIsEditingViewAvatar = Utils.findRequiredViewAsType(source, R.id.list_item_detail_comment_editing_avatar, "field 'mFooterViewIsEditingViewAvatar'", ImageView.class);
    target.mFooterViewIsEditingViewName = Utils.findRequiredViewAsType(source, R.id.list_item_detail_comment_editing_name, "field 'mFooterViewIsEditingViewName'", TextView.class);
    // The view at this id must be a DotsTextView; any other view type fails the type check and
    // throws.
    target.mFooterViewIsEditingDotsView = Utils.findRequiredViewAsType(source, R.id.list_item_detail_comment_editing_dots, "field 'mFooterViewIsEditingDotsView'", DotsTextView.class);
  }

  @Override
  public void unbind() {
    GenericCommentsAdapter.UserEditingViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mFooterViewIsEditingViewAvatar = null;
    target.mFooterViewIsEditingViewName = null;
    target.mFooterViewIsEditingDotsView = null;
  }
}
