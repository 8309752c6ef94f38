/*
 * Enums used as tracking property values, plus lookups that map app model objects and raw strings
 * onto them. Each enum overrides toString to give the text that is sent. Several return null for
 * their fallback constant, so putting toString() of UNKNOWN or UNDEFINED into properties stores a
 * null value. The lookup helpers derive a constant from an EngageItem, a pair of sentiment
 * doubles, a network string or a Template. Each falls back to an UNKNOWN or UNDEFINED constant
 * when nothing matches.
 */
package dk.melvono.falconengage.tracking;

import dk.melvono.falconengage.models.EngageItem;
import dk.melvono.falconengage.models.Falcon;
import dk.melvono.falconengage.models.FalconTemplate;
import dk.melvono.falconengage.models.Template;

public class TrackingEnums {

    /**
     * Enum used to indicate the status of the item that is being tracked
     */
    public enum TrackingStatus {
        UNREAD,
        READ,
        DELETED,
        DELETED_NATIVE,
        UNKNOWN;

        /**
         * Network status is checked first, so a DELETED or VANISHED item reports DELETED or
         * DELETED_NATIVE whatever its read status. Otherwise the read status decides. A null item,
         * a null Falcon or any other read status falls through to UNKNOWN.
         */
        static TrackingStatus getStatusFromItem(EngageItem item) {
            if (item != null) {
                Falcon falcon = item.getFalcon();
                if (falcon != null) {
                    switch (falcon.getNetworkStatus()) {
                        case DELETED:
                            return DELETED;
                        case VANISHED:
                            return DELETED_NATIVE;
                        default:
                            switch (falcon.getReadStatus()) {
                                case UNREAD:
                                    return UNREAD;
                                case READ:
                                    return READ;
                                default:
                                    break;
                            }
                            // Leaving both switches without a return reaches the UNKNOWN fallback
                            // below.
                            break;
                    }
                }
            }

            return UNKNOWN;
        }

        /**
         * UNKNOWN has no text and returns null. DELETED_NATIVE reads "Deleted native", with a
         * space and only the first letter capitalised.
         */
        @Override
        public String toString() {
            switch (this) {
                case UNREAD:
                    return "Unread";
                case READ:
                    return "Read";
                case DELETED:
                    return "Deleted";
                case DELETED_NATIVE:
                    return "Deleted native";
                default:
                    return null;
            }

        }
    }

    /**
     * Enum used to indicate the sentiment of the item that is being tracked
     */
    public enum TrackingSentiment {
        POSITIVE,
        NEUTRAL,
        NEGATIVE,
        UNKNOWN;

        /**
         * sentiment wins whenever it is non-null. sentimentScore is read only when sentiment is
         * null, and both null give UNKNOWN.
         */
        static TrackingSentiment getSentimentFromDoubleValues(Double sentiment, Double sentimentScore) {
            Double selectedValue = null;

            if (sentiment != null) {
                selectedValue = sentiment;
            } else if (sentimentScore != null) {
                selectedValue = sentimentScore;
            }
            if (selectedValue != null) {
                // The thresholds are asymmetric and strict: only values below -0.5 are negative
                // and only values above 0.2 are positive. For example, sentiment null and score
                // 0.35 gives POSITIVE, while sentiment -0.5 or 0.2 gives NEUTRAL.
                if (selectedValue < -0.5) {
                    return NEGATIVE;
                } else if (selectedValue > 0.2) {
                    return POSITIVE;
                } else {
                    return NEUTRAL;
                }
            }
            return UNKNOWN;
        }


        /**
         * UNKNOWN returns null, which is what addTrackingMessageToProperties stores for an unknown
         * sentiment.
         */
        @Override
        public String toString() {
            switch (this) {
                case POSITIVE:
                    return "positive";
                case NEUTRAL:
                    return "neutral";
                case NEGATIVE:
                    return "negative";
                default:
                    return null;
            }

        }
    }

    /**
     * Enum used to indicate the type of content
     */
    public enum TrackingContentType {
        CONVERSATION,
        MESSAGE,
        UNKNOWN;

        /**
         * UNKNOWN returns null, so only the two real content types produce text.
         */
        @Override
        public String toString() {
            switch (this) {
                case CONVERSATION:
                    return "conversation";
                case MESSAGE:
                    return "message";
                default:
                    return null;
            }
        }
    }

    /**
     * Enum used to indicate the network of the content
     */
    public enum TrackingContentNetwork {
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
         * Matching is exact and case-sensitive, so only the listed spellings map. For example,
         * linkedIn, linkedin and LinkedIn all give LINKEDIN, but Facebook with a capital F gives
         * UNDEFINED. Several aliases share a network: tweet and dmthread both give TWITTER. A null
         * argument throws NullPointerException, as a switch on a null String does.
         */
        public static TrackingContentNetwork getNetworkFromString(String network) {
            switch (network) {
                case "facebook":
                    return FACEBOOK;
                case "twitterprofile":
                case "twitter":
                case "tweet":
                case "dmthread":
                    return TWITTER;
                case "googleplus":
                case "plus":
                case "gplus":
                case "google+":
                    return GOOGLEPLUS;
                case "instagram":
                    return INSTAGRAM;
                case "youtube":
                    return YOUTUBE;
                case "linkedIn":
                case "linkedin":
                case "LinkedIn":
                    return LINKEDIN;
                case "tumblr":
                    return TUMBLR;
                case "whatsapp":
                    return WHATSAPP;
                default:
                    return UNDEFINED;
            }
        }

