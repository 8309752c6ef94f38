/*
 * Plain data holders for one tracking call, one per facet (event, error, content, conversation,
 * filters, message, template, network extras, assignment), each paired with a static helper that
 * copies the holder's fields into a Segment Properties map under prefixed keys. Every helper
 * writes into the Properties instance it is given, so several can be run in turn to build one
 * property set. Each helper does nothing when its holder is null. Values are put as they stand,
 * except a few enum fields that are first turned into strings with toString. Because Properties is
 * a map, a later put under a key already written replaces the earlier value.
 */
package dk.melvono.falconengage.tracking;

import com.segment.analytics.Properties;

import org.json.JSONArray;

public class TrackingDefinitions {

    public static final String PRODUCT_NAME = "Engage (Android)";

    /**
     * Inner class to facilitate the tracking of events
     */
    public static class TrackingEvent {
        /**
         * Name of the event
         */
        String name;
        /**
         * Product name
         */
        String product;
        /**
         * Whether the event is a creation or other
         */
        boolean isCreation;
    }

    /**
     * Writes the three event fields under _event_ keys. A null event leaves properties untouched,
     * but a non-null event with a null properties throws NullPointerException on the first put.
     */
    static void addTrackingEventToProperties(Properties properties, TrackingEvent trackEvent) {
        if (trackEvent != null) {
            properties.put("_event_isCreation", trackEvent.isCreation);
            properties.put("_event_name", trackEvent.name);
            properties.put("_event_product", trackEvent.product);
        }
    }

    /**
     * Inner class to facilitate the tracking of errors
     */
    public static class TrackingError {
        /**
         * Error message
         */
        String message;
        /**
         * Error Code
         */
        int code;
        /**
         * Is error boolean
         */
        boolean isError = true;

        /**
         * Package-private, so errors are built only by code in this package. isError is never set
         * here and keeps its initializer value of true.
         */
        TrackingError(String message, int code) {
            this.message = message;
            this.code = code;
        }
    }

    /**
     * Always puts _error as true when an error is present, beside _error_isError, which mirrors
     * the field and is true unless the field was changed after construction.
     */
    static void addTrackingErrorToProperties(Properties properties, TrackingError trackError) {
        if (trackError != null) {
            properties.put("_error", true);
            properties.put("_error_isError", trackError.isError);
            properties.put("_error_message", trackError.message);
            properties.put("_error_code", trackError.code);
        }
    }


    /**
     * Inner class to facilitate the tracking of any content
     */
    public static class TrackingContent {
        String channelName;
        String channelId;
        TrackingEnums.TrackingStatus conversationStatus;
        String createdDate;
        String modifiedDate;
        TrackingEnums.TrackingStatus status;
        TrackingEnums.TrackingContentType type;
        TrackingEnums.TrackingContentNetwork network;
        boolean isChannelDisconnected;
        boolean isPrivate;
    }

    static void addTrackingContentToProperties(Properties properties, TrackingContent trackingContent) {
        if (trackingContent != null) {
            properties.put("_content_channelName", trackingContent.channelName);
            properties.put("_content_channelId", trackingContent.channelId);
            // toString is called here, so conversationStatus must be non-null or this throws
            // NullPointerException. TrackingStatus.UNKNOWN puts a null value because its toString
            // returns null.
            properties.put("_content_conversationStatus", trackingContent.conversationStatus.toString());
            properties.put("_content_createdDate", trackingContent.createdDate);
            properties.put("_content_isChannelDisconnected", trackingContent.isChannelDisconnected);
            properties.put("_content_isPrivate", trackingContent.isPrivate);
            properties.put("_content_modifiedDate", trackingContent.modifiedDate);
            // Unlike conversationStatus, the network, status and type enums are put as enum
            // objects, not converted to strings here.
            properties.put("_content_network", trackingContent.network);
            properties.put("_content_status", trackingContent.status);
            properties.put("_content_type", trackingContent.type);
        }
    }

    /**
     * Inner class to facilitate the tracking of conversations
     */
    public static class TrackingConversation {
        /**
         * Boxed Integer counts may be null and are then stored as null, whereas noteCaracterCount
         * is a primitive int that defaults to 0 when never set.
         */
        Integer likeCount;
        Integer priorityCount;
        Integer shareCount;
        Integer spamCount;
        boolean hasNotes;
        int noteCaracterCount;
        boolean isAssigned;
        JSONArray tags;
    }

