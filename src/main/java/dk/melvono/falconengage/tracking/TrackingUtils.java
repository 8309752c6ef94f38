package dk.melvono.falconengage.tracking;

import android.text.TextUtils;

import dk.melvono.falconengage.models.EngageFilter;
import dk.melvono.falconengage.models.EngageItem;
import dk.melvono.falconengage.models.WhatsAppTemplate;
import dk.melvono.falconengage.utils.Constants;
import dk.melvono.falconengage.utils.EngageItemUtils;
import dk.melvono.falconengage.utils.Utils;

import org.json.JSONArray;

/**
 * Static builders that turn Engage models into TrackingDefinitions payloads, plus factories for
 * TrackingCallback instances that report an action to TrackingManager once its request completes.
 * None of these methods keep state between calls.
 */
public class TrackingUtils {

	/**
	 * Build a GeneralTrackingEvent object
	 * 
	 * @param name
	 *            Name of the tracking event.
	 * @param isCreation
	 *            Creation state.
	 * @return TrackingEvent object.
	 */
	public static TrackingDefinitions.TrackingEvent buildGeneralTrackingEvent(String name,
	                                                                          boolean isCreation) {
		TrackingDefinitions.TrackingEvent trackingEvent = new TrackingDefinitions.TrackingEvent();
		trackingEvent.name = name;
		trackingEvent.isCreation = isCreation;

		return trackingEvent;
	}

	/**
	 * Builds a EngageTrackingEvent object
	 * 
	 * @param name
	 *            Name of the tracking event.
	 * @param isCreation
	 *            Creation state.
	 * @return TrackingEvent object.
	 */
	public static TrackingDefinitions.TrackingEvent buildEngageTrackingEvent(String name,
	                                                                         boolean isCreation) {
		TrackingDefinitions.TrackingEvent event = new TrackingDefinitions.TrackingEvent();
		// Only Engage events carry this fixed product label. buildGeneralTrackingEvent leaves
		// product unset.
		event.product = TrackingDefinitions.PRODUCT_NAME;
		event.name = name;
		event.isCreation = isCreation;
		return event;
	}

	/**
	 * Builds a TrackingError object.
	 * 
	 * @param message
	 *            Error description of a tracking request.
	 * @return TrackingError object populated with the given error data.
	 * @param statusCode Http status code of the request that has failed.
	 */
	public static TrackingDefinitions.TrackingError buildEngageTrackingError(String message, int statusCode) {
		return new TrackingDefinitions.TrackingError(message, statusCode);
	}

	/**
	 * Builds a TrackingContent object.
	 * 
	 * @param item
	 *            EngageItem where the content object data is taken from.
	 * @return TrackingContent object.
	 */
	public static TrackingDefinitions.TrackingContent buildEngageTrackingContent(EngageItem item) {
		TrackingDefinitions.TrackingContent content = new TrackingDefinitions.TrackingContent();
		content.channelName = Utils.findChannelNameFromId(item.getChannelId());
		content.channelId = item.getChannelId();
		// item.getFalcon() is dereferenced here and below without a check, so the item must carry
		// its Falcon data. Meta is the only optional part.
		content.isPrivate = EngageItemUtils.isDirectMessage(item.getFalcon().getType());

		// Without meta, the created and modified dates keep the TrackingContent defaults.
		if (item.getMeta() != null) {
			content.createdDate = item.getMeta().getCreatedDate();
			content.modifiedDate = item.getMeta().getModifiedDate();
		}

		content.network = TrackingEnums.TrackingContentNetwork.getNetworkFromString(item.getFalcon()
		        .getNetwork());

		content.status = TrackingEnums.TrackingStatus.getStatusFromItem(item);

		// The conversation status mirrors the item status only for post-level items. Every other
		// level reports UNKNOWN.
		if (EngageItemUtils.getEngageItemLevel(item) == Constants.EngageItemLevel.POST) {
			content.conversationStatus = content.status;
		} else {
			content.conversationStatus = TrackingEnums.TrackingStatus.UNKNOWN;
		}

		// The type comes from isEngageItemPost, not from the level check above, so the two values
		// are computed independently of each other.
		if (EngageItemUtils.isEngageItemPost(item)) {
			content.type = TrackingEnums.TrackingContentType.CONVERSATION;
		} else {
			content.type = TrackingEnums.TrackingContentType.MESSAGE;
		}

		return content;
	}

