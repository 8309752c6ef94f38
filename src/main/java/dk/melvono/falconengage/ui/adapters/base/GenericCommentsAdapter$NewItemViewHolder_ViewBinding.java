/*
 * Binds the avatar and name views of the new-comment footer holder in GenericCommentsAdapter by
 * id, throwing IllegalStateException if either view is missing or has another type, and nulls both
 * fields on unbind. The binding can be used once: unbind clears its target, so a second call
 * throws.
 */
package dk.melvono.falconengage.ui.adapters.base;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import dk.melvono.falconengage.R;

public class GenericCommentsAdapter$NewItemViewHolder_ViewBinding implements Unbinder {
  private GenericCommentsAdapter.NewItemViewHolder target;

  public GenericCommentsAdapter$NewItemViewHolder_ViewBinding(
      GenericCommentsAdapter.NewItemViewHolder target, View source) {
    this.target = target;

    target.mFooterViewNewCommentCellAvatar = Utils.findRequiredViewAsType(source, R.id.list_item_detail_comment_newcontent_avatar, "field 'mFooterViewNewCommentCellAvatar'", ImageView.class);
    target.mFooterViewNewCommentCellName = Utils.findRequiredViewAsType(source, R.id.list_item_detail_comment_newcontent_name, "field 'mFooterViewNewCommentCellName'", TextView.class);
  }

  @Override
  public void unbind() {
    GenericCommentsAdapter.NewItemViewHolder target = this.target;
    // Throws when unbind has already run on this binding.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mFooterViewNewCommentCellAvatar = null;
    target.mFooterViewNewCommentCellName = null;
  }
}
