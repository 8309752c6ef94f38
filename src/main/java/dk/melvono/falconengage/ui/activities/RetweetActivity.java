/*
 * Lets the user pick one Twitter channel and either retweet the shown item or post it as a quote
 * with added text. The quote box's TextWatcher sets quoteState, and the token listener sets
 * mSelectedToken. Both then invalidate the options menu, so onPrepareOptionsMenu re-enables and
 * retitles the send action. Sending goes through Network2 with the subscription kept in
 * mDisposables; success arrives as QuoteActionEvent or RetweetActionEvent, failure as
 * CoreErrorEvent. On finish the retweeter id held since the first launch is compared with the
 * item's current one, and only a change is returned as RESULT_OK with the item id.
 */
package dk.melvono.falconengage.ui.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.BindView;

import com.google.android.material.snackbar.Snackbar;
import com.tokenautocomplete.TokenCompleteTextView;
import com.twitter.Validator;

import dk.melvono.falconcore.models.Channel;
import dk.melvono.falconcore.network.event.CoreErrorEvent;
import dk.melvono.falconengage.App;
import dk.melvono.falconengage.R;
import dk.melvono.falconengage.error.ErrorManager;
import dk.melvono.falconengage.models.EngageItem;
import dk.melvono.falconengage.network.event.QuoteActionEvent;
import dk.melvono.falconengage.network.event.RetweetActionEvent;
import dk.melvono.falconengage.network.service.Network2;
import dk.melvono.falconengage.tracking.TrackingEnums;
import dk.melvono.falconengage.ui.adapters.retweet.RetweetAutocompleteAdapter;
import dk.melvono.falconengage.ui.adapters.retweet.RetweetAutocompleteItem;
import dk.melvono.falconengage.ui.base.BaseActivity;
import dk.melvono.falconengage.ui.widget.ProgressView;
import dk.melvono.falconengage.ui.widget.RetweetCompletionView;
import dk.melvono.falconengage.utils.Constants;
import dk.melvono.falconengage.utils.EngageItemActionUtils;
import dk.melvono.falconengage.utils.EngageItemUtils;
import dk.melvono.falconengage.utils.SnackbarBuilder;
import dk.melvono.falconengage.utils.Utils;

import java.util.ArrayList;
import java.util.List;

public class RetweetActivity extends BaseActivity
{
  /**
   * Bundle key that carries the retweeter id from the first launch across recreation, so finish
   * still compares against the value from before any action.
   */
  private static final String ARG_CURRENT_RETWEETER_USER_ID = "arg_current_retweeter_user_id";

  /**
   * Values of quoteState: plain retweet, quote within the length limit, and quote over the limit,
   * which cannot be sent.
   */
  private static final int QUOTESTATE_RETWEET = 0;
  private static final int QUOTESTATE_QUOTE = 1;
  private static final int QUOTESTATE_QUOTE_EXCEEDED = 2;

  private static final int QUOTE_LINK_LENGTH = 24;

  public static final String RESULT_RETWEETER_USER_ID = "result_retweeter_user_id";
  public static final String RESULT_ITEM_ID = "result_item_id";

  @BindView(R.id.activity_retweet_channels)
  RetweetCompletionView mChannelsView;
  @BindView(R.id.activity_retweet_quote)
  EditText mETQuote;

  @BindView(R.id.activity_retweet_charactercounter)
  TextView mTVCount;

  @BindView(R.id.activity_retweet_tweetname)
  TextView mTVTweetName;
  @BindView(R.id.activity_retweet_tweethandle)
  TextView mTVTweetHandle;
  @BindView(R.id.activity_retweet_tweettext)
  TextView mTVTweetText;

  @BindView(R.id.activity_retweet_progressView)
  ProgressView mProgressView;

  private final Validator mValidator = new Validator();

  private EngageItem mItem;
  private EngageItem mPostItem;
  private String mRetweeterUserId;

  /**
   * Holds the single chosen channel token, or null when none is chosen; a null value disables the
   * send action.
   */
  private RetweetAutocompleteItem mSelectedToken = null;

  /**
   * Set only by the quote TextWatcher: blank text gives RETWEET, and non-blank text gives QUOTE or
   * QUOTE_EXCEEDED.
   */
  private int quoteState = QUOTESTATE_RETWEET;

  @Override
  public ProgressView getProgressView()
  {
    return mProgressView;
  }

  @Override
  protected TrackingEnums.ScreenName getScreenName() {
    return TrackingEnums.ScreenName.RETWEET;
  }

  @Override
  protected void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    setTitle(getString(R.string.retweet_title));

    // mItem must be present because it is dereferenced below; mPostItem may be null, in which case
    // generateChannelItems uses mItem as the parent.
    mItem = (EngageItem)getIntent().getSerializableExtra("arg_item");
    mPostItem = (EngageItem)getIntent().getSerializableExtra("arg_parent");

