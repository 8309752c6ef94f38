package dk.melvono.falconengage.utils;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.net.Uri;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.ImageView;

import androidx.core.graphics.drawable.RoundedBitmapDrawable;
import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory;

import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;
import com.twitter.Extractor;

import dk.melvono.falconcore.models.Channel;
import dk.melvono.falconcore.utils.ScreenUtils;
import dk.melvono.falconcore.widgets.CustomTypefaceSpan;
import dk.melvono.falconengage.App;
import dk.melvono.falconengage.R;
import dk.melvono.falconengage.models.EngageFilter;
import dk.melvono.falconengage.models.EngageItem;
import dk.melvono.falconengage.models.Facebook;
import dk.melvono.falconengage.models.Falcon;
import dk.melvono.falconengage.models.Instagram;
import dk.melvono.falconengage.models.Meta;
import dk.melvono.falconengage.models.Prediction;
import dk.melvono.falconengage.models.Sender;
import dk.melvono.falconengage.models.Twitter;
import dk.melvono.falconengage.models.UrlEntity;
import dk.melvono.falconengage.models.Youtube;
import dk.melvono.falconengage.ui.widget.RoundedTransformation;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.joda.time.DateTime;
import org.joda.time.Duration;
import org.joda.time.format.DateTimeFormat;

import timber.log.Timber;

/**
 * Utility class for {@link dk.melvono.falconengage.models.EngageItem} that provides methods for
 * processing the complex JSON message data model.
 */

public class EngageItemUtils {

    public enum DeeplinkType {
        CONTENT,
        USER,
        HASHTAG,
        CASHTAG,
        URL
    }

    /**
     * Clickable span for hashtags, mentions, cashtags and URLs in message text.
     */
    public static class EntityClickableSpan extends ClickableSpan {

        private DeeplinkType entityType;
        private String entityText = "";
        private Constants.NetworkType network;

        public EntityClickableSpan(String text, DeeplinkType entityType) {
            this.entityText = text;
            this.entityType = entityType;
            this.network = Constants.NetworkType.TWITTER;
        }

        public void setNetwork(Constants.NetworkType network) {
            this.network = network;
        }