    /**
     * Writes all eight conversation fields under _conversation_ keys, with no conversion of any
     * value.
     */
    static void addTrackingConversationToProperties(Properties properties, TrackingConversation trackingConversation) {
        if (trackingConversation != null) {
            properties.put("_conversation_hasNotes", trackingConversation.hasNotes);
            properties.put("_conversation_isAssigned", trackingConversation.isAssigned);
            properties.put("_conversation_likeCount", trackingConversation.likeCount);
            properties.put("_conversation_noteCaracterCount", trackingConversation.noteCaracterCount);
            properties.put("_conversation_priorityCount", trackingConversation.priorityCount);
            properties.put("_conversation_shareCount", trackingConversation.shareCount);
            properties.put("_conversation_spamCount", trackingConversation.spamCount);
            properties.put("_conversation_tags", trackingConversation.tags);
        }
    }

    /**
     * from and count are primitive ints that default to 0, and hasPriority and hasSpam default to
     * false, while isUnpublished is a boxed Boolean that can stay null.
     */
    public static class TrackingConversationFilter {
        int from;
        int count;
        JSONArray channels;
        JSONArray sentiment;
        JSONArray types;
        JSONArray networks;
        boolean hasPriority;
        boolean hasSpam;
        JSONArray tags;
        JSONArray assignedTo;
        JSONArray readBy;
        String sortBy;
        String sortDirection;
        JSONArray withKeywords;
        JSONArray withoutKeywords;
        Boolean isUnpublished;
    }

    /**
     * Writes all sixteen filter fields under _conversationfilter_ keys. The two keyword arrays go
     * under the keys exactly as spelled in the last two puts, so any reader of the data must use
     * those spellings.
     */
    static void addTrackingConversationFilterToProperties(Properties properties, TrackingConversationFilter trackingConversationFilter) {
        if (trackingConversationFilter != null) {
            properties.put("_conversationfilter_from", trackingConversationFilter.from);
            properties.put("_conversationfilter_count", trackingConversationFilter.count);
            properties.put("_conversationfilter_assignedTo", trackingConversationFilter.assignedTo);
            properties.put("_conversationfilter_channels", trackingConversationFilter.channels);
            properties.put("_conversationfilter_hasPriority", trackingConversationFilter.hasPriority);
            properties.put("_conversationfilter_hasSpam", trackingConversationFilter.hasSpam);
            properties.put("_conversationfilter_isUnpublished", trackingConversationFilter.isUnpublished);
            properties.put("_conversationfilter_networks", trackingConversationFilter.networks);
            properties.put("_conversationfilter_readBy", trackingConversationFilter.readBy);
            properties.put("_conversationfilter_sentiment", trackingConversationFilter.sentiment);
            properties.put("_conversationfilter_sortBy", trackingConversationFilter.sortBy);
            properties.put("_conversationfilter_sortDirection", trackingConversationFilter.sortDirection);
            properties.put("_conversationfilter_tags", trackingConversationFilter.tags);
            properties.put("_conversationfilter_types", trackingConversationFilter.types);
            properties.put("_conversationfilter_widthKeywords", trackingConversationFilter.withKeywords);
            properties.put("_conversationfilter_widthoutKeywords", trackingConversationFilter.withoutKeywords);
        }
    }

    //Messages extras
    public static class TrackingMessage {
        boolean isPriority;
        boolean isSpam;
        TrackingEnums.TrackingSentiment sentiment;
        boolean isLiked;
        boolean isShared;
        TrackingEnums.TrackingStatus threadStatus;
        String mediaType;
    }

    /**
     * sentiment and threadStatus must be non-null because toString is called on them. Their
     * UNKNOWN constants both return null from toString, so that case stores null values rather
     * than text.
     */
    static void addTrackingMessageToProperties(Properties properties, TrackingMessage trackingMessage) {
        if (trackingMessage != null) {
            properties.put("_message_isPriority", trackingMessage.isPriority);
            properties.put("_message_isSpam", trackingMessage.isSpam);
            properties.put("_message_sentiment", trackingMessage.sentiment.toString());
            properties.put("_message_threadStatus", trackingMessage.threadStatus.toString());
            properties.put("_message_mediaType", trackingMessage.mediaType);
        }
    }

    public static class TrackingTemplate {
        String template;
        String id;
        String title;
    }

    /**
     * Unlike the other helpers, these keys carry no leading underscore or type prefix, so they sit
     * at the top level of the property names: templateType, templateId and templateTitle.
     */
    static void addTrackingTemplateToProperties(Properties properties, TrackingTemplate trackingTemplate) {
        if (trackingTemplate != null) {
            properties.put("templateType", trackingTemplate.template);
            properties.put("templateId", trackingTemplate.id);
            properties.put("templateTitle", trackingTemplate.title);
        }
    }

