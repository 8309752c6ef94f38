/*
 * Shared constants: intent action and extra keys, per-request item limits, and enums that map
 * server strings to social network and content types. NetworkType reads several aliases into one
 * constant, writes back one fixed lowercase name through toString, and gives a display label
 * through toChannelString. The status enums carry Gson SerializedName annotations so that JSON
 * strings map onto their constants.
 */
package dk.melvono.falconengage.utils;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class Constants {

    public static final String INTENT_ACTION_VIEW_POST = "falconengage.intent.action.VIEW_POST";

    public static final String INTENT_EXTRA_PUBLICATION_ID = "falconengage.intent.extra.PUBLICATION_ID";
    public static final String INTENT_EXTRA_CHANNEL_ID = "falconengage.intent.extra.CHANNEL_ID";

    public static final int NETWORK_QUERY_LIMIT_POST = 30;
    public static final int NETWORK_QUERY_LIMIT_COMMENTS = 20;
    public static final int NETWORK_QUERY_LIMIT_COMMENTS_INITIAL = 10;

    public static final int TIME_CLOSE_WINDOW = 1000;

    public enum NetworkType implements Serializable {
        FACEBOOK,
        TWITTER,
        GOOGLEPLUS,
        TUMBLR,
        INSTAGRAM,
        YOUTUBE,
        LINKEDIN,
        WHATSAPP,
        UNDEFINED;

        /**
         * String matching is exact and case-sensitive, so "Facebook" gives UNDEFINED, and a null
         * argument throws NullPointerException from the string switch. Several aliases collapse
         * into one type; for example, "tweet" and "dmthread" both give TWITTER.
         */
        public static NetworkType getNetworkTypeFromString (String network) {
            NetworkType networkType;

            switch (network) {
                case "facebook":
                    networkType = FACEBOOK;
                    break;
                case "twitterprofile":
                case "twitter":
                case "tweet":
                case "dmthread":
                    networkType = TWITTER;
                    break;
                case "googleplus":
                case "plus":
                case "gplus":
                case "google+":
                    networkType = GOOGLEPLUS;
                    break;
                case "tumblr":
                    networkType = TUMBLR;
                    break;
                case "instagram":
                    networkType = INSTAGRAM;
                    break;
                case "youtube":
                    networkType = YOUTUBE;
                    break;
                case "linkedin":
                    networkType = LINKEDIN;
                    break;
                case "whatsapp":
                    networkType = WHATSAPP;
                    break;
                default:
                    networkType = UNDEFINED;
            }

            return networkType;
        }

        /**
         * toString returns the lowercase name that getNetworkTypeFromString reads back. For
         * example, "tweet" becomes TWITTER, which prints as "twitterprofile" and parses again to
         * TWITTER. Enum.valueOf does not accept these strings, so parse them with
         * getNetworkTypeFromString.
         */
        @Override
        public String toString() {
            switch (this) {
                case GOOGLEPLUS:
                    return "googleplus";
                case LINKEDIN:
                    return "linkedin";
                case FACEBOOK:
                    return "facebook";
                case TWITTER:
                    return "twitterprofile";
                case TUMBLR:
                    return "tumblr";
                case INSTAGRAM:
                    return "instagram";
                case YOUTUBE:
                    return "youtube";
                case WHATSAPP:
                    return "whatsapp";
                case UNDEFINED:
                    return "undefined";
                default:
                    return super.toString();
            }
        }

        /**
         * These are display labels for the user interface, unlike the lowercase names from
         * toString. UNDEFINED stays lowercase "undefined" in both.
         */
        public String toChannelString() {
            switch (this) {
                case GOOGLEPLUS:
                    return "Google+";
                case LINKEDIN:
                    return "LinkedIn";
                case FACEBOOK:
                    return "Facebook";
                case TWITTER:
                    return "Twitter";
                case TUMBLR:
                    return "Tumblr";
                case INSTAGRAM:
                    return "Instagram";
                case YOUTUBE:
                    return "Youtube";
                case WHATSAPP:
                    return "WhatsApp";
                case UNDEFINED:
                    return "undefined";
                default:
                    return super.toString();
            }
        }
    }

    public enum ContentType implements Serializable {
        TEXT,
        IMAGE,
        ANIMATED_IMAGE,
        VIDEO,
        ALBUM,
        LINK,
        OTHER;

        /**
         * Matching is exact and case-sensitive, and null throws NullPointerException. "event",
         * "question", "offer" and "swf" are listed only to fall through to OTHER, just as any
         * unknown string does.
         */
        public static ContentType getContentTypeFromString(String contentType) {

            ContentType contentTypeReturned;

            switch (contentType) {
                case "text":
                case "status":
                case "post":
                    contentTypeReturned = TEXT;
                    break;
                case "image":
                case "photo":
                    contentTypeReturned = IMAGE;
                    break;
                case "animated_gif":
                    contentTypeReturned = ANIMATED_IMAGE;
                    break;
                case "video":
                    contentTypeReturned = VIDEO;
                    break;
                case "album":
                    contentTypeReturned = ALBUM;
                    break;
                case "link":
                    contentTypeReturned = LINK;
                    break;
                case "event":
                case "question":
                case "offer":
                case "swf":
                default:
                    contentTypeReturned = OTHER;
                    break;
            }

            return contentTypeReturned;
        }
    }

    /**
     * Gson maps "UNREAD" and "READ" through the annotations. A JSON value that matches no constant
     * becomes null in Gson's enum handling, not UNKNOWN.
     */
    public enum ReadStatus {
        @SerializedName("UNREAD")
        UNREAD,
        @SerializedName("READ")
        READ,
        UNKNOWN
    }

    /**
     * As with ReadStatus, Gson reads only the listed strings, and an unmatched value becomes null
     * rather than UNKNOWN.
     */
    public enum NetworkStatus {
        @SerializedName("PUBLISHED")
        PUBLISHED,
        @SerializedName("UNPUBLISHED")
        UNPUBLISHED,
        @SerializedName("DELETED")
        DELETED,
        @SerializedName("VANISHED")
        VANISHED,
        UNKNOWN
    }

    public enum SentimentValue {
        POSITIVE,
        NEUTRAL,
        NEGATIVE,
        UNKNOWN
    }

    public enum EngageItemLevel {
        POST,
        COMMENT,
        REPLY
    }

    public enum UndoableActionType {
        DELETE,
        MARK_AS_READ,
        SAVE
    }
}