        @Override
        public void onClick(View widget) {
            String deeplink = null;
            String externalUrl = null;
            switch (entityType) {
                // Cashtag and mention links always go to Twitter, whatever network was set. %24
                // and %23 are the URL encodings of '$' and '#'.
                case CASHTAG:
                    deeplink = "twitter://search?query=%24" + entityText;
                    externalUrl = "https://twitter.com/search?q=%24" + entityText;
                    break;
                // For networks not listed here (LinkedIn, WhatsApp, undefined) both deeplink and
                // externalUrl stay null.
                case HASHTAG:
                    if (network == Constants.NetworkType.TWITTER) {
                        deeplink = "twitter://search?query=%23" + entityText;
                        externalUrl = "https://twitter.com/hashtag/" + entityText;
                    } else if (network == Constants.NetworkType.FACEBOOK) {
                        externalUrl = "https://www.facebook.com/hashtag/" + entityText;
                        deeplink = externalUrl;
                    } else if (network == Constants.NetworkType.GOOGLEPLUS) {
                        deeplink = "gplus://plus.google.com/explore/" + entityText;
                        externalUrl = "https://plus.google.com/explore/" + entityText;
                    } else if (network == Constants.NetworkType.INSTAGRAM) {
                        externalUrl = "https://instagram.com/explore/tags/" + entityText;
                        deeplink = externalUrl;
                    } else if (network == Constants.NetworkType.YOUTUBE) {
                        externalUrl = "https://www.youtube.com/results?search_query=" + entityText;
                        deeplink = externalUrl;
                    }
                    break;
                case USER:
                    deeplink = "twitter://user?screen_name=" + entityText;
                    externalUrl = "https://twitter.com/" + entityText;
                    break;
                case URL:
                    deeplink = entityText;
                    externalUrl = entityText;
                    break;
            }

            // Non-URL entities go through the network's app package with a web fallback. Plain
            // URLs open any viewer, and the click does nothing when no activity can handle the
            // intent.
            if (entityType != DeeplinkType.URL) {
                Utils.startExternalActivity(widget.getContext(), Utils.getAppPackageFromNetwork(network), deeplink, externalUrl);
            } else {
                // handling all general URLs
                Intent urlIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(externalUrl));
                if (urlIntent.resolveActivity(widget.getContext().getPackageManager()) != null) {
                    widget.getContext().startActivity(urlIntent);
                }
            }
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            // Keeps the link colour from the paint but drops the underline; the visible colour
            // comes from the ForegroundColorSpan set alongside this span.
            super.updateDrawState(ds);
            ds.setUnderlineText(false);
        }
    }

    /**
     * Returns a resource ID for the image associated with the provided network type.
     *
     * @param network {@link Constants.NetworkType} to be used when getting the icon.
     * @return the icon resource ID.
     */
    public static int getDrawableSmallIconIDByNetworkType(Constants.NetworkType network) {
        return (network == Constants.NetworkType.FACEBOOK) ? R.drawable.ic_facebook
                : (network == Constants.NetworkType.TWITTER) ? R.drawable.ic_twitter
                : (network == Constants.NetworkType.GOOGLEPLUS) ? R.drawable.ic_googleplus
                : (network == Constants.NetworkType.WHATSAPP) ? R.drawable.ic_whatsapp
                : (network == Constants.NetworkType.INSTAGRAM) ? R.drawable.ic_instagram
                : (network == Constants.NetworkType.YOUTUBE) ? R.drawable.ic_youtube
                : R.drawable.ic_noimage_xl;
    }

    /**
     * Returns a resource ID for the image associated with the provided network type.
     *
     * @param network {@link Constants.NetworkType} to be used when getting the icon.
     * @param read    Boolean indicating whether the icon should be the read or unread version.
     * @return the icon resource ID.
     */
    public static int getDrawableSmallIconIDByNetworkType(Constants.NetworkType network, boolean read) {
        return (network == Constants.NetworkType.FACEBOOK) ? (read ? R.drawable.ic_facebook_read : R.drawable.ic_facebook_unread)
                : (network == Constants.NetworkType.LINKEDIN) ? (read ? R.drawable.ic_linkedin_read : R.drawable.ic_linkedin_unread)
                : (network == Constants.NetworkType.TWITTER) ? (read ? R.drawable.ic_twitter_read : R.drawable.ic_twitter_unread)
                : (network == Constants.NetworkType.GOOGLEPLUS) ? (read ? R.drawable.ic_googleplus_read : R.drawable.ic_googleplus_unread)
                : (network == Constants.NetworkType.WHATSAPP) ? (read ? R.drawable.ic_whatsapp_disabled : R.drawable.ic_whatsapp)
                : (network == Constants.NetworkType.INSTAGRAM) ? (read ? R.drawable.ic_instagram_read : R.drawable.ic_instagram_unread)
                : (network == Constants.NetworkType.YOUTUBE) ? (read ? R.drawable.ic_youtube_read : R.drawable.ic_youtube_unread)
                : R.drawable.ic_noimage_xl;
    }

    /**
     * Loads the provided item's avatar / user image into the provided ImageView. The user image
     * will be fetched according to the type of network of the item.
     *
     * @param item      {@link EngageItem} to get the image from.
     * @param imageView ImageView to store the loaded image.
     */
    public static void loadChannelAvatar(EngageItem item, ImageView imageView) {

        Context context = imageView.getContext();
        Resources resources = context.getResources();

        // setting placeholder image
        RoundedBitmapDrawable placeholder =
                RoundedBitmapDrawableFactory.create(resources, BitmapFactory.decodeResource(resources, R.drawable.ic_avatar));
        placeholder.setCircular(true);

        Constants.NetworkType network = EngageItemUtils.getNetworkType(item);

        // dealing with avatar
        String urlToAvatar = null;
        // The remote image is capped at 64dp square; onlyScaleDown leaves smaller images at their
        // own size.
        int avatarSize = (int) ScreenUtils.convertDpToPixel(64, context);
        Sender sender = item.getSender();
        String senderThumb = (sender != null ? sender.getThumb() : null);
        // Networks outside both case lists leave the URL null and get the bundled default avatar
        // below.
        switch (network) {
            case FACEBOOK:
                // building the user profile image URL
                if (sender != null)
                    urlToAvatar = dk.melvono.falconcore.utils.Utils.getProfilePictureURLFacebookChannel(item.getChannelId(), sender.getId());
                break;
            case YOUTUBE:
            case INSTAGRAM:
            case GOOGLEPLUS:
            case LINKEDIN:
            case TWITTER:
            case WHATSAPP:
                // A retweet shows the retweeting user's image. Otherwise a non-empty sender thumb
                // is used, and failing that the profile image of a known channel whose ID matches
                // the sender, if there is one.
                if (EngageItemUtils.isEngageItemTwARetweet(item)) {
                    /* for retweets the retweeting user's image is shown */
                    urlToAvatar = item.getTwitter().getRetweetUserThumb();
                } else if (senderThumb != null && !TextUtils.isEmpty(senderThumb)) {
                    urlToAvatar = senderThumb;
                } else if (sender != null) {
                    String senderId = sender.getId();
                    if (network == Constants.NetworkType.LINKEDIN) {
                        // LinkedIn sender IDs carry an organization URN prefix, while channels are
                        // looked up by the bare ID: "urn:li:organization:123" becomes "123".
                        senderId = senderId.replace("urn:li:organization:", "");
                    }
                    Channel channel = App.data.getChannel(senderId);
                    if (channel != null) {
                        urlToAvatar = channel.getProfileImageURL();
                    }
                }
                break;
        }

        // Final copy so the error callback can log the URL it tried.
        final String url = urlToAvatar;
        if (urlToAvatar != null) {
            // Remote avatars go through the authenticated Picasso instance, while the bundled
            // fallback uses the default one.
            App.getAuthedPicasso()
                    .load(urlToAvatar)
                    .resize(avatarSize, avatarSize)
                    .onlyScaleDown()
                    .placeholder(placeholder)
                    .transform(new RoundedTransformation())
                    .into(imageView, new Callback() {
                        @Override
                        public void onSuccess() {
                        }

                        @Override
                        public void onError(Exception e) {
                            Timber.e(e, "Error loading profile picture: %s", url);
                        }
                    });
        } else {
            Picasso.get()
                    .load(R.drawable.ic_avatar)
                    .transform(new RoundedTransformation())
                    .into(imageView);
        }

    }

    /**
     * Compares two {@link EngageItem} instances and return whether the items are the same based on ID.
     * Both items must have a filled out {@link Falcon} data object for an actual ID to be accessible.
     *
     * @param item1 first {@link EngageItem} instance to compare
     * @param item2 second {@link EngageItem} instance to compare
     * @return boolean True or False whether the two instances are the same or not.
     */
    public static boolean equals(EngageItem item1, EngageItem item2) {
        // Covers the same instance and also two nulls, which count as equal. Exactly one null
        // falls through to false.
        if (item1 == item2) {
            return true;
        } else if ((item1 != null) && (item2 != null)) {
            Falcon falcon1 = item1.getFalcon();
            Falcon falcon2 = item2.getFalcon();
            // Both items need a Falcon object. TextUtils.equals treats two null IDs as equal, so
            // two items whose Falcon IDs are both null compare as the same.
            return ((falcon1 != null) && (falcon2 != null)) && TextUtils.equals(falcon1.getId(), falcon2.getId());
        } else {
            return false;
        }
    }

    /**
     * Compares an {@link EngageItem} instance with an item ID and return whether the item and ID
     * are the same. The provided item must have a filled out {@link Falcon} data object for an actual
     * ID to be accessible.
     *
     * @param item1          {@link EngageItem} instance to compare.
     * @param falconObjectID {@link Falcon} Object ID / Falcon ID to compare.
     * @return boolean true/false whether the item has the provided ID.
     */
    public static boolean equals(EngageItem item1, String falconObjectID) {
        if (item1 != null) {
            Falcon falcon1 = item1.getFalcon();
            return (falcon1 != null) && TextUtils.equals(falcon1.getId(), falconObjectID);
        } else {
            return false;
        }
    }


    /**
     * Returns whether the provided item is a post, a comment or a reply.
     */
    public static Constants.EngageItemLevel getEngageItemLevel(EngageItem engageItem) {

        String falconObjectId = engageItem.getFalcon().getId();
        String contentId = engageItem.getFalcon().getContentId();
        String parentId = engageItem.getFalcon().getParentId();

        // An item with no content ID, or whose content ID is its own ID, is the top-level post.
        // Otherwise a missing parent ID means a direct comment and a present one means a reply.
        // getFalcon() must be non-null here.
        if ((contentId == null) || (contentId.equals(falconObjectId))) {
            return Constants.EngageItemLevel.POST;
        } else {
            if (parentId == null) {
                return Constants.EngageItemLevel.COMMENT;
            } else {
                return Constants.EngageItemLevel.REPLY;
            }
        }

    }

    /**
     * Returns whether the provided engage item is flagged as spam based on users and/or AI information.
     *
     * @param item {@link EngageItem} to be analyzed.
     * @return Boolean value of whether the item is marked as spam or not.
     */
    public static boolean isEngageItemSpam(EngageItem item) {
        Prediction prediction = item.getPrediction();
        if (prediction == null) {
            // The empty Prediction is attached for later callers. This call still reads from the
            // null local, so an item that had no prediction reports false.
            item.setPrediction(new Prediction());
        }

        Integer userSpam = (prediction != null) ? prediction.getUserSpam() : null;
        Integer spam = (prediction != null) ? prediction.getSpam() : null;

        boolean isSpam;
        // A user value always wins over the prediction, even when it clears it: userSpam 0 with
        // spam 1 gives false. Only the value 1 counts as spam.
        if (userSpam != null) {
            isSpam = userSpam == 1;
        } else isSpam = spam != null && spam == 1;
        return isSpam;
    }


    /**
     * Returns whether the provided engage item is flagged as priority based on users and/or AI information.
     *
     * @param item {@link EngageItem} to be analyzed.
     * @return Boolean value of whether the item is marked as priority or not.
     */
    public static boolean isEngageItemPriority(EngageItem item) {
        Prediction prediction = item.getPrediction();
        if (prediction == null) {
            item.setPrediction(new Prediction());
        }

        Integer userPriorityLevel = (prediction) != null ? prediction.getUserPriorityLevel() : null;
        Integer priorityLevel = (prediction) != null ? prediction.getPriorityLevel() : null;

        boolean isPrio;
        // Same precedence as spam: a user level other than 1 overrides a predicted level of 1, and
        // only 1 counts as priority.
        if (userPriorityLevel != null) {
            isPrio = userPriorityLevel == 1;
        } else isPrio = (priorityLevel != null) && (priorityLevel == 1);

        return isPrio;

    }


    /**
     * Method for calculating the current sentiment of the given {@link EngageItem}.<br/><br/>
     * The user's sentiment takes precedence over the predicted sentiment.
     *
     * @param item {@link EngageItem} to calculate sentiment from.
     * @return {@link Constants.SentimentValue} of the provided item.
     */
    public static Constants.SentimentValue calculateSentiment(EngageItem item) {
        Prediction prediction = item.getPrediction();
        if (prediction == null) {
            item.setPrediction(new Prediction());
        }

        Double userSentiment = (prediction != null) ? prediction.getUserSentiment() : null;
        Double sentiment = (prediction != null) ? prediction.getSentiment() : null;

        Double finalSentiment;
        // The user's sentiment replaces the predicted one outright; the two are never combined.
        if (userSentiment != null) {
            finalSentiment = userSentiment;
        } else if (sentiment != null) {
            finalSentiment = sentiment;
        } else finalSentiment = null;


        // Thresholds are asymmetric: -0.6 gives NEGATIVE, -0.5 and 0.2 give NEUTRAL, 0.3 gives
        // POSITIVE. No value at all gives UNKNOWN.
        if (finalSentiment != null) {
            if (finalSentiment < -.5) {
                return Constants.SentimentValue.NEGATIVE;
            } else if (finalSentiment > .2) {
                return Constants.SentimentValue.POSITIVE;
            } else return Constants.SentimentValue.NEUTRAL;
        } else {
            return Constants.SentimentValue.UNKNOWN;
        }
    }

    public static boolean isItemLiked(EngageItem item) {
        return isItemFbLiked(item) || isItemTwFavorited(item);
    }

    public static boolean isItemFbLiked(EngageItem item) {
        return item.getFacebook() != null && !TextUtils.isEmpty(item.getFacebook().getLikedBy());
    }

    public static boolean isItemTwFavorited(EngageItem item) {
        return item.getTwitter() != null && item.getTwitter().getFavorited() != null && item.getTwitter().getFavorited();
    }

    public static boolean isEngageItemTwRetweeted(EngageItem item) {
        // True if any of three flags is set: the item itself is a retweet, retweeted by the user,
        // or retweeted through Falcon. isEngageItemTwARetweet checks only the first.
        boolean isRetweet = (item.getTwitter() != null && item.getTwitter().getRetweet() != null) && item.getTwitter().getRetweet();
        boolean retweetedByMe = (item.getTwitter() != null && item.getTwitter().getRetweetedByMe() != null) && item.getTwitter().getRetweetedByMe();
        boolean retweetedByMeInFalcon = (item.getTwitter() != null && item.getTwitter().getRetweetedByMeInFalcon() != null) && item.getTwitter().getRetweetedByMeInFalcon();

        return isRetweet || retweetedByMe || retweetedByMeInFalcon;
    }

    public static boolean isEngageItemTwARetweet(EngageItem item) {
        return (item.getTwitter() != null) && (item.getTwitter().getRetweet() != null && item.getTwitter().getRetweet());
    }

    /**
     * Returns false when the item's sender is the channel of the parent item.
     */
    public static boolean isEngageItemTwEnabledRetweeting(EngageItem item, EngageItem itemParent) {
        // With no known channel, or an empty handle on either side, retweeting stays enabled.
        // Handles are compared case-sensitively, and item.getSender() must be non-null.
        Channel channel = App.data.getChannel(itemParent.getChannelId());

        if (channel != null) {
            String channelHandle = channel.getProfileName();
            String itemSenderHandle = item.getSender().getHandle();
            if (!TextUtils.isEmpty(channelHandle) && !TextUtils.isEmpty(itemSenderHandle)) {
                if (channelHandle.equals(itemSenderHandle)) {
                    /* the Engage Item author is the same as the channel */
                    return false;
                }
            }
        }

        return true;
    }

    public static boolean isTwitterMention(EngageItem item) {
        // Requires a non-null Falcon type. When a Twitter object is present, getIsMention() must
        // be non-null, since it is unboxed here.
        return (item.getFalcon().getType().equals("tweet") &&
                (item.getTwitter() != null && item.getTwitter().getIsMention()));
    }

    /**
     * This method will check to ensure that deleting a comment is possible for a specific channel. For some channels
     * there are rules about who can delete / hide comments etc.
     */
    public static boolean canDeleteComment(EngageItem channelEngageItem, EngageItem commentEngageItem) {
        boolean result = true;

        Constants.NetworkType channelNetwork = getNetworkType(channelEngageItem);
        Sender channelSender = channelEngageItem.getSender();
        Sender commentSender = commentEngageItem.getSender();

        // Missing senders on either side allow deletion. Only Twitter is restricted, and there the
        // comment sender's ID must equal the channel sender's ID.
        if ((channelSender != null) && (commentSender != null)) {

            // rules are unique to the provided channel type / network
            switch (channelNetwork) {
                case TWITTER:
                    if (!channelSender.getId().equals(commentSender.getId())) result = false;
                    break;
            }
        }

        return result;
    }

    /**
     * Method for quick access of an item's social network from the NetworkType enum. If a
     * {@link Constants.NetworkType} cannot be found, {@code UNDEFINED} is returned.
     *
     * @param item {@link EngageItem} to get the type from.
     * @return {@link Constants.NetworkType} of the provided item.
     */
    public static Constants.NetworkType getNetworkType(EngageItem item) {
        // Any null along item, falcon or network string gives UNDEFINED.
        if (item != null) {
            Falcon falcon = item.getFalcon();
            if (falcon != null) {
                String network = falcon.getNetwork();
                if (network != null) {
                    return Constants.NetworkType.getNetworkTypeFromString(network);
                }
            }
        }

        return Constants.NetworkType.UNDEFINED;
    }

    /**
     * Method for quick access of an items content type from the ContentType enum. If a
     * {@link Constants.ContentType} cannot be found, {@code OTHER} is returned.
     *
     * @param item {@link EngageItem} to get the type from.
     * @return {@link Constants.ContentType} of the provided item.
     */
    public static Constants.ContentType getContentType(EngageItem item) {
        if (item != null) {
            Meta meta = item.getMeta();
            if (meta != null) {
                String contentType = meta.getContentType();
                if (contentType != null) {
                    return Constants.ContentType.getContentTypeFromString(contentType);
                }
            }
        }

        return Constants.ContentType.OTHER;
    }

    /**
     * Returns a formatted string describing the provided item.
     *
     * @param context Context for getting resources etc.
     * @param item    {@link EngageItem} to be described.
     * @return Result is a string depending on the type and origin of the provided item.
     */
    public static CharSequence getSpannableDescriptionFromItem(Context context, EngageItem item) {
        if (item == null) {
            return "";
        }

        // getting data for creating the description
        Constants.NetworkType network = getNetworkType(item);
        boolean isDM = isDirectMessage(item);
        boolean isRead = isMarkedAsRead(item);
        boolean isDeleted = isDeleted(item);
        String description = "";
        String descriptionPrefix = "";

        // getting target - "on [target name]"
        String targetName = Utils.findChannelNameFromId(item.getChannelId());


        //======================================================================
        // CREATE DESCRIPTION FROM TARGET DATA
        //======================================================================


        switch (network) {
            case FACEBOOK:
                if (isDM) {
                    description = context.getString(R.string.engagefeed_title_dm);
                    descriptionPrefix = " " + context.getString(R.string.engagefeed_title_on) + " ";
                } else {

                    // A Facebook post from any sender other than the page itself is labelled a fan
                    // post, even when it is unpublished.
                    if ((item.getSender() != null) && (!TextUtils.isEmpty(item.getSender().getId()))) {
                        if (!item.getSender().getId().equals(item.getChannelId())) {
                            // it is from someone else
                            description = context.getString(R.string.engagefeed_title_fanpost);
                            descriptionPrefix = " " + context.getString(R.string.engagefeed_title_on) + " ";
                        } else if ((item.getFacebook() != null && item.getFacebook().getUnpublished() != null) && item.getFacebook().getUnpublished()) {
                            // it's a scheduled post
                            description = context.getString(R.string.engagefeed_title_unpublishedpost);
                            descriptionPrefix = " " + context.getString(R.string.engagefeed_title_on) + " ";
                        } else {
                            // everything else ends up here
                            description = context.getString(R.string.engagefeed_title_post);
                            descriptionPrefix = " " + context.getString(R.string.engagefeed_title_on) + " ";
                        }
                    } else {
                        // no sender known
                        description = context.getString(R.string.engagefeed_title_post);
                        descriptionPrefix = " " + context.getString(R.string.engagefeed_title_on) + " ";
                    }

                }
                break;

            case WHATSAPP:
                description = context.getString(R.string.engagefeed_title_dm);
                descriptionPrefix = " " + context.getString(R.string.engagefeed_title_on) + " ";
                break;

            case GOOGLEPLUS:
            case INSTAGRAM:
                description = context.getString(R.string.engagefeed_title_post);
                descriptionPrefix = " " + context.getString(R.string.engagefeed_title_on) + " ";
                break;

            case YOUTUBE:
                description = context.getString(R.string.engagefeed_title_video);
                descriptionPrefix = " " + context.getString(R.string.engagefeed_title_on) + " ";
                break;

            case TWITTER:
                if (isDM) {
                    // DM
                    description = context.getString(R.string.engagefeed_title_dm);
                    descriptionPrefix = " " + context.getString(R.string.engagefeed_title_on) + " ";
                } else if (item.getTwitter() != null) {

                    // either Twitter retweet, mention, favorite or just a tweet
                    if (item.getTwitter().getRetweet() != null ? item.getTwitter().getRetweet() : false) {
                        description = context.getString(R.string.engagefeed_title_retweet);
                        descriptionPrefix = " " + context.getString(R.string.engagefeed_title_by) + " ";
                    } else if (item.getTwitter().getIsMention() != null ? item.getTwitter().getIsMention() : false) {
                        description = context.getString(R.string.engagefeed_title_mention);
                        descriptionPrefix = " " + context.getString(R.string.engagefeed_title_of) + " ";
                    } else if (item.getTwitter().getFavorited() != null ? item.getTwitter().getFavorited() : false) {
                        description = context.getString(R.string.engagefeed_title_favorited);
                        descriptionPrefix = " " + context.getString(R.string.engagefeed_title_by) + " ";
                    } else {
                        description = context.getString(R.string.engagefeed_title_tweet);
                        descriptionPrefix = " " + context.getString(R.string.engagefeed_title_on) + " ";
                    }
                } else {
                    // for completion - just for the looks (will show "tweet on [page name]")
                    description = context.getString(R.string.engagefeed_title_tweet);
                    descriptionPrefix = " " + context.getString(R.string.engagefeed_title_on) + " ";
                }
                break;
        }

        //======================================================================
        // DRAW DESCRIPTION
        //======================================================================

        // getting the full description and creating a spanable instance
        description = description.concat(descriptionPrefix).concat(targetName);
        Spannable spannable = new SpannableString(description);

        // styling description based on read status etc.
        if (!isRead && !isDeleted) {
            // The split offset is the length of the title alone: for "Post" + " on " + "MyPage" it
            // is 14 - (4 + 6) = 4, so chars 0-4 are dark and bold and 4-14 are lighter. It only
            // holds because the offset is taken after the concat above.
            spannable.setSpan(new ForegroundColorSpan(Utils.getColor(R.color.FS_Darkest)),
                    0,
                    description.length() - (descriptionPrefix.length() + targetName.length()),
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            spannable.setSpan(new ForegroundColorSpan(Utils.getColor(R.color.FS_Dark)),
                    description.length() - (descriptionPrefix.length() + targetName.length()),
                    spannable.length(),
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            spannable.setSpan(new CustomTypefaceSpan("sans-serif", App.getTypeface(App.TYPEFACE_OPENSANS_BOLD)), 0, description.length() - (descriptionPrefix.length() + targetName.length()), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            spannable.setSpan(new CustomTypefaceSpan("sans-serif", App.getTypeface(App.TYPEFACE_OPENSANS_LIGHT)), description.length() - (descriptionPrefix.length() + targetName.length()), spannable.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        } else {
            spannable.setSpan(new ForegroundColorSpan(Utils.getColor(R.color.FS_Dark)),
                    0,
                    spannable.length(),
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            spannable.setSpan(new CustomTypefaceSpan("sans-serif", App.getTypeface(App.TYPEFACE_OPENSANS_LIGHT)), 0, spannable.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        return spannable;
    }


    /**
     * This method is used for getting the style (typeface) of the provided item based on read and delete status.
     *
     * @param isRead    boolean indicating if the item is marked as read or not.
     * @param isDeleted boolean indicating if the item is marked as deleted or not.
     * @return the Typeface that the provided item should be styled with based on the status flags.
     */
    public static Typeface getMessageTypeface(boolean isRead, boolean isDeleted) {

        // Italic marks only unread deleted items. Read items get the plain light face whether
        // deleted or not.
        if (!isRead) {
            if (!isDeleted) {
                return (App.getTypeface(App.TYPEFACE_OPENSANS_LIGHT));
            } else {
                return (App.getTypeface(App.TYPEFACE_OPENSANS_LIGHT_ITALIC));
            }
        } else {

            return (App.getTypeface(App.TYPEFACE_OPENSANS_LIGHT));
        }

    }

    public static boolean isPostTooOld(String myDate, int hours) {
        // The string is parsed by Joda's ISO-8601 converter; an unparseable value throws
        // IllegalArgumentException, which is not caught here.
        DateTime engageItemDate = new DateTime(myDate);
        // True once the deadline has passed: created at 10:00 with hours = 24, this turns true at
        // 10:00 the next day.
        return (engageItemDate.plusHours(hours).isBeforeNow());
    }

    public static String getEngageFeedEventStringFromDate(Context context, String myDate) {

        String eventStringFinal = "";

        // Define a rough-draft conversion method for creating
        // a standard person-readable 'elapsed time' string
        // from an ISO8601-standard date-time String like
        // what was returned from falcon.

        try {
            DateTime dateTime = new DateTime(myDate);
            long eventTime = dateTime.getMillis();
            long rightNow = (new DateTime(new Date())).getMillis();
            long todayMidnight = (new DateTime()).withTimeAtStartOfDay().getMillis();
            long yesterdayMidnight = (new DateTime()).withTimeAtStartOfDay().minusDays(1).getMillis();
            // Midnight on 1 January of the current year; anything earlier also gets its year
            // printed.
            long yearStart = (new DateTime()).withDayOfYear(1).withTime(0, 0, 0, 0).getMillis();

            Duration secondsAgo = new Duration(rightNow - eventTime);
            // Timestamps later than now still land in this branch. Their negative duration fails
            // every count check and shows "Just now".
            if (eventTime >= todayMidnight) {
                // event occurred TODAY
                if (secondsAgo.getStandardHours() > 1) {
                    eventStringFinal = String.format("%d hours ago", secondsAgo.getStandardHours());
                } else if (secondsAgo.getStandardHours() == 1) {
                    // Since longs round down to floor, if it's only been 61min
                    // calling that 1 hr ago works just fine...
                    eventStringFinal = String.format("%d hour ago", secondsAgo.getStandardHours());
                } else if (secondsAgo.getStandardMinutes() > 1) {
                    eventStringFinal = String.format("%d minutes ago", secondsAgo.getStandardMinutes());

                } else if (secondsAgo.getStandardMinutes() == 1) {
                    // Since longs round down to floor, if it's only been 61sec
                    // calling that 1 min ago works just fine
                    eventStringFinal = String.format("%d minute ago", secondsAgo.getStandardMinutes());

                } else {
                    // Less than a minute old, so calling it "just now".
                    eventStringFinal = "Just now";
                }
            } else {
                String eventHourAndMinute = DateTimeFormat.forPattern("HH:mm").print(dateTime);

                // if yesterday
                if (eventTime >= yesterdayMidnight) {
                    eventStringFinal = String.format("Yesterday %s %s", context.getString(R.string.utilAt), eventHourAndMinute);
                } else {
                    // abbreviated month name, e.g. "Jul"
                    String eventMonth = dateTime.toString("MMMM");
                    if (eventMonth.length() >= 3) {
                        eventMonth = eventMonth.substring(0, 3);
                    }
                    int eventDay = dateTime.getDayOfMonth();
                    String eventSuffix = getDateSuffix(eventDay);

                    // Day 6 in September gives "6th Sep"; the "at" word comes from resources while
                    // the rest of the phrasing is fixed English.
                    String eventDateString = String.format("%d%s %s", eventDay, eventSuffix, eventMonth);

                    if (eventTime >= yearStart) {
                        // same year, so calling it e.g. "6th Sep at 13:00"
                        eventStringFinal = String.format("%s %s %s", eventDateString, context.getString(R.string.utilAt), eventHourAndMinute);
                    } else {
                        // call it e.g. "6th Sep 2015 at 13:00"
                        eventStringFinal = String.format("%s %s %s %s", eventDateString, String.valueOf(dateTime.getYear()), context.getString(R.string.utilAt), eventHourAndMinute);
                    }
                }
            }

        } catch (Exception e) {
            return "";
        }

        return eventStringFinal;
    }

    public static String getEngageFeedHeaderFromDate(Context context, String myDate) {

        try {
            DateTime dateTime = new DateTime(myDate);
            long nowMillisec = (new DateTime(new Date())).getMillis();
            DateTime today = new DateTime().withTimeAtStartOfDay();

            long postCreatedDate = dateTime.getMillis();
            long postCreatedDateTimeStripped = dateTime.withTime(0, 0, 0, 0).getMillis();

            long todayMillisec = today.getMillis();
            long yesterdayMillisec = today.minusDays(1).getMillis();
            long thisWeekMillisec = today.minusDays(6).getMillis();

            String headerStringFinal = "";

            // Strict comparisons: a post at exactly today's midnight falls to "Yesterday", and one
            // at exactly yesterday's midnight falls to the days-ago branch.
            if (postCreatedDate > todayMillisec) {
                headerStringFinal = context.getString(R.string.utilToday);
            } else if (postCreatedDate > yesterdayMillisec) {
                headerStringFinal = "Yesterday";
            } else if (postCreatedDate > thisWeekMillisec) {
                // Counted from the start of the post's day, so a post at 23:00 three days back
                // shows at least 3 days even if fewer than 72 hours have passed.
                Duration daysAgo = new Duration(nowMillisec - postCreatedDateTimeStripped);
                headerStringFinal = String.valueOf(daysAgo.getStandardDays()) + " " + "days ago";
            } else {
                Duration daysAgo = new Duration(nowMillisec - postCreatedDate);
                long daysAgoNumber = daysAgo.getStandardDays();

                // Display weeks, months or years depending on how many days ago the post was created.
                // It's a good idea to have the same numbers for week/month/year to feel consistent.
                if (daysAgoNumber < 14) {
                    headerStringFinal = 1 + " " + context.getString(R.string.utilWeekAgo);
                } else if (daysAgoNumber <= 30) {
                    int weekNum = (int) Math.floor(daysAgoNumber / 7);
                    headerStringFinal = weekNum + " " + context.getString(R.string.utilWeeksAgo);
                } else if (daysAgoNumber <= 60) {
                    headerStringFinal = 1 + " " + context.getString(R.string.utilMonthAgo);
                } else if (daysAgoNumber <= 365) {
                    int monthNum = (int) Math.floor(daysAgoNumber / 30);
                    headerStringFinal = monthNum + " " + context.getString(R.string.utilMonthsAgo);
                } else if (daysAgoNumber < 730) {
                    headerStringFinal = 1 + " " + context.getString(R.string.utilYearAgo);
                } else {
                    int yearNum = (int) Math.floor(daysAgoNumber / 365);
                    headerStringFinal = yearNum + " " + context.getString(R.string.utilYearsAgo);
                }

            }

            return headerStringFinal;

        } catch (Exception e) {
        }

        return "";
    }

    public static int getMessageStyle(boolean isUnpublished, boolean isTaggedBought) {
        // Unpublished wins over tagged-bought when both are set.
        if (isUnpublished) {
            return R.style.EngageFeedTextBadged;
        } else if (isTaggedBought) {
            return R.style.EngageFeedTextMedia;
        } else
            return R.style.EngageFeedText;
    }

    /**
     * Capture the correct suffix for the passed in day of month.
     *
     * @param day day of month
     * @return the English ordinal suffix.
     */
    public static String getDateSuffix(int day) {
        String suffix;

        // Only 1, 2, 3, 21, 22, 23 and 31 get special suffixes; 11, 12 and 13 fall to the default
        // and read "11th", "12th", "13th". Values outside 1-31 also get "th".
        switch (day) {
            case 1:
            case 21:
            case 31:
                suffix = "st";
                break;
            case 2:
            case 22:
                suffix = "nd";
                break;
            case 3:
            case 23:
                suffix = "rd";
                break;
            default:
                suffix = "th";
                break;
        }
        return suffix;
    }

    /**
     * Returns whether the provided engage iem is a post or not. Its network has to be known to determine its post level.
     *
     * @param item {@link EngageItem} to be analyzed.
     * @return boolean true/false whether the item is a post or not.
     */
    public static boolean isEngageItemPost(EngageItem item) {
        // getFalcon() and its type must be non-null. LinkedIn and unknown networks never count as
        // posts.
        String itemType = item.getFalcon().getType().toLowerCase(Locale.US);
        boolean result = false;

        switch (Constants.NetworkType.getNetworkTypeFromString(item.getFalcon().getNetwork())) {
            case FACEBOOK:
                result = (itemType.equals("post") || itemType.equals("messagethread"));
                break;
            case TWITTER:
                result = (itemType.equals("tweet") || itemType.equals("dmthread"));
                break;
            case GOOGLEPLUS:
                result = itemType.equals("post");
                break;
            case LINKEDIN:
                break;
            case YOUTUBE:
                result = itemType.equals("video");
                break;
            case INSTAGRAM:
                result = itemType.equals("post");
                break;
            case WHATSAPP:
                result = itemType.equals("conversation");
                break;
        }

        return result;
    }

    /**
     * Returns whether the provided engage item is a direct message or not.
     *
     * @param item {@link EngageItem} to be analyzed.
     * @return boolean true/false whether the item is a dm or not.
     */
    public static boolean isDirectMessage(EngageItem item) {
        if (item != null) {
            Falcon falcon = item.getFalcon();
            if (falcon != null) {
                return isDirectMessage(falcon.getType());
            }
        }

        return false;
    }

    /**
     * Returns whether the provided type corresponds to a direct message or not.
     *
     * @param itemType {@link String} of the message type to be analyzed.
     * @return boolean true/false whether the item is a dm or not.
     */
    public static boolean isDirectMessage(String itemType) {
        // Covers the DM type names of every network in one list and matches case-insensitively;
        // null is not a DM.
        return itemType != null && (itemType.toLowerCase().equals("messagethread")
                || itemType.toLowerCase().equals("dmthread")
                || itemType.toLowerCase().equals("message")
                || itemType.toLowerCase().equals("conversation")
                || itemType.toLowerCase().equals("dmtweet"));
    }

    /**
     * Returns whether the provided item is marked as read or not. Message Engage Items have {@link Falcon} properties that determine this.
     *
     * @param item {@link EngageItem} to be analyzed.
     * @return boolean true/false whether the item is read or not.
     */
    public static boolean isMarkedAsRead(EngageItem item) {
        boolean isRead = false;

        if (item != null) {
            Falcon falcon = item.getFalcon();
            // A missing falcon or any status other than READ counts as unread; isRead only serves
            // the null-item case.
            return (falcon != null) && falcon.getReadStatus() == Constants.ReadStatus.READ;
        }

        return isRead;
    }

    /**
     * Returns whether the provided Engage Item is unpublished or not. Unpublished is defined for
     * networks with the scheduling feature.
     *
     * @param item {@link EngageItem} to be analyzed.
     * @return boolean true/false whether the provided item is unpublished or not.
     */
    public static boolean isUnpublished(EngageItem item) {
        boolean isUnpublished = false;

        Constants.NetworkType network = getNetworkType(item);

        // A Facebook item with a Facebook object answers from its own unpublished flag and never
        // consults the Falcon network status. Everything else, including Facebook without that
        // object, uses the status.
        switch (network) {
            case FACEBOOK:
                Facebook facebook = item.getFacebook();
                if(facebook != null) {
                    return facebook.getUnpublished();
                }else break;
            default:
                break;
        }

        {
            Falcon falcon = item.getFalcon();
            if (falcon != null) {
                isUnpublished = falcon.getNetworkStatus() == Constants.NetworkStatus.UNPUBLISHED;
            }
        }

        return isUnpublished;
    }

    /**
     * Returns whether the provided item is marked as deleted or not. Message Engage Items have {@link Falcon} properties that determine this.
     *
     * @param item {@link EngageItem} to be analyzed.
     * @return boolean true/false whether the item is deleted or not.
     */
    public static boolean isDeleted(EngageItem item) {
        boolean isDeleted = false;

        if (item != null) {
            Falcon falcon = item.getFalcon();
            if (falcon != null) {
                Constants.NetworkStatus status = falcon.getNetworkStatus();
                // Both VANISHED and DELETED count as deleted.
                isDeleted = (status == Constants.NetworkStatus.VANISHED) || (status == Constants.NetworkStatus.DELETED);
            }
        }

        return isDeleted;
    }

    /**
     * Returns whether the provided item is marked as assigned to someone or not based on the assigneeId property of falcon.
     *
     * @param item {@link EngageItem} to be analyzed.
     * @return boolean true/false whether the item is assigned or not.
     */
    public static boolean isAssigned(EngageItem item) {
        if (item != null) {
            Falcon falcon = item.getFalcon();
            if (falcon != null) {
                // Null and empty assignee IDs both mean unassigned.
                return !TextUtils.isEmpty(falcon.getAssigneeId());
            }
        }

        return false;
    }

    public static EngageFilter createDefaultMessageFilter() {
        // creating the default filter for standard user values
        EngageFilter filter = new EngageFilter();

        // defaults for all queries
        filter.setOnlyPriority(false);
        filter.setOnlySpam(false);

        // set to read the sentiments and status we need from user commands
        filter.setSentiments(new ArrayList<String>());
        filter.setStatus(new ArrayList<String>());

        // newest first
        filter.setSortField("meta.createdDate");
        filter.setSortDirection("desc");

        // keywords to be defined through user commands
        filter.setKeywords(new ArrayList<String>());

        return filter;
    }

    public static Facebook createDefaultFacebookObject() {
        // Empty strings and zeros stand in for missing backend fields so readers of this object
        // meet no nulls.
        Facebook facebookObj = new Facebook();
        facebookObj.setPaidReach(0);
        facebookObj.setReach(0);
        facebookObj.setTargeting("");
        facebookObj.setUnpublished(false);
        facebookObj.setAmplified(false);
        facebookObj.setLikedBy("");
        facebookObj.setObjectId("");
        facebookObj.setAlbumId("");
        facebookObj.setPagestoryId("");
        facebookObj.setAdcampaignId("");
        facebookObj.setScheduledPublishTime("");
        return facebookObj;
    }

    public static Twitter createDefaultTwitterObject() {
        Twitter twitterObj = new Twitter();
        twitterObj.setRetweetedByMe(false);
        twitterObj.setFavorited(false);
        twitterObj.setRetweet(false);
        twitterObj.setIsMention(false);
        twitterObj.setInReplyUserId("");
        twitterObj.setInReplyStatusId("");
        twitterObj.setInReplyScreenName("");
        twitterObj.setRetweetedByMeInFalcon(false);
        twitterObj.setRetweeterUserId("");
        twitterObj.setIsRoot(false);
        twitterObj.setThreadId("");

        return twitterObj;
    }

    public static Instagram createDefaultInstagramObject() {
        Instagram instagramObj = new Instagram();
        instagramObj.setTags("");
        return instagramObj;
    }

    public static Youtube createDefaultYoutubeObject() {
        Youtube youtubeObj = new Youtube();
        youtubeObj.setTitle("");
        youtubeObj.setCategory("");
        youtubeObj.setFavoriteCount(0);
        youtubeObj.setViewCount(0);
        youtubeObj.setNumDislikes(0);
        youtubeObj.setNumRaters(0);
        youtubeObj.setAvgRating(0.0);
        youtubeObj.setPageId("");
        youtubeObj.setRestrictedCountry("");
        youtubeObj.setKeywords("");
        youtubeObj.setUploadedBy("");
        return youtubeObj;
    }

    /**
     * Ensures that all required fields of an {@link EngageItem} is filled out with some empty / default values.
     * Sometimes the back-end solution leaves out values for various reasons, for always making it consistent on
     * frontend to not create null-responses.
     *
     * @param item EngageItem to populate.
     */
    public static void createDefaultFieldsForEngageItem(EngageItem item) {

        // setting network specific objects if missing within the current item
        switch (getNetworkType(item)) {
            case FACEBOOK:
                if (item.getFacebook() == null) {
                    item.setFacebook(EngageItemUtils.createDefaultFacebookObject());
                }
                break;
            case TWITTER:
                if (item.getTwitter() == null) {
                    item.setTwitter(EngageItemUtils.createDefaultTwitterObject());
                }
                break;
            case INSTAGRAM:
                if (item.getInstagram() == null) {
                    item.setInstagram(EngageItemUtils.createDefaultInstagramObject());
                }
                break;
            case YOUTUBE:
                if (item.getYoutube() == null) {
                    item.setYoutube(EngageItemUtils.createDefaultYoutubeObject());
                }
                break;
        }

        // setting prediction object if missing within the current item
        if (item.getPrediction() == null) {
            item.setPrediction(new Prediction());
        }

        // ensuring that all items have at least an empty list for replies
        // and filling out default fields for all replies
        if (item.getReplies() != null) {
            // Recurses so every reply, and replies of replies, gets the same defaults. An existing
            // list is kept and filled in; only a null list is replaced by an empty one.
            for (EngageItem replyItem : item.getReplies()) {
                EngageItemUtils.createDefaultFieldsForEngageItem(replyItem);
            }
        } else {
            item.setReplies(new ArrayList<>(0));
        }

    }

    /**
     * Removes items of unknown networks and Instagram direct message types from the provided list.
     *
     * @param content list of items to filter in place.
     */
    public static void filterOutStrangeEngageFilterTypes(List<EngageItem> content) {
        // Iterates from the end so that remove(i) shifts only entries already visited; going
        // forward would skip the item after each removal.
        for (int i = content.size() - 1; i >= 0; i--) {
            EngageItem item = content.get(i);

            switch (EngageItemUtils.getNetworkType(item)) {
                case INSTAGRAM:
                    /* direct message types are not shown for Instagram */
                    String itemType = item.getFalcon().getType();
                    // These type names are compared case-sensitively here, unlike
                    // isDirectMessage(String), which lowercases first.
                    if (itemType.equals("messagethread") || itemType.equals("dmthread") || itemType.equals("dmtweet") || itemType.equals("message") || itemType.equals("conversation")) {
                        content.remove(i);
                    }
                    break;
                case FACEBOOK:
                case WHATSAPP:
                case TWITTER:
                case GOOGLEPLUS:
                case LINKEDIN:
                case YOUTUBE:
                    break;
                // Items whose network resolves to anything not listed, including UNDEFINED from a
                // missing falcon or network, are dropped.
                default:
                    content.remove(i);
                    break;
            }

        }
    }


    /**
     * Method for determining if a channel is offline.
     */
    public static boolean isChannelDisconnected(EngageItem item) {
        // An unknown channel is not treated as disconnected.
        Channel channel = App.data.getChannel(item.getChannelId());

        return (channel != null) && (!channel.isOnline());
    }

    /**
     * Builds a formatted string for the provided item message. This also includes hyperlink support and highlighted hashtags.
     *
     * @param item {@link EngageItem} to be analyzed.
     * @return Charsequence of the item's message.
     */
    public static CharSequence buildItemMessageText(EngageItem item) {

        String messageToSet = item.getMessage();
        Constants.NetworkType network = getNetworkType(item);

        // A null or empty message returns null, not an empty CharSequence.
        if (!TextUtils.isEmpty(messageToSet)) {
            Extractor extractor = new Extractor();

            Spannable s = new SpannableString(messageToSet);

            if (network == Constants.NetworkType.TWITTER) {
                // On Twitter all entity types are linked. Spans keep the default TWITTER network,
                // so hashtags, mentions and cashtags open Twitter.
                for (final Extractor.Entity entity : extractor.extractEntitiesWithIndices(messageToSet)) {
                    EntityClickableSpan entityClick = null;

                    DeeplinkType type = null;

                    switch (entity.getType()) {
                        case URL:
                            type = DeeplinkType.URL;
                            break;
                        case HASHTAG:
                            type = DeeplinkType.HASHTAG;
                            break;
                        case MENTION:
                            type = DeeplinkType.USER;
                            break;

                        case CASHTAG:
                            type = DeeplinkType.CASHTAG;
                            break;
                    }

                    // we need to go through all the URLs to ensure that it is the actual URL that is clickable (especially the domain url part)
                    String urlToUse = entity.getValue();
                    // Extractor indices point at the text as shown. For URLs, the span's target is
                    // swapped for the real URL of the first Twitter URL entity whose display URL
                    // starts with that text, so the click opens the full link. If none matches,
                    // the extracted text itself is used.
                    if (type == DeeplinkType.URL) {
                        if (item.getTwitter() != null) {
                            if (item.getTwitter().getUrlEntities() != null) {
                                ArrayList<UrlEntity> myUrlEntities = item.getTwitter().getUrlEntities();
                                boolean isFound = false;
                                for (int i = 0; i < myUrlEntities.size() && !isFound; i++) {
                                    UrlEntity entityCurrent = myUrlEntities.get(i);
                                    String entityCurrentDisplay = entityCurrent.getDisplayURL();
                                    String entityCurrentReal = entityCurrent.getUrl();
                                    String entityText = entity.getValue();

                                    if (!TextUtils.isEmpty(entityCurrentDisplay) && !TextUtils.isEmpty(entityCurrentReal) && !TextUtils.isEmpty(entityText)) {
                                        if (entityCurrentDisplay.trim().startsWith(entityText.trim())) {
                                            // found the correct entry, now is it the domain or the actual link - the display URL will start with the entry at index
                                            urlToUse = entityCurrentReal;
                                            isFound = true;
                                        }
                                    }
                                }
                            }
                        }
                    }

                    entityClick = new EntityClickableSpan(urlToUse, type);
                    s.setSpan(entityClick, entity.getStart(), entity.getEnd(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    s.setSpan(new ForegroundColorSpan(Utils.getColor(R.color.FS_Info)), entity.getStart(), entity.getEnd(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    s.setSpan(new CustomTypefaceSpan("sans-serif", App.getTypeface(App.TYPEFACE_OPENSANS_LIGHT)), entity.getStart(), entity.getEnd(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                }
            } else {
                // Other networks link only URLs and hashtags. setNetwork below makes a hashtag
                // open that network's search instead of Twitter's.
                List<Extractor.Entity> itemsExtracted = new ArrayList<>();
                itemsExtracted.addAll(extractor.extractURLsWithIndices(messageToSet));
                itemsExtracted.addAll(extractor.extractHashtagsWithIndices(messageToSet));

                for (final Extractor.Entity entity : itemsExtracted) {
                    EntityClickableSpan entityClick = null;

                    DeeplinkType type = null;
                    switch (entity.getType()) {
                        case URL:
                            type = DeeplinkType.URL;
                            break;
                        case HASHTAG:
                            type = DeeplinkType.HASHTAG;
                            break;
                    }

                    entityClick = new EntityClickableSpan(entity.getValue(), type);
                    entityClick.setNetwork(network);
                    s.setSpan(entityClick, entity.getStart(), entity.getEnd(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    s.setSpan(new ForegroundColorSpan(Utils.getColor(R.color.FS_Info)), entity.getStart(), entity.getEnd(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    s.setSpan(new CustomTypefaceSpan("sans-serif", App.getTypeface(App.TYPEFACE_OPENSANS_LIGHT)), entity.getStart(), entity.getEnd(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
            }
            return s;
        }

        return null;
    }

    public static void gotoOriginalContent(EngageItem item, DeeplinkType type, Context context) {
        // build deeplink dynamically depending on the type and network
        Constants.NetworkType network = getNetworkType(item);

        String deeplink = null;

        String sentItemLink = item.getLink();
        // the item's own link is used as fallback URL
        String externalUrl = sentItemLink;
        // Missing sender values become empty strings, so URLs below never contain the text "null"
        // for them.
        String senderId = (item.getSender() != null && !TextUtils.isEmpty(item.getSender().getId())) ? item.getSender().getId() : "";
        String senderHandle = (item.getSender() != null && !TextUtils.isEmpty(item.getSender().getHandle())) ? item.getSender().getHandle() : "";

        // Deeplink format is one per network - but we need to create different kind of URLs depending on network, URL type and deeplink support.

        switch (network) {
            case FACEBOOK:
                if (type == DeeplinkType.CONTENT) {
                    // Direct messages get no app deeplink and fall back to the item's link.
                    // getFalcon() and its type must be non-null.
                    if (!EngageItemUtils.isDirectMessage(item.getFalcon().getType())) {
                        deeplink = "fb://post/" + item.getNetworkId();
                    } else {
                        deeplink = null;
                    }
                } else if (type == DeeplinkType.USER) {
                    if (senderId.equals(item.getChannelId())) {
                        // the sender is the page itself
                        deeplink = "fb://page/" + senderId;
                    } else {
                        deeplink = "https://www.facebook.com/" + senderId;
                    }
                    externalUrl = "https://www.facebook.com/" + senderId;
                }
                break;
            case GOOGLEPLUS:

                if (type == DeeplinkType.CONTENT) {
                    deeplink = "gplus://plus.google.com/" + senderId + "/posts/" + item.getNetworkId();
                } else if (type == DeeplinkType.USER) {
                    deeplink = "gplus://plus.google.com/" + senderId;
                    externalUrl = "https://plus.google.com/" + senderId;
                }
                break;
            case YOUTUBE:
                if (type == DeeplinkType.CONTENT) {
                    deeplink = "vnd.youtube://" + item.getNetworkId();
                } else if (type == DeeplinkType.USER) {
                    deeplink = "https://www.youtube.com/channel/" + senderId;
                    externalUrl = "https://www.youtube.com/channel/" + senderId;
                }
                break;
            case INSTAGRAM:
                if (type == DeeplinkType.CONTENT) {
                    if (item.getMedia() != null) {
                        deeplink = sentItemLink;
                        if (!TextUtils.isEmpty(sentItemLink) && sentItemLink.startsWith("https://instagram.com/p/")) {
                            deeplink = "instagram://media?id=" + sentItemLink.replace("https://instagram.com/p/", "");
                        }
                    }
                } else if (type == DeeplinkType.USER) {
                    deeplink = "instagram://user?username=" + senderHandle;
                    externalUrl = "https://instagram.com/" + senderHandle;
                }
                break;
            // LinkedIn and WhatsApp have no deeplink; only the item's link is opened.
            case LINKEDIN:
                break;
            case TWITTER:
                if (type == DeeplinkType.CONTENT) {
                    if (!EngageItemUtils.isDirectMessage(item.getFalcon().getType())) {
                        deeplink = "twitter://status?id=" + item.getNetworkId();
                    } else {
                        // no deeplink for direct messages
                        deeplink = null;
                    }
                } else if (type == DeeplinkType.USER) {
                    // For retweets the retweeting user's ID and handle replace the sender's. These
                    // can be null, hence the checks below, and a null handle keeps the item's link
                    // as fallback.
                    if (EngageItemUtils.isEngageItemTwARetweet(item)) {
                        senderId = item.getTwitter().getRetweetUserId();
                        senderHandle = item.getTwitter().getRetweetUserHandle();
                    }
                    deeplink = (senderId != null) ? "twitter://user?user_id=" + senderId : null;
                    if (senderHandle != null) {
                        externalUrl = "https://twitter.com/" + senderHandle;
                    }
                }
                break;
            case WHATSAPP:
                break;
        }
        Utils.startExternalActivity(context, Utils.getAppPackageFromNetwork(network), deeplink, externalUrl);
    }

}
