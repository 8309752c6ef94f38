/*
 * Looks up the four views of TemplatesDialogFragment by ID inside the given source view and
 * assigns them to the fragment's fields. Each lookup throws when its ID is missing, naming the
 * field in the message. unbind clears the same fields, so the fragment holds no views afterwards.
 */
package dk.melvono.falconengage.ui.fragments;

import android.view.View;
import android.widget.ListView;
import android.widget.ProgressBar;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import dk.melvono.falconengage.R;

public class TemplatesDialogFragment_ViewBinding implements Unbinder {
  private TemplatesDialogFragment target;

  @UiThread
  public TemplatesDialogFragment_ViewBinding(TemplatesDialogFragment target, View source) {
    this.target = target;

    target.mBox = Utils.findRequiredView(source, R.id.fragment_templatesdialog_box, "field 'mBox'");
    target.mListView = Utils.findRequiredViewAsType(source, R.id.fragment_templatesdialog_list, "field 'mListView'", ListView.class);
    target.mProgressBar = Utils.findRequiredViewAsType(source, R.id.fragment_templatesdialog_progressBar, "field 'mProgressBar'", ProgressBar.class);
    target.mNoTemplatesLayout = Utils.findRequiredView(source, R.id.fragment_templatesdialog_notemplates, "field 'mNoTemplatesLayout'");
  }

  @Override
  @CallSuper
  public void unbind() {
    TemplatesDialogFragment target = this.target;
    // A second unbind finds target already null and throws instead of clearing again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mBox = null;
    target.mListView = null;
    target.mProgressBar = null;
    target.mNoTemplatesLayout = null;
  }
}
