/*
 * Shows a paged list of engage items for one EngageFilter, with a single loader footer row after
 * the items. loadItems asks Network for a page that starts at the current item count and tags the
 * request with a fresh UUID. Only a GetEngageFeedEvent with that UUID is accepted; it records the
 * server total, appends the items and clears the fetching flag. An OnUpdatedHomeFeedEvent for an
 * equal filter is passed to updateItemRange and, when ordered "desc", can prepend newer items.
 * ItemViewHolder draws each row and reacts to read, delete, assign, viewing and like changes,
 * while FooterViewHolder shows either a spinner or end-of-list text.
 */
package dk.melvono.falconengage.ui.adapters.posts;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.BindView;

import com.daimajia.swipe.SwipeLayout;
import com.squareup.picasso.Picasso;

import dk.melvono.falconengage.App;
import dk.melvono.falconengage.R;
import dk.melvono.falconengage.events.EngageItemActionEvent;
import dk.melvono.falconengage.events.OnUpdatedHomeFeedEvent;
import dk.melvono.falconengage.models.EngageFilter;
import dk.melvono.falconengage.models.EngageItem;
import dk.melvono.falconengage.network.Network;
import dk.melvono.falconengage.network.event.GetEngageFeedEvent;
import dk.melvono.falconengage.network.socketevent.SocketEvent.Message;
import dk.melvono.falconengage.tracking.TrackingUtils;
import dk.melvono.falconengage.ui.adapters.base.BaseEngageItemAdapter;
import dk.melvono.falconengage.ui.adapters.base.BaseViewHolder;
import dk.melvono.falconengage.ui.widget.SwipeActionView;
import dk.melvono.falconengage.utils.Constants;
import dk.melvono.falconengage.utils.Constants.ContentType;
import dk.melvono.falconengage.utils.Constants.NetworkStatus;
import dk.melvono.falconengage.utils.Constants.NetworkType;
import dk.melvono.falconengage.utils.EngageFilterUtils;
import dk.melvono.falconengage.utils.EngageItemUtils;
import dk.melvono.falconengage.utils.Utils;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import timber.log.Timber;

public class FeedAdapter extends BaseEngageItemAdapter {
    /**
     * getItemViewType returns these view types and onCreateViewHolder switches on them. Positions
     * below the engage item count are items, and every other position is the footer.
     */
    private static final int VIEWTYPE_ITEM = 0;
    private static final int VIEWTYPE_FOOTER = 1;

    private EngageFilter mFilter;

    /**
     * Id of the most recent feed request. Each loadItems call replaces it, so a response to any
     * earlier request no longer matches and is dropped.
     */
    private String mCurrentUUID;

    /**
     * Total reported by the last accepted response. Until one arrives it stays -1, and any item
     * count is at least -1, so isEndOfList is true and tryLoadNextPage does nothing. The first
     * page must therefore come from loadItems or onRefresh.
     */
    private int mTotalPosts = -1;
    /**
     * Set by loadItems and cleared only when the matching response is handled. While it is set,
     * tryLoadNextPage starts no overlapping request.
     */
    private boolean mIsFetchingItems = false;
    /**
     * Changed only through setShowFooter, which keeps the list notifications in step with
     * getFooterCount.
     */
    private boolean mShowFooter = false;
    /**
     * Passed only to the feed-viewed tracking callback built in loadItems.
     */
    private boolean isPresetFilter;

    public FeedAdapter(Context context) {
        super(context);
    }

    public String getCurrentUUID() {
        return mCurrentUUID;
    }

    /**
     * This only stores the filter and does not reload anything. Rows already shown stay until
     * onRefresh or loadItems runs.
     */
    public void setFilter(EngageFilter filter, boolean isPreset) {
        mFilter = filter;
        this.isPresetFilter = isPreset;
    }

    public EngageFilter getFilter() {
        return mFilter;
    }

    /**
     * Changes the current filter in place, so setFilter must have run first. Sorting uses the same
     * modified date that getGroupingDate groups rows by. New items are only searched for in
     * updates whose applied direction is "desc".
     */
    public void setOrderByDate(boolean descending) {
        mFilter.setSortField("meta.modifiedDate");

        if (descending) {
            mFilter.setSortDirection("desc");
        } else {
            mFilter.setSortDirection("asc");
        }
    }