	/**
	 * Builds a TrackingConversation object.
	 * 
	 * @param item
	 *            EngageItem where the conversation object data is taken from.
	 * @return TrackingConversation object.
	 */
	public static TrackingDefinitions.TrackingConversation buildEngageTrackingConversation(EngageItem item) {
		TrackingDefinitions.TrackingConversation conversation = new TrackingDefinitions.TrackingConversation();
		// TextUtils.isEmpty treats null and "" alike, so hasNotes also guards the length() call
		// below. A null note gives a count of 0 rather than an exception.
		conversation.hasNotes = !TextUtils.isEmpty(item.getFalcon().getNotes());
		conversation.isAssigned = !TextUtils.isEmpty(item.getFalcon().getAssigneeId());
		conversation.noteCaracterCount = conversation.hasNotes ? item.getFalcon().getNotes().length() : 0;

		// Without meta, the priority, spam, like and share counters keep their defaults.
		if (item.getMeta() != null) {
			conversation.priorityCount = item.getMeta().getImportantCommentsCount();
			conversation.spamCount = item.getMeta().getSpamCommentsCount();

			conversation.likeCount = item.getMeta().getLikeCount();
			conversation.shareCount = item.getMeta().getShareCount();
		}

		return conversation;
	}

	/**
	 * Build a TrackingConversationFilter object.
	 * 
	 * @param filter
	 *            EngageFilter where the conversation filter data is taken from.
	 * @param from Initial position of the fetched items.
	 * @param count Number of items to be fetched.
	 * @return TrackingConversationFilter object.
	 */
	public static TrackingDefinitions.TrackingConversationFilter buildEngageTrackingConversationFilter(EngageFilter filter, int from, int count) {
		TrackingDefinitions.TrackingConversationFilter convFilter = new TrackingDefinitions.TrackingConversationFilter();
		convFilter.from = from;
		convFilter.count = count;
		convFilter.assignedTo = new JSONArray(filter.getAssigneeId());
		convFilter.channels = new JSONArray(filter.getChannels());
		convFilter.hasPriority = filter.isOnlyPriority();
		convFilter.hasSpam = filter.isOnlySpam();
		convFilter.isUnpublished = filter.isWithoutUnpublished();
		convFilter.networks = new JSONArray(filter.getNetworks());
		convFilter.readBy = new JSONArray(filter.getStatus());
		convFilter.sentiment = new JSONArray(filter.getSentiments());
		// Only the "meta.createdDate" sort field maps to "message". Any other value, including an
		// unrecognised one, reports "conversation". getSortField() must not be null, or this call
		// throws.
		convFilter.sortBy = filter.getSortField().equals("meta.createdDate") ? "message" : "conversation";
		convFilter.sortDirection = filter.getSortDirection();
		convFilter.tags = new JSONArray(filter.getTags());
		convFilter.types = new JSONArray(filter.getTypes());
		convFilter.withKeywords = new JSONArray(filter.getKeywords());
		convFilter.withoutKeywords = new JSONArray(filter.getNotKeywords());

		return convFilter;
	}

