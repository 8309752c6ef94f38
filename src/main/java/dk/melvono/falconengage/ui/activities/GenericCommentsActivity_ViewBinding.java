/*
 * Binds the five views of GenericCommentsActivity by id from a view tree and clears them on
 * unbind. The constructor fills the activity's fields, and unbind sets them back to null and drops
 * the target, so it can run once per binding.
 */
package dk.melvono.falconengage.ui.activities;

import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import dk.melvono.falconengage.R;
import dk.melvono.falconengage.ui.widget.CommentInputView;
import dk.melvono.falconengage.ui.widget.HeadsUpButton;

public class GenericCommentsActivity_ViewBinding implements Unbinder {
  private GenericCommentsActivity target;

  public GenericCommentsActivity_ViewBinding(GenericCommentsActivity target) {
    // Uses the window's decor view, so the activity's content view must already be set.
    this(target, target.getWindow().getDecorView());
  }

  public GenericCommentsActivity_ViewBinding(GenericCommentsActivity target, View source) {
    this.target = target;

    // findRequiredViewAsType throws when a view is missing or of another type, naming the field in
    // its message.
    target.mRoot = Utils.findRequiredViewAsType(source, R.id.activity_root, "field 'mRoot'", ViewGroup.class);
    target.mCommentInputView = Utils.findRequiredViewAsType(source, R.id.activity_comment_input_view, "field 'mCommentInputView'", CommentInputView.class);
    target.mBtnNewMessages = Utils.findRequiredViewAsType(source, R.id.activity_post_newmesssage, "field 'mBtnNewMessages'", HeadsUpButton.class);
    target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.activity_post_list, "field 'mRecyclerView'", RecyclerView.class);
    target.mSwipeRefresh = Utils.findRequiredViewAsType(source, R.id.activity_post_swipe_container, "field 'mSwipeRefresh'", SwipeRefreshLayout.class);
  }

  @Override
  public void unbind() {
    GenericCommentsActivity target = this.target;
    // target is cleared on the first unbind, so a second call throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mRoot = null;
    target.mCommentInputView = null;
    target.mBtnNewMessages = null;
    target.mRecyclerView = null;
    target.mSwipeRefresh = null;
  }
}