    /**
     * Rows are grouped by the same modified date that setOrderByDate sorts on.
     */
    @Override
    protected String getGroupingDate(EngageItem item) {
        return item.getMeta().getModifiedDate();
    }

    @Override
    public int getSwipeLayoutResourceId(int position) {
        return R.id.list_item_engagefeed_container;
    }

    @Override
    public void onRefresh() {
        // The list is emptied and the footer removed before reloading, so loadItems takes its
        // offset from the emptied list.
        removeAllItems();
        setShowFooter(false);
        loadItems();
    }

    public void loadItems() {
        // The flag is set before the request goes out, so a tryLoadNextPage call in the meantime
        // is ignored.
        mIsFetchingItems = true;
        // A new id for every request means a slower response to an earlier request is discarded in
        // onEvent.
        mCurrentUUID = UUID.randomUUID().toString();

        // The offset is the number of items already held. For example, with 40 items loaded, the
        // request starts at item 40 and asks for up to limit more.
        final int offset = getEngageItemCount();
        final int limit = Constants.NETWORK_QUERY_LIMIT_POST;

        // The tracking callback receives the same filter, offset and limit as the request it
        // belongs to.
        Network.getEngageFeed(mFilter, offset, limit, mCurrentUUID, TrackingUtils.buildFeedViewedTrackingCallback(mFilter, offset, limit, isPresetFilter));
    }

    public void tryLoadNextPage() {
        // Blocks overlapping requests, and requests once the loaded count has reached the server
        // total.
        if (!mIsFetchingItems && !isEndOfList()) {
            loadItems();
        }
    }

    public void addItems(List<EngageItem> items) {
        addItemsEnd(items);
        // The footer appears once at least one item exists. If a first response is empty, the
        // footer stays hidden.
        setShowFooter(getEngageItemCount() > 0);
    }

    /**
     * Treats the incoming list as newest first and collects every entry that comes before the
     * first one equal to the current top item. For example, incoming [C, B, A] with A on top gives
     * [C, B], prepended in that order. If the top item is not in the incoming list at all, every
     * incoming item is prepended. Because it reads mItems.get(0), onEvent only calls it when
     * getEngageItemCount is above zero.
     */
    public void detectNewItems(List<EngageItem> items) {
        // This stays null when the first incoming item already matches the top item, which selects
        // the "no new items" branch.
        ArrayList<EngageItem> newItems = null;
        EngageItem item = mItems.get(0);

        for (int i = 0; i < items.size(); i++) {
            EngageItem listItem = items.get(i);
            if (EngageItemUtils.equals(listItem, item)) {
                break;
            }
            if (newItems == null) {
                newItems = new ArrayList<>();
            }
            newItems.add(listItem);
        }

        if (newItems != null) {
            Timber.d("%d new items found in update", newItems.size());
            addItemsStart(newItems);
            onNewItemsAdded(newItems);
        } else {
            Timber.d("No new items in update");
        }
    }

    public boolean isEndOfList() {
        // True once the loaded count reaches the reported total. For example, 60 items loaded with
        // a total of 60 means there is nothing more to fetch.
        return getEngageItemCount() >= mTotalPosts;
    }

    @Override
    protected int getFooterCount() {
        return mShowFooter ? 1 : 0;
    }

    /**
     * Acts only on a real change. In both branches, the position getItemCount() - 1 is read while
     * getFooterCount returns 1: the flag is set before an insert and cleared after a removal.
     * Reversing either order would notify a position one off from the footer.
     */
    private void setShowFooter(boolean showFooter) {
        if (showFooter != mShowFooter) {
            if (showFooter) {
                mShowFooter = true;
                notifyItemInserted(getItemCount() - 1);
            } else {
                notifyItemRemoved(getItemCount() - 1);
                mShowFooter = false;
            }
        }
    }