	/**
	 * Builds a TrackingMessage object.
	 * 
	 * @param item
	 *            EngageItem where the message object data is taken from.
	 * @return TrackingMessage object.
	 */
	public static TrackingDefinitions.TrackingMessage buildEngageTrackingMessage(EngageItem item) {
		TrackingDefinitions.TrackingMessage message = new TrackingDefinitions.TrackingMessage();
		message.isLiked = EngageItemUtils.isItemFbLiked(item);
		message.isShared = EngageItemUtils.isEngageItemTwRetweeted(item);
		message.isPriority = EngageItemUtils.isEngageItemPriority(item);
		message.isSpam = EngageItemUtils.isEngageItemSpam(item);
		// Without a prediction the sentiment is UNKNOWN. Otherwise the user sentiment is passed
		// first and the predicted sentiment second.
		message.sentiment = item.getPrediction() != null ? TrackingEnums.TrackingSentiment
				.getSentimentFromDoubleValues(item.getPrediction().getUserSentiment(), item.getPrediction()
				        .getSentiment()) : TrackingEnums.TrackingSentiment.UNKNOWN;

		// This follows the same level rule as conversationStatus in buildEngageTrackingContent:
		// only post-level items report a thread status.
		if (EngageItemUtils.getEngageItemLevel(item) == Constants.EngageItemLevel.POST) {
			message.threadStatus = TrackingEnums.TrackingStatus.getStatusFromItem(item);
		} else {
			message.threadStatus = TrackingEnums.TrackingStatus.UNKNOWN;
		}
		
		if(item.getMeta() != null){
			message.mediaType = item.getMeta().getContentType();
		}

		return message;
	}

	/**
	 * Builds a tracking message template object.
	 * 
	 * @param template
	 *            Template where the data is taken from.
	 * @return a TrackingTemplate.
	 */
	public static TrackingDefinitions.TrackingTemplate buildEngageTrackingTemplate(WhatsAppTemplate template) {
		TrackingDefinitions.TrackingTemplate trackingTemplate = new TrackingDefinitions.TrackingTemplate();
		trackingTemplate.id = template.getId();
		// The label is fixed because this builder only accepts WhatsApp templates.
		trackingTemplate.template = "whatsapp";
		trackingTemplate.title = template.getTitle();
		return trackingTemplate;
	}

	/**
	 * Builds a TrackingMessageFilter object.
	 * 
	 * @param filter
	 *            EngageFilter where the message filter object data is taken
	 *            from.
	 * @param from
	 *            Index where the fetch started.
	 * @return TrackingMessageFilter object.
	 */
	public static TrackingDefinitions.TrackingMessageFilter buildEngageTrackingMessageFilter(EngageFilter filter, int from) {
		TrackingDefinitions.TrackingMessageFilter trackingFilter = new TrackingDefinitions.TrackingMessageFilter();
		trackingFilter.from = from;
		trackingFilter.hasPriority = filter.isOnlyPriority();
		trackingFilter.hasSpam = filter.isOnlySpam();
		trackingFilter.sentiment = new JSONArray(filter.getSentiments());
		trackingFilter.readBy = new JSONArray(filter.getStatus());
		// Unlike the conversation filter, the sort field is reported unchanged here, for example
		// "meta.createdDate" rather than "message".
		trackingFilter.sortBy = filter.getSortField();
		trackingFilter.sortDirection = filter.getSortDirection();
		trackingFilter.withKeywords = new JSONArray(filter.getKeywords());

		return trackingFilter;
	}

	/**
	 * Builds a TrackingFacebook object.
	 * 
	 * @param item
	 *            EngageItem where the facebook object data is taken from.
	 * @return TrackingFacebook object.
	 */
	public static TrackingDefinitions.TrackingFacebook buildEngageTrackingFacebook(EngageItem item) {
		// Returns null when the item has no Facebook data. The callbacks below pass that null
		// straight to TrackingManager.
		if(item.getFacebook() != null){
			TrackingDefinitions.TrackingFacebook fb = new TrackingDefinitions.TrackingFacebook();
			fb.paidReach = item.getFacebook().getPaidReach();
			fb.reach = item.getFacebook().getReach();
			fb.talkingAbout = item.getFacebook().getTalkingAbout();
			fb.targeting = item.getFacebook().getTargeting();
			fb.isUnpublished = item.getFacebook().getUnpublished();

			return fb;
		}

		return null;
	}

