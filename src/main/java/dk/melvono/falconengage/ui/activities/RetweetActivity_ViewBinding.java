/*
 * Fills RetweetActivity's view fields by looking each id up in a root view, which defaults to the
 * window's decor view. unbind clears them again, and a second unbind throws because target is
 * nulled first.
 */
package dk.melvono.falconengage.ui.activities;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import dk.melvono.falconengage.R;
import dk.melvono.falconengage.ui.widget.ProgressView;
import dk.melvono.falconengage.ui.widget.RetweetCompletionView;

public class RetweetActivity_ViewBinding implements Unbinder
{
  private RetweetActivity target;

  public RetweetActivity_ViewBinding(RetweetActivity target)
  {
    // Uses the whole window as the root view for the lookups.
    this(target, target.getWindow()
        .getDecorView());
  }

  public RetweetActivity_ViewBinding(RetweetActivity target, View source)
  {
    this.target = target;

    // ButterKnife's findRequiredViewAsType throws if the id is missing or has another type; the
    // quoted field name appears in that error.
    target.mChannelsView = Utils.findRequiredViewAsType(source, R.id.activity_retweet_channels, "field 'mChannelsView'", RetweetCompletionView.class);
    target.mETQuote = Utils.findRequiredViewAsType(source, R.id.activity_retweet_quote, "field 'mETQuote'", EditText.class);

    target.mTVCount = Utils.findRequiredViewAsType(source, R.id.activity_retweet_charactercounter, "field 'mTVCount'", TextView.class);

    target.mTVTweetName = Utils.findRequiredViewAsType(source, R.id.activity_retweet_tweetname, "field 'mTVTweetName'", TextView.class);
    target.mTVTweetHandle = Utils.findRequiredViewAsType(source, R.id.activity_retweet_tweethandle, "field 'mTVTweetHandle'", TextView.class);
    target.mTVTweetText = Utils.findRequiredViewAsType(source, R.id.activity_retweet_tweettext, "field 'mTVTweetText'", TextView.class);

    target.mProgressView = Utils.findRequiredViewAsType(source, R.id.activity_retweet_progressView, "field 'mProgressView'", ProgressView.class);
  }

  @Override
  public void unbind()
  {
    // target is cleared before the fields are, so a repeated call reaches the exception instead of
    // clearing fields twice.
    RetweetActivity target = this.target;
    if (target == null)
    {
      throw new IllegalStateException("Bindings already cleared.");
    }
    this.target = null;

    target.mChannelsView = null;
    target.mETQuote = null;

    target.mTVCount = null;

    target.mTVTweetName = null;
    target.mTVTweetHandle = null;
    target.mTVTweetText = null;

    target.mProgressView = null;
  }
}
