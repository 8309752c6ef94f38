/*
 * Drives a detail list for one context item, whose comments are paged in over the network and
 * appended live from socket events. loadComments stamps each request with a fresh UUID, and only
 * the response carrying the current UUID reaches onCommentsLoaded, so an older in-flight page is
 * dropped. Two flags add optional footer rows after the comments: first the posting-new-comment
 * row, then the someone-is-editing row. Their positions are derived from the flags and
 * getItemCount, so a flag must be set before an insert is notified and cleared only after a
 * removal is notified. The on...Post methods change the local context item after user actions. The
 * holders map generic taps and swipes to network-specific actions before the base class handles
 * them.
 */
package dk.melvono.falconengage.ui.adapters.base;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.constraintlayout.widget.Group;
import androidx.core.content.ContextCompat;

import butterknife.BindView;

import com.daimajia.swipe.SwipeLayout;
import com.squareup.picasso.Picasso;

import dk.melvono.falconcore.utils.ScreenUtils;
import dk.melvono.falconengage.App;
import dk.melvono.falconengage.R;
import dk.melvono.falconengage.events.EngageItemActionEvent;
import dk.melvono.falconengage.models.EngageConversationFilter;
import dk.melvono.falconengage.models.EngageItem;
import dk.melvono.falconengage.models.Falcon;
import dk.melvono.falconengage.models.Prediction;
import dk.melvono.falconengage.models.Sender;
import dk.melvono.falconengage.network.Network;
import dk.melvono.falconengage.network.event.CommentEngageItemEvent;
import dk.melvono.falconengage.network.event.GetCommentsForEngageItemEvent;
import dk.melvono.falconengage.network.event.GetEngageItemEvent;
import dk.melvono.falconengage.network.socketevent.SocketEvent;
import dk.melvono.falconengage.tracking.TrackingUtils;
import dk.melvono.falconengage.ui.widget.MediaContainer;
import dk.melvono.falconengage.ui.widget.RoundedTransformation;
import dk.melvono.falconengage.ui.widget.SwipeActionView;
import dk.melvono.falconengage.utils.Constants;
import dk.melvono.falconengage.utils.EngageItemActionUtils;
import dk.melvono.falconengage.utils.EngageItemUtils;
import dk.melvono.falconengage.utils.Utils;

import java.util.List;
import java.util.Locale;
import java.util.UUID;

import pl.tajchert.sample.DotsTextView;

/**
 * <p>
 * This adapter is a generic adapter meant to be used for list screens that handles comments. This adapter contains
 * common methods & fields regarding comments
 * </p>
 *
 */
public abstract class GenericCommentsAdapter extends BaseEngageItemAdapter {
    /**
     * Token of the most recent comments request. Each loadComments call replaces it, and onEvent
     * ignores responses carrying any other value; it is null until the first load.
     */
    protected String mCurrentUUID;

    /**
     * View types for the comment rows and the two optional footer rows.
     */
    protected static final int VIEW_TYPE_COMMENT = 102;
    protected static final int VIEW_TYPE_NEW_ITEM = 103;
    protected static final int VIEW_TYPE_USER_EDITING = 104;

    /**
     * True while the editing footer row is shown; that row is always the last one.
     */
    private boolean mIsUserEditing;
    /**
     * True while the posting footer row is shown; it sits just before the editing row when both
     * are on.
     */
    private boolean mIsPostingNewItem;
    /**
     * Passed unchanged to each comments request; stays null unless setFilter is called.
     */
    protected EngageConversationFilter mFilter;


    /**
     * Most of the adapter dereferences the context item without a null check, so it should be
     * non-null for loading, reply matching and the holders.
     */
    public GenericCommentsAdapter(Context context, EngageItem contextEngageItem) {
        super(context);
        setContextEngageItem(contextEngageItem);
    }

    /**
     * Takes effect from the next loadComments call; a request already sent keeps the filter it was
     * sent with.
     */
    public void setFilter(EngageConversationFilter filter) {
        this.mFilter = filter;
    }

    /**
     * Starts one page request at offset for up to limit comments, keyed by the context item's
     * content id. The new UUID supersedes any earlier request, so a page still in flight from a
     * previous call is discarded when it arrives. The tracking callback is built from the same
     * item and offset.
     */
    @SuppressWarnings("ConstantConditions")
    protected void loadComments(int offset, int limit) {
        mCurrentUUID = UUID.randomUUID().toString();
        Network.getCommentsForEngageItem(mFilter, mContextEngageItem.getFalcon().getContentId(), offset, limit, mCurrentUUID, TrackingUtils.buildConversationTrackingCallback(mContextEngageItem, offset));
    }

    /**
     * Hook for subclasses, reached only with the response to the latest request.
     */
    protected void onCommentsLoaded(GetCommentsForEngageItemEvent event) {
    }

    /**
     * Load next page
     */
    protected void loadNextPage() {
        // The offset is the number of comments already held, so the next page starts right after
        // them: with 40 loaded, comments from index 40 on are requested, up to the comments query
        // limit.
        loadComments(getEngageItemCount(), Constants.NETWORK_QUERY_LIMIT_COMMENTS);
    }

