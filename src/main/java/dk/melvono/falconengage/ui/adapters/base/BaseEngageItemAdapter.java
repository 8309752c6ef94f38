/*
 * Drives a RecyclerView list of engage items with optional header and footer rows and an optional
 * context item that lookups map to position 0. Items live in mItems, and every conversion between
 * adapter position and list index goes through getHeaderCount(). EventBus handlers apply state
 * changes, action results and socket messages through EngageItemActionUtils, and they turn viewing
 * and editing presence into partial rebinds that carry a ViewUpdate payload. View holders run a
 * fixed sequence of overridable handle hooks on a full bind and one hook per payload. The swipe
 * holder adds date section headers and fires a touched swipe action on click.
 */
package dk.melvono.falconengage.ui.adapters.base;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;

import com.daimajia.swipe.SwipeLayout;
import com.daimajia.swipe.adapters.RecyclerSwipeAdapter;

import de.greenrobot.event.EventBus;

import dk.melvono.falconengage.App;
import dk.melvono.falconengage.R;
import dk.melvono.falconengage.events.EngageItemActionEvent;
import dk.melvono.falconengage.events.OnEngageItemStateChangeEvent;
import dk.melvono.falconengage.events.OnStateActionExecutedEvent;
import dk.melvono.falconengage.events.snackbar.OnAlreadyMarkedAsReadSnackbarEvent;
import dk.melvono.falconengage.models.EngageItem;
import dk.melvono.falconengage.network.event.OnMessageSocketEvent;
import dk.melvono.falconengage.network.event.OnStateUpdateEvent;
import dk.melvono.falconengage.network.socketevent.SocketEvent;
import dk.melvono.falconengage.utils.Constants;
import dk.melvono.falconengage.utils.EngageItemActionUtils;
import dk.melvono.falconengage.utils.EngageItemUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import timber.log.Timber;

/**
 * Subclasses supply getGroupingDate and may override getHeaderCount and getFooterCount. Every list
 * index used here is an adapter position minus getHeaderCount(), so both overrides must stay
 * consistent with the rows the subclass actually renders.
 */
public abstract class BaseEngageItemAdapter extends RecyclerSwipeAdapter<BaseViewHolder> {
    /**
     * These payload types share one switch in BaseEngageItemViewHolder.update with the
     * OnEngageItemStateChangeEvent state codes, so every value must stay distinct from those.
     */
    protected static final int UPDATE_REFRESH_TIME_HEADER = 101;
    /**
     * A ViewUpdate of this type carries the item's current list of viewing messages as its
     * payload, which update casts back to a List.
     */
    protected static final int UPDATE_POST_INTERACTION_VIEWING = 102;
    protected static final int UPDATE_POST_INTERACTION_EDITING = 103;

    /**
     * Set on attach and cleared on detach. The scroll and post helpers check it before posting and
     * again inside the runnable, because detach can happen between the two.
     */
    protected RecyclerView mRecyclerView;
    /**
     * A no-argument Handler posts to the looper of the thread that constructs the adapter, so
     * state update events are processed later on that same thread.
     */
    protected final Handler mHandler = new Handler();
    /**
     * Keyed by item id, these hold the presence messages from OnStateUpdateEvent. An id's list is
     * reset only when an event names that id, or when an event without an id clears every list.
     */
    protected final Map<String, List<SocketEvent.Message>> mViewingEvents = new HashMap<>();
    protected final Map<String, List<SocketEvent.Message>> mEditingEvents = new HashMap<>();

    /**
     * Rows that follow the header rows: adapter position equals index plus getHeaderCount(), so
     * with one header mItems[0] is position 1.
     */
    protected final List<EngageItem> mItems;
    /**
     * Items announced through onNewItemAdded that no view holder has bound yet. Binding removes
     * them, and the callbacks fire on the empty and non-empty transitions.
     */
    protected final List<EngageItem> mNewItems;
    protected final LayoutInflater mLayoutInflater;
    /**
     * When set, id lookups match this item at position 0 before they scan mItems, and
     * getEngageItem(0) returns it.
     */
    protected EngageItem mContextEngageItem;
    protected EngageItem mContextEngageItemParent;

    /**
     * Maps each section header text to the item whose row last showed it, so that when another
     * item takes over a header the previous owner can be refreshed and hide its copy.
     */
    private final Map<String, EngageItem> mTimeHeaderItems = new HashMap<>();

    private AdapterCallbacks mCallbacks;

    public void setCallbacks(AdapterCallbacks callbacks) {
        mCallbacks = callbacks;
    }

    public BaseEngageItemAdapter(Context context) {
        mItems = new ArrayList<>();
        mNewItems = new ArrayList<>();
        mLayoutInflater = LayoutInflater.from(context);
    }