	/**
	 * Builds a TrackingTwitter object.
	 * 
	 * @param item
	 *            EngageItem where the twitter object data is taken from.
	 * @return TrackingTwitter object.
	 */
	public static TrackingDefinitions.TrackingTwitter buildEngageTrackingTwitter(EngageItem item) {
		// Returns null when the item has no Twitter data, as the Facebook builder does.
		if(item.getTwitter() != null){
			TrackingDefinitions.TrackingTwitter tw = new TrackingDefinitions.TrackingTwitter();
			tw.isFavorited = item.getTwitter().getFavorited();
			tw.isMention = item.getTwitter().getIsMention();
			tw.isRetweet = item.getTwitter().getRetweet();
			tw.isRetweetedByMe = item.getTwitter().getRetweetedByMe();
			tw.isRetweetedByMeInFalcon = item.getTwitter().getRetweetedByMeInFalcon();

			return tw;
		}

		return null;
	}

	/**
	 * Builds a TrackingAssignment object.
	 * 
	 * @param note
	 *            String where the note info is taken from
	 * @param subject
	 *            String where the subject info is taken from
	 * @param type
	 *            TrackingAssignmentType object where the type info is taken
	 *            from
	 * @return TrackingAssignment object
	 */
	public static TrackingDefinitions.TrackingAssignment buildEngageTrackingAssignment(String note, String subject,
	                                                                                   TrackingEnums.TrackingAssigmentType type) {
		TrackingDefinitions.TrackingAssignment trackingAssignment = new TrackingDefinitions.TrackingAssignment();
		// Null and empty strings both count as absent, so a blank note or subject reports false.
		trackingAssignment.hasNote = !TextUtils.isEmpty(note);
		trackingAssignment.hasSubject = !TextUtils.isEmpty(subject);
		trackingAssignment.type = type;
		return trackingAssignment;
	}

	/**
	 * Builds a TrackingUnassignment object.
	 * 
	 * @param type
	 *            TrackingAssignmentType object from where the type info is
	 *            taken from
	 * @return TrackingUnassignment object.
	 */
	public static TrackingDefinitions.TrackingUnassignment buildEngageTrackingUnassignment(
	        TrackingEnums.TrackingAssigmentType type) {
		TrackingDefinitions.TrackingUnassignment trackingUnassignment = new TrackingDefinitions.TrackingUnassignment();
		trackingUnassignment.type = type;
		return trackingUnassignment;
	}

	// / CALLBACK BUILDERS ///

	/**
	 * Return a callback to be added to a fetching feed items request.
	 * 
	 * @param filter
	 *            Filter for which items want to fetch.
	 * @param from
	 *            The first index to be fetched.
	 * @param count
	 *            The total items to be fetched.
	 * @param wasTriggeredFromPreset
	 *            This events allows to indicates if the action was triggered
	 *            from a preset or not.
	 * @return TrackingCallback object.
	 */
	public static TrackingCallback buildFeedViewedTrackingCallback(final EngageFilter filter,
	                                                               final int from, final int count,
	                                                               final boolean wasTriggeredFromPreset) {
		// The payload is built inside onComplete(), not when the callback is created. It therefore
		// reflects the filter as it stands when the request finishes. The exception is forwarded
		// exactly as received, set or not.
		return new TrackingCallback() {
			@Override
			public void onComplete(TrackingDefinitions.TrackingError e, Object... params) {
				TrackingEnums.TrackingFeedViewedTriggeredFromType origin;
				if (wasTriggeredFromPreset) {
					origin = TrackingEnums.TrackingFeedViewedTriggeredFromType.PRESET;
				} else {
					origin = TrackingEnums.TrackingFeedViewedTriggeredFromType.FILTER;
				}
				TrackingManager.getInstance().trackFeedViewed(
						TrackingUtils.buildEngageTrackingConversationFilter(filter, from, count),
						origin, filter.getName(), e);
			}
		};
	}

