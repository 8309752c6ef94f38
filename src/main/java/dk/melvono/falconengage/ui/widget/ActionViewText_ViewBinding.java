/*
 * Fills the message and the button of an ActionViewText by looking up their ids in a source view,
 * after the superclass sets the background color. unbind clears both fields and then defers to the
 * superclass, and it throws if it is called twice.
 */
package dk.melvono.falconengage.ui.widget;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.UiThread;

import butterknife.internal.Utils;

import dk.melvono.falconengage.R;

public class ActionViewText_ViewBinding extends ActionView_ViewBinding {
  private ActionViewText target;

  @UiThread
  public ActionViewText_ViewBinding(ActionViewText target) {
    // The view is its own source, since its layout is inflated into itself.
    this(target, target);
  }

  @UiThread
  public ActionViewText_ViewBinding(ActionViewText target, View source) {
    super(target, source.getContext());

    this.target = target;

    target.mTVText = Utils.findRequiredViewAsType(source, R.id.layout_engagefeed_bottom_action_text, "field 'mTVText'", TextView.class);
    target.mBtnAction = Utils.findRequiredViewAsType(source, R.id.layout_engagefeed_bottom_action_button, "field 'mBtnAction'", Button.class);
  }

  @Override
  public void unbind() {
    ActionViewText target = this.target;
    // A second unbind finds target already null and throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mTVText = null;
    target.mBtnAction = null;

    super.unbind();
  }
}