    public EngageItem getContextEngageItem() {
        return mContextEngageItem;
    }

    public void setContextEngageItem(EngageItem contextEngageItem) {
        mContextEngageItem = contextEngageItem;
    }

    public EngageItem getContextEngageItemParent() {
        return mContextEngageItemParent;
    }

    public void setContextEngageItemParent(EngageItem contextEngageItemParent) {
        mContextEngageItemParent = contextEngageItemParent;
    }

    public boolean hasNewItems() {
        return !mNewItems.isEmpty();
    }

    public List<EngageItem> getNewItems() {
        return mNewItems;
    }

    public int getEngageItemCount() {
        return mItems.size();
    }

    /**
     * The position is resolved inside the posted runnable, so inserts or removals made before it
     * runs are taken into account. An item without a row is ignored.
     */
    public void scrollToItem(final EngageItem item) {
        if (mRecyclerView != null) {
            mRecyclerView.post(() -> {
                if (mRecyclerView != null) {
                    final int position = findAdapterPositionByItemId(item.getFalcon().getId());
                    if (position >= 0) {
                        mRecyclerView.smoothScrollToPosition(position);
                    }
                }
            });
        }
    }

    public void scrollToPosition(final int position) {
        if (mRecyclerView != null) {
            mRecyclerView.post(() -> {
                if (mRecyclerView != null) mRecyclerView.smoothScrollToPosition(position);
            });
        }
    }

    public void scrollToTop() {
        scrollToPosition(0);
    }

    public void scrollToBottom() {
        // getItemCount includes header and footer rows, so the last position can be a footer
        // rather than an item.
        if (getItemCount() > 0) scrollToPosition(getItemCount() - 1);
    }

    /**
     * Requires a LinearLayoutManager because the result comes from its first and last visible
     * positions. Returns false when detached or when no layout manager is set.
     */
    public boolean isPositionVisible(int position) {
        boolean isVisible = false;
        if (mRecyclerView != null) {
            LinearLayoutManager layoutManager = (LinearLayoutManager) mRecyclerView.getLayoutManager();
            if (layoutManager != null) {
                isVisible = position >= layoutManager.findFirstVisibleItemPosition() &&
                        position <= layoutManager.findLastVisibleItemPosition();
            }
        }
        return isVisible;
    }

    /**
     * The context item is checked first. Otherwise the adapter position is turned back into a list
     * index, for example position 3 with one header gives mItems[2]. Returns null when the id is
     * absent.
     */
    public EngageItem findItemById(String itemId) {
        if (EngageItemUtils.equals(mContextEngageItem, itemId)) {
            return mContextEngageItem;
        }
        final int position = findAdapterPositionByItemId(itemId);
        return position >= 0 ? mItems.get(position - getHeaderCount()) : null;
    }

    /**
     * The start position is taken before addAll, for example one header and 4 items gives an
     * insert at position 5. Unlike addItem, nothing here skips ids that are already present.
     */
    public void addItemsEnd(List<EngageItem> items) {
        final int positionStart = getHeaderCount() + mItems.size();
        mItems.addAll(items);
        notifyItemRangeInserted(positionStart, items.size());
        onDidUpdateItems();
    }

    /**
     * New items go before the existing ones but after the header rows, so the insert starts at
     * getHeaderCount().
     */
    public void addItemsStart(List<EngageItem> items) {
        final int positionStart = getHeaderCount();
        mItems.addAll(0, items);
        notifyItemRangeInserted(positionStart, items.size());
        onDidUpdateItems();
    }

    /**
     * Nothing happens when findItemById already finds the id, which also covers the context item.
     */
    public void addItem(EngageItem item) {
        if (findItemById(item.getId()) == null) {
            final int position = getHeaderCount() + mItems.size();
            mItems.add(item);
            notifyItemInserted(position);
            onDidUpdateItems();
        }
    }

    /**
     * The context or parent reference is swapped first so that later lookups return the new
     * object. A matching position inside the header range is only rebound, while any other
     * position also replaces the list entry.
     */
    public void updateItem(EngageItem item) {
        if (EngageItemUtils.equals(item, mContextEngageItem)) {
            setContextEngageItem(item);
        } else if (EngageItemUtils.equals(item, mContextEngageItemParent)) {
            setContextEngageItemParent(item);
        }
        final int position = findAdapterPositionByItem(item);
        if (position >= 0) {
            if (position >= getHeaderCount()) {
                mItems.set(position - getHeaderCount(), item);
            }
            notifyItemChanged(position);
        }
    }

    public void updateItemRange(List<EngageItem> items) {
        for (int i = 0; i < items.size(); i++) {
            updateItem(items.get(i));
        }
    }