    // On recreation the saved id is used, because mItem may already reflect a retweet made earlier
    // in this session.
    if (savedInstanceState != null)
    {
      mRetweeterUserId = savedInstanceState.getString(ARG_CURRENT_RETWEETER_USER_ID);
    }
    else
    {
      mRetweeterUserId = mItem.getTwitter().getRetweeterUserId();
    }

    TokenCompleteTextView.TokenListener tokenListener = new TokenCompleteTextView.TokenListener<RetweetAutocompleteItem>()
    {
      @Override
      public void onTokenAdded(RetweetAutocompleteItem token)
      {
        // With a token limit of 1 this is the only token; focus moves on to the quote box.
        mSelectedToken = token;
        mChannelsView.clearFocus();
        mETQuote.requestFocus();
        // Makes onPrepareOptionsMenu run again, so the send action follows the new selection.
        supportInvalidateOptionsMenu();
      }

      @Override
      public void onTokenRemoved(RetweetAutocompleteItem token)
      {
        mSelectedToken = null;
        supportInvalidateOptionsMenu();
      }
    };

    mETQuote.addTextChangedListener(new TextWatcher()
    {
      @Override
      public void beforeTextChanged(CharSequence s, int start, int count, int after)
      {
      }

      @Override
      public void onTextChanged(CharSequence s, int start, int before, int count)
      {
        // Whitespace-only text counts as empty, so it falls back to a plain retweet and the
        // counter is reset.
        final String message = s.toString().trim();
        if (!TextUtils.isEmpty(message))
        {
          updateTwitterCharacterCounterText(s.toString());

          // Over 256 by the validator's weighted length of the text as sent (untrimmed, as the
          // counter counts it) blocks sending, but the text stays in the box.
          if(mValidator.getTweetLength(s.toString()) > 256)
          {
            quoteState = QUOTESTATE_QUOTE_EXCEEDED;
          }
          else
          {
            quoteState = QUOTESTATE_QUOTE;
          }
        }
        else
        {
          // An empty string has weighted length 0, so the counter shows 256.
          updateTwitterCharacterCounterText("");
          quoteState = QUOTESTATE_RETWEET;
        }
        supportInvalidateOptionsMenu();
      }

      @Override
      public void afterTextChanged(Editable s)
      {

      }
    });

    // No best guess, no duplicates and a limit of one token keep the selection to a single
    // channel.
    mChannelsView.performBestGuess(false);
    mChannelsView.allowDuplicates(false);
    mChannelsView.setTokenLimit(1);
    mChannelsView.setAdapter(new RetweetAutocompleteAdapter(generateChannelItems()));
    mChannelsView.setTokenListener(tokenListener);

    // Missing sender fields show as empty text, so the handle line may read just "@".
    String name = !TextUtils.isEmpty(mItem.getSender().getName()) ? mItem.getSender().getName() : "";
    String handle = !TextUtils.isEmpty(mItem.getSender().getHandle()) ? mItem.getSender().getHandle() : "";

    mTVTweetName.setText(name);
    mTVTweetHandle.setText("@".concat(handle));

