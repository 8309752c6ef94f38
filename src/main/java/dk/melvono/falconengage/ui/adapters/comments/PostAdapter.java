/*
 * Drives the post detail list: position 0 is always a header row showing the post itself
 * (PostViewHolder), and every later row is a comment handled by GenericCommentsAdapter. Comments
 * arrive in pages through onCommentsLoaded, which drops the post from each response, recomputes
 * mHasMore, then reverses the batch and adds it at the start. The header's comment loader reads
 * mHasMore and the item count to choose between a "load more" action and a final message.
 * Header-only refreshes go through updateView/postUpdateView with the UPDATE_* codes, which
 * PostViewHolder.update matches. Items that carry a parent id are attached to their parent's reply
 * list instead of becoming rows.
 */
package dk.melvono.falconengage.ui.adapters.comments;

import android.content.Context;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Switch;
import android.widget.TextView;

import butterknife.BindDimen;
import butterknife.BindView;

import com.squareup.picasso.Picasso;

import dk.melvono.falconcore.network.event.CoreErrorEvent;
import dk.melvono.falconcore.utils.ScreenUtils;
import dk.melvono.falconengage.App;
import dk.melvono.falconengage.R;
import dk.melvono.falconengage.events.EngageItemActionEvent;
import dk.melvono.falconengage.models.EngageItem;
import dk.melvono.falconengage.network.Network;
import dk.melvono.falconengage.network.event.GetCommentsForEngageItemEvent;
import dk.melvono.falconengage.network.event.GetEngageItemEvent;
import dk.melvono.falconengage.network.socketevent.SocketEvent;
import dk.melvono.falconengage.ui.adapters.base.BaseEngageItemAdapter;
import dk.melvono.falconengage.ui.adapters.base.BaseViewHolder;
import dk.melvono.falconengage.ui.adapters.base.GenericCommentsAdapter;
import dk.melvono.falconengage.ui.adapters.base.ViewUpdate;
import dk.melvono.falconengage.ui.widget.MediaContainer;
import dk.melvono.falconengage.ui.widget.NotificationCard;
import dk.melvono.falconengage.utils.Constants;
import dk.melvono.falconengage.utils.EngageConversationFilterUtils;
import dk.melvono.falconengage.utils.EngageItemUtils;
import dk.melvono.falconengage.utils.Utils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class PostAdapter extends GenericCommentsAdapter {
	/**
	 * View item types
	 */
	private static final int VIEW_TYPE_POST = 1;

	/**
	 * View updates
	 */
	private final static int UPDATE_REFRESH_TITLE_VIEW = 201;
	/**
	 * Both UPDATE_* codes are sent to position 0 as a ViewUpdate type and matched in
	 * PostViewHolder.update after the base class has handled the update.
	 */
	private final static int UPDATE_REFRESH_COMMENT_LOADER = 202;


	//comments only
	private boolean mHasMore;


	/**
	 * mHasMore starts true, so before any page arrives the loader offers to load comments instead
	 * of saying there are none.
	 */
	public PostAdapter(Context context, EngageItem contextEngageItem) {
		super(context, contextEngageItem);
		mHasMore = true;
	}

	/**
	 * Hands mItems to the context item as its replies after the base class stores the item. Every
	 * replacement of the item, including one from onPostLoaded, repeats this.
	 */
	public void setContextEngageItem(EngageItem contextEngageItem) {
		super.setContextEngageItem(contextEngageItem);
		contextEngageItem.setReplies(mItems);
	}

	/**
	 * Clearing first means getEngageItemCount() is 0 when the first page arrives. onCommentsLoaded
	 * relies on that to refresh the Twitter comment count, and addItems relies on it to skip
	 * scrolling.
	 */
	public void reloadComments() {
		removeAllItems();
		loadComments(0, Constants.NETWORK_QUERY_LIMIT_COMMENTS_INITIAL);
	}

	@Override
	public void onRefresh() {
		// Requests the post itself again by id and channel, separately from the comment reload
		// that follows.
		Network.getSingleEngageItem(mContextEngageItem.getId(), mContextEngageItem.getChannelId(), null);
		reloadComments();
	}
	
	@Override
	protected void onCommentsLoaded(GetCommentsForEngageItemEvent loadedObj) {
		EngageItem originalEngageItem = getContextEngageItem();

		//auto-refresh count
		if (EngageItemUtils.getNetworkType(originalEngageItem).equals(Constants.NetworkType.TWITTER)) {
			if (!EngageItemUtils.isDirectMessage(originalEngageItem)) {
				// Runs only on the first page of a non-DM Twitter post. The response total becomes
				// the post's comment count and the title is redrawn; later pages leave the count
				// alone.
				if (getEngageItemCount() == 0) {
					originalEngageItem.getMeta().setCommentCount(loadedObj.getTotal());
					updateTitleView();					
				}
			}
		}
		
		// filter post itself from response (response contains the post too)
		List<EngageItem> filtered = new ArrayList<EngageItem>();
		for (EngageItem engageItem : loadedObj.getItems()) {
			// Items are matched by falcon id, so the post is removed even when the response holds
			// it as a separate object.
			if (!engageItem.getFalcon().getId().equals(originalEngageItem.getFalcon().getId())) {
				filtered.add(engageItem);
			}
		}

		// more comments are left while fewer than the total are loaded
		mHasMore = (getEngageItemCount() + filtered.size() < loadedObj.getTotal());
		// mHasMore is set before addItems because addItems calls updateCommentLoader(false), and
		// the loader text reads the flag. Example with a total of 45: page one gives 0 + 20 < 45
		// (true), page two 20 + 20 < 45 (true), page three 40 + 5 < 45 (false).
		addItems(filtered);
	}
	
	@Override
	public void onPostLoaded(GetEngageItemEvent loadedObj) {	
		// Replacing the context item also re-attaches mItems as its replies; the full header
		// rebind then shows the fresh data.
		setContextEngageItem(loadedObj.getEngageItem());
		updatePost();
	}
	
	@Override
	public int getItemViewType(int position) {
		// The header always takes position 0, matching getHeaderCount() returning 1.
		if (position == 0) { // header
			return VIEW_TYPE_POST;
		}
		
		return super.getItemViewType(position);
	}

	@Override
	public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		switch (viewType) {
			case VIEW_TYPE_POST: {
				// attachToRoot is false because the RecyclerView attaches the row itself; parent
				// is passed only so the layout params resolve.
				return new PostViewHolder(mLayoutInflater.inflate(R.layout.list_item_detail_header, parent, false));
			}
		}

		return super.onCreateViewHolder(parent, viewType);
	}
	
	@Override
	protected String getGroupingDate(EngageItem item) {
		// Comments are grouped by the date they were created.
		return item.getMeta().getCreatedDate();
	}
	
	public void updatePost() {
		// Rebinds the whole header through bind(), whereas updateTitleView and updateCommentLoader
		// refresh only one part of it.
		notifyItemChanged(0);
	}
	
	public void updateTitleView() {
		updateView(0, UPDATE_REFRESH_TITLE_VIEW);
	}

	public void updateCommentLoader(boolean showLoader) {
		// Posted: comments that arrive before the list's first layout would otherwise update a
		// header that is not bound yet, and it would show no loader.
		postUpdateView(0, UPDATE_REFRESH_COMMENT_LOADER, showLoader);
	}
	
	@Override
	public void addItem(EngageItem item) {
		// A non-empty parent id marks a reply. It is nested under its parent and never added as a
		// row; if the parent is not in the list, nothing changes.
		String parentID = item.getFalcon().getParentId();
		
		if (!TextUtils.isEmpty(parentID)) { // new reply
			onAddNewReply(parentID, item, null);
		} else { // new comment
			super.addItem(item);
		}
	}
	
	private void addItems(List<EngageItem> items) {
		// Decided before inserting, so scrolling happens only on later pages, when comments were
		// already shown.
		boolean scrollToLastItem = getEngageItemCount() > 0;
		
		// Reverses the caller's list in place before adding it at the start. A response [A, B, C]
		// is added as [C, B, A], and A, now last, is the scroll target.
		Collections.reverse(items);
		addItemsStart(items);

		// Hides the spinner and redraws the loader text using the mHasMore value just computed.
		updateCommentLoader(false);

		if (scrollToLastItem && !items.isEmpty()) {
			scrollToItem(items.get(items.size() - 1));
		}
	}

	@SuppressWarnings("unused")
	public void onEvent(CoreErrorEvent errorEvent) {
		switch (errorEvent.getRequestId()) {
			//comments
			case CoreErrorEvent.REQUEST_GETCOMMENTSFORENGAGEITEM:
				// Only an error carrying the UUID of the current comment request resets the
				// loader; errors from other requests are ignored.
				if (TextUtils.equals(getCurrentUUID(), errorEvent.getUUID())) {
					updateCommentLoader(false);
				}
				break;

			case CoreErrorEvent.REQUEST_COMMENTENGAGEITEM:
				EngageItem engageItem = getContextEngageItem();
				// Expects the first extended-info entry to be the parent id as a String. If it
				// equals the post's id, the failed item was a top-level comment, so the posting
				// state is cleared.
				String parentID = (String) errorEvent.getErrorExtendedInfo().get(0);

				if (parentID.equals(engageItem.getFalcon().getId())) { // new comment!
					setPostingNewItem(false);
				}
				break;
		}
	}

	/**
	 * Appends at the end of mItems unless an item with the same falcon id is already present; the
	 * loop stops at the first match. The list is redrawn in both cases.
	 */
	public void onAddNewComment(EngageItem engageItem) {
		boolean found = false;

		for (int i = 0; i < mItems.size() && !found; i++) {
			if (mItems.get(i).getFalcon().getId().equals(engageItem.getFalcon().getId())) {
				found = true;
			}
		}

		if (!found) {
			mItems.add(engageItem);
		}

		notifyDataSetChanged();
	}

	/**
	 * Replies go to index 0 of the parent's reply list, so the newest is first. A missing list is
	 * created first, and an unknown parent leaves everything unchanged without a redraw.
	 */
	public void onAddNewReply(String parentId, EngageItem engageItem, String deeplinkType) {
		EngageItem replyParent = findItemById(parentId);

		if (replyParent != null) {
			if (replyParent.getReplies() == null) {
				replyParent.setReplies(new ArrayList<EngageItem>());
			}

			replyParent.getReplies().add(0, engageItem);
			notifyDataSetChanged();
		}
	}

	protected int getHeaderCount() {
		return 1;
	}

	/**
	 * START - SWIPE TO ACTIONS
	 */

	@Override
	public int getSwipeLayoutResourceId(int position) {
		// Every position, the header included, reports the same swipe container id.
		return R.id.list_item_detail_container;
	}

	/**
	 * Inner class so it can read adapter state such as mHasMore, getEngageItemCount() and the
	 * filter. Its bound fields must already be set when the constructor body runs, since they are
	 * used right after super(view).
	 */
	public class PostViewHolder extends BaseEngageItemAdapter.BaseEngageItemViewHolder {

		// ------------
		// BINDINGS
		// ------------

		// HEADER - NOTIFICATION
		@BindView(R.id.list_item_detail_header_notification_notes) NotificationCard mNotificationCardNotes;
		@BindView(R.id.list_item_detail_header_notification_viewing) NotificationCard mNotificationCardViewing;
		@BindView(R.id.list_item_detail_header_notification_deleted) NotificationCard mNotificationCardDeleted;
		@BindView(R.id.list_item_detail_header_notification_unpublished) NotificationCard mNotificationCardUnpublished;

		// HEADER - DATA
		@BindView(R.id.list_item_detail_header_avatar) ImageView mIVAvatar;

		@BindView(R.id.list_item_detail_header_title) TextView mTVTitle;
		@BindView(R.id.list_item_detail_header_time) TextView mTVTime;

		@BindView(R.id.list_item_detail_header_network_icn) ImageView mIVNetworkIcn;

		@BindView(R.id.list_item_detail_header_description) TextView mTVDescription;
		@BindView(R.id.list_item_detail_header_text) TextView mTVText;

		@BindView(R.id.list_item_detail_header_clicks) View mClickReceiver;

		@BindView(R.id.list_item_detail_header_media_container) MediaContainer mMediaContainer;

		// HEADER - BUTTONS
		@BindView(R.id.list_item_detail_header_status_liked_btn) Button mBtnStatusLiked;
		@BindView(R.id.list_item_detail_header_status_favorited_btn) Button mBtnStatusFavorited;
		@BindView(R.id.list_item_detail_header_status_retweeted_btn) Button mBtnStatusRetweeted;

		// COMMENT LOADER & COMMENT ONLY UNREAD
		@BindView(R.id.list_item_detail_header_comment_loader) View mCommentLoader;
		@BindView(R.id.list_item_detail_header_comment_loader_text) TextView mTVCommentLoaderText;
		@BindView(R.id.list_item_detail_header_comment_loader_progressBar) ProgressBar mCommentLoaderProgressBar;
		@BindView(R.id.list_item_detail_header_unread_only) View mCommentOnlyUnreadLayout;
		@BindView(R.id.list_item_detail_header_unread_only_text) TextView mTVCommentOnlyUnreadText;
		@BindView(R.id.list_item_detail_header_unread_only_switch) Switch mSwitchCommentOnlyUnread;

		// ------------
		// INJECTIONS
		// ------------

		//avatar
		@BindDimen(R.dimen.avatar_size) int mAvatarSize;

		PostViewHolder(View view) {
			super(view);

			Context context = view.getContext();

			// HEADER - NOTIFICATION
			mNotificationCardNotes.actionButtonClicks().subscribe(unit -> onAction(EngageItemActionEvent.ACTION_SHOW_NOTES));


			// HEADER - DATA
			mTVTime.setTypeface(App.getTypeface(App.TYPEFACE_OPENSANS_LIGHT));

			mTVText.setTypeface(App.getTypeface(App.TYPEFACE_OPENSANS_LIGHT));
			// LinkMovementMethod makes links in the post text respond to taps.
			mTVText.setMovementMethod(LinkMovementMethod.getInstance());

			// Opens the adapter's context item, not the item bound at the moment of the click,
			// using the user deeplink type.
			mClickReceiver.setOnClickListener(v -> EngageItemUtils.gotoOriginalContent(getContextEngageItem(), EngageItemUtils.DeeplinkType.USER, (v.getContext())));
	
			mBtnStatusLiked.setTypeface(App.getTypeface(App.TYPEFACE_OPENSANS_SEMI_BOLD));
			mBtnStatusLiked.setOnClickListener(v -> onAction(EngageItemActionEvent.ACTION_LIKE));

			mBtnStatusFavorited.setTypeface(App.getTypeface(App.TYPEFACE_OPENSANS_SEMI_BOLD));
			mBtnStatusFavorited.setOnClickListener(v -> onAction(EngageItemActionEvent.ACTION_FAVORITE));

			mBtnStatusRetweeted.setTypeface(App.getTypeface(App.TYPEFACE_OPENSANS_SEMI_BOLD));
			mBtnStatusRetweeted.setOnClickListener(v -> onAction(EngageItemActionEvent.ACTION_RETWEET));

			//comments only
			mTVCommentOnlyUnreadText.setText(context.getString(R.string.detail_unread_only));
			mTVCommentOnlyUnreadText.setTypeface(App.getTypeface(App.TYPEFACE_OPENSANS_SEMI_BOLD));
			Utils.setTextAppearance(mTVCommentOnlyUnreadText, R.style.EngageDetailCommentLoaderMoreComments);

			// The switch is reset before its listener is attached, so this call does not trigger a
			// reload.
			mSwitchCommentOnlyUnread.setChecked(false);
			// Each toggle swaps the filter, then reloads comments from offset 0, which also resets
			// mHasMore through the next onCommentsLoaded.
			mSwitchCommentOnlyUnread.setOnCheckedChangeListener((buttonView, isChecked) -> {
                if (isChecked) {
                    setFilter(EngageConversationFilterUtils.buildOnlyUnreadConversationFilter());
                } else {
                    setFilter(EngageConversationFilterUtils.buildDefaultConversationFilter());
                }
                reloadComments();
            });
		}
		
		@Override
		protected void bind(Context context, int position, EngageItem engageItem) {
			Constants.NetworkType networkType = EngageItemUtils.getNetworkType(engageItem);
			String createdDate = engageItem.getMeta().getCreatedDate();
			boolean isDirectMessage = EngageItemUtils.isDirectMessage(engageItem);
			boolean isDeleted = EngageItemUtils.isDeleted(engageItem);
			boolean isRead = EngageItemUtils.isMarkedAsRead(engageItem);

			EngageItemUtils.loadChannelAvatar(engageItem, mIVAvatar);
			mTVTime.setText(EngageItemUtils.getEngageFeedEventStringFromDate(context, createdDate));
			
			// Direct messages hide the text, media and unread-only controls. The other branch
			// shows the text, media and switch again so that a reused holder does not keep a DM's
			// hidden state.
			if (isDirectMessage) {
				mTVText.setVisibility(View.GONE);
				mMediaContainer.setVisibility(View.GONE);
				mCommentOnlyUnreadLayout.setVisibility(View.GONE);
				mSwitchCommentOnlyUnread.setVisibility(View.GONE);
			} else {
				mTVText.setVisibility(View.VISIBLE);
				mMediaContainer.setVisibility(View.VISIBLE);
				mMediaContainer.setup(engageItem);
				mSwitchCommentOnlyUnread.setVisibility(View.VISIBLE);
			}
			
			// All action buttons are hidden first, then shown per network. Example: a Facebook
			// post shows only Like, a Twitter non-DM shows Retweet and Favorite, and any other
			// network shows none.
			mBtnStatusLiked.setVisibility(View.GONE);
			mBtnStatusRetweeted.setVisibility(View.GONE);
			mBtnStatusFavorited.setVisibility(View.GONE);
			
			switch (networkType) {
				case FACEBOOK: {
					if (!isDirectMessage) {
						mBtnStatusLiked.setVisibility(View.VISIBLE);
					}
	
					break;
				}
				case TWITTER: {
					if (!isDirectMessage) {
						mBtnStatusRetweeted.setVisibility(View.VISIBLE);
						mBtnStatusFavorited.setVisibility(View.VISIBLE);
					}
	
					break;
				}
			}
			
			// network icon
			Picasso.get().load(EngageItemUtils.getDrawableSmallIconIDByNetworkType(networkType, isRead || isDeleted)).into(mIVNetworkIcn);
	
			mTVDescription.setText(EngageItemUtils.getSpannableDescriptionFromItem(context, engageItem));
	
			handleTitleView(engageItem);
		}

		@Override
		protected void update(Context context, int position, EngageItem engageItem, ViewUpdate viewUpdate) {
			super.update(context, position, engageItem, viewUpdate);

			switch (viewUpdate.type) {
				case UPDATE_REFRESH_TITLE_VIEW:
					handleTitleView(engageItem);
					break;

				case UPDATE_REFRESH_COMMENT_LOADER:
					// The payload comes from postUpdateView in the adapter; a null payload leaves
					// the loader untouched.
					Boolean showLoader = (Boolean) viewUpdate.payload;

					if (showLoader != null) {
						updateCommentLoader(context, showLoader);
					}
					break;
			}
		}

		@Override
		protected EngageItem getParentItem() {
			return mContextEngageItemParent;
		}

		@Override
		protected void handlePostDeleted(Context context, int position, EngageItem engageItem, boolean isDeleted) {
			mNotificationCardDeleted.setVisibility(isDeleted ? View.VISIBLE : View.GONE);

			if (isDeleted) {
				String deletedByName = "";
				String senderName = "";

				if (engageItem.getSender() != null && !TextUtils.isEmpty(engageItem.getSender().getName())) {
					senderName = engageItem.getSender().getName();
				}

				String senderId = "";

				if (engageItem.getSender() != null && !TextUtils.isEmpty(engageItem.getSender().getId())) {
					senderId = engageItem.getSender().getId();
				}

				// try to load moderator avatar
				if (EngageItemUtils.isDeleted(engageItem)) {
					String moderatorId = engageItem.getFalcon().getModeratorId();
					String moderatorName = Utils.findUserNameFromId(moderatorId);

					if (TextUtils.isEmpty(moderatorName)) { // no moderator info! client was not able to find moderator user (who deleted the comment)
						// reverting to default sender avatar
						loadNotificationAvatarBySenderId(senderId, mNotificationCardDeleted);
						deletedByName = senderName;
					} else { // try to load moderator avatar
						// 32dp converted to pixels sets the Facebook picture size requested for
						// the moderator.
						int size = (int) ScreenUtils.convertDpToPixel(32, App.getAppContext());
						String[] imageResources = Utils.findImageResourcesFromId(moderatorId);

						if (!TextUtils.isEmpty(imageResources[0])) { // Business
							// Spaces are encoded as %20 so the business image URL can be loaded.
							String url = imageResources[0].replace(" ", "%20");
							mNotificationCardDeleted.loadAvatar(url);
						} else if (!TextUtils.isEmpty(imageResources[1])) { // Facebook
							String url = dk.melvono.falconcore.utils.Utils.getProfilePictureURLFromFacebookID(imageResources[1], size, size);
							mNotificationCardDeleted.loadAvatar(url);
						} else {
							mNotificationCardDeleted.loadAvatarDefault();
						}

						deletedByName = moderatorName;
					}
				}

				String text;

				if (!TextUtils.isEmpty(deletedByName)) {
					text = context.getString(R.string.engagefeed_deletedby) + " " + deletedByName;
				} else {
					text = context.getString(R.string.engagefeed_deleted);
				}

				mNotificationCardDeleted.setText(text);
			}
		}

		@Override
		protected void handlePostUnpublished(Context context, int position, EngageItem engageItem, boolean isUnpublished) {
			// Visibility is read from the item through EngageItemUtils.isUnpublished.
			mNotificationCardUnpublished.setVisibility(EngageItemUtils.isUnpublished(engageItem) ? View.VISIBLE : View.GONE);
		}

		@Override
		protected void handleMarkedPostAsRead(Context context, int position, EngageItem engageItem, boolean isRead) {
			boolean isDeleted = EngageItemUtils.isDeleted(engageItem);

			// Deleted posts use the same muted title style as read ones.
			if (isRead || isDeleted) {
				Utils.setTextAppearance(mTVTitle, R.style.EngageFeedSenderAlt);
				mTVTitle.setTypeface(App.getTypeface(App.TYPEFACE_OPENSANS_REGULAR));
			} else {
				Utils.setTextAppearance(mTVTitle, R.style.EngageFeedSender);
				mTVTitle.setTypeface(App.getTypeface(App.TYPEFACE_OPENSANS_BOLD));
			}
		}

		@Override
		protected void handleLikedStatusFacebookPost(Context context, int position, EngageItem engageItem, boolean isLiked) {
			boolean isEnabled = !EngageItemUtils.isDeleted(engageItem) && !EngageItemUtils.isChannelDisconnected(engageItem);
			mBtnStatusLiked.setEnabled(isEnabled);
			mBtnStatusLiked.setActivated(isLiked);
			// The "Liked" label appears only while the button is enabled; on a deleted post or
			// disconnected channel it shows "Like" even when liked.
			mBtnStatusLiked.setText(isEnabled && isLiked ? context.getString(R.string.swipe_label_liked) : context.getString(R.string.swipe_label_like));
		}

		@Override
		protected void handleFavoritedTweet(Context context, int position, EngageItem engageItem, boolean isFavorited) {
			boolean isEnabled = !EngageItemUtils.isDeleted(engageItem) && !EngageItemUtils.isChannelDisconnected(engageItem);
			mBtnStatusFavorited.setEnabled(isEnabled);
			mBtnStatusFavorited.setActivated(isFavorited);
			// Same rule as Like: "Favorited" appears only while the button is enabled.
			mBtnStatusFavorited.setText(isEnabled && isFavorited ? context.getString(R.string.swipe_label_favorited) : context.getString(R.string.swipe_label_favorite));
		}

		@Override
		protected void handleRetweetedTweet(Context context, int position, EngageItem engageItem, boolean isRetweeted) {
			boolean isEnabled = !EngageItemUtils.isDeleted(engageItem) && !EngageItemUtils.isChannelDisconnected(engageItem);
			mBtnStatusRetweeted.setEnabled(isEnabled);
			mBtnStatusRetweeted.setActivated(isRetweeted);
			mBtnStatusRetweeted.setText(isRetweeted ? context.getString(R.string.swipe_label_retweeted) : context.getString(R.string.swipe_label_retweet));
		}

		@Override
		protected void handlePostAssigned(Context context, int position, EngageItem engageItem, String assignedToUserId) {
			// n/a
		}

		@Override
		protected void handleNotes(Context context, int position, EngageItem engageItem, String notes) {
			// The notes card is shown only for non-empty notes.
			mNotificationCardNotes.setVisibility(TextUtils.isEmpty(notes) ? View.GONE : View.VISIBLE);
		}

		@Override
		protected void handleItemMessageText(Context context, int position, EngageItem engageItem, CharSequence messageText) {
			mTVText.setText(messageText);
			// Empty message text hides the text view entirely.
			mTVText.setVisibility(TextUtils.isEmpty(messageText) ? View.GONE : View.VISIBLE);
		}

		@Override
		protected void handleViewingEvents(Context context, int position, EngageItem engageItem, List<SocketEvent.Message> viewingEvents) {
			if (viewingEvents != null && !viewingEvents.isEmpty()) {
				mNotificationCardViewing.setVisibility(View.VISIBLE);

				// extract first user id from viewing events
				String viewingUserId = viewingEvents.get(0).getUserId();
				String[] imageResources = Utils.findImageResourcesFromId(viewingUserId);
				String viewingUserName = Utils.findUserNameFromId(viewingUserId);

				// set info for single user
				if (viewingEvents.size() == 1) {
					mNotificationCardViewing.setText(viewingUserName);
				} else {
					mNotificationCardViewing.setText(viewingUserName + " " + "+" + String.valueOf(mViewingEvents.size()));
				}

				// load image
				if (!TextUtils.isEmpty(imageResources[0])) { // Business
					String url = imageResources[0].replace(" ", "%20");
					mNotificationCardViewing.loadAvatar(url);
				} else if (!TextUtils.isEmpty(imageResources[1])) { // Facebook
					String url = dk.melvono.falconcore.utils.Utils.getProfilePictureURLFromFacebookID(imageResources[1], mAvatarSize, mAvatarSize);
					mNotificationCardViewing.loadAvatar(url);
				} else {
					mNotificationCardViewing.loadAvatarDefault();
				}

			} else {
				mNotificationCardViewing.setVisibility(View.GONE);
			}
		}

		void showCommentLoaderLoading() {
			mTVCommentLoaderText.setVisibility(View.GONE);
			mCommentLoaderProgressBar.setVisibility(View.VISIBLE);
		}

		void hideCommentLoaderLoading() {
			mTVCommentLoaderText.setVisibility(View.VISIBLE);
			mCommentLoaderProgressBar.setVisibility(View.GONE);
		}

		/**
		 * Chooses among four states. If nothing is left and 0 comments are loaded, it shows the
		 * zero-comments text; if nothing is left and some are loaded, the no-more-results text, in
		 * both cases with no click action. If more remain and 0 are loaded, it shows the
		 * failed-load text; if more remain and some are loaded, the load-more text. In the last
		 * two states a tap loads the next page.
		 */
		void updateCommentLoader(Context context, boolean showLoader) {
			if (showLoader) {
				showCommentLoaderLoading();
			} else {
				hideCommentLoaderLoading();

				int comments = getEngageItemCount();

				if (!mHasMore) {
					if (comments == 0) {
						mTVCommentLoaderText.setText(context.getString(R.string.detail_zero_comments));
					} else {
						mTVCommentLoaderText.setText(context.getString(R.string.detail_no_results_comments));
					}

					// setTextAppearance can replace the typeface from the style, so the custom
					// font is applied after it.
					mTVCommentLoaderText.setTextAppearance(mTVCommentLoaderText.getContext(), R.style.EngageDetailCommentLoaderNoMoreComments);
					mTVCommentLoaderText.setTypeface(App.getTypeface(App.TYPEFACE_OPENSANS_REGULAR));
					mCommentLoader.setOnClickListener(null);
				} else {
					if (comments == 0) {
						mTVCommentLoaderText.setText(context.getString(R.string.detail_fail_load_comments));
					} else {
						mTVCommentLoaderText.setText(context.getString(R.string.detail_load_comments));
					}

					mTVCommentLoaderText.setTextAppearance(mTVCommentLoaderText.getContext(), R.style.EngageDetailCommentLoaderMoreComments);
					mTVCommentLoaderText.setTypeface(App.getTypeface(App.TYPEFACE_OPENSANS_SEMI_BOLD));
					mCommentLoader.setOnClickListener(v -> {
                        // The spinner is shown as soon as the next page is requested; addItems or
                        // a matching error hides it again.
                        loadNextPage();
                        showCommentLoaderLoading();
                    });
				}
			}
		}

		void handleTitleView(EngageItem engageItem) {
			boolean isDirectMessage = EngageItemUtils.isDirectMessage(engageItem);
			String senderName = engageItem.getSender().getName();
			Constants.NetworkType networkType = Constants.NetworkType.getNetworkTypeFromString(engageItem.getFalcon().getNetwork());
			Integer commentCount = null;

			// A missing count is treated as 0, so no count suffix is added.
			if (engageItem.getMeta().getCommentCount() != null) {
				commentCount = engageItem.getMeta().getCommentCount();
			} else {
				commentCount = 0;
			}

			String titleView = "";

			if (TextUtils.isEmpty(senderName)) {
				// An empty sender name falls back to the channel name, then to "" when none is
				// found.
				senderName = Utils.findChannelNameFromId(engageItem.getChannelId());

				if (senderName == null) {
					senderName = "";
				}
			}

			if (networkType.equals(Constants.NetworkType.TWITTER) && !isDirectMessage && EngageItemUtils.isEngageItemTwARetweet(engageItem)) {
				if (!TextUtils.isEmpty(engageItem.getTwitter().getRetweetUserName())) {
					titleView = engageItem.getTwitter().getRetweetUserName();
				}
			} else {
				if (engageItem.getSender().getHandle() != null) {
					titleView = senderName + " @" + engageItem.getSender().getHandle();
				} else {
					titleView = senderName;
				}
			}

			if (commentCount > 0) {
				titleView = titleView + " (" + commentCount + ")"; // put count to the view too - automatic updates when loading or posting comment
			}

			mTVTitle.setText(titleView);
		}
		
		void loadNotificationAvatarBySenderId(String id, NotificationCard notificationCard) {
			EngageItem engageItem = getContextEngageItem();

			// The network comes from the adapter's context item. Only Facebook builds a profile
			// picture URL from the id, at mAvatarSize; every other network gets the default
			// avatar.
			switch (Constants.NetworkType.getNetworkTypeFromString(engageItem.getFalcon().getNetwork())) {
				case FACEBOOK: {
					String url = dk.melvono.falconcore.utils.Utils.getProfilePictureURLFromFacebookID(id, mAvatarSize, mAvatarSize);
					notificationCard.loadAvatar(url);
					break;
				}
				
				default: {
					notificationCard.loadAvatarDefault();
					break;
				}
			}
		}
	}
}