    /**
     * The removal is notified from the header count over the current size before the list is
     * cleared. The time header owners are cleared as well, so headers are worked out afresh on the
     * next binds.
     */
    public void removeAllItems() {
        notifyItemRangeRemoved(getHeaderCount(), mItems.size());
        mTimeHeaderItems.clear();
        mItems.clear();
    }

    /**
     * Scrolls to the most recently added new item. Returns true only when that item has a row, and
     * false for an empty list, a null entry or an item no longer in the adapter.
     */
    public boolean scrollToNewItems() {
        final boolean scrolled;
        if (hasNewItems()) {
            final EngageItem item = mNewItems.get(mNewItems.size() - 1);
            if (item != null) {
                final int itemPosition = findAdapterPositionByItem(item);
                if (itemPosition >= 0) {
                    scrollToPosition(itemPosition);
                    scrolled = true;
                } else {
                    scrolled = false;
                }
            } else {
                scrolled = false;
            }
        } else {
            scrolled = false;
        }
        return scrolled;
    }

    /**
     * The callback fires only on the empty to non-empty transition. Adding three items to an empty
     * list gives one onAdapterNewItems call, not three.
     */
    protected void onNewItemAdded(EngageItem item) {
        final boolean isFirstNewItem = mNewItems.isEmpty();
        mNewItems.add(item);
        if (isFirstNewItem) {
            if (mCallbacks != null) mCallbacks.onAdapterNewItems(this);
        }
    }

    protected void onNewItemsAdded(List<EngageItem> items) {
        for (EngageItem item : items) {
            onNewItemAdded(item);
        }
    }

    /**
     * When a context item is set, position 0 returns it whatever the header count is. Header,
     * footer and out-of-range positions give null.
     */
    public EngageItem getEngageItem(int position) {
        if (position == 0 && mContextEngageItem != null) {
            return mContextEngageItem;
        }
        final int adapterIndex = position - getHeaderCount();
        return adapterIndex >= 0 && adapterIndex < mItems.size() ? mItems.get(adapterIndex) : null;
    }

    public int findAdapterPositionByItem(EngageItem item) {
        return findAdapterPositionByItemId(item.getFalcon().getId());
    }

    /**
     * Linear scan over mItems. Returns 0 for the context item, the adapter position for a row, and
     * -1 when the id is absent, so the context parent never has a position.
     */
    public int findAdapterPositionByItemId(String itemId) {
        if (EngageItemUtils.equals(mContextEngageItem, itemId)) {
            return 0;
        }
        for (int i = 0, n = mItems.size(); i < n; i++) {
            if (EngageItemUtils.equals(mItems.get(i), itemId)) {
                return i + getHeaderCount();
            }
        }
        return -1;
    }

    /**
     * Fires only when this bind removes the last pending new item. Binding an item that is not
     * pending, or that leaves others pending, notifies nothing.
     */
    protected void onItemBound(int position, EngageItem item) {
        if (mNewItems.remove(item) && mNewItems.isEmpty()) {
            if (mCallbacks != null) mCallbacks.onAdapterAllNewItemsViewed(this);
        }
    }

    protected void onDidUpdateItems() {
        if (mCallbacks != null) {
            mCallbacks.onAdapterDidUpdateItems(this, getEngageItemCount());
        }
    }

    /**
     * The event's state code becomes the ViewUpdate type, so the holder's update switch runs just
     * the matching handle hook instead of a full bind.
     */
    public void onEvent(OnEngageItemStateChangeEvent event) {
        final EngageItem item = event.getItem();
        final int position = findAdapterPositionByItem(item);
        if (position >= 0) {
            updateView(position, event.getState());
        }
    }

    /**
     * A successful action confirms the item's new status, and a failed one restores the item
     * through EngageItemActionUtils. Ids without a row, and the context parent, are ignored.
     */
    public void onEvent(OnStateActionExecutedEvent event) {
        final int position = findAdapterPositionByItemId(event.getEngageItemId());
        if (position >= 0) {
            final EngageItem item = getEngageItem(position);
            if (item != null) {
                if (event.isSuccess()) {
                    EngageItemActionUtils.confirmedStatusChanged(item);
                } else {
                    EngageItemActionUtils.restoreEngageItem(item);
                }
            }
        }
    }