    /**
     * Subscriber entry for comment pages. TextUtils.equals compares the two UUIDs without throwing
     * on null.
     */
    @SuppressWarnings("unused")
    public void onEvent(GetCommentsForEngageItemEvent event) {
        if (TextUtils.equals(mCurrentUUID, event.getUUID())) {
            onCommentsLoaded(event);
        }
    }

    /**
     * Empty hook for subclasses.
     */
    public void onPostLoaded(GetEngageItemEvent event) {
    }

    @Override
    public int findAdapterPositionByItemId(String id) {
        // The context item is the top row, so its id resolves to position 0 without searching the
        // comments; all other ids use the base lookup.
        if (mContextEngageItem != null && TextUtils.equals(id, mContextEngageItem.getFalcon().getId())) {
            return 0;
        }
        return super.findAdapterPositionByItemId(id);
    }

    public String getCurrentUUID() {
        return mCurrentUUID;
    }

    /**
     * Shows, hides or refreshes the editing footer from the current list of editing events; an
     * empty list means nobody is editing.
     */
    @Override
    protected void onContextItemEditingEventsUpdated(List<SocketEvent.Message> editingEvents) {
        boolean isEditing = !editingEvents.isEmpty();
        // Only a change of state inserts or removes the row. The footer position depends on the
        // flag, so the order of flag change and notify call matters.
        if (isEditing != mIsUserEditing) {
            if (mIsUserEditing) {
                // The position is read while the flag is still true; with the flag false
                // getUserEditingFooterPosition returns -1 and the removal would target no row.
                notifyItemRemoved(getUserEditingFooterPosition());
                mIsUserEditing = false;
            } else {
                // Set before notifying, so the position counts the new row as getItemCount() - 1.
                mIsUserEditing = true;
                notifyItemInserted(getUserEditingFooterPosition());
            }
        } else if (isEditing) {
            // Still editing but the events changed, for example a second editor joined: a partial
            // update lets the footer redraw its name and count.
            updateView(getUserEditingFooterPosition(), UPDATE_POST_INTERACTION_EDITING);
        }
    }

    /**
     * Adds a reply pushed over the socket when it belongs to the context item: either its parent
     * id is the context item's id, or it has no parent and its content id equals that id. Anything
     * else is ignored. The context item's falcon id must be non-null, since equals is called on
     * it.
     */
    @Override
    protected void onSocketEventAddReply(SocketEvent.Message message, EngageItem engageItem) {
        final Falcon falcon = engageItem.getFalcon();
        String contentId = falcon.getContentId();
        String parentId = falcon.getParentId();
        String itemId = mContextEngageItem.getFalcon().getId();
        if (itemId.equals(parentId) || (parentId == null && itemId.equals(contentId))) {
            // addItem stores the reply, then onNewItemAdded is called with the same item.
            addItem(engageItem);
            onNewItemAdded(engageItem);
        }

    }

    /**
     * Any comment-post result removes the posting footer; the event's content is not inspected, so
     * results for other items clear it too.
     */
    @SuppressWarnings("unused")
    public void onEvent(CommentEngageItemEvent event) {
        setPostingNewItem(false);
    }

    /**
     * Same ordering rule as the editing footer: set the flag before notifying an insert, clear it
     * after notifying a removal. Passing the current state again does nothing.
     */
    public void setPostingNewItem(boolean isPosting) {
        if (isPosting != mIsPostingNewItem) {
            if (mIsPostingNewItem) {
                notifyItemRemoved(getNewItemFooterPosition());
                mIsPostingNewItem = false;
            } else {
                mIsPostingNewItem = true;
                notifyItemInserted(getNewItemFooterPosition());
            }
        }
    }

    public boolean isPostingNewItem() {
        return mIsPostingNewItem;
    }

    public boolean isUserEditing() {
        return mIsUserEditing;
    }

    /**
     * Zero, one or two footer rows, one for each active flag.
     */
    @Override
    protected int getFooterCount() {
        int count = 0;
        if (mIsPostingNewItem) {
            count++;
        }
        if (mIsUserEditing) {
            count++;
        }
        return count;
    }

    /**
     * Rows between the headers and the footers are comments. A footer whose flag is off has
     * position -1, which no row matches. Example with getItemCount() 8, one header and both
     * footers: positions 1 to 5 are comments, 6 is the posting row and 7 the editing row. Position
     * 0, like any header position, matches none of these branches and throws.
     */
    @Override
    public int getItemViewType(int position) {
        if (position >= getHeaderCount() && position < getItemCount() - getFooterCount()) {
            return VIEW_TYPE_COMMENT;
        } else if (position == getNewItemFooterPosition()) {
            return VIEW_TYPE_NEW_ITEM;
        } else if (position == getUserEditingFooterPosition()) {
            return VIEW_TYPE_USER_EDITING;
        } else {
            throw new IllegalArgumentException(String.format("Undefined view type for adapter position: %d", position));
        }
    }