	/**
	 * Return a callback to be added to a fetching conversation request.
	 * 
	 * @param item
	 *            EngageItem to be add to the TrackingManager.
	 * @param from
	 *            Initial index from which the conversation items were fetched.
	 * @return TrackingCallback object.
	 */
	public static TrackingCallback buildConversationTrackingCallback(final EngageItem item,
	                                                                 final int from) {
		// Like every item callback below, this reads the captured item only when onComplete() runs.
		// Status, counts and flags are those at completion, not at the time the callback was
		// built. The message filter is always the default one from EngageItemUtils, not the user's
		// current filter; only from comes from the caller.
		return new TrackingCallback() {
			@Override
			public void onComplete(TrackingDefinitions.TrackingError e, Object... params) {
				TrackingManager.getInstance()
				        .trackConversationViewed(
				                TrackingUtils.buildEngageTrackingContent(item),
				                TrackingUtils.buildEngageTrackingConversation(item),
				                TrackingUtils.buildEngageTrackingMessageFilter(
				                        EngageItemUtils.createDefaultMessageFilter(), from),
				                TrackingUtils.buildEngageTrackingFacebook(item),
				                TrackingUtils.buildEngageTrackingTwitter(item), e, null);

			}
		};
	}

	/**
	 * Return a callback to be added to a delete message request.
	 * 
	 * @param item
	 *            EngageItem to be add to the TrackingManager.
	 * @param screenName
	 *            Screen in which the event is fired.
	 * @return TrackingCallback object.
	 */
	public static TrackingCallback buildMessageDeletedTrackingCallback(final EngageItem item,
	                                                                   final TrackingEnums.ScreenName screenName) {
		return new TrackingCallback() {
			@Override
			public void onComplete(TrackingDefinitions.TrackingError e, Object... params) {
				TrackingManager.getInstance().trackMessageDeleted(
				        buildEngageTrackingContent(item), buildEngageTrackingMessage(item), e,
				        screenName);
			}
		};
	}

	/**
	 * Return a callback to be added to a message sent request.
	 * 
	 * @param messageContent
	 *            Content of the message that was sent.
	 * @param wasMessageNote
	 *            Indicates if the message sent was a note or not.
	 * @return TrackingCallback object.
	 */
	public static TrackingCallback buildMessageSentTrackingCallback(final String messageContent,
	                                                                final boolean wasMessageNote) {
		// This callback captures no item. onComplete() expects params[0] to be the EngageItem, and a
		// missing or differently typed first parameter throws. messageContent must be non-null,
		// since only its length is reported; for example, "Hello" reports 5.
		return new TrackingCallback() {
			@Override
			public void onComplete(TrackingDefinitions.TrackingError e, Object... params) {
				TrackingManager.getInstance().trackMessageSent(
				        buildEngageTrackingContent((EngageItem) params[0]),
				        buildEngageTrackingMessage((EngageItem) params[0]), e,
				        messageContent.length(), false, wasMessageNote);
			}
		};
	}

	/**
	 * Return a callback to be added to a conversation has read request.
	 * 
	 * @param item
	 *            EngageItem to be add to the TrackingManager.
	 * @param screen
	 *            Screen in which the action was taken.
	 * @return TrackingCallback object.
	 */
	public static TrackingCallback buildContentMarkedAsReadTrackingCallback(final EngageItem item,
	                                                                        final TrackingEnums.ScreenName screen) {
		// Exactly one of conversation or message is sent, and the other is null. Posts report the
		// conversation, and everything else reports the message.
		return new TrackingCallback() {
			@Override
			public void onComplete(TrackingDefinitions.TrackingError e, Object... params) {
				// marked as read
				TrackingManager.getInstance().trackMarkedAsRead(
				        TrackingUtils.buildEngageTrackingContent(item),
				        EngageItemUtils.isEngageItemPost(item) ? TrackingUtils.buildEngageTrackingConversation(item) : null,
				        !EngageItemUtils.isEngageItemPost(item) ? TrackingUtils.buildEngageTrackingMessage(item) : null,
				        TrackingUtils.buildEngageTrackingFacebook(item),
				        TrackingUtils.buildEngageTrackingTwitter(item), e, null, screen);
			}
		};
	}

	/**
	 * Return a callback to be added to a save Engage item's note.
	 * 
	 * @param item
	 *            EngageItem to be add to the TrackingManager.
	 * @return TrackingCallback object.
	 */
	public static TrackingCallback buildSaveNoteTrackingCallback(final EngageItem item) {
		return new TrackingCallback() {
			@Override
			public void onComplete(TrackingDefinitions.TrackingError e, Object... params) {
				TrackingManager.getInstance().trackNotesSaved(
				        TrackingUtils.buildEngageTrackingContent(item),
				        TrackingUtils.buildEngageTrackingConversation(item),
				        TrackingUtils.buildEngageTrackingFacebook(item),
				        TrackingUtils.buildEngageTrackingTwitter(item), e, null);

			}
		};
	}