    @Override
    public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        switch (viewType) {
            case VIEWTYPE_ITEM:
                return new ItemViewHolder(mLayoutInflater.inflate(R.layout.list_item_engagefeed, parent, false));
            case VIEWTYPE_FOOTER:
                return new FooterViewHolder(mLayoutInflater.inflate(R.layout.list_item_engagefeed_footer_loader, parent, false));
            default:
                // Only the two view types from getItemViewType are expected, and any other value
                // throws.
                throw new IllegalArgumentException(String.format("Illegal view type: %d", viewType));
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Any position outside 0 to count - 1 is treated as the footer. For example, with 20
        // items, position 20 is the footer.
        int count = getEngageItemCount();
        if (position >= 0 && position < count) {
            return VIEWTYPE_ITEM;
        } else {
            return VIEWTYPE_FOOTER;
        }
    }

    public void onEvent(GetEngageFeedEvent event) {
        // A response to another request, including one superseded by a later loadItems, is
        // ignored, and mIsFetchingItems is left unchanged.
        if (!TextUtils.equals(event.getUUID(), mCurrentUUID)) {
            return;
        }

        // The total is stored before the items are added, so isEndOfList already reflects this
        // response when the footer is next bound.
        mTotalPosts = event.getTotal();
        addItems(event.getItems());
        // The flag is cleared only after the items are appended, so the next tryLoadNextPage
        // computes its offset including them.
        mIsFetchingItems = false;
    }

    public void onEvent(OnUpdatedHomeFeedEvent event) {
        // Updates computed for a different filter are ignored.
        if (!EngageFilterUtils.compareEngageFilters(event.getFilterApplied(), mFilter)) {
            return;
        }
        // updateItemRange always receives the update's full list, even when it is empty and
        // nothing else happens.
        updateItemRange(event.getItems());
        if (event.getItems().size() > 0) {
            // With no items held yet, the update is simply appended as a first page. Otherwise,
            // only an update sorted "desc" is scanned, because detectNewItems expects the newest
            // items at the start of the list.
            if (getEngageItemCount() == 0) {
                addItems(event.getItems());
            } else {
                if (event.getFilterApplied().getSortDirection().equals("desc")) {
                    detectNewItems(event.getItems());
                }
            }
        }
    }

    /**
     * The item box and the mark-as-read, assign and delete actions reach onAction() through
     * SwipeActionTouchListener.
     */
    class ItemViewHolder extends BaseSwipeEngageItemViewHolder {
        @BindView(R.id.list_item_engagefeed_container)
        SwipeLayout container;
        @BindView(R.id.list_item_engagefeed_action_mark_as_read)
        SwipeActionView actionMarkAsRead;
        @BindView(R.id.list_item_engagefeed_action_assign)
        SwipeActionView actionAssign;
        @BindView(R.id.list_item_engagefeed_action_delete)
        SwipeActionView actionDelete;
        @BindView(R.id.list_item_engagefeed_item_itembox)
        ViewGroup itemBox;
        @BindView(R.id.list_item_engagefeed_item_notmarkedasreadaccent)
        View notMarkedAsReadAccent;
        @BindView(R.id.list_item_engagefeed_avatar)
        ImageView avatar;
        @BindView(R.id.list_item_engagefeed_badge)
        ImageView badge;
        @BindView(R.id.list_item_engagefeed_title)
        TextView title;
        @BindView(R.id.list_item_engagefeed_time)
        TextView time;
        @BindView(R.id.list_item_engagefeed_message)
        TextView message;
        @BindView(R.id.list_item_engagefeed_network_icn)
        ImageView networkIcn;
        @BindView(R.id.list_item_engagefeed_description)
        TextView description;