    /**
     * A reply is matched to the item it answers through the reply's content id. Other
     * notifications use the item id and fall back to the content id. The match is tried against
     * the context item, then the context parent, which has no row, then the rows.
     */
    public void onEventMainThread(OnMessageSocketEvent event) {
        final SocketEvent.Message message = event.getMessage();
        String itemId = null;
        switch (message.getNotification()) {
            case ADD_REPLY: {
                final EngageItem reply = message.getReply();
                if (reply != null) {
                    itemId = reply.getFalcon().getContentId();
                    onSocketEventAddReply(message, reply);
                }
                break;
            }
            default:
                itemId = message.getItemId();
                if (itemId == null) {
                    itemId = message.getContentId();
                }
                break;
        }
        if (!TextUtils.isEmpty(itemId)) {
            EngageItem item = null;
            if (EngageItemUtils.equals(mContextEngageItem, itemId)) {
                item = mContextEngageItem;
            } else if (EngageItemUtils.equals(mContextEngageItemParent, itemId)) {
                item = mContextEngageItemParent;
            } else {
                final int position = findAdapterPositionByItemId(itemId);
                if (position >= 0) {
                    item = getEngageItem(position);
                }
            }
            if (item != null) {
                handleSocketEventItemUpdate(message, item);
            }
        }
    }

    /**
     * The work is posted to mHandler rather than done here, so it runs after the current event
     * dispatch returns.
     */
    public void onEventMainThread(OnStateUpdateEvent event) {
        mHandler.post(() -> onPostInteractionUpdateEvent(event));
    }

    protected void onSocketEventAddReply(SocketEvent.Message message, EngageItem reply) {
    }

    /**
     * Only retweet, mark-as-read and favorite or like syncs change the item. Any other
     * notification or sync prop is ignored.
     */
    private void handleSocketEventItemUpdate(SocketEvent.Message message, EngageItem item) {
        switch (message.getNotification()) {
            case RETWEET:
                EngageItemActionUtils.onRetweeted(item, message.getUserId());
                break;
            case MARKED_AS_READ:
                EngageItemActionUtils.onMarkedAsReadEngageItem(item, message.getUserId());
                break;
            case SYNC_ITEMS:
                switch (message.getProp()) {
                    case FAVORITE:
                        EngageItemActionUtils.onFavoriteChanged(item,
                                message.getPayload().isFavorite(), message.getUserId());
                        break;
                    case LIKE:
                        EngageItemActionUtils.onLikeChanged(item,
                                message.getPayload().isLike(), message.getUserId());
                        break;
                }
                break;
        }
    }

    /**
     * Each event replaces the stored presence rather than adding to it. An event without an item
     * id drops every list, and an event with an id drops only that id's lists. Every id dropped
     * this way is still rebound below, so a row that had two viewing messages and receives an
     * event with none is rebound with an empty list.
     */
    private void onPostInteractionUpdateEvent(OnStateUpdateEvent event) {
        final Set<String> viewingItems = new HashSet<>();
        final Set<String> editingItems = new HashSet<>();
        final String postId = event.getItemId();
        if (postId == null) {
            viewingItems.addAll(mViewingEvents.keySet());
            editingItems.addAll(mEditingEvents.keySet());
            mViewingEvents.clear();
            mEditingEvents.clear();
        } else {
            if (mViewingEvents.containsKey(postId)) {
                viewingItems.add(postId);
                mViewingEvents.remove(postId);
            }
            if (mEditingEvents.containsKey(postId)) {
                editingItems.add(postId);
                mEditingEvents.remove(postId);
            }
        }
        // Messages are grouped by their own item id, so a message for an id other than postId is
        // appended to that id's existing list without clearing it.
        for (SocketEvent.Message message : event.getMessages()) {
            final String itemId = message.getItemId();
            final int position = findAdapterPositionByItemId(itemId);
            // Messages for items that have no row are dropped and not stored, except for the
            // context parent, which is shown outside the rows.
            if (position >= 0 || EngageItemUtils.equals(mContextEngageItemParent, itemId)) {
                switch (message.getNotification()) {
                    case VIEWING: {
                        viewingItems.add(itemId);
                        List<SocketEvent.Message> messages = mViewingEvents.get(itemId);
                        if (messages == null) {
                            messages = new ArrayList<>();
                            mViewingEvents.put(itemId, messages);
                        }
                        messages.add(message);
                        break;
                    }
                    case EDITING: {
                        editingItems.add(itemId);
                        List<SocketEvent.Message> messages = mEditingEvents.get(itemId);
                        if (messages == null) {
                            messages = new ArrayList<>();
                            mEditingEvents.put(itemId, messages);
                        }
                        messages.add(message);
                        break;
                    }
                }
            }
        }

        // The payload is the live stored list, or the shared empty list, so a holder sees later
        // additions to it until the next reset.
        for (String itemId : viewingItems) {
            final List<SocketEvent.Message> messages = getViewingEvents(itemId);
            final int position = findAdapterPositionByItemId(itemId);
            if (position >= 0) {
                updateView(position, UPDATE_POST_INTERACTION_VIEWING, messages);
            }
            if (EngageItemUtils.equals(mContextEngageItem, itemId)) {
                onContextItemViewingEventsUpdated(messages);
            }
            if (EngageItemUtils.equals(mContextEngageItemParent, itemId)) {
                onContextItemParentViewingEventsUpdated(messages);
            }
        }

        for (String itemId : editingItems) {
            final List<SocketEvent.Message> messages = getEditingEvents(itemId);
            final int position = findAdapterPositionByItemId(itemId);
            if (position >= 0) {
                updateView(position, UPDATE_POST_INTERACTION_EDITING, messages);
            }
            if (EngageItemUtils.equals(mContextEngageItem, itemId)) {
                onContextItemEditingEventsUpdated(messages);
            }
            if (EngageItemUtils.equals(mContextEngageItemParent, itemId)) {
                onContextItemParentEditingEventsUpdated(messages);
            }
        }
    }