    /**
     * Inflates the layout for the given view type; an unknown type throws.
     */
    @Override
    public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());
        switch (viewType) {
            case VIEW_TYPE_COMMENT:
                return new EngageCommentViewHolder(mLayoutInflater.inflate(R.layout.list_item_detail_comment, parent, false));
            case VIEW_TYPE_NEW_ITEM:
                return new NewItemViewHolder(layoutInflater.inflate(R.layout.list_item_detail_comment_newcontent, parent, false));
            case VIEW_TYPE_USER_EDITING:
                return new UserEditingViewHolder(layoutInflater.inflate(R.layout.list_item_detail_comment_editing, parent, false));
            default:
                throw new IllegalArgumentException(String.format("Unimplemented view type: %d", viewType));
        }
    }

    /**
     * The posting row comes before the editing row, so it is second from last when both are on and
     * last otherwise; -1 when it is off.
     */
    private int getNewItemFooterPosition() {
        return mIsPostingNewItem ? (getItemCount() - (mIsUserEditing ? 2 : 1)) : -1;
    }

    /**
     * The last row whenever it is shown, -1 when off.
     */
    private int getUserEditingFooterPosition() {
        return mIsUserEditing ? (getItemCount() - 1) : -1;
    }

    /**
     * Increase the comment count of the top post the adapter.
     */
    public void increasePostCommentCount() {
        EngageItemActionUtils.increaseParentCommentCount(mContextEngageItem);
    }

    /**
     * Update marked as spam post state
     *
     * @param isSpam the state
     */
    public void onMarkedAsSpamPost(boolean isSpam) {
        // A missing Prediction is created and attached to the context item first, so the flag
        // always has an object to be stored in.
        Prediction prediction = mContextEngageItem.getPrediction();
        if (prediction == null) {
            prediction = new Prediction();
            mContextEngageItem.setPrediction(prediction);
        }
        // Stored as an int: 1 for spam, 0 otherwise.
        prediction.setUserSpam(isSpam ? 1 : 0);
    }

    /**
     * Update message sentiment set by user
     *
     * @param userSentiment the new sentiment
     */
    public void onChangedSentimentPost(int userSentiment) {
        // Same lazy creation as in onMarkedAsSpamPost; both branches store the sentiment.
        Prediction prediction = mContextEngageItem.getPrediction();
        if (prediction == null) {
            prediction = new Prediction();
            prediction.setUserSentiment(userSentiment);
            mContextEngageItem.setPrediction(prediction);
        } else {
            prediction.setUserSentiment(userSentiment);
        }
    }

    /**
     * Update message priority set by user
     *
     * @param userPriority the new priority
     */
    public void onChangedPriorityPost(int userPriority) {
        // Same lazy creation, this time for the user priority level.
        Prediction prediction = mContextEngageItem.getPrediction();
        if (prediction == null) {
            prediction = new Prediction();
            prediction.setUserPriorityLevel(userPriority);
            mContextEngageItem.setPrediction(prediction);
        } else {
            prediction.setUserPriorityLevel(userPriority);
        }
    }

    /**
     * Update message assignee id
     *
     * @param assigneeId the assignee
     */
    public void onAssignedPost(String assigneeId) {
        // Only the model changes; no notify call is made here. The context item's falcon must be
        // non-null.
        mContextEngageItem.getFalcon().setAssigneeId(assigneeId);
    }

    /**
     * Update message assignee id
     */
    public void onUnassignedPost() {
        mContextEngageItem.getFalcon().setAssigneeId("");
    }

    /**
     * Update the liked by field for a facebook post
     *
     * @param user the user liking the post
     */
    public void onLikedFacebookPost(String user) {
        // getFacebook() is dereferenced without a check, so this needs a context item that carries
        // Facebook data.
        mContextEngageItem.getFacebook().setLikedBy(user);
    }

    /**
     * Reset the liked by field for a facebook post
     */
    public void onUnlikedFacebookPost() {
        mContextEngageItem.getFacebook().setLikedBy("");
    }

    /**
     * Get the adapter location of a comment or reply from a comment id. If the comment id corresponds
     * to a top item, it will contain only the parent (from 0 to n-1). If the comment id corresponds
     * to a reply, the parent of the reply will be present with the position of the reply in the array
     */
    protected int[] findCommentOrReplyPositionByCommentId(String commentId) {
        // Scans comments in order and, within each, its replies, returning the first id match. The
        // indices are into mItems, with no header offset added. Example: the second reply of the
        // third comment gives {2, 1}; the third comment itself gives {2, -1}; no match gives {-1,
        // -1}.
        int commentCount = mItems.size();
        for (int i = 0; i < commentCount; i++) {
            EngageItem comment = mItems.get(i);
            if (comment.getFalcon().getId().equals(commentId)) {
                return new int[]{i, -1};
            }
            // A null reply list counts as empty.
            List<EngageItem> replies = comment.getReplies();
            int replyCount = replies != null ? replies.size() : 0;
            for (int j = 0; j < replyCount; j++) {
                EngageItem reply = replies.get(j);
                if (reply.getFalcon().getId().equals(commentId)) {
                    return new int[]{i, j};
                }
            }
        }
        return new int[]{-1, -1};
    }

    /**
     * Row holder for ordinary comments; it shows the replies count whenever the item has replies.
     */
    protected class EngageCommentViewHolder extends EngageDetailItemViewHolder {

        EngageCommentViewHolder(View view) {
            super(view);
        }

        /**
         * The listener is set on every bind because it depends on the bound item's network and
         * type, and a recycled holder moves between items.
         */
        @Override
        protected void bind(Context context, int position, EngageItem item) {
            super.bind(context, position, item);
            Constants.NetworkType networkType = Constants.NetworkType.getNetworkTypeFromString(item.getFalcon().getNetwork());
            boolean isDirectMessage = EngageItemUtils.isDirectMessage(item.getFalcon().getType());

            // This replaces the touch listener set in the constructor. Non-DM Facebook and Twitter
            // items, YouTube and LinkedIn use ACTION_CLICK, which onAction remaps. All other items use
            // ACTION_ITEM_DISABLED, which passes through to the base class unchanged.
            if ((networkType.equals(Constants.NetworkType.FACEBOOK) && (!isDirectMessage)) ||
                    (networkType.equals(Constants.NetworkType.TWITTER) && (!isDirectMessage)) ||
                    (networkType.equals(Constants.NetworkType.YOUTUBE)) ||
                    (networkType.equals(Constants.NetworkType.LINKEDIN))) {
                mContentView.setOnTouchListener(new SwipeActionTouchListener(EngageItemActionEvent.ACTION_CLICK));
            } else {
                mContentView.setOnTouchListener(new SwipeActionTouchListener(EngageItemActionEvent.ACTION_ITEM_DISABLED));
            }
        }

        @Override
        protected boolean showRepliesButton() {
            return true;
        }
    }

    /**
     * Shared holder for detail rows. Swipe actions are configured once per holder from the context
     * item, row content is set in bind, and the base class's state callbacks restyle the row.
     */
    public abstract class EngageDetailItemViewHolder extends BaseSwipeEngageItemViewHolder {

        @BindView(R.id.list_item_detail_container)
        protected SwipeLayout mContainer;

        @BindView(R.id.list_item_detail_action1)
        protected SwipeActionView mSwipeAction1;
        @BindView(R.id.list_item_detail_action1_sepLine)
        protected View mSwipeAction1Sepline;
        @BindView(R.id.list_item_detail_action2)
        protected SwipeActionView mSwipeAction2;
        @BindView(R.id.list_item_detail_action_delete)
        protected SwipeActionView mSwipeActionDelete;
        @BindView(R.id.list_item_detail_action_mark_as_read)
        protected SwipeActionView mSwipeActionMarkAsRead;

        @BindView(R.id.list_item_detail_item_root)
        protected ViewGroup mContentView;          // Contains main item content, as opposed to contained sub-item
        @BindView(R.id.list_item_detail_item_notmarkedasreadaccent)
        protected View mAccentNotMarkedAsRead;       // Accentuates the unread item

        @BindView(R.id.list_item_detail_item_avatar)
        protected ImageView mIVAvatar;             // Avatar
        @BindView(R.id.list_item_detail_item_badge)
        protected ImageView mIVBadge;              // Badge, aligned with Avatar

        @BindView(R.id.list_item_detail_item_name)
        protected TextView mTVName;                // Name
        @BindView(R.id.list_item_detail_item_headline)
        protected TextView mTVHeadline;            // Sender headline
        @BindView(R.id.list_item_detail_item_time)
        protected TextView mTVTime;                // Time
        @BindView(R.id.list_item_detail_item_message)
        protected TextView mTVMessage;             // Message content

        @BindView(R.id.list_item_detail_item_media_container)
        protected MediaContainer mMediaContainer;

        // Messages details status
        @BindView(R.id.list_item_detail_item_status_liked)
        protected ImageView mIVStatusLiked;
        @BindView(R.id.list_item_detail_item_status_retweeted)
        protected ImageView mIVStatusRetweeted;
        @BindView(R.id.list_item_detail_item_status_favorited)
        protected ImageView mIVStatusFavorited;

        // Has replies
        @BindView(R.id.list_item_detail_item_replies)
        protected Group mGroupReplies;
        @BindView(R.id.list_item_detail_item_repliesText)
        protected TextView mTVRepliesCount;

        /**
         * Everything here depends only on the context item, so it is fixed for the holder's
         * lifetime; the row's own state is applied in bind and the handle callbacks.
         */
        public EngageDetailItemViewHolder(View v) {
            super(v);

            final Context context = v.getContext();

            mTVTime.setTypeface(App.getTypeface(App.TYPEFACE_OPENSANS_LIGHT));
            mTVRepliesCount.setTypeface(App.getTypeface(App.TYPEFACE_OPENSANS_SEMI_BOLD));

            // All optional swipe buttons start hidden, and only the network branches below reveal
            // them.
            mSwipeAction1.setVisibility(View.GONE);
            mSwipeAction2.setVisibility(View.GONE);
            mSwipeAction1Sepline.setVisibility(View.GONE);

            // Network, message type and connection state come from the context item, not from the
            // row's own item. Direct messages get no right swipe and no like, favorite or retweet
            // buttons.
            Constants.NetworkType networkType = EngageItemUtils.getNetworkType(mContextEngageItem);
            boolean isDirectMessage = EngageItemUtils.isDirectMessage(mContextEngageItem);
            boolean isDisconnected = EngageItemUtils.isChannelDisconnected(mContextEngageItem);

            // Actions
            mContainer.setRightSwipeEnabled(!isDirectMessage);
            // Facebook shows one button, like; Twitter shows favorite and retweet with a separator
            // between them; other networks show none.
            if (!isDirectMessage) {
                switch (networkType) {
                    case FACEBOOK:
                        mSwipeAction1.setVisibility(View.VISIBLE);
                        mSwipeAction1.setIcon(R.drawable.selector_ic_like);
                        break;
                    case TWITTER:
                        mSwipeAction1.setVisibility(View.VISIBLE);
                        mSwipeAction2.setVisibility(View.VISIBLE);
                        mSwipeAction1Sepline.setVisibility(View.VISIBLE);

                        mSwipeAction1.setIcon(R.drawable.selector_ic_twitterlike);
                        mSwipeAction2.setIcon(R.drawable.selector_ic_retweet);
                        break;
                }
            }

            // Set action buttons behaviour
            if (mSwipeAction1.getVisibility() != View.GONE) {
                // Only visible buttons get a listener; on a disconnected channel they stay visible
                // but disabled.
                mSwipeAction1.setTextColor(ContextCompat.getColor(context, R.color.selector_text_color_info));
                mSwipeAction1.setOnTouchListener(new SwipeActionTouchListener(EngageItemActionEvent.ACTION_1));
                mSwipeAction1.setEnabled(!isDisconnected);
            }
            if (mSwipeAction2.getVisibility() != View.GONE) {
                mSwipeAction2.setTextColor(ContextCompat.getColor(context, R.color.selector_text_color_info));
                mSwipeAction2.setOnTouchListener(new SwipeActionTouchListener(EngageItemActionEvent.ACTION_2));
                mSwipeAction2.setEnabled(!isDisconnected);
            }
            // Taps on the row body report ACTION_CLICK, which onAction remaps;
            // EngageCommentViewHolder replaces this listener in bind.
            mContentView.setOnTouchListener(new SwipeActionTouchListener(EngageItemActionEvent.ACTION_CLICK));
            mSwipeActionDelete.setOnTouchListener(new SwipeActionTouchListener(EngageItemActionEvent.ACTION_DELETE));
            mSwipeActionMarkAsRead.setOnTouchListener(new SwipeActionTouchListener(EngageItemActionEvent.ACTION_MARK_AS_READ));

            // Message copy to clipboard.
            mTVMessage.setMovementMethod(LinkMovementMethod.getInstance());
            mTVMessage.setTypeface(App.getTypeface(App.TYPEFACE_OPENSANS_LIGHT));
            // Long-pressing the message copies that row's raw message text to the clipboard under
            // the label "Falcon".
            mTVMessage.setOnLongClickListener(v1 -> {

                // The item is looked up by the adapter position at press time, so a recycled
                // holder copies the item it currently shows.
                EngageItem engageItem = GenericCommentsAdapter.this.getEngageItem(getAdapterPosition());
                if (engageItem != null) {
                    ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
                    if (clipboard != null) {
                        ClipData clip = ClipData.newPlainText("Falcon", engageItem.getMessage());
                        clipboard.setPrimaryClip(clip);
                        Toast.makeText(context, "Note saved to clipboard", Toast.LENGTH_SHORT).show();
                    }
                }

                // Returning false reports the long press as not consumed.
                return false;
            });

        }

        /**
         * Lets the base swipe holder open and close this row's SwipeLayout.
         */
        @Override
        protected SwipeLayout getSwipeLayout() {
            return mContainer;
        }

        @Override
        protected void bind(Context context, int position, EngageItem item) {
            super.bind(context, position, item);

            // Hidden by default; handlePostAssigned and handlePostDeleted show the badge for
            // assigned or deleted items.
            mIVBadge.setVisibility(View.GONE);

            // Avatar
            EngageItemUtils.loadChannelAvatar(item, mIVAvatar);

            // Name
            Sender sender = item.getSender();
            // The sender must be non-null. With name N and handle h the row shows "N @h"; without
            // a handle it shows just N.
            if (sender.getHandle() != null) {
                mTVName.setText(String.format("%s @%s", sender.getName(), sender.getHandle()));
            } else {
                mTVName.setText(sender.getName());
            }

            // Headline
            if (sender.getHeadline() != null && (!sender.getHeadline().isEmpty())) {
                // The headline is shown only when it is non-null and non-empty; otherwise the view
                // is collapsed.
                mTVHeadline.setText(sender.getHeadline());
                mTVHeadline.setVisibility(View.VISIBLE);
            } else {
                mTVHeadline.setVisibility(View.GONE);
            }

            // Time
            String dateString = item.getMeta().getCreatedDate();
            // EngageItemUtils turns the created date string into the row's display time.
            mTVTime.setText(EngageItemUtils.getEngageFeedEventStringFromDate(context, dateString));

            // MediaContainer container
            mMediaContainer.setup(item);

            // Replies
            List<EngageItem> replies = item.getReplies();
            // Shown only if the holder allows it and the item has replies. One reply uses the
            // singular label and any other count the plural, so 3 replies show "3 " followed by
            // the plural text, with the number formatted in the default locale.
            if (showRepliesButton() && (replies != null) && (!replies.isEmpty())) {
                mGroupReplies.setVisibility(View.VISIBLE);
                int repliesCount = replies.size();
                int stringId = repliesCount == 1 ? R.string.detail_stats_reply_text : R.string.detail_stats_replies_text;
                mTVRepliesCount.setText(String.format(Locale.getDefault(), "%d %s", repliesCount, context.getString(stringId)));
            } else {
                mGroupReplies.setVisibility(View.GONE);
            }

            // Delete Button
            boolean canDelete = EngageItemUtils.canDeleteComment(item, GenericCommentsAdapter.this.getContextEngageItem());
            // The delete button is shown only when EngageItemUtils allows deleting this comment
            // under the context item.
            mSwipeActionDelete.setVisibility(canDelete ? View.VISIBLE : View.GONE);
        }

        /**
         * Whether this holder's rows may show the replies count.
         */
        protected abstract boolean showRepliesButton();

        /**
         * Toggle message item state according to whether it has been opened, responded to, etc..
         *
         * @param position    the adapter position
         * @param engageItem  the engage item
         * @param markAsRead being marked as read or not
         */
        @Override
        protected void handleMarkedPostAsRead(Context context, int position, EngageItem engageItem, boolean markAsRead) {
            // Direct messages, deleted items and read items all use the muted style. Example: an
            // unread, non-deleted public comment gets the bold name, the unread accent and left
            // swipe; marking it read turns all three off.
            boolean useAlternateStyle = EngageItemUtils.isDirectMessage(engageItem) || EngageItemUtils.isDeleted(engageItem) | markAsRead;

            if (useAlternateStyle) {
                Utils.setTextAppearance(mTVName, R.style.EngageFeedSenderAlt);
                mTVName.setTypeface(App.getTypeface(App.TYPEFACE_OPENSANS_REGULAR));
            } else {
                Utils.setTextAppearance(mTVName, R.style.EngageFeedSender);
                mTVName.setTypeface(App.getTypeface(App.TYPEFACE_OPENSANS_BOLD));
            }

            mAccentNotMarkedAsRead.setVisibility(useAlternateStyle ? View.GONE : View.VISIBLE);

            // Left swipe is only possible on rows that still use the unread style.
            mContainer.setLeftSwipeEnabled(!useAlternateStyle);
        }

        /**
         * The favorite state sets three things together: the status icon, action 1's label and its
         * activated state. The Facebook like handler below drives action 1 the same way, since
         * both networks put their first action there.
         */
        @Override
        protected void handleFavoritedTweet(Context context, int position, EngageItem engageItem, boolean isFavorited) {
            mIVStatusFavorited.setVisibility(isFavorited ? View.VISIBLE : View.GONE);
            mSwipeAction1.setText(isFavorited ? R.string.swipe_label_favorited : R.string.swipe_label_favorite);
            mSwipeAction1.setActivated(isFavorited);
        }

        @Override
        protected void handleRetweetedTweet(Context context, int position, EngageItem engageItem, boolean isRetweeted) {
            mIVStatusRetweeted.setVisibility(isRetweeted ? View.VISIBLE : View.GONE);
            mSwipeAction2.setText(isRetweeted ? R.string.swipe_label_retweeted : R.string.swipe_label_retweet);
            mSwipeAction2.setActivated(isRetweeted);
        }

        @Override
        protected void handleLikedStatusFacebookPost(Context context, int position, EngageItem engageItem, boolean showLikes) {
            mIVStatusLiked.setVisibility(showLikes ? View.VISIBLE : View.GONE);
            mSwipeAction1.setText(showLikes ? R.string.swipe_label_liked : R.string.swipe_label_like);
            mSwipeAction1.setActivated(showLikes);
        }

        @Override
        protected void handleItemMessageText(Context context, int position, EngageItem engageItem, CharSequence text) {
            mTVMessage.setText(text);
            // An empty or null text collapses the message view.
            mTVMessage.setVisibility(TextUtils.isEmpty(text) ? View.GONE : View.VISIBLE);
        }

        @Override
        protected void handlePostAssigned(Context context, int position, EngageItem engageItem, String assignee) {
            // An assigned item shows the assigned badge. When unassigned, the badge is hidden only
            // if the item is not deleted, so a deleted badge stays in place.
            if (!TextUtils.isEmpty(assignee)) {
                mIVBadge.setVisibility(View.VISIBLE);
                mIVBadge.setImageResource(R.drawable.ic_assigned_badge);
            } else if (!EngageItemUtils.isDeleted(engageItem)) {
                mIVBadge.setVisibility(View.GONE);
            }
        }

        @Override
        protected void handlePostDeleted(Context context, int position, EngageItem engageItem, boolean isDeleted) {
            // Deleted: muted name, message wrapped in quotes (hello becomes "hello") in the badged
            // style, and the deleted badge. Not deleted: the message text is rebuilt in the normal
            // style, and the badge is hidden unless the item is assigned.
            if (isDeleted) {
                Utils.setTextAppearance(mTVName, R.style.EngageFeedSenderAlt);
                mTVName.setTypeface(App.getTypeface(App.TYPEFACE_OPENSANS_REGULAR));

                mTVMessage.setText("\"".concat(engageItem.getMessage()).concat("\""));
                Utils.setTextAppearance(mTVMessage, R.style.EngageFeedTextBadged);

                mIVBadge.setVisibility(View.VISIBLE);
                mIVBadge.setImageResource(R.drawable.ic_deleted_badge);
            } else {
                // A restored item shows its message again without the quotes.
                handleItemMessageText(context, position, engageItem, EngageItemUtils.buildItemMessageText(engageItem));
                Utils.setTextAppearance(mTVMessage, R.style.EngageFeedText);
                if (!EngageItemUtils.isAssigned(engageItem)) {
                    mIVBadge.setVisibility(View.GONE);
                }
            }
            // A deleted item cannot be swiped in either direction.
            mContainer.setSwipeEnabled(!isDeleted);
        }

        /**
         * Translates the generic action from a touch listener into a network-specific one, then
         * hands the result to the base class. Actions not listed here pass through unchanged, as
         * does any action when no item is bound.
         */
        @Override
        protected void onAction(int action) {
            EngageItem item = getCurrentItem();
            if (item != null) {
                Constants.NetworkType networkType = EngageItemUtils.getNetworkType(item);
                // Map the generic swipe actions to network specific actions
                switch (action) {
                    // Example: tapping a Facebook comment row gives ACTION_VIEW_REPLIES, while
                    // tapping a Twitter row gives ACTION_BEGIN_ADD_REPLY.
                    case EngageItemActionEvent.ACTION_CLICK:
                        switch (networkType) {
                            case FACEBOOK:
                            case YOUTUBE:
                                // On Facebook and YouTube, tapping a comment other than the
                                // context item shows its replies. The context item itself and
                                // other networks begin a reply.
                                if (EngageItemUtils.getEngageItemLevel(item) == Constants.EngageItemLevel.COMMENT
                                        && item != getParentItem()) {
                                    // The context-item test compares object references, so only
                                    // the very same instance counts as the context item.
                                    action = EngageItemActionEvent.ACTION_VIEW_REPLIES;
                                } else {
                                    action = EngageItemActionEvent.ACTION_BEGIN_ADD_REPLY;
                                }
                                break;
                            default:
                                action = EngageItemActionEvent.ACTION_BEGIN_ADD_REPLY;
                                break;
                        }
                        break;
                    case EngageItemActionEvent.ACTION_1:
                        // The swipe layout is closed before acting. Networks without this action
                        // map to ACTION_NONE.
                        mContainer.close(true);
                        switch (networkType) {
                            case FACEBOOK:
                                action = EngageItemActionEvent.ACTION_LIKE;
                                break;
                            case TWITTER:
                                action = EngageItemActionEvent.ACTION_FAVORITE;
                                break;
                            default:
                                action = EngageItemActionEvent.ACTION_NONE;
                                break;
                        }
                        break;
                    case EngageItemActionEvent.ACTION_2:
                        mContainer.close(true);
                        switch (networkType) {
                            case TWITTER:
                                action = EngageItemActionEvent.ACTION_RETWEET;
                                break;
                            default:
                                action = EngageItemActionEvent.ACTION_NONE;
                                break;
                        }
                        break;
                    // Mark-as-read keeps its action and only closes the swipe layout first.
                    case EngageItemActionEvent.ACTION_MARK_AS_READ:
                        mContainer.close(true);
                        break;
                }
            }

            super.onAction(action);
        }

        /**
         * The context item is the parent of every detail row in this adapter.
         */
        @Override
        protected EngageItem getParentItem() {
            return mContextEngageItem;
        }

    }

    /**
     * Footer row shown while a comment is being posted, with the signed-in user's avatar and the
     * new-comment label.
     */
    protected class NewItemViewHolder extends BaseViewHolder {
        @BindView(R.id.list_item_detail_comment_newcontent_avatar)
        ImageView mFooterViewNewCommentCellAvatar;
        @BindView(R.id.list_item_detail_comment_newcontent_name)
        TextView mFooterViewNewCommentCellName;

        /**
         * All content depends only on the current user, so it is set here once and bind does
         * nothing.
         */
        NewItemViewHolder(View view) {
            super(view);

            final Context context = view.getContext();

            String profilePicURL = App.data.getUserEnvironment().getProfilePicture();
            // 64 dp converted to pixels, used both for the resize and for the Facebook picture
            // request.
            int dims = (int) ScreenUtils.convertDpToPixel(64, App.getAppContext());
            if (!TextUtils.isEmpty(profilePicURL)) {
                // Spaces in the profile picture URL are encoded as %20. The image is shrunk to fit
                // 64 dp but never enlarged, then passed through RoundedTransformation.
                Picasso.get().load(profilePicURL.replace(" ", "%20")).placeholder(App.getDefaultAvatar()).resize(dims, dims).onlyScaleDown().transform(new RoundedTransformation()).into(mFooterViewNewCommentCellAvatar);
            } else if (!TextUtils.isEmpty(App.data.getUserEnvironment().getFbId())) {
                // Without a profile picture URL, a picture URL is built from the user's Facebook
                // id at the same size; with neither, no image is loaded here.
                String facebookProfileURL = dk.melvono.falconcore.utils.Utils.getProfilePictureURLFromFacebookID(App.data.getUserEnvironment().getFbId(), dims, dims);
                Picasso.get().load(facebookProfileURL).placeholder(App.getDefaultAvatar()).transform(new RoundedTransformation()).into(mFooterViewNewCommentCellAvatar);
            }

            mFooterViewNewCommentCellName.setText(context.getString(R.string.detail_action_newcomment));
            mFooterViewNewCommentCellName.setTypeface(App.getTypeface(App.TYPEFACE_OPENSANS_BOLD));
        }

        @Override
        protected void bind(Context context, int position) {
        }
    }

    /**
     * Footer row naming who is currently editing a comment on the context item, next to an
     * animated dots view.
     */
    protected class UserEditingViewHolder extends BaseViewHolder {
        @BindView(R.id.list_item_detail_comment_editing_avatar)
        ImageView mFooterViewIsEditingViewAvatar;
        @BindView(R.id.list_item_detail_comment_editing_name)
        TextView mFooterViewIsEditingViewName;
        @BindView(R.id.list_item_detail_comment_editing_dots)
        DotsTextView mFooterViewIsEditingDotsView;

        UserEditingViewHolder(View view) {
            super(view);

            mFooterViewIsEditingViewName.setTypeface(App.getTypeface(App.TYPEFACE_OPENSANS_SEMI_BOLD));
        }

        /**
         * bind and the editing updates both go through refresh, so the row reflects the latest
         * editing events.
         */
        @Override
        protected void bind(Context context, int position) {
            refresh();
        }

        @Override
        protected void update(Context context, int position, ViewUpdate update) {
            // The adapter sends UPDATE_POST_INTERACTION_EDITING while editing continues, so only
            // that type triggers a refresh.
            switch (update.type) {
                case UPDATE_POST_INTERACTION_EDITING:
                    refresh();
                    break;
            }
        }

        /**
         * Reads the editing events for the context item. With none, the views keep whatever they
         * last showed.
         */
        void refresh() {
            List<SocketEvent.Message> events = getEditingEvents(mContextEngageItem.getId());
            int count = events.size();

            if (count > 0) {
                String id = events.get(0).getUserId();
                String name = Utils.findUserNameFromId(id);
                // One editor shows their name; more show the first editor's name plus the count of
                // the others, so three editors give "name +2".
                if (count == 1) {
                    mFooterViewIsEditingViewName.setText(name);
                } else {
                    mFooterViewIsEditingViewName.setText(name.concat(" +").concat(String.valueOf(count - 1)));
                }

                // Index 0 holds an image URL and index 1 a Facebook id. When both are empty, the
                // default avatar drawable is used.
                String[] imageUrlAndId = Utils.findImageResourcesFromId(id);
                // 32 dp converted to pixels for the avatar request.
                int dims = (int) ScreenUtils.convertDpToPixel(32, App.getAppContext());
                if (!TextUtils.isEmpty(imageUrlAndId[0])) {
                    Picasso.get().load(imageUrlAndId[0].replace(" ", "%20")).placeholder(App.getDefaultAvatar()).resize(dims, dims).onlyScaleDown().transform(new RoundedTransformation()).into(mFooterViewIsEditingViewAvatar);
                } else if (!TextUtils.isEmpty(imageUrlAndId[1])) {
                    String facebookAvatarUrl = dk.melvono.falconcore.utils.Utils.getProfilePictureURLFromFacebookID(imageUrlAndId[1], dims, dims);
                    Picasso.get().load(facebookAvatarUrl).placeholder(App.getDefaultAvatar()).transform(new RoundedTransformation()).into(mFooterViewIsEditingViewAvatar);
                } else {
                    Picasso.get().load(R.drawable.ic_avatar).transform(new RoundedTransformation()).into(mFooterViewIsEditingViewAvatar);
                }
            }
        }
    }
}