        ItemViewHolder(View itemView) {
            super(itemView);

            // The title starts in the bold unread face. updateMarkedAsReadOrDeletedState later
            // switches it to regular for read or deleted rows.
            title.setTypeface(App.getTypeface(App.TYPEFACE_OPENSANS_BOLD));
            time.setTypeface(App.getTypeface(App.TYPEFACE_OPENSANS_LIGHT));
            message.setTypeface(App.getTypeface(App.TYPEFACE_OPENSANS_LIGHT));

            // Action codes passed on to onAction
            itemBox.setOnTouchListener(new SwipeActionTouchListener(EngageItemActionEvent.ACTION_CLICK));
            actionMarkAsRead.setOnTouchListener(new SwipeActionTouchListener(EngageItemActionEvent.ACTION_MARK_AS_READ));
            actionAssign.setOnTouchListener(new SwipeActionTouchListener(EngageItemActionEvent.ACTION_ASSIGN));
            actionDelete.setOnTouchListener(new SwipeActionTouchListener(EngageItemActionEvent.ACTION_DELETE));
        }

        /**
         * Feed rows always report no parent item to the base holder.
         */
        @Override
        protected EngageItem getParentItem() {
            return null;
        }

        /**
         * This is the same container view whose id getSwipeLayoutResourceId returns.
         */
        @Override
        protected SwipeLayout getSwipeLayout() {
            return container;
        }

        @Override
        protected void bind(Context context, int itemAdapterPos, EngageItem item) {
            // Builds the title from the sender name, falling back to the channel name, then adds
            // either a retweet override or the handle, and finally the comment count. For example,
            // sender "Ann", handle "ann" and 3 comments give "Ann @ann (3)".
            super.bind(context, itemAdapterPos, item);

            boolean isDirectMessage = EngageItemUtils.isDirectMessage(item.getFalcon().getType());

            int totalComments = 0;
            // A null comment count is treated as zero, so no count suffix is added.
            if (item.getMeta().getCommentCount() != null) {
                totalComments = item.getMeta().getCommentCount();
            }

            String modifiedDate = item.getMeta().getModifiedDate();

            NetworkType network = NetworkType.getNetworkTypeFromString(item.getFalcon().getNetwork());

            String senderStr = item.getSender().getName();
            // With no sender name, the channel name is used if one is found, and otherwise an
            // empty string.
            if (TextUtils.isEmpty(senderStr)) {
                String channelName = Utils.findChannelNameFromId(item.getChannelId());
                senderStr = channelName != null ? channelName : "";
            }

            // For a Twitter retweet that is not a direct message, the retweeting user's name
            // replaces the sender, and no handle is added. Middle ellipsizing is set only in the
            // handle branch.
            if (network.equals(NetworkType.TWITTER) && !isDirectMessage && EngageItemUtils.isEngageItemTwARetweet(item)) {
                if (!TextUtils.isEmpty(item.getTwitter().getRetweetUserName())) {
                    senderStr = item.getTwitter().getRetweetUserName();
                } else {
                    senderStr = "";
                }
            } else if (item.getSender().getHandle() != null) {
                senderStr = senderStr.concat(" @").concat(item.getSender().getHandle());
                title.setEllipsize(TextUtils.TruncateAt.MIDDLE);
            }
            // The comment count is appended only when it is positive.
            final String displayName = totalComments > 0 ?
                    senderStr.concat(" (").concat(String.valueOf(totalComments)).concat(")") :
                    senderStr;
            title.setText(displayName);
            EngageItemUtils.loadChannelAvatar(item, avatar);

            time.setText(EngageItemUtils.getEngageFeedEventStringFromDate(context, modifiedDate));

        }

        /**
         * Read rows and deleted rows look the same: alternate title style in the regular face,
         * left swipe off, accent hidden and the deselected network icon. Unread rows get the
         * opposite of each. The description is refreshed at the end.
         */
        private void updateMarkedAsReadOrDeletedState(Context context, EngageItem item) {
            boolean isMarkedAsRead = EngageItemUtils.isMarkedAsRead(item);
            boolean isDeleted = EngageItemUtils.isDeleted(item);

            if (isMarkedAsRead || isDeleted) {
                Utils.setTextAppearance(title, R.style.EngageFeedSenderAlt);
                title.setTypeface(App.getTypeface(App.TYPEFACE_OPENSANS_REGULAR));
                container.setLeftSwipeEnabled(false);
            } else {
                Utils.setTextAppearance(title, R.style.EngageFeedSender);
                title.setTypeface(App.getTypeface(App.TYPEFACE_OPENSANS_BOLD));
                container.setLeftSwipeEnabled(true);
            }

            if (isMarkedAsRead || isDeleted) {
                notMarkedAsReadAccent.setVisibility(View.GONE);
            } else {
                notMarkedAsReadAccent.setVisibility(View.VISIBLE);
            }

            boolean deselected = false;
            if (isMarkedAsRead || isDeleted) {
                deselected = true;
            }
            // Picasso loads a drawable resource id here, choosing the deselected icon variant for
            // read or deleted rows.
            Picasso.get().load(EngageItemUtils.getDrawableSmallIconIDByNetworkType(EngageItemUtils.getNetworkType(item), deselected)).into(networkIcn);

            updateDescription(context, item);
        }

