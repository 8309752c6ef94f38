/*
 * Shows one item's comment thread in a pull-to-refresh list with a comment input below it, leaving
 * the adapter and the viewing event to subclasses. onCreate reads the item and its parent from the
 * intent and builds the adapter through createAdapter. It then feeds the input's focus, typing and
 * template streams and the new-messages button into mDisposables. The adapter gets EventBus events
 * only between onResume and onPause, while this activity's own handlers react to loaded posts,
 * sent comments, socket editing notices, state actions and errors. handleCommentInputState and
 * onAdapterDidUpdateItems both decide whether the input may be used, and each can show the same
 * info card with a help link.
 */
package dk.melvono.falconengage.ui.activities;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.BindView;

import com.jakewharton.rxbinding3.recyclerview.RxRecyclerView;
import com.jakewharton.rxbinding3.view.RxView;

import de.greenrobot.event.EventBus;
import timber.log.Timber;
import dk.melvono.falconengage.events.OnYoutubeVideoFullScreenEvent;

import dk.melvono.falconcore.network.event.CoreErrorEvent;
import dk.melvono.falconengage.App;
import dk.melvono.falconengage.R;
import dk.melvono.falconengage.error.ErrorManager;
import dk.melvono.falconengage.events.EngageItemActionEvent;
import dk.melvono.falconengage.events.OnStateActionExecutedEvent;
import dk.melvono.falconengage.events.OnTemplateChosenEvent;
import dk.melvono.falconengage.events.snackbar.OnErrorSnackbarEvent;
import dk.melvono.falconengage.models.EngageItem;
import dk.melvono.falconengage.models.FalconTemplate;
import dk.melvono.falconengage.models.WhatsAppTemplate;
import dk.melvono.falconengage.network.event.CommentEngageItemEvent;
import dk.melvono.falconengage.network.event.GetEngageItemEvent;
import dk.melvono.falconengage.network.event.OnConnectedToBuzzardEvent;
import dk.melvono.falconengage.network.event.OnMessageSocketEvent;
import dk.melvono.falconengage.network.socketevent.SendSocketEvent;
import dk.melvono.falconengage.network.socketevent.SocketEvent;
import dk.melvono.falconengage.network.socketevent.SocketEventFactory;
import dk.melvono.falconengage.tracking.TrackingManager;
import dk.melvono.falconengage.ui.adapters.base.BaseEngageItemAdapter;
import dk.melvono.falconengage.ui.adapters.base.GenericCommentsAdapter;
import dk.melvono.falconengage.ui.fragments.TemplatesDialogFragment;
import dk.melvono.falconengage.ui.fragments.WhatsappConfirmDialogFragment;
import dk.melvono.falconengage.ui.widget.CommentInputView;
import dk.melvono.falconengage.ui.widget.HeadsUpButton;
import dk.melvono.falconengage.utils.Constants;
import dk.melvono.falconengage.utils.EngageItemUtils;

import java.util.List;
import java.util.concurrent.TimeUnit;

