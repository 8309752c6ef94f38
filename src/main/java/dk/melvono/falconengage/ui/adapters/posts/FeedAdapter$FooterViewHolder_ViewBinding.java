/*
 * Copies the feed footer's text view and progress bar from an inflated row into a
 * FooterViewHolder, and clears both fields again in unbind. Utils.findRequiredViewAsType fails if
 * a view with that id is missing or has the wrong type.
 */
package dk.melvono.falconengage.ui.adapters.posts;

import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import dk.melvono.falconengage.R;

public class FeedAdapter$FooterViewHolder_ViewBinding implements Unbinder {
  private FeedAdapter.FooterViewHolder target;

  public FeedAdapter$FooterViewHolder_ViewBinding(FeedAdapter.FooterViewHolder target, View source) {
    this.target = target;

    target.mFooterText = Utils.findRequiredViewAsType(source, R.id.list_item_engagefeed_textView, "field 'mFooterText'", TextView.class);
    target.mFooterProgressBar = Utils.findRequiredViewAsType(source, R.id.list_item_engagefeed_progressBar, "field 'mFooterProgressBar'", ProgressBar.class);
  }

  @Override
  public void unbind() {
    FeedAdapter.FooterViewHolder target = this.target;
    // After the first unbind, target is already null, so a second unbind throws here instead of
    // clearing again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mFooterText = null;
    target.mFooterProgressBar = null;
  }
}