        private void updateDescription(Context context, EngageItem item) {
            CharSequence text = EngageItemUtils.getSpannableDescriptionFromItem(context, item);
            description.setText(text);
        }

        @Override
        protected void handleMarkedPostAsRead(Context context, int posInAdapter, EngageItem item, boolean isRead) {
            updateMarkedAsReadOrDeletedState(context, item);
        }

        @Override
        protected void handlePostDeleted(Context context, int posInAdapter, EngageItem item, boolean isDeleted) {
            updateMarkedAsReadOrDeletedState(context, item);
            updateBadge(item);
            updateMessage(context, item);

            // The delete action is hidden for deleted posts, direct messages, Twitter mentions and
            // Instagram posts, and shown for every other row.
            if (EngageItemUtils.isDeleted(item) ||
                    EngageItemUtils.isDirectMessage(item) ||
                    EngageItemUtils.isTwitterMention(item) ||
                    EngageItemUtils.getNetworkType(item) == NetworkType.INSTAGRAM) {
                actionDelete.setVisibility(View.GONE);
            } else {
                actionDelete.setVisibility(View.VISIBLE);
            }
        }

        @Override
        protected void handleViewingEvents(Context context, int posInAdapter, EngageItem item, List<Message> viewingEvents) {
            updateBadge(item);
            updateMessage(context, item);
        }

        @Override
        protected void handlePostAssigned(Context context, int posInAdapter, EngageItem item, String assignedToId) {
            updateBadge(item);
            updateMessage(context, item);

            // A null or empty assignee id counts as unassigned. The activated state and the label
            // switch together.
            boolean isAssigned = !TextUtils.isEmpty(assignedToId);
            actionAssign.setActivated(isAssigned);
            actionAssign.setText(isAssigned ? R.string.swipe_label_assigned : R.string.swipe_label_assign);
        }

        @Override
        protected void handleLikedStatusFacebookPost(Context context, int posInAdapter, EngageItem item, boolean isLiked) {
            updateDescription(context, item);
        }

        @Override
        protected void handleFavoritedTweet(Context context, int posInAdapter, EngageItem item, boolean isFavorited) {
            updateDescription(context, item);
        }

        @Override
        protected void onAction(int action) {
            // Swipe actions close the layout; a touch on the item box opens the post details
            switch (action) {
                case EngageItemActionEvent.ACTION_MARK_AS_READ:
                case EngageItemActionEvent.ACTION_ASSIGN:
                case EngageItemActionEvent.ACTION_DELETE:
                    container.close(true);
                    break;
                case EngageItemActionEvent.ACTION_CLICK:
                    // A touch on the item box reaches the base handler as a request to view post
                    // details.
                    action = EngageItemActionEvent.ACTION_VIEW_POST_DETAILS;
                    break;
            }
            // Any other action is passed on unchanged.
            super.onAction(action);
        }

        /**
         * Picks one badge by priority: deleted, then being viewed, then assigned, then none. For
         * example, an item that is both deleted and assigned shows only the deleted badge.
         */
        private void updateBadge(EngageItem item) {
            if (EngageItemUtils.isDeleted(item)) {
                setBadge(R.drawable.ic_deleted_badge);
            } else if (getViewingEventCount(item.getFalcon().getId()) > 0) {
                setBadge(R.drawable.ic_viewed_badge);
            } else if (!TextUtils.isEmpty(item.getFalcon().getAssigneeId())) {
                // this item is assigned, set the assigned badge
                setBadge(R.drawable.ic_assigned_badge);
            } else {
                setBadge(0);
            }
        }