    /**
     * from defaults to 0, and hasPriority and hasSpam default to false, when never set, so an
     * unfilled filter still writes those values.
     */
    public static class TrackingMessageFilter {
        int from;
        boolean hasPriority;
        boolean hasSpam;
        JSONArray readBy;
        JSONArray sentiment;
        JSONArray withKeywords;
        String sortBy;
        String sortDirection;
    }

    /**
     * Writes all eight message filter fields under _messagefilter_ keys, unchanged.
     */
    static void addTrackingMessageFilterToProperties(Properties properties, TrackingMessageFilter trackingMessageFilter) {
        if (trackingMessageFilter != null) {
            properties.put("_messagefilter_from", trackingMessageFilter.from);
            properties.put("_messagefilter_hasPriority", trackingMessageFilter.hasPriority);
            properties.put("_messagefilter_hasSpam", trackingMessageFilter.hasSpam);
            properties.put("_messagefilter_readBy", trackingMessageFilter.readBy);
            properties.put("_messagefilter_sentiment", trackingMessageFilter.sentiment);
            properties.put("_messagefilter_sortBy", trackingMessageFilter.sortBy);
            properties.put("_messagefilter_sortDirection", trackingMessageFilter.sortDirection);
            properties.put("_messagefilter_withKeywords", trackingMessageFilter.withKeywords);
        }
    }

    /**
     * Every field is a boxed type, so any of them may be null and is then put as null rather than
     * as 0 or false.
     */
    public static class TrackingFacebook {
        Integer paidReach;
        Integer reach;
        Integer talkingAbout;
        String targeting;
        Boolean isUnpublished;
    }

    /**
     * Copies the five Facebook fields under _facebook_ keys with no conversion.
     */
    static void addTrackingFacebookToProperties(Properties properties, TrackingFacebook trackingFacebook) {
        if (trackingFacebook != null) {
            properties.put("_facebook_paidReach", trackingFacebook.paidReach);
            properties.put("_facebook_reach", trackingFacebook.reach);
            properties.put("_facebook_talkingAbout", trackingFacebook.talkingAbout);
            properties.put("_facebook_targeting", trackingFacebook.targeting);
            properties.put("_facebook_isUnpublished", trackingFacebook.isUnpublished);
        }
    }

    /**
     * All five flags are boxed Boolean, so each can be null as well as true or false, and a null
     * is written as null.
     */
    public static class TrackingTwitter {
        Boolean isRetweet;
        Boolean isMention;
        Boolean isFavorited;
        Boolean isRetweetedByMe;
        Boolean isRetweetedByMeInFalcon;
    }

    /**
     * Copies the five Twitter flags under _twitter_ keys as they stand.
     */
    static void addTrackingTwitterToProperties(Properties properties, TrackingTwitter trackingTwitter) {
        if (trackingTwitter != null) {
            properties.put("_twitter_isFavorited", trackingTwitter.isFavorited);
            properties.put("_twitter_isMention", trackingTwitter.isMention);
            properties.put("_twitter_isRetweet", trackingTwitter.isRetweet);
            properties.put("_twitter_isRetweetedByMe", trackingTwitter.isRetweetedByMe);
            properties.put("_twitter_isRetweetedByMeInFalcon", trackingTwitter.isRetweetedByMeInFalcon);
        }
    }

    /**
     * Inner class to facilitate the tracking of any assignment
     */
    public static class TrackingAssignment {
        TrackingEnums.TrackingAssigmentType type;
        boolean hasNote;
        boolean hasSubject;
    }

    /**
     * type must be non-null since toString is called on it. For example, USER stores the string
     * user under _assignment_type.
     */
    static void addTrackingAssignmentToProperties(Properties properties, TrackingAssignment trackingAssignment) {
        if (trackingAssignment != null) {
            properties.put("_assignment_hasNote", trackingAssignment.hasNote);
            properties.put("_assignment_hasSubject", trackingAssignment.hasSubject);
            properties.put("_assignment_type", trackingAssignment.type.toString());
        }
    }

    /**
     * Inner class to facilitate the tracking of any unassignment
     */
    public static class TrackingUnassignment {
        TrackingEnums.TrackingAssigmentType type;
    }

    /**
     * Writes to the same _assignment_type key as addTrackingAssignmentToProperties, so running
     * both on one Properties keeps only the value from whichever ran last.
     */
    static void addTrackingUnassignmentToProperties(Properties properties, TrackingUnassignment trackingUnassignment) {
        if (trackingUnassignment != null) {
            properties.put("_assignment_type", trackingUnassignment.type.toString());
        }
    }
}