        /**
         * UNDEFINED returns null. The other names are capitalised display forms, so this is not
         * the inverse of getNetworkFromString: FACEBOOK gives Facebook, which getNetworkFromString
         * maps to UNDEFINED.
         */
        @Override
        public String toString() {
            switch (this) {
                case FACEBOOK:
                    return "Facebook";
                case TWITTER:
                    return "Twitter";
                case GOOGLEPLUS:
                    return "Google+";
                case INSTAGRAM:
                    return "Instagram";
                case YOUTUBE:
                    return "YouTube";
                case LINKEDIN:
                    return "LinkedIn";
                case TUMBLR:
                    return "Tumblr";
                case WHATSAPP:
                    return "Whatsapp";
                default:
                    return null;
            }
        }
    }

    /**
     * Enum used to indicate the type of assigment
     */
    public enum TrackingAssigmentType {
        USER,
        EMAIL,
        TICKET;

        /**
         * These lower-case strings are what the assignment helpers store under _assignment_type.
         */
        @Override
        public String toString() {
            switch (this) {
                case USER:
                    return "user";
                case EMAIL:
                    return "email";
                case TICKET:
                    return "ticket";
                default:
                    return null;
            }
        }
    }

    /**
     * Enum used to indicate the media type attached to a content
     */
    public enum TrackingMediaType {
        IMAGE,
        VIDEO,
        YOUTUBE_VIDEO,
        LINK,
        ALBUM;

        @Override
        public String toString() {
            switch (this) {
                case IMAGE:
                    return "image";
                case VIDEO:
                    return "video";
                case YOUTUBE_VIDEO:
                    return "youtube_video";
                case LINK:
                    return "link";
                case ALBUM:
                    return "album";
                default:
                    return null;
            }
        }
    }

    /**
     * Enum used to indicate the type of the template
     */
    public enum TrackingTemplateType {
        FALCON,
        UNKNOWN;

        /**
         * Any FalconTemplate instance, including a subclass, maps to FALCON. A null template fails
         * instanceof and gives UNKNOWN.
         */
        public static TrackingTemplateType getTrackingTemplateTypeFromTemplate(Template template) {
            if (template instanceof FalconTemplate) {
                return FALCON;
            }
            return UNKNOWN;

        }

        /**
         * Unlike most enums here, the fallback returns the string unknown instead of null.
         */
        @Override
        public String toString() {
            switch (this) {
                case FALCON:
                    return "falcon";
                default:
                    return "unknown";
            }
        }
    }

    public enum TrackingUndoAction {
        DELETE,
        MARK_AS_READ,
        UNKNOWN;

        /**
         * Each of the three constants returns non-null text, UNKNOWN included.
         */
        @Override
        public String toString() {
            switch (this) {
                case DELETE:
                    return "delete";
                case MARK_AS_READ:
                    return "mark_as_read";
                default:
                    return "unknown";
            }
        }
    }

    public enum ScreenName {
        LOGIN,
        RECOVER_PASSWORD,
        HOME_FEED,
        COMMENTS,
        REPLIES,
        ASSIGN,
        NOTES,
        SETTINGS,
        RETWEET;

        /**
         * Each name is the constant's name in lower case, so RECOVER_PASSWORD becomes
         * recover_password.
         */
        @Override
        public String toString() {
            switch (this) {
                case LOGIN:
                    return "login";
                case RECOVER_PASSWORD:
                    return "recover_password";
                case HOME_FEED:
                    return "home_feed";
                case COMMENTS:
                    return "comments";
                case REPLIES:
                    return "replies";
                case ASSIGN:
                    return "assign";
                case NOTES:
                    return "notes";
                case SETTINGS:
                    return "settings";
                case RETWEET:
                    return "retweet";
                default:
                    return "";
            }
        }
    }

    public enum TrackingFeedViewedTriggeredFromType {
        REFRESH,
        FILTER,
        PRESET,
        LINK,
        UNDEFINED;

        @Override
        public String toString() {
            switch (this) {
                case REFRESH:
                    return "refresh";

                // PRESET and FILTER both report "filter", so they cannot be told apart in the
                // output. UNDEFINED returns null.
                case PRESET:
                case FILTER:
                    return "filter";
                case LINK:
                    return "link";
                default:
                    return null;
            }
        }
    }

    public enum TrackingMarkedAsReadTriggeredFromType {
        FEED,
        TOOLBAR,
        MESSAGE;

        /**
         * Each of the three constants maps to its own name in lower case.
         */
        @Override
        public String toString() {
            switch (this) {
                case FEED:
                    return "feed";
                case TOOLBAR:
                    return "toolbar";
                case MESSAGE:
                    return "message";
                default:
                    return null;
            }
        }
    }

}