        private void setBadge(int resId) {
            // A resource id of 0 hides the badge instead of loading an image.
            if (resId != 0) {
                badge.setVisibility(View.VISIBLE);
                badge.setImageResource(resId);
            } else {
                badge.setVisibility(View.GONE);
            }
        }

        /**
         * Chooses the message text and two flags, which select the style and typeface at the end.
         * isStatus is set for deleted, viewing and assigned rows. isPlaceholder stays true while
         * the text is a waiting or no-message string.
         */
        private void updateMessage(Context context, EngageItem item) {
            String itemId = item.getFalcon().getId();
            boolean isStatus = false;
            boolean isPlaceholder = true;

            if (EngageItemUtils.isDeleted(item)) {
                // The name shown in the deleted text depends on the network status. For DELETED,
                // the moderator's name is used if found, otherwise the sender's name. For
                // VANISHED, the sender's name is used. Any other status shows the plain deleted
                // text with no name.
                String deleterUserName = item.getSender().getName();
                if (item.getFalcon().getNetworkStatus() == NetworkStatus.DELETED) {
                    String name = Utils.findUserNameFromId(item.getFalcon().getModeratorId());
                    if (!TextUtils.isEmpty(name)) {
                        deleterUserName = name;
                    }
                } else if (item.getFalcon().getNetworkStatus() != NetworkStatus.VANISHED) {
                    deleterUserName = null;
                }

                String deleteString = "";
                if (!TextUtils.isEmpty(deleterUserName)) {
                    deleteString = context.getString(R.string.engagefeed_deletedby).concat(" ").concat(deleterUserName);
                } else {
                    deleteString = context.getString(R.string.engagefeed_deleted);
                }
                message.setText(Utils.quoteString(deleteString));
                isStatus = true;
                isPlaceholder = false;
            } else if (getViewingEventCount(itemId) > 0) {
                // Names only the first viewer, followed by the singular or plural phrase. For
                // example, two events give the first viewer's name plus the plural phrase. If the
                // list comes back empty, the previous text is left, but the flags are still set to
                // status.
                List<Message> viewingEvents = getViewingEvents(itemId);
                if (!viewingEvents.isEmpty()) {
                    String viewerString = Utils.findUserNameFromId(viewingEvents.get(0).getUserId());

                    if (TextUtils.isEmpty(viewerString)) {
                        viewerString = context.getString(R.string.engagefeed_undefined_user);
                    }

                    String viewingString = "";
                    if (viewingEvents.size() == 1) {
                        viewingString = viewerString.concat(" ").concat(context.getString(R.string.engagefeed_viewing_single));
                    } else {
                        viewingString = viewerString.concat(" ").concat(context.getString(R.string.engagefeed_viewing_plural));
                    }
                    message.setText(Utils.quoteString(viewingString));
                }

                isStatus = true;
                isPlaceholder = false;
            } else if (!EngageItemUtils.isAssigned(item)) {
                // For unassigned rows, WhatsApp shows its latest comment text, and YouTube always
                // shows the video-waiting placeholder.
                final NetworkType networkType = EngageItemUtils.getNetworkType(item);
                final ContentType contentType = EngageItemUtils.getContentType(item);
                if (networkType.equals(NetworkType.WHATSAPP)) {
                    message.setText(item.getFalcon().getLatestCommentText());
                    isPlaceholder = false;
                } else if (networkType.equals(NetworkType.YOUTUBE)) {
                    message.setText(context.getString(R.string.engagefeed_video_waiting));
                } else {
                    switch (contentType) {
                        case IMAGE:
                        case ANIMATED_IMAGE:
                            // An empty message, or a Twitter message that is a valid URL, shows
                            // the waiting placeholder instead of the text. The video branch below
                            // follows the same rule.
                            if (TextUtils.isEmpty(item.getMessage())) {
                                message.setText(context.getString(R.string.engagefeed_image_waiting));
                            } else if (networkType.equals(NetworkType.TWITTER) && Utils.isValidURL(item.getMessage())) {
                                message.setText(context.getString(R.string.engagefeed_image_waiting));
                            } else {
                                message.setText(item.getMessage());
                                isPlaceholder = false;
                            }
                            break;
                        case VIDEO:
                            if (TextUtils.isEmpty(item.getMessage())) {
                                message.setText(context.getString(R.string.engagefeed_video_waiting));
                            } else if (networkType.equals(NetworkType.TWITTER) && Utils.isValidURL(item.getMessage())) {
                                message.setText(context.getString(R.string.engagefeed_video_waiting));
                            } else {
                                message.setText(item.getMessage());
                                isPlaceholder = false;
                            }
                            break;
                        default:
                            String msg;
                            // Facebook direct messages show their latest comment text rather than
                            // the item's message. An empty result falls back to the no-message
                            // placeholder.
                            if (networkType.equals(NetworkType.FACEBOOK) && EngageItemUtils.isDirectMessage(item)) {
                                msg = item.getFalcon().getLatestCommentText();
                            } else {
                                msg = item.getMessage();
                            }
                            if (TextUtils.isEmpty(msg)) {
                                message.setText(context.getString(R.string.engagefeed_no_message));
                            } else {
                                message.setText(msg);
                                isPlaceholder = false;
                            }
                            break;
                    }
                }
            } else { // EngageItem is assigned
                String assignedToId = item.getFalcon().getAssigneeId();

                // The assignee id is first looked up as a user in the item's channel, then as a
                // team. If neither name is found, the default assigned text is shown.
                String assignedToName = Utils.findUserNameFromIdAndChannel(assignedToId, item.getChannelId());
                if (!TextUtils.isEmpty(assignedToName)) {
                    message.setText(Utils.quoteString(context.getString(R.string.assign_assigned_to).concat(" ").concat(assignedToName)));
                } else {//Check if assigned to team
                    String assignedToTeamName = Utils.findTeamNameFromIdAndChannel(assignedToId, item.getChannelId());
                    if (!TextUtils.isEmpty(assignedToTeamName)) {
                        message.setText(Utils.quoteString(context.getString(R.string.assign_assigned_to).concat(" ").concat(assignedToTeamName)));
                    } else {
                        message.setText(Utils.quoteString(context.getString(R.string.detail_stats_assigned_to_default)));
                    }
                }

                isStatus = true;
                isPlaceholder = false;
            }

            // The flags set above decide the message's final style and typeface.
            Utils.setTextAppearance(message, EngageItemUtils.getMessageStyle(isStatus, isPlaceholder));
            message.setTypeface(EngageItemUtils.getMessageTypeface(isStatus, isPlaceholder));
        }
    }