	/**
	 * Return a callback to be added to a unassign item request.
	 * 
	 * @param item
	 *            EngageItem that will be add to the TrackingManager.
	 * @param assignmentType
	 *            TrackingAssignmentType of the item's assignment.
	 * @return TrackingCallback object.
	 */
	public static TrackingCallback buildUnassignTrackingCallback(final EngageItem item,
	                                                             final TrackingEnums.TrackingAssigmentType assignmentType) {
		return new TrackingCallback() {

			@Override
			public void onComplete(TrackingDefinitions.TrackingError e, Object... params) {
				TrackingManager.getInstance().trackConversationUnassigned(
				        buildEngageTrackingUnassignment(assignmentType),
				        buildEngageTrackingContent(item), buildEngageTrackingMessage(item), e);
			}
		};
	}

	/**
	 * Return a callback to be added to a assign Engage item request.
	 * 
	 * @param item
	 *            EngageItem to be add to the TrackingManager.
	 * @param assignmentNote
	 *            Note saved with the assignment.
	 * @param assignmentSubject
	 *            Subject added with the assignment.
	 * @param assignmentType
	 *            TrackingAssignmentType info of the assignment.
	 * @return TrackingCallback object.
	 */
	public static TrackingCallback buildAssignTrackingCallback(final EngageItem item,
	                                                           final String assignmentNote,
	                                                           final String assignmentSubject,
	                                                           final TrackingEnums.TrackingAssigmentType assignmentType) {
		return new TrackingCallback() {

			@Override
			public void onComplete(TrackingDefinitions.TrackingError e, Object... params) {
				TrackingManager.getInstance().trackConversationAssigned(
				        buildEngageTrackingAssignment(assignmentNote, assignmentSubject,
				                assignmentType), buildEngageTrackingContent(item),
				        buildEngageTrackingMessage(item), e);

			}
		};
	}

	/**
	 * Return a callback to be added to a share item request.
	 * 
	 * @param item
	 *            EngageItem to be add to the TrackingManager.
	 * @param itemShared
	 *            Specifies if the item was shared or unshared.
	 * @return TrackingCallback object.
	 */
	public static TrackingCallback buildShareTrackingCallback(final EngageItem item,
	                                                          final boolean itemShared) {
		return new TrackingCallback() {
			@Override
			public void onComplete(TrackingDefinitions.TrackingError e, Object... params) {
				TrackingManager.getInstance().trackMessageShared(
				        buildEngageTrackingContent(item), buildEngageTrackingMessage(item), e,
				        itemShared);

			}
		};
	}

	/**
	 * Return a callback to be added to a like/unlike item request.
	 * 
	 * @param item
	 *            EngageItem to be add to the TrackingManager.
	 * @return TrackingCallback object.
	 */
	public static TrackingCallback buildLikeTrackingCallback(final EngageItem item) {
		return new TrackingCallback() {

			@Override
			public void onComplete(TrackingDefinitions.TrackingError e, Object... params) {
				TrackingManager.getInstance().trackMessageLiked(
				        buildEngageTrackingContent(item), buildEngageTrackingMessage(item), e);
			}
		};
	}

	/**
	 * Return a callback added when a contextual menu has change.
	 * 
	 * @param oldContext
	 *            Previous seen context.
	 * @param newContext
	 *            New seen context.
	 * @return TrackingCallback.
	 */
	public static TrackingCallback buildContextSwitchingTrackingCallback(final String oldContext,
	                                                                     final String newContext) {
		// The exception and params are ignored here. Only the two context names are reported.
		return new TrackingCallback() {
			@Override
			public void onComplete(TrackingDefinitions.TrackingError e, Object... params) {
				TrackingManager.getInstance().trackContextSwitching(oldContext, newContext);
			}
		};
	}
}