public abstract class GenericCommentsActivity<TAdapter extends GenericCommentsAdapter>
        extends EngageItemActionActivity
        implements SwipeRefreshLayout.OnRefreshListener,
        BaseEngageItemAdapter.AdapterCallbacks{

    /**
     * Days a Facebook direct message can still be answered after the sender's last reply; times 24
     * it gives the 504 hours passed to isPostTooOld.
     */
    private static final int HUMAN_AGENT_TAG_RESPONSE_WINDOW_DAYS = 21;

    @BindView(R.id.activity_root)
    protected ViewGroup mRoot;
    @BindView(R.id.activity_comment_input_view)
    protected CommentInputView mCommentInputView;
    @BindView(R.id.activity_post_newmesssage)
    protected HeadsUpButton mBtnNewMessages;
    @BindView(R.id.activity_post_list)
    protected RecyclerView mRecyclerView;
    @BindView(R.id.activity_post_swipe_container)
    protected SwipeRefreshLayout mSwipeRefresh;

    /**
     * The shown item and its parent, read from the intent extras arg_item and arg_parent;
     * getSerializableExtra gives null for an absent extra.
     */
    protected EngageItem mItem, mItemParent;

    protected LinearLayoutManager mLayoutManager;
    protected TAdapter mAdapter;

    /**
     * Called once in onCreate, which then sets this activity as the adapter's callbacks and
     * attaches it to the list.
     */
    protected abstract TAdapter createAdapter(final Context context);

    @Override
    protected int getContentViewRes() {
        return R.layout.activity_post;
    }

    @Override
    public int getRootViewId() {
        return R.id.activity_root;
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        checkIfServiceIsRunning();

        final Intent intent = getIntent();
        // The type extra is passed as is and may be null when it was not set.
        if(intent.getBooleanExtra("fromNotification", false))
            TrackingManager.getInstance().trackNotificationClicked(intent.getStringExtra("fromNotification_type"));

        mItem = (EngageItem) intent.getSerializableExtra("arg_item");
        mItemParent = (EngageItem) intent.getSerializableExtra("arg_parent");

        // toString drops any spans, so the title is the plain text of the item's description.
        setTitle(EngageItemUtils.getSpannableDescriptionFromItem(this, mItem).toString());

        mSwipeRefresh.setOnRefreshListener(this);
        mSwipeRefresh.setColorSchemeResources(R.color.FS_Info);
        mSwipeRefresh.setEnabled(true);

        // The attribute is resolved to a dimension resource and then to pixels, so the refresh
        // spinner starts one action bar height down.
        final TypedValue tv = new TypedValue();
        getTheme().resolveAttribute(R.attr.actionBarSize, tv, true);
        final int actionBarHeight = getResources().getDimensionPixelSize(tv.resourceId);

        mSwipeRefresh.setProgressViewOffset(false, 0, actionBarHeight);

        mLayoutManager = new LinearLayoutManager(this);
        mRecyclerView.setLayoutManager(mLayoutManager);

        // The adapter must exist before the streams below, because the focus, template and button
        // handlers all call into it.
        mAdapter = createAdapter(this);
        mAdapter.setCallbacks(this);
        mRecyclerView.setAdapter(mAdapter);

        mDisposables.add(
                RxRecyclerView.scrollStateChanges(mRecyclerView).subscribe(scrollState -> {
                    if(scrollState == RecyclerView.SCROLL_STATE_DRAGGING){
                        if(mCommentInputView != null) {
                            mCommentInputView.unfocus();
                        }
                    }
                }));

        mCommentInputView.setSendButtonText(getString(R.string.detail_action_send));
        mCommentInputView.setItem(mItem);
        mCommentInputView.setParentItem(mItemParent);

        // Every focus change is reported through sendEditEvent; on gaining focus the list scrolls
        // to the bottom after a 100 ms delay on mHandler.
        mDisposables.add(mCommentInputView.focusChanges().subscribe(hasFocus -> {
            sendEditEvent(hasFocus);
            if(hasFocus) {
                mHandler.postDelayed(() -> {
                    mAdapter.scrollToBottom();
                }, 100);
            }
        }));

        // throttleFirst passes at most one text change per 3 s window, so typing keeps re-sending
        // the editing event: changes at 0 s, 1 s and 3.5 s send at 0 s and 3.5 s only. Changes
        // made while the input lacks focus send nothing.
        mDisposables.add(mCommentInputView.textChanges().throttleFirst(3000, TimeUnit.MILLISECONDS).subscribe(charSequence -> {
            if(mCommentInputView != null && mCommentInputView.hasFocus()) {
                sendEditEvent(true);
            }
        }));

        mDisposables.add(mCommentInputView.templateClicks().subscribe(unit -> {
            TrackingManager
                    .getInstance()
                    .trackTemplateButtonPressed();
            // The dialog gets the adapter's context item rather than mItem.
            final TemplatesDialogFragment fragment = TemplatesDialogFragment.newInstance(mAdapter.getContextEngageItem());
            fragment.show(getSupportFragmentManager(), "dialog");
        }));

        // Sets the input state once at creation; onResume, socket editing notices and state
        // actions compute it again.
        handleCommentInputState();

        // Taps within 500 ms of a handled tap are dropped, so a double tap scrolls and tracks
        // once.
        mDisposables.add(
                RxView.clicks(mBtnNewMessages)
                        .throttleFirst(500, TimeUnit.MILLISECONDS)
                        .subscribe(unit -> {
                                    if (mAdapter != null) {
                                        mAdapter.scrollToNewItems();
                                    }

                                    TrackingManager
                                            .getInstance()
                                            .trackNewContentNotificationButtonClicked(getScreenName());

                                    hideNewMessagesButton();
                                }
                        )
        );
    }

    @Override
    protected void onResume() {
        // Registered before super.onResume and unregistered in onPause, so the adapter receives
        // bus events only while the activity is resumed.
        if(mAdapter !=null) {
            EventBus.getDefault().register(mAdapter);
        }

        super.onResume();

        // The input state is recomputed on every resume, as it is not updated by this activity's
        // own code while paused.
        sendViewingEvent(true);
        handleCommentInputState();
    }

    @Override
    protected void onPause() {
        if(mAdapter !=null) {
            EventBus.getDefault().unregister(mAdapter);
            mAdapter.closeAllItems();
        }

        if(mSwipeRefresh != null) {
            mSwipeRefresh.setRefreshing(false);
        }

        // Leaving reports both viewing and editing as stopped, so an input that still had focus is
        // not left reported as editing.
        sendViewingEvent(false);
        sendEditEvent(false);
        super.onPause();
    }

    @Override
    protected void manageSnackbarOnStartup() {
        // A snackbar appears at startup only when the adapter's context item has a disconnected
        // channel.
        if (EngageItemUtils.isChannelDisconnected(mAdapter.getContextEngageItem())) {
            showChannelDisconnectedSnackbar();
        }
    }

    protected abstract void sendViewingEvent(boolean bOpening);
    /**
     * Posts a wrapped editing socket event for the context item's Falcon id; nothing is sent while
     * the adapter or its context item is null.
     */
    protected void sendEditEvent(boolean isEditing) {
        if(mAdapter != null) {
            EngageItem item = mAdapter.getContextEngageItem();
            if(item != null) {
                SendSocketEvent event = SocketEventFactory
                        .buildEditingEvent(item.getFalcon().getId(), isEditing)
                        .wrap();
                EventBus.getDefault().post(event);
            }
        }
    }

    public void handleCommentInputState() {
        if (mAdapter == null) {
            return;
        }

        EngageItem item = mAdapter.getContextEngageItem();

        // The input needs the item not deleted, no editing reported by the adapter and the post
        // not too old; templates skip the age rule, so an old WhatsApp conversation can still be
        // answered with a template.
        boolean isDeleted = EngageItemUtils.isDeleted(item);

        Constants.NetworkType networkType = EngageItemUtils.getNetworkType(item);
        // Only WhatsApp has the 24-hour window: any other network gives true without checking
        // dates, while a WhatsApp item whose latest comment is more than 24 hours old gives false.
        boolean postNotTooOld = networkType != Constants.NetworkType.WHATSAPP
                || !EngageItemUtils.isPostTooOld(item.getFalcon().getLatestCommentDate(), 24);
        boolean isUserEditing = mAdapter.isUserEditing();
        mCommentInputView.setInputEnabled(!isDeleted && !isUserEditing && postNotTooOld);
        mCommentInputView.setTemplateEnabled(!isDeleted && !isUserEditing);

        // This method only shows the card and never hides it again.
        if (!postNotTooOld) {
            final CardView infoMessageCard = findViewById(R.id.activity_post_whatsapp_template_message);
            infoMessageCard.setVisibility(View.VISIBLE);

            final TextView infoMessageText = findViewById(R.id.activity_post_whatsapp_template_message_text);
            // Html.fromHtml renders the markup held in the string resource.
            infoMessageText.setText(Html.fromHtml(getString(R.string.detail_whatsapp_warning)));

            infoMessageCard.setOnClickListener(v -> {
                Intent i = new Intent(Intent.ACTION_VIEW);
                i.setData(Uri.parse("https://www.vendor.example/help/engage/whatsapp-message-templates/"));
                startActivity(i);
            });
        }
    }

    @Override
    public void onEventMainThread(final OnConnectedToBuzzardEvent event) {
        super.onEventMainThread(event);

        // After a connection, the viewing event is sent again unless the app is in the background.
        if(App.isInBackground()) {
            return;
        }
        sendViewingEvent(true);
    }

    @Override
    public void onEvent(final EngageItemActionEvent event) {
        // Beginning a reply focuses the comment input; everything else goes to the parent
        if (event.getAction() != EngageItemActionEvent.ACTION_BEGIN_ADD_REPLY) {
            super.onEvent(event);
            return;
        }
        if (mCommentInputView != null) {
            mCommentInputView.focusIfEnabled();
        }
    }

    public void onEvent(GetEngageItemEvent event) {
        if(mAdapter != null) {
            EngageItem item = mAdapter.getContextEngageItem();
            // A loaded post is passed on only when its Falcon id equals the context item's, so
            // loads of other items are ignored.
            if(item != null && TextUtils.equals(event.getEngageItem().getFalcon().getId(), item.getFalcon().getId())) {
                mAdapter.onPostLoaded(event);
            }
        }
    }

    /**
     * We have chosen a template to use for a reply from dialog, we should use it if its a falcon template
     * or confirm sending the message template if its a whatsapp template.
     */
    public void onEvent(OnTemplateChosenEvent event) {
        // A WhatsApp template on a WhatsApp item must be confirmed in a dialog; otherwise a
        // FalconTemplate fills the input, any other template leaves the text as is, and the input
        // is focused when enabled.
        if(EngageItemUtils.getNetworkType(event.getEngageItem()) == Constants.NetworkType.WHATSAPP && event.getChosenTemplate() instanceof WhatsAppTemplate) {
            WhatsappConfirmDialogFragment.newInstance(event.getEngageItem(), (WhatsAppTemplate) event.getChosenTemplate())
                    .show(getFragmentManager(), "whatsappdialog");
        } else {
            if (event.getChosenTemplate() instanceof FalconTemplate) {
                mCommentInputView.setText(event.getChosenTemplate().getText(), true);
            }
            mCommentInputView.focusIfEnabled();
        }
    }

    /**
     * The comment or reply sent from the input was posted: the input is cleared and given back,
     * and the thread is loaded again so that it shows the new message.
     */
    public void onEventMainThread(CommentEngageItemEvent event) {
        // A non-null comment is handled only for this thread's post id; a null comment reloads the
        // thread whatever post id the event holds.
        if (event.getComment() != null && TextUtils.equals(event.getPostId(), mAdapter.getContextEngageItem().getFalcon().getId())) {
            mCommentInputView.setLoading(false);
            mCommentInputView.clear();
            mAdapter.onRefresh();
        } else if (event.getComment() == null) {
            // The empty event of a sent WhatsApp template: the conversation is reloaded to show it.
            mAdapter.onRefresh();
        }
    }

    public void onEventMainThread(OnMessageSocketEvent event) {
        SocketEvent.Message message = event.getMessage();
        // Only EDITING matters, since input availability depends on the adapter's isUserEditing;
        // the check is posted to run on a later handler turn.
        switch (message.getNotification()) {
            case EDITING:
                mHandler.post(() -> {
                    handleCommentInputState();
                });
                break;
            default:
                break;
        }
    }

    @Override
    public void onEvent(CoreErrorEvent event) {
        // Adding a comment failed
        if (event.getRequestId() == CoreErrorEvent.REQUEST_COMMENTENGAGEITEM) {
            List<Object> errorExtendedInfo = event.getErrorExtendedInfo();
            String id = (String)errorExtendedInfo.get(0);
            String parentId = (String)errorExtendedInfo.get(1);

            EngageItem contextEngageItem = mAdapter.getContextEngageItem();
            EngageItem contextEngageItemParent = mAdapter.getContextEngageItemParent();
            if((contextEngageItemParent == null || TextUtils.equals(contextEngageItemParent.getFalcon().getId(), parentId)) && TextUtils.equals(contextEngageItem.getFalcon().getId(), id)) {
                mCommentInputView.setLoading(false);

                EventBus.getDefault().post(new OnErrorSnackbarEvent(getString(R.string.detail_failed_add_comment)));
            }
        }
        // Every error, matched or not, still reaches ErrorManager and stops the refresh spinner.
        ErrorManager.onError(event, this, findViewById(R.id.coordinator));
        mSwipeRefresh.setRefreshing(false);
    }

    public void onEvent(OnStateActionExecutedEvent event) {
        // Posted so the input state is computed after this handler returns; failed deletes and
        // mark-as-read actions each post their own error snackbar.
        mHandler.post(() -> {
            handleCommentInputState();
        });
        if (!event.isSuccess()) {
            switch (event.getStateAction()) {
                case DELETE:
                    EventBus.getDefault().post(new OnErrorSnackbarEvent(getString(R.string.detail_failed_delete)));
                    break;
                case MARK_AS_READ:
                    EventBus.getDefault().post(new OnErrorSnackbarEvent(getString(R.string.detail_failed_mark_as_read)));
                default:
                    break;
            }
        }
    }

    private void scrollToTop() {
        if (mAdapter != null) {
            mAdapter.scrollToTop();
        }
    }

    private void scrollToBottom() {
        if (mAdapter != null) {
            mAdapter.scrollToBottom();
        }
    }

    @Override
    public void onRefresh() {
        // Offline, no load will end the refresh, so the spinner is stopped at once; the
        // new-messages button is hidden either way.
        if (App.isConnected()) {
            if (mAdapter != null) {
                mAdapter.onRefresh();
            }
        } else {
            mSwipeRefresh.setRefreshing(false);
        }
        hideNewMessagesButton();
    }

    @Override
    public void onAdapterDidUpdateItems(BaseEngageItemAdapter adapter, int count) {
        if(mSwipeRefresh != null) {
            mSwipeRefresh.setRefreshing(false);
        }

        // For Facebook direct messages, the loop keeps the last reply whose sender id equals the
        // item's sender id, i.e. the sender's latest reply in list order.
        EngageItem item = mAdapter.getContextEngageItem();
        Constants.NetworkType networkType = EngageItemUtils.getNetworkType(item);
        if (networkType == Constants.NetworkType.FACEBOOK && EngageItemUtils.isDirectMessage(item)) {
            EngageItem lastPostFromUser = null;
            for(EngageItem i : item.getReplies()) {
                if(i.getSender().getId().equals(item.getSender().getId())) {
                    lastPostFromUser = i;
                }
            }
            // If that reply is more than 24 × 21 = 504 hours old, the card shows the Facebook
            // warning and input and templates are disabled; with no reply from the sender nothing
            // changes.
            if (lastPostFromUser != null && EngageItemUtils.isPostTooOld(lastPostFromUser.getFalcon().getLatestCommentDate(), 24 * HUMAN_AGENT_TAG_RESPONSE_WINDOW_DAYS)) {
                final CardView infoMessageCard = findViewById(R.id.activity_post_whatsapp_template_message);
                infoMessageCard.setVisibility(View.VISIBLE);

                final TextView infoMessageText = findViewById(R.id.activity_post_whatsapp_template_message_text);
                infoMessageText.setText(Html.fromHtml(getString(R.string.detail_facebook_dm_warning)));

                infoMessageCard.setOnClickListener(v -> {
                    Intent i = new Intent(Intent.ACTION_VIEW);
                    i.setData(Uri.parse("https://help.vendor.example/hc/en-us/articles/360038954632-Response-time-policy-for-Facebook-Direct-Messages"));
                    startActivity(i);
                });


                // handleCommentInputState does not check this window, so a later call of it can
                // enable the input again until the next adapter update.
                mCommentInputView.setInputEnabled(false);
                mCommentInputView.setTemplateEnabled(false);
            }
        }
    }

    @Override
    public void onAdapterNewItems(BaseEngageItemAdapter adapter) {
        // Showing the button also tracks its appearance for the current screen.
        showNewMessagesButton();
    }

    @Override
    public void onAdapterAllNewItemsViewed(BaseEngageItemAdapter adapter) {
        hideNewMessagesButton();
    }

    private void showNewMessagesButton() {
        if (mBtnNewMessages != null) {
            TrackingManager
                    .getInstance()
                    .trackNewContentNotificationButtonAppear(getScreenName());
            mBtnNewMessages.setVisible(true);
        }
    }

    private void hideNewMessagesButton() {
        if (mBtnNewMessages != null) {
            mBtnNewMessages.setVisible(false);
        }
    }


    /**
     * While the sticky fullscreen event is present, leaves the full-screen YouTube video and removes
     * the event. True when it did, so back goes no further.
     */
    protected boolean leaveYoutubeFullscreen() {
        OnYoutubeVideoFullScreenEvent youtubevideoFullScreenEvent = EventBus.getDefault().getStickyEvent(OnYoutubeVideoFullScreenEvent.class);
        if (youtubevideoFullScreenEvent == null) {
            return false;
        }
        if (youtubevideoFullScreenEvent.getYoutubePlayer() != null) {
            try {
                youtubevideoFullScreenEvent.getYoutubePlayer().setFullscreen(false);
            } catch (IllegalStateException e) {
                Timber.e(e);
            }
        }
        EventBus.getDefault().removeStickyEvent(youtubevideoFullScreenEvent);
        return true;
    }
}