    class FooterViewHolder extends BaseViewHolder {
        @BindView(R.id.list_item_engagefeed_textView)
        TextView mFooterText;
        @BindView(R.id.list_item_engagefeed_progressBar)
        ProgressBar mFooterProgressBar;

        private final String mTextEndOfList;
        private final String mTextFetchingItems;

        FooterViewHolder(View view) {
            super(view);
            Context context = view.getContext();

            // Both footer strings are read once per holder, and bind only switches between them.
            mTextEndOfList = context.getString(R.string.engagefeed_no_results);
            mTextFetchingItems = context.getString(R.string.engagefeed_fetching_items);

            mFooterText.setTypeface(App.getTypeface(App.TYPEFACE_OPENSANS_LIGHT));
            // The footer shows the fetching text until it is first bound.
            mFooterText.setText(mTextFetchingItems);
        }

        @Override
        protected void bind(Context context, int adapterPos) {
            // Before the first accepted response, isEndOfList is already true, so the footer shows
            // the no-results text with the spinner hidden. Otherwise, the spinner shows while more
            // items remain.
            if (isEndOfList()) {
                mFooterProgressBar.setVisibility(View.GONE);
                mFooterText.setText(mTextEndOfList);
            } else {
                mFooterProgressBar.setVisibility(View.VISIBLE);
                mFooterText.setText(mTextFetchingItems);
            }
        }
    }
}
