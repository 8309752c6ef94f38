/*
 * Fills the text field and the button of an ActionViewEditText by looking up their ids in a source
 * view, after the superclass sets the background color. unbind clears these fields and then the
 * superclass state, and it throws if it is called twice.
 */
package dk.melvono.falconengage.ui.widget;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import androidx.annotation.UiThread;

import butterknife.internal.Utils;

import dk.melvono.falconengage.R;

public class ActionViewEditText_ViewBinding extends ActionView_ViewBinding {
  private ActionViewEditText target;

  @UiThread
  public ActionViewEditText_ViewBinding(ActionViewEditText target) {
    // The target itself is the source, because its layout is inflated directly into it.
    this(target, target);
  }

  @UiThread
  public ActionViewEditText_ViewBinding(ActionViewEditText target, View source) {
    // The superclass resolves mBackgroundColor from the source's context.
    super(target, source.getContext());

    this.target = target;

    target.mEditText = Utils.findRequiredViewAsType(source, R.id.layout_engagefeed_bottom_action_edittext, "field 'mEditText'", EditText.class);
    target.mBtnAction = Utils.findRequiredViewAsType(source, R.id.layout_engagefeed_bottom_action_button, "field 'mBtnAction'", Button.class);
  }

  @Override
  public void unbind() {
    ActionViewEditText target = this.target;
    // target doubles as an already-unbound marker, so a second unbind throws instead of silently
    // doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mEditText = null;
    target.mBtnAction = null;

    super.unbind();
  }
}