    mTVTweetText.setText(mItem.getMessage());
  }

  @Override
  protected void onSaveInstanceState(Bundle outState)
  {
    // Keeps the retweeter id from the first launch, not the item's current value.
    outState.putString(ARG_CURRENT_RETWEETER_USER_ID, mRetweeterUserId);
    super.onSaveInstanceState(outState);
  }

  public void updateTwitterCharacterCounterText(String message)
  {
    // For example, a weighted length of 250 shows 6 in the OK style, and 260 shows -4 in the
    // exceeded style.
    int countdown = 256 - new Validator().getTweetLength(message);
    int style = countdown >= 0 ? R.style.EngageDetailCharacterCountOK : R.style.EngageDetailCharacterCountExceeded;
    mTVCount.setText(String.valueOf(countdown));
    Utils.setTextAppearance(mTVCount, style);
    mTVCount.setTypeface(App.getTypeface(App.TYPEFACE_OPENSANS_LIGHT));
  }

  @Override
  protected int getContentViewRes()
  {
    return R.layout.activity_retweet;
  }

  @Override
  public int getRootViewId()
  {
    return R.id.coordinator;
  }

  @Override
  public boolean onCreateOptionsMenu(Menu menu)
  {
    getMenuInflater().inflate(R.menu.menu_activity_retweet, menu);
    return true;
  }

  @Override
  public boolean onPrepareOptionsMenu(Menu menu)
  {
    // Without a channel the action is disabled and keeps its last title. When over the limit it is
    // disabled but titled as a tweet.
    MenuItem actionRetweet = menu.findItem(R.id.action_retweet);
    if (mSelectedToken != null)
    {
      if (quoteState == QUOTESTATE_RETWEET)
      {
        actionRetweet.setEnabled(true);
        actionRetweet.setTitle(R.string.action_retweet);
      }
      else if(quoteState == QUOTESTATE_QUOTE)
      {
        actionRetweet.setEnabled(true);
        actionRetweet.setTitle(R.string.action_tweet);
      }
      else if(quoteState == QUOTESTATE_QUOTE_EXCEEDED)
      {
        actionRetweet.setEnabled(false);
        actionRetweet.setTitle(R.string.action_tweet);
      }
    }
    else
    {
      actionRetweet.setEnabled(false);
    }

    return true;
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item)
  {
    int id = item.getItemId();

    switch(id)
    {
      case android.R.id.home:
      {
        onBackPressed();
        break;
      }
      case R.id.action_retweet:
      {
        if (mSelectedToken != null)
        {
          // The channel is looked up by the token's id; if none is found, nothing is sent and no
          // progress is shown.
          Channel selectedChannel = App.data.getChannel(mSelectedToken.getId());
          if (selectedChannel != null)
          {
            // QUOTE_EXCEEDED matches neither branch, so nothing is sent in that state.
            if(quoteState == QUOTESTATE_RETWEET)
            {
              // Progress stays visible until a success event finishes the screen or an error event
              // hides it.
              mDisposables.add(Network2.getInstance().twitterRetweet(mItem, selectedChannel));
              showProgress();
            }
            else if(quoteState == QUOTESTATE_QUOTE)
            {
              mDisposables.add(Network2.getInstance().twitterQuote(mItem, selectedChannel, mETQuote.getText().toString()));
              showProgress();
            }
          }
        }

        break;
      }
    }

    return super.onOptionsItemSelected(item);
  }

  @Override
  public void finish()
  {
    // TextUtils.equals treats two nulls as equal, so a result is set only when the id actually
    // changed.
    String newId = mItem.getTwitter().getRetweeterUserId();
    if (!TextUtils.equals(mRetweeterUserId, newId))
    {
      Intent data = new Intent();

      data.putExtra(RESULT_RETWEETER_USER_ID, newId);
      data.putExtra(RESULT_ITEM_ID, mItem.getFalcon().getId());

      setResult(Activity.RESULT_OK, data);
    }

    super.finish();
  }

  @Override
  public void onEvent(CoreErrorEvent event)
  {
    // Retweets and quotes also show a failure bar and hide progress. With no break, ErrorManager
    // still runs for them as for every other request.
    switch(event.getRequestId())
    {
      case CoreErrorEvent.REQUEST_RETWEETTWEETENGAGEITEM:
      case CoreErrorEvent.REQUEST_QUOTETWEETENGAGEITEM:
        // The short failure bar is shown for the two send requests only.
        SnackbarBuilder.buildSnackbar(findViewById(R.id.coordinator), getString(R.string.error_actionfailed), Snackbar.LENGTH_SHORT, 1).show();
        hideProgress();
    }

    ErrorManager.onError(event, this, findViewById(R.id.coordinator));
  }

  public void onEvent(QuoteActionEvent action)
  {
    // Confirms the quote by naming the chosen channel, then closes the screen after a delay.
    SnackbarBuilder.buildSnackbar(findViewById(R.id.coordinator), getString(R.string.retweet_quoted_on).concat(" ").concat(mSelectedToken.getName()), Snackbar.LENGTH_SHORT, 2)
        .show();
    finishDelayed();
  }

  public void onEvent(RetweetActionEvent action)
  {
    SnackbarBuilder.buildSnackbar(findViewById(R.id.coordinator), getString(R.string.retweet_retweeted_on).concat(" ").concat(mSelectedToken.getName()), Snackbar.LENGTH_SHORT, 2)
        .show();
    // Runs before finishDelayed, so any change it makes to mItem is in place when finish compares
    // the retweeter ids.
    EngageItemActionUtils.onRetweeted(mItem, App.data.getUserEnvironment().getId());

    finishDelayed();
  }

  /**
   * Builds the channel suggestions from the user environment's channels, keeping only Twitter
   * channels. The item's own channel is included only when isEngageItemTwEnabledRetweeting allows
   * it for mItem and its parent. A null channel array yields an empty array.
   */
  private RetweetAutocompleteItem[] generateChannelItems()
  {
    Channel[] channels = App.data.getUserEnvironment().getChannels();
    if (channels != null)
    {
      // Falls back to the item itself when no parent was passed in.
      EngageItem parent = mPostItem != null ? mPostItem : mItem;
      String itemChannelId = mItem.getChannelId();
      List<RetweetAutocompleteItem> items = new ArrayList<>();

      for (Channel channel : channels)
      {
        if(Constants.NetworkType.getNetworkTypeFromString(channel.getType()) == Constants.NetworkType.TWITTER
            && (!channel.getId().equals(itemChannelId) || EngageItemUtils.isEngageItemTwEnabledRetweeting(mItem, parent)))
        {
          items.add(new RetweetAutocompleteItem(channel.getId(),channel.getName(), channel.getProfileImageURL()));
        }
      }

      // An empty filtered list gives a zero-length array, so the suggestion field offers nothing.
      return items.toArray(new RetweetAutocompleteItem[items.size()]);
    }
    else
    {
      return new RetweetAutocompleteItem[0];
    }
  }
}