    protected void onContextItemViewingEventsUpdated(List<SocketEvent.Message> messages) {
    }

    protected void onContextItemParentViewingEventsUpdated(List<SocketEvent.Message> messages) {
    }

    protected void onContextItemEditingEventsUpdated(List<SocketEvent.Message> messages) {
    }

    protected void onContextItemParentEditingEventsUpdated(List<SocketEvent.Message> messages) {
    }

    /**
     * Returns the stored list itself when present and an immutable empty list otherwise, so
     * callers must not add to the result.
     */
    public List<SocketEvent.Message> getViewingEvents(String itemId) {
        final List<SocketEvent.Message> events = mViewingEvents.get(itemId);
        return events == null ? Collections.<SocketEvent.Message>emptyList() : events;
    }

    public List<SocketEvent.Message> getEditingEvents(String itemId) {
        final List<SocketEvent.Message> events = mEditingEvents.get(itemId);
        return events == null ? Collections.<SocketEvent.Message>emptyList() : events;
    }

    public int getViewingEventCount(String itemId) {
        return getViewingEvents(itemId).size();
    }

    public int getEditingEventCount(String itemId) {
        return getEditingEvents(itemId).size();
    }

    public void onRefresh() {

    }

    /**
     * Storing the RecyclerView enables the scroll, visibility and posted update helpers, all of
     * which do nothing while it is null.
     */
    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        mRecyclerView = recyclerView;
    }

    @Override
    public void onDetachedFromRecyclerView(RecyclerView recyclerView) {
        mRecyclerView = null;
    }

    /**
     * For example one header, no footer and five items gives six. The context item is not counted
     * separately.
     */
    @Override
    public int getItemCount() {
        return getHeaderCount() + getFooterCount() + getEngageItemCount();
    }

    /**
     * A holder with no context is left unbound.
     */
    @Override
    public void onBindViewHolder(BaseViewHolder holder, int position) {
        final Context context = holder.getContext();
        if (context != null) {
            holder.bind(context, position);
        }
    }

    @SuppressWarnings("SuspiciousMethodCalls")
    @Override
    public void onBindViewHolder(BaseViewHolder holder, final int position, List<Object> payloads) {
        boolean skipSuperCall = !payloads.isEmpty();
        final Context context = holder.getContext();
        if (context != null) {
            for (Object payload : payloads) {
                if (payload instanceof ViewUpdate) {
                    holder.update(context, position, (ViewUpdate) payload);
                } else {
                    skipSuperCall = false;
                }
            }
        }
        if (!skipSuperCall) {
            super.onBindViewHolder(holder, position, payloads);
        }
    }

    /**
     * Notifying with a payload makes RecyclerView call the payload overload of onBindViewHolder,
     * which routes the ViewUpdate to the holder's update.
     */
    protected void updateView(int position, int updateType, Object payload) {
        final ViewUpdate update = new ViewUpdate(updateType);
        update.payload = payload;
        notifyItemChanged(position, update);
    }

    protected void updateView(int position, int updateType) {
        updateView(position, updateType, null);
    }

    protected void postUpdateView(final int position, final int updateType) {
        postUpdateView(position, updateType, null);
    }

    /**
     * Posting defers the notification until the RecyclerView's current pass ends. setTimeHeader
     * relies on this because it runs while a row is being bound. It does nothing while detached.
     */
    protected void postUpdateView(final int position, final int updateType, final Object payload) {
        if (mRecyclerView != null) {
            mRecyclerView.post(() -> updateView(position, updateType, payload));
        }
    }

    protected int getHeaderCount() {
        return 0;
    }

    protected int getFooterCount() {
        return 0;
    }

    /**
     * An empty or null result leaves the item's section header as it is.
     */
    protected abstract String getGroupingDate(EngageItem item);

    public interface AdapterCallbacks {
        void onAdapterNewItems(BaseEngageItemAdapter adapter);

        void onAdapterDidUpdateItems(BaseEngageItemAdapter adapter, int itemCount);

        void onAdapterAllNewItemsViewed(BaseEngageItemAdapter adapter);
    }

    /**
     * An inner class, so holders read the adapter's items, presence lists and new-item state
     * directly.
     */
    public abstract class BaseEngageItemViewHolder extends BaseViewHolder {

        public BaseEngageItemViewHolder(View v) {
            super(v);
        }

        /**
         * Header and footer rows give a null item and are skipped. Like, favorite and retweet
         * hooks run only for Facebook and Twitter posts that are not direct messages. onItemBound
         * runs last, so new-item tracking follows the view setup.
         */
        @Override
        protected void bind(Context context, int position) {
            final EngageItem item = getEngageItem(position);
            if (item != null) {
                final String itemId = item.getFalcon().getId();
                bind(context, position, item);
                handleItemMessageText(context, position, item, EngageItemUtils.buildItemMessageText(item));
                handleMarkedPostAsRead(context, position, item, EngageItemUtils.isMarkedAsRead(item));
                handlePostDeleted(context, position, item, EngageItemUtils.isDeleted(item));
                handlePostAssigned(context, position, item, item.getFalcon().getAssigneeId());
                handlePostUnpublished(context, position, item, EngageItemUtils.isUnpublished(item));
                final Constants.NetworkType networkType = EngageItemUtils.getNetworkType(item);
                final boolean isDirectMessage = EngageItemUtils.isDirectMessage(item);
                switch (networkType) {
                    case FACEBOOK:
                        if (!isDirectMessage) {
                            handleLikedStatusFacebookPost(context, position, item, EngageItemUtils.isItemFbLiked(item));
                        }
                        break;
                    case TWITTER:
                        if (!isDirectMessage) {
                            handleFavoritedTweet(context, position, item, EngageItemUtils.isItemTwFavorited(item));
                            handleRetweetedTweet(context, position, item, EngageItemUtils.isEngageItemTwRetweeted(item));
                        }
                        break;
                }
                handleNotes(context, position, item, item.getFalcon().getNotes());
                handleViewingEvents(context, position, item, getViewingEvents(itemId));
                handleEditingEvents(context, position, item, getEditingEvents(itemId));
                onItemBound(position, item);
            }
        }

        protected abstract void bind(Context context, int position, EngageItem item);

        @Override
        protected void update(Context context, int position, ViewUpdate update) {
            final EngageItem item = getEngageItem(position);
            if (item != null) {
                update(context, position, item, update);
            }
        }

        @SuppressWarnings("unchecked")
        protected void update(Context context, int position, EngageItem item, ViewUpdate update) {
            switch (update.type) {
                case OnEngageItemStateChangeEvent.STATE_LIKED:
                    handleLikedStatusFacebookPost(context, position, item, EngageItemUtils.isItemFbLiked(item));
                    break;
                case OnEngageItemStateChangeEvent.STATE_RETWEETED:
                    handleRetweetedTweet(context, position, item, EngageItemUtils.isEngageItemTwRetweeted(item));
                    break;
                case OnEngageItemStateChangeEvent.STATE_FAVORITED:
                    handleFavoritedTweet(context, position, item, EngageItemUtils.isItemTwFavorited(item));
                    break;
                case OnEngageItemStateChangeEvent.STATE_MARKED_AS_READ:
                    handleMarkedPostAsRead(context, position, item, EngageItemUtils.isMarkedAsRead(item));
                    break;
                case OnEngageItemStateChangeEvent.STATE_DELETED:
                    handlePostDeleted(context, position, item, EngageItemUtils.isDeleted(item));
                    break;
                case OnEngageItemStateChangeEvent.STATE_ASSIGNED:
                    handlePostAssigned(context, position, item, item.getFalcon().getAssigneeId());
                    break;
                case OnEngageItemStateChangeEvent.STATE_UNPUBLISHED:
                    handlePostUnpublished(context, position, item, EngageItemUtils.isUnpublished(item));
                    break;
                case OnEngageItemStateChangeEvent.STATE_NOTES:
                    handleNotes(context, position, item, item.getFalcon().getNotes());
                    break;
                case UPDATE_POST_INTERACTION_VIEWING:
                    // The payload is the list that onPostInteractionUpdateEvent passed to
                    // updateView.
                    handleViewingEvents(context, position, item, (List<SocketEvent.Message>) update.payload);
                    break;
                case UPDATE_POST_INTERACTION_EDITING:
                    handleEditingEvents(context, position, item, (List<SocketEvent.Message>) update.payload);
                    break;
            }
        }

        protected void handleViewingEvents(Context context, int position, EngageItem item, List<SocketEvent.Message> viewingEvents) {

        }

        protected void handleEditingEvents(Context context, int position, EngageItem item, List<SocketEvent.Message> editingEvents) {

        }

        protected void handlePostAssigned(Context context, int position, EngageItem item, String assignee) {
        }

        protected void handleLikedStatusFacebookPost(Context context, int position, EngageItem item, boolean isLiked) {
        }

        protected void handleRetweetedTweet(Context context, int position, EngageItem item, boolean isRetweeted) {

        }

        protected void handleMarkedPostAsRead(Context context, int position, EngageItem item, boolean markedAsRead) {

        }

        protected void handlePostDeleted(Context context, int position, EngageItem item, boolean deleted) {

        }

        protected void handleNotes(Context context, int position, EngageItem item, String notes) {

        }

        protected void handleFavoritedTweet(Context context, int position, EngageItem item, boolean isFavorited) {

        }

        protected void handleItemMessageText(Context context, int position, EngageItem item, CharSequence messageText) {

        }

        protected void handlePostUnpublished(Context context, int position, EngageItem item, boolean unpublished) {

        }

        /**
         * With no adapter position, getAdapterPosition gives -1, which maps to a negative index
         * and therefore null.
         */
        protected EngageItem getCurrentItem() {
            return getEngageItem(getAdapterPosition());
        }

        protected abstract EngageItem getParentItem();

        /**
         * Posts the action with the current position, item and parent item on EventBus. It is
         * skipped when the holder has no position or sits on a header or footer row.
         */
        protected void onAction(int action) {
            final int position = getAdapterPosition();
            Timber.d("Item action: %d, position: %d", action, position);

            if (position >= 0) {
                final EngageItem item = getEngageItem(position);
                if (item != null) {
                    EventBus.getDefault().post(new EngageItemActionEvent(action, position, item, getParentItem()));
                }
            }
        }
    }

    /**
     * A touch listener records which swipe action view was pressed, and the next click on the
     * swipe layout fires that action unless a swipe just moved.
     */
    public abstract class BaseSwipeEngageItemViewHolder extends BaseEngageItemViewHolder implements SwipeLayout.SwipeListener {
        @Nullable
        @BindView(R.id.list_item_section_container)
        View mSectionHeader;
        @Nullable
        @BindView(R.id.list_item_section_header_title)
        TextView mTVSectionTitle;

        /**
         * Set by SwipeActionTouchListener and reset on every click, whether or not the click fired
         * an action.
         */
        private int mSwipeActionTouched = EngageItemActionEvent.ACTION_NONE;
        /**
         * Wall-clock milliseconds of the last swipe movement or disabled-swipe attempt. Clicks
         * within 150 ms of it are treated as part of the gesture.
         */
        private long mLastOnUpdate = 0;

        public BaseSwipeEngageItemViewHolder(View v) {
            super(v);
            // Rows start without a section header, and refreshTimeHeader shows one when this row
            // starts a new date group.
            hideSectionHeader();
            SwipeLayout swipeLayout = getSwipeLayout();
            if (swipeLayout != null) {
                // Only horizontal drags are enabled, toward both the left and the right.
                swipeLayout.setDragEdges(SwipeLayout.DragEdge.Left, SwipeLayout.DragEdge.Right);
                swipeLayout.addSwipeListener(this);
                swipeLayout.setOnClickListener(this::onSwipeLayoutClicked);
            }
            if (mTVSectionTitle != null) {
                mTVSectionTitle.setTypeface(App.getTypeface(App.TYPEFACE_OPENSANS_LIGHT));
            }
        }

        /**
         * With an update at t=1000, a click at t=1100 fails 1150 < 1100 and is ignored, while a
         * click at t=1200 fires the touched action.
         */
        protected void onSwipeLayoutClicked(View view) {
            // Ignore clicks that arrive right after a swipe update
            if (mLastOnUpdate + 150 < System.currentTimeMillis()) {
                if (mSwipeActionTouched != EngageItemActionEvent.ACTION_NONE) {
                    onAction(mSwipeActionTouched);
                }
            }
            mSwipeActionTouched = EngageItemActionEvent.ACTION_NONE;
        }

        protected abstract SwipeLayout getSwipeLayout();

        @Override
        protected void bind(Context context, int position, EngageItem item) {
            final SwipeLayout swipeLayout = getSwipeLayout();
            if (swipeLayout != null) {
                mItemManger.bind(swipeLayout, position);
                swipeLayout.close(false);
            }

            // The header is worked out again on every full bind, because a neighbouring row may
            // have changed since the last bind.
            refreshTimeHeader(context, position, item);
        }

        @Override
        protected void update(Context context, int position, EngageItem item, ViewUpdate update) {
            super.update(context, position, item, update);
            if (update.type == UPDATE_REFRESH_TIME_HEADER) {
                refreshTimeHeader(context, position, item);
            }
        }

        /**
         * The first item row, at position getHeaderCount(), always shows its header. Later rows
         * compare their formatted header with the previous row's, so "Today" after "Today" is
         * hidden and "Yesterday" after "Today" is shown. With no previous item the header is
         * hidden.
         */
        protected void refreshTimeHeader(Context context, int position, EngageItem item) {
            final String groupingDate = getGroupingDate(item);
            if (!TextUtils.isEmpty(groupingDate)) {
                if (position == getHeaderCount()) {
                    setTimeHeader(EngageItemUtils.getEngageFeedHeaderFromDate(context, groupingDate), item);
                } else {
                    EngageItem prevItem = getEngageItem(position - 1);
                    if (prevItem != null) {
                        final String prevGroupDate = getGroupingDate(prevItem);
                        final String itemGroup = EngageItemUtils.getEngageFeedHeaderFromDate(context, groupingDate);
                        final String prevItemGroup = EngageItemUtils.getEngageFeedHeaderFromDate(context, prevGroupDate);
                        if (!itemGroup.equals(prevItemGroup)) {
                            setTimeHeader(itemGroup, item);
                        } else {
                            hideSectionHeader();
                        }
                    } else {
                        hideSectionHeader();
                    }
                }
            }
        }

        /**
         * Records this item as the header's owner. If a different item owned it before, that
         * item's row gets a posted refresh so it works out its header again and can hide a now
         * duplicate one.
         */
        private void setTimeHeader(String header, EngageItem item) {
            final EngageItem prevTimeHeaderItem = mTimeHeaderItems.put(header, item);
            if (prevTimeHeaderItem != null && !EngageItemUtils.equals(prevTimeHeaderItem, item)) {
                final int position = findAdapterPositionByItem(prevTimeHeaderItem);
                if (position >= 0) {
                    postUpdateView(position, UPDATE_REFRESH_TIME_HEADER);
                }
            }
            setSectionHeader(header);
        }

        /**
         * Shows the header only when both views exist in the layout. Otherwise nothing changes.
         */
        protected void setSectionHeader(String text) {
            if (mSectionHeader != null && mTVSectionTitle != null) {
                mTVSectionTitle.setText(text);
                mSectionHeader.setVisibility(View.VISIBLE);
            }
        }

        protected void hideSectionHeader() {
            if (mSectionHeader != null && mTVSectionTitle != null) {
                mTVSectionTitle.setText(null);
                mSectionHeader.setVisibility(View.GONE);
            }
        }

        /**
         * Stamps every swipe movement so that onSwipeLayoutClicked can ignore the click that ends
         * a drag.
         */
        @Override
        public void onUpdate(SwipeLayout layout, int leftOffset, int topOffset) {
            mLastOnUpdate = System.currentTimeMillis();

        }

        @Override
        public void onOpen(SwipeLayout layout) {

        }

        @Override
        public void onStartOpen(SwipeLayout layout) {

        }

        @Override
        public void onStartClose(SwipeLayout layout) {

        }

        @Override
        public void onClose(SwipeLayout layout) {

        }

        /**
         * A blocked left swipe posts the already-marked-as-read snackbar event and stamps the
         * time, so the gesture is not also taken as a click.
         */
        @Override
        public void onDisabledSwipeToLeft(SwipeLayout layout) {
            mLastOnUpdate = System.currentTimeMillis();
            EventBus.getDefault().post(new OnAlreadyMarkedAsReadSnackbarEvent(layout.getContext()));
        }

        @Override
        public void onDisabledSwipeToRight(SwipeLayout layout) {
            mLastOnUpdate = System.currentTimeMillis();
        }

        @Override
        public void onDisabledSwipeToTop(SwipeLayout layout) {
            mLastOnUpdate = System.currentTimeMillis();
        }

        @Override
        public void onDisabledSwipeToBottom(SwipeLayout layout) {
            mLastOnUpdate = System.currentTimeMillis();
        }

        @Override
        public void onDisabledSwipe(SwipeLayout layout) {
            mLastOnUpdate = System.currentTimeMillis();
        }

        @Override
        public void onHandRelease(SwipeLayout layout, float xvel, float yvel) {

        }

        /**
         * Attach to an action view so that pressing it selects the action fired by the next click
         * on the swipe layout.
         */
        public class SwipeActionTouchListener implements View.OnTouchListener {
            private int mSwipeAction;

            public SwipeActionTouchListener(int swipeAction) {
                mSwipeAction = swipeAction;
            }

            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                // Returning false leaves the touch unconsumed, so normal click handling still sees
                // it and reaches onSwipeLayoutClicked.
                mSwipeActionTouched = mSwipeAction;
                return false;
            }
        }
    }
}
