/*
 * Binds the reply-count row's header TextView from an inflated row and clears it again on unbind.
 * The binding may be cleared only once: a second unbind finds target already null and throws
 * IllegalStateException.
 */
package dk.melvono.falconengage.ui.adapters.replies;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import dk.melvono.falconengage.R;

public class RepliesAdapter$ReplyCountViewHolder_ViewBinding implements Unbinder {
  private RepliesAdapter.ReplyCountViewHolder target;

  public RepliesAdapter$ReplyCountViewHolder_ViewBinding(RepliesAdapter.ReplyCountViewHolder target,
      View source) {
    this.target = target;

    // Looks the header up by id in the row; the quoted field name is the text used in the error
    // raised when that id is absent from the layout.
    target.mTVHeader = Utils.findRequiredViewAsType(source, R.id.list_item_section_header_title, "field 'mTVHeader'", TextView.class);
  }

  @Override
  public void unbind() {
    RepliesAdapter.ReplyCountViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mTVHeader = null;
  }
}
