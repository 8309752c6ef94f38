/*
 * Fills the five view fields of a CommentInputView by looking up each id in a source view and
 * checking its type, and sets them back to null on unbind. The one-argument constructor uses the
 * target itself as the source. Unbind works once only: it nulls the target before the fields, so a
 * second call finds no target and throws.
 */
package dk.melvono.falconengage.ui.widget;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import dk.melvono.falconengage.R;

public class CommentInputView_ViewBinding implements Unbinder {
  private CommentInputView target;

  public CommentInputView_ViewBinding(CommentInputView target) {
    this(target, target);
  }

  public CommentInputView_ViewBinding(CommentInputView target, View source) {
    this.target = target;

    // findRequiredViewAsType throws instead of returning null when the id is missing or the view
    // has the wrong type; the quoted field name goes into that error message.
    target.mBtnTemplates = Utils.findRequiredViewAsType(source, R.id.layout_newcommentreply_templates, "field 'mBtnTemplates'", ImageButton.class);
    target.mEditText = Utils.findRequiredViewAsType(source, R.id.layout_newcommentreply_newComment, "field 'mEditText'", EditText.class);
    target.mTVCharacterCounter = Utils.findRequiredViewAsType(source, R.id.layout_newcommentreply_charactercounter, "field 'mTVCharacterCounter'", TextView.class);
    target.mBtnSend = Utils.findRequiredViewAsType(source, R.id.layout_newcommentreply_sendButton, "field 'mBtnSend'", TextView.class);
    target.mProgressBar = Utils.findRequiredViewAsType(source, R.id.layout_newcommentreply_progressBar, "field 'mProgressBar'", ProgressBar.class);
  }

  @Override
  public void unbind() {
    CommentInputView target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mBtnTemplates = null;
    target.mEditText = null;
    target.mTVCharacterCounter = null;
    target.mBtnSend = null;
    target.mProgressBar = null;
  }
}
