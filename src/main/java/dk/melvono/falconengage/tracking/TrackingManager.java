/*
 * Turns app actions into analytics calls. It wraps one client from the com.segment.analytics
 * library, created by a lazily built singleton. Each public track method builds a fresh Properties
 * map in the same order. It adds the shared event fields from TrackingUtils, then the
 * TrackingDefinitions blocks passed in, then its own underscore-prefixed keys, and sends the map
 * under a fixed event name. identifyUser builds the user profile from App.data's UserEnvironment
 * and sends it as traits. trackScreenView maps a ScreenName to a screen title and records a screen
 * view instead of an event.
 */
package dk.melvono.falconengage.tracking;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.segment.analytics.Analytics;
import com.segment.analytics.Properties;
import com.segment.analytics.Traits;

import dk.melvono.falconcore.models.Channel;
import dk.melvono.falconcore.models.Team;
import dk.melvono.falconcore.models.UserEnvironment;
import dk.melvono.falconengage.App;
import dk.melvono.falconengage.R;
import dk.melvono.falconengage.utils.Constants;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TrackingManager {
    /**
     * Event names for the "General" group. Each constant is passed both to TrackingUtils, which
     * builds the shared event fields, and to the client as the event name, so renaming one changes
     * both in the same call.
     */
    private static final String EVENT_GENERAL_SIGN_IN = "General - Sign in";
    private static final String EVENT_GENERAL_SIGN_OUT = "General - Sign out";
    private static final String EVENT_GENERAL_CONTEXT_SWITCHING = "General - Context switching";
    private static final String EVENT_GENERAL_ORG_SWITCHING = "General - Organization switching";
    private static final String EVENT_GENERAL_RECOVER_PASSWORD = "General - Recover password";
    private static final String EVENT_GENERAL_EXIT_FROM_SESSION = "General - Exit from session";
    private static final String EVENT_GENERAL_ENTER_FROM_SESSION = "General - Enter from session";

    /**
     * Event names for the "Engage" group, recorded through track(). Some read much like the screen
     * titles below, but they are separate events. For example, "Engage - Feed viewed" here is not
     * the same as the "Engage - Feed" screen view.
     */
    private static final String EVENT_ENGAGE_FEED_VIEWED = "Engage - Feed viewed";
    private static final String EVENT_ENGAGE_CONVERSATION_VIEWED = "Engage - Conversation viewed";
    private static final String EVENT_ENGAGE_NOTES_VIEWED = "Engage - Notes viewed";
    private static final String EVENT_ENGAGE_NOTES_SAVED = "Engage - Notes saved";
    private static final String EVENT_ENGAGE_CONVERSATION_ASSIGNED = "Engage - Conversation assigned";
    private static final String EVENT_ENGAGE_CONVERSATION_UNASSIGNED = "Engage - Conversation unassigned";
    private static final String EVENT_ENGAGE_MESSAGE_LIKED = "Engage - Message Liked";
    private static final String EVENT_ENGAGE_MESSAGE_SHARED = "Engage - Message Shared";
    private static final String EVENT_ENGAGE_MESSAGE_DELETED = "Engage - Message Deleted";
    private static final String EVENT_ENGAGE_MESSAGE_SENT = "Engage - Message Sent";
    private static final String EVENT_TEMPLATE_SENT = "Engage - Template sent";
    private static final String EVENT_ENGAGE_CONTENT_MARKED_AS_READ = "Engage - Marked as read";
    private static final String EVENT_ENGAGE_ONBOARDING_SHOWED = "Engage - Onboarding showed";
    private static final String EVENT_ENGAGE_ONBOARDING_SKIPPED = "Engage - Onboarding skipped";
    private static final String EVENT_ENGAGE_PUSH_NOTIFICATION_ENABLE = "Engage - Push notifications enable";
    private static final String EVENT_ENGAGE_PUSH_NOTIFICATION_RECEIVED = "Engage - Push notification received";
    private static final String EVENT_ENGAGE_PUSH_NOTIFICATION_CLICKED = "Engage - Push notification clicked";
    private static final String EVENT_ENGAGE_TEMPLATE_BUTTON_CLICKED = "Engage - Template button clicked";
    private static final String EVENT_ENGAGE_TEMPLATE_CHOSEN = "Engage - Template chosen";
    private static final String EVENT_ENGAGE_PLAY_MEDIA = "Engage - Play media";
    private static final String EVENT_ENGAGE_NEW_CONTENT_NOTIFICATION_BUTTON_SHOWED = "Engage - New content notification button showed";
    private static final String EVENT_ENGAGE_NEW_CONTENT_NOTIFICATION_BUTTON_CLICKED = "Engage - New content notification button clicked";
    private static final String EVENT_ENGAGE_UNDO_ACTION_CLICKED = "Engage - Undo action clicked";

    /**
     * Screen titles recorded through screen() rather than track(). They are reachable only through
     * screenNameToScreenView, which maps seven ScreenName values to them.
     */
    private static final String EVENT_ENGAGE_SCREEN_FEED = "Engage - Feed";
    private static final String EVENT_ENGAGE_SCREEN_COMMENTS = "Engage - Comments";
    private static final String EVENT_ENGAGE_SCREEN_REPLIES = "Engage - Replies";
    private static final String EVENT_ENGAGE_SCREEN_ASSIGN = "Engage - Assign";
    private static final String EVENT_ENGAGE_SCREEN_NOTES = "Engage - Notes";
    private static final String EVENT_ENGAGE_SCREEN_SETTINGS = "Engage - Settings";
    private static final String EVENT_ENGAGE_SCREEN_RETWEET = "Engage - Retweet";

    /**
     * Shared instance, created on the first getInstance call and reused after that.
     */
    private static TrackingManager instance = null;
    /**
     * The client every method sends through. It is set once in the constructor and never replaced.
     */
    Analytics mAnalytics;

    /**
     * The first call runs the constructor, which reads App.getAppContext(), so the application
     * context must already be set by then. Later calls return the same object and do not build a
     * second client.
     */
    public static TrackingManager getInstance() {
        if (instance == null) {
            instance = new TrackingManager();
        }
        return instance;
    }

    /**
     * Builds the client from the application context and a write key stored as a string resource.
     * It turns library logging off, then registers the client as the library's process-wide
     * singleton, so code that asks the library for its shared instance gets this same client.
     */
    private TrackingManager() {
        Context context = App.getAppContext();
        Analytics.Builder builder = new Analytics.Builder(context, context.getString(R.string.analytics_write_key));
        builder.logLevel(Analytics.LogLevel.NONE);
        mAnalytics = builder.build();
        Analytics.setSingletonInstance(mAnalytics);
    }

    /**
     * Calls the library's reset, which clears the user identity and traits it keeps. Events sent
     * after this are no longer linked to the user set by identifyUser until identifyUser runs
     * again.
     */
    public void resetAnalytics() {
        mAnalytics.reset();
    }

    /**
     * Single exit point for every track method in this class. The name given here is the event
     * name the analytics backend sees.
     */
    private void trackEventWithProperties(String eventName, Properties properties) {
        mAnalytics.track(eventName, properties);
    }

    /**
     * Passes null as the category and the mapped title as the screen name. The only caller is
     * trackScreenView, after it has already dropped null titles.
     */
    private void trackScreenViewWithProperties(String screenView, Properties properties) {
        mAnalytics.screen(null, screenView, properties);
    }

    /**
     * Collects app version, channel counts per network, team names, and user and organisation
     * fields from the current UserEnvironment. It sends them all as one identify call keyed by the
     * user's email. Any missing string field is sent as an empty string rather than left out.
     */
    public void identifyUser() {
        // Defaults used if the package lookup below fails: the version name stays "" and the code
        // stays 0.
        String appVersion = "";
        int versionCode = 0;
        PackageManager packageManager = App.getAppContext().getPackageManager();
        try {
            // Looks up this app's own package with no extra flags. Only versionName and
            // versionCode are read from the result.
            PackageInfo packageInfo = packageManager.getPackageInfo(App.getAppContext().getPackageName(), 0);
            appVersion = packageInfo.versionName;
            versionCode = packageInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            // Version stays empty.
        }

        // Must return a non-null environment whose channel and team lists can be iterated. Every
        // trait below is read from it.
        UserEnvironment userEnvironment = App.data.getUserEnvironment();

        // channels
        int twitterChannels = 0;
        // One counter per network. A channel whose type maps to none of the seven cases in the
        // switch is not counted anywhere.
        int facebookChannels = 0;
        int linkedInChannels = 0;
        int tumblrChannels = 0;
        int instagramChannels = 0;
        int youtubeChannels = 0;
        int googlePlusChannels = 0;
        // Each channel's type string is converted to a NetworkType and increments exactly one
        // counter. For example, channels of types mapping to TWITTER, TWITTER and FACEBOOK end
        // with twitterChannels = 2, facebookChannels = 1 and the rest 0.
        for (Channel channel : userEnvironment.getChannels()) {
            Constants.NetworkType networkType = Constants.NetworkType.getNetworkTypeFromString(channel.getType());
            switch (networkType) {
                case FACEBOOK:
                    facebookChannels++;
                    break;
                case LINKEDIN:
                    linkedInChannels++;
                    break;
                case TWITTER:
                    twitterChannels++;
                    break;
                case TUMBLR:
                    tumblrChannels++;
                    break;
                case INSTAGRAM:
                    instagramChannels++;
                    break;
                case YOUTUBE:
                    youtubeChannels++;
                    break;
                case GOOGLEPLUS:
                    googlePlusChannels++;
                    break;
            }
        }

        // teams
        JSONArray teamNames = new JSONArray();
        // Team names collected in list order. Duplicate names are kept, and the array's length
        // later becomes teamCount.
        for (Team team : userEnvironment.getTeams()) {
            teamNames.put(team.getName());
        }

        // Prepare data
        String userEmail = (userEnvironment.getEmail() != null) ? userEnvironment.getEmail() : "";
        // Same null-to-"" rule as the email above, so the traits never hold a null for these
        // string fields.
        String userName = (userEnvironment.getName() != null) ? userEnvironment.getName() : "";
        String userRole = (userEnvironment.getDefaultChannelRole() != null) ? userEnvironment.getDefaultChannelRole() : "";
        // Boxed copy of the admin flag, sent unchanged as isAdmin.
        Boolean userIsAdmin = userEnvironment.isAdmin();
        String userProfilePicture = (userEnvironment.getProfilePicture() != null) ? userEnvironment.getProfilePicture() : "";
        String orgId = (userEnvironment.getOrgId() != null) ? userEnvironment.getOrgId() : "";
        String orgName = (userEnvironment.getOrgName() != null) ? userEnvironment.getOrgName() : "";
        // Either "Trial" when the organisation is a trial, or the other plan label otherwise. The
        // same string is reused below for both company.plan and orgIsTrial, so orgIsTrial holds
        // this text rather than a boolean.
        String orgType = (userEnvironment.isTrialOrg() == true) ? "Trial" : "Payed";

        Traits traits = new Traits();

        // appVersion and appVersionName both receive the same versionName value. appVersionCode
        // carries the integer code, or 0 when the lookup failed.
        traits.put("appVersion", appVersion);
        traits.put("appVersionName", appVersion);
        traits.put("appVersionCode", versionCode);
        traits.put("appPlatform", "android");
        traits.put("avatar", userProfilePicture); // default
        // Network counters follow, one trait each. For example, with two Twitter channels,
        // channelCountTwitter is 2 and every network with no channels is sent as 0.
        traits.put("canAccessContentPool", userEnvironment.isCanAccessContentPool());
        traits.put("channelCountFacebook", facebookChannels);
        traits.put("channelCountTwitter", twitterChannels);
        traits.put("channelCountGoogle+", googlePlusChannels);
        traits.put("channelCountInstagram", instagramChannels);
        traits.put("channelCountYoutube", youtubeChannels);
        traits.put("channelCountTumblr", tumblrChannels);
        traits.put("channelCountLinkedin", linkedInChannels);

        // Nested company object with id, name and plan. If any of these puts throws, the catch
        // skips the company trait entirely while all the other traits are still sent.
        JSONObject companyObject;
        try {
            companyObject = new JSONObject();
            companyObject.put("id", orgId);
            companyObject.put("name", orgName);
            companyObject.put("plan", orgType);
            traits.put("company", companyObject);
        } catch (JSONException e) {
            // Do nothing.
        }

        // Taken directly from the environment, with no null fallback unlike the string fields
        // above.
        traits.put("createdAt", userEnvironment.getCreatedDate()); // default
        traits.put("defaultChannelRole", userRole);
        traits.put("email", userEmail); // default
        traits.put("isAdmin", userIsAdmin);
        traits.put("name", userName); // default
        traits.put("orgId", orgId);
        traits.put("orgName", orgName);
        traits.put("orgIsTrial", orgType);
        // Count and list come from the same array, so teamCount always equals the number of
        // entries in teams.
        traits.put("teamCount", teamNames.length());
        traits.put("teams", teamNames);
        // The environment's own id goes in a trait, while the identify call below uses the email
        // as the user id.
        traits.put("userId", userEnvironment.getId());
        // Sends the traits with the email as the user id and no extra options. When the email was
        // null, the id sent is the empty string.
        mAnalytics.identify(userEmail, traits, null);
    }

    /**
     * Template for the parameterless events below. It builds the shared fields with the general
     * builder and false as its flag, copies them into a new map, and sends the map under the same
     * name.
     */
    public void trackSignIn() {
        Properties properties = new Properties();
        TrackingDefinitions.TrackingEvent event = TrackingUtils.buildGeneralTrackingEvent(EVENT_GENERAL_SIGN_IN, false);
        TrackingDefinitions.addTrackingEventToProperties(properties, event);
        trackEventWithProperties(EVENT_GENERAL_SIGN_IN, properties);
    }

    /**
     * Same steps as sign-in under the sign-out name. resetAnalytics is a separate call, not made
     * here.
     */
    public void trackSignOut() {
        Properties properties = new Properties();
        TrackingDefinitions.TrackingEvent event = TrackingUtils.buildGeneralTrackingEvent(EVENT_GENERAL_SIGN_OUT, false);
        TrackingDefinitions.addTrackingEventToProperties(properties, event);
        trackEventWithProperties(EVENT_GENERAL_SIGN_OUT, properties);
    }

    /**
     * Records entering from a session using the general builder. No fields are added beyond the
     * shared ones.
     */
    public void trackSessionIn() {
        Properties properties = new Properties();
        TrackingDefinitions.TrackingEvent event = TrackingUtils.buildGeneralTrackingEvent(EVENT_GENERAL_ENTER_FROM_SESSION, false);
        TrackingDefinitions.addTrackingEventToProperties(properties, event);
        trackEventWithProperties(EVENT_GENERAL_ENTER_FROM_SESSION, properties);
    }

    /**
     * Mirror of trackSessionIn under the exit-from-session name.
     */
    public void trackSessionOut() {
        Properties properties = new Properties();
        TrackingDefinitions.TrackingEvent event = TrackingUtils.buildGeneralTrackingEvent(EVENT_GENERAL_EXIT_FROM_SESSION, false);
        TrackingDefinitions.addTrackingEventToProperties(properties, event);
        trackEventWithProperties(EVENT_GENERAL_EXIT_FROM_SESSION, properties);
    }

    /**
     * Adds teamId and teamName after the shared fields. If the shared fields use the same keys,
     * these values overwrite them, since later puts win in the map.
     */
    public void trackContextSwitching(String teamId, String teamName) {
        Properties properties = new Properties();
        TrackingDefinitions.TrackingEvent event = TrackingUtils.buildGeneralTrackingEvent(EVENT_GENERAL_CONTEXT_SWITCHING, false);
        TrackingDefinitions.addTrackingEventToProperties(properties, event);
        properties.put("teamId", teamId);
        properties.put("teamName", teamName);
        trackEventWithProperties(EVENT_GENERAL_CONTEXT_SWITCHING, properties);
    }

    /**
     * Same pattern as context switching, with orgId and orgName added after the shared fields.
     */
    public void trackOrganizationSwitching(String orgId, String orgName) {
        Properties properties = new Properties();
        TrackingDefinitions.TrackingEvent event = TrackingUtils.buildGeneralTrackingEvent(EVENT_GENERAL_ORG_SWITCHING, false);
        TrackingDefinitions.addTrackingEventToProperties(properties, event);
        properties.put("orgId", orgId);
        properties.put("orgName", orgName);
        trackEventWithProperties(EVENT_GENERAL_ORG_SWITCHING, properties);
    }

    /**
     * General-group event carrying only the shared fields.
     */
    public void trackRecoverPassword() {
        Properties properties = new Properties();
        TrackingDefinitions.TrackingEvent event = TrackingUtils.buildGeneralTrackingEvent(EVENT_GENERAL_RECOVER_PASSWORD, false);
        TrackingDefinitions.addTrackingEventToProperties(properties, event);
        trackEventWithProperties(EVENT_GENERAL_RECOVER_PASSWORD, properties);
    }

    /**
     * Feed views use the Engage builder with false as the flag, like the other view and click
     * events. Events that change data, such as notes saved, assign, like, share, delete and send,
     * pass true.
     */
    public void trackFeedViewed(TrackingDefinitions.TrackingConversationFilter filter,
                                TrackingEnums.TrackingFeedViewedTriggeredFromType triggerType,
                                String presetName,
                                TrackingDefinitions.TrackingError error) {
        Properties properties = new Properties();
        TrackingDefinitions.TrackingEvent event = TrackingUtils.buildEngageTrackingEvent(EVENT_ENGAGE_FEED_VIEWED, false);
        TrackingDefinitions.addTrackingEventToProperties(properties, event);
        // Filter fields go in before the method's own keys, so _triggeredFrom and the preset keys
        // below win if they collide.
        TrackingDefinitions.addTrackingConversationFilterToProperties(properties, filter);
        // triggerType must be non-null, since toString is called on it. The key is left out only
        // when its text is empty.
        if (!TextUtils.isEmpty(triggerType.toString())) {
            properties.put("_triggeredFrom", triggerType.toString());
        }

        // True for every trigger except PRESET. For example, PRESET gives _isCustomPreset = false,
        // and any other trigger value gives true.
        boolean isCustomPreset = triggerType != TrackingEnums.TrackingFeedViewedTriggeredFromType.PRESET;
        properties.put("_isCustomPreset", isCustomPreset);
        // A null or empty preset name leaves _presetName out rather than sending an empty value.
        if (!TextUtils.isEmpty(presetName)) {
            properties.put("_presetName", presetName);
        }

        // The error block goes in last among the blocks, just before sending.
        TrackingDefinitions.addTrackingErrorToProperties(properties, error);
        trackEventWithProperties(EVENT_ENGAGE_FEED_VIEWED, properties);
    }

    /**
     * Combines six definition blocks for a conversation view. Each helper adds its own fields into
     * the same map in the order shown.
     */
    public void trackConversationViewed(TrackingDefinitions.TrackingContent content,
                                        TrackingDefinitions.TrackingConversation conversation,
                                        TrackingDefinitions.TrackingMessageFilter messageFilter,
                                        TrackingDefinitions.TrackingFacebook facebook,
                                        TrackingDefinitions.TrackingTwitter twitter,
                                        TrackingDefinitions.TrackingError error,
                                        Integer otherViewerCount) {
        Properties properties = new Properties();
        TrackingDefinitions.TrackingEvent event = TrackingUtils.buildEngageTrackingEvent(EVENT_ENGAGE_CONVERSATION_VIEWED, false);
        TrackingDefinitions.addTrackingEventToProperties(properties, event);
        TrackingDefinitions.addTrackingContentToProperties(properties, content);
        TrackingDefinitions.addTrackingConversationToProperties(properties, conversation);
        TrackingDefinitions.addTrackingMessageFilterToProperties(properties, messageFilter);
        TrackingDefinitions.addTrackingFacebookToProperties(properties, facebook);
        TrackingDefinitions.addTrackingTwitterToProperties(properties, twitter);
        TrackingDefinitions.addTrackingErrorToProperties(properties, error);
        // otherViewerCount is boxed and put as given, so a null from the caller is passed on to
        // the map unchanged.
        properties.put("_otherViewerCount", otherViewerCount);
        trackEventWithProperties(EVENT_ENGAGE_CONVERSATION_VIEWED, properties);
    }

    /**
     * Like trackConversationViewed but without the message filter or error blocks, under the
     * notes-viewed name.
     */
    public void trackNotesViewed(TrackingDefinitions.TrackingContent content,
                                 TrackingDefinitions.TrackingConversation conversation,
                                 TrackingDefinitions.TrackingFacebook facebook,
                                 TrackingDefinitions.TrackingTwitter twitter,
                                 Integer otherViewerCount) {
        Properties properties = new Properties();
        TrackingDefinitions.TrackingEvent event = TrackingUtils.buildEngageTrackingEvent(EVENT_ENGAGE_NOTES_VIEWED, false);
        TrackingDefinitions.addTrackingEventToProperties(properties, event);
        TrackingDefinitions.addTrackingContentToProperties(properties, content);
        TrackingDefinitions.addTrackingConversationToProperties(properties, conversation);
        TrackingDefinitions.addTrackingFacebookToProperties(properties, facebook);
        TrackingDefinitions.addTrackingTwitterToProperties(properties, twitter);
        properties.put("_otherViewerCount", otherViewerCount);
        trackEventWithProperties(EVENT_ENGAGE_NOTES_VIEWED, properties);
    }

    /**
     * Saving notes passes true to the builder, unlike the notes view above, and adds the error
     * block.
     */
    public void trackNotesSaved(TrackingDefinitions.TrackingContent content,
                                TrackingDefinitions.TrackingConversation conversation,
                                TrackingDefinitions.TrackingFacebook facebook,
                                TrackingDefinitions.TrackingTwitter twitter,
                                TrackingDefinitions.TrackingError error,
                                Integer otherViewerCount) {
        Properties properties = new Properties();
        TrackingDefinitions.TrackingEvent event = TrackingUtils.buildEngageTrackingEvent(EVENT_ENGAGE_NOTES_SAVED, true);
        TrackingDefinitions.addTrackingEventToProperties(properties, event);
        TrackingDefinitions.addTrackingContentToProperties(properties, content);
        TrackingDefinitions.addTrackingConversationToProperties(properties, conversation);
        TrackingDefinitions.addTrackingFacebookToProperties(properties, facebook);
        TrackingDefinitions.addTrackingTwitterToProperties(properties, twitter);
        TrackingDefinitions.addTrackingErrorToProperties(properties, error);
        properties.put("_otherViewerCount", otherViewerCount);
        trackEventWithProperties(EVENT_ENGAGE_NOTES_SAVED, properties);
    }

    /**
     * Assignment fields come first after the event fields, then content, message and error.
     */
    public void trackConversationAssigned(TrackingDefinitions.TrackingAssignment assignment,
                                          TrackingDefinitions.TrackingContent content,
                                          TrackingDefinitions.TrackingMessage message,
                                          TrackingDefinitions.TrackingError error) {
        Properties properties = new Properties();
        TrackingDefinitions.TrackingEvent event = TrackingUtils.buildEngageTrackingEvent(EVENT_ENGAGE_CONVERSATION_ASSIGNED, true);
        TrackingDefinitions.addTrackingEventToProperties(properties, event);
        TrackingDefinitions.addTrackingAssignmentToProperties(properties, assignment);
        TrackingDefinitions.addTrackingContentToProperties(properties, content);
        TrackingDefinitions.addTrackingMessageToProperties(properties, message);
        TrackingDefinitions.addTrackingErrorToProperties(properties, error);
        trackEventWithProperties(EVENT_ENGAGE_CONVERSATION_ASSIGNED, properties);
    }

    /**
     * Mirror of trackConversationAssigned, using the unassignment block instead of the assignment
     * block.
     */
    public void trackConversationUnassigned(TrackingDefinitions.TrackingUnassignment unassignment,
                                            TrackingDefinitions.TrackingContent content,
                                            TrackingDefinitions.TrackingMessage message,
                                            TrackingDefinitions.TrackingError error) {
        Properties properties = new Properties();
        TrackingDefinitions.TrackingEvent event = TrackingUtils.buildEngageTrackingEvent(EVENT_ENGAGE_CONVERSATION_UNASSIGNED, true);
        TrackingDefinitions.addTrackingEventToProperties(properties, event);
        TrackingDefinitions.addTrackingUnassignmentToProperties(properties, unassignment);
        TrackingDefinitions.addTrackingContentToProperties(properties, content);
        TrackingDefinitions.addTrackingMessageToProperties(properties, message);
        TrackingDefinitions.addTrackingErrorToProperties(properties, error);
        trackEventWithProperties(EVENT_ENGAGE_CONVERSATION_UNASSIGNED, properties);
    }

    /**
     * A liked message carries content, message and error blocks, with true as the builder flag.
     */
    public void trackMessageLiked(TrackingDefinitions.TrackingContent content,
                                  TrackingDefinitions.TrackingMessage message,
                                  TrackingDefinitions.TrackingError error) {
        Properties properties = new Properties();
        TrackingDefinitions.TrackingEvent event = TrackingUtils.buildEngageTrackingEvent(EVENT_ENGAGE_MESSAGE_LIKED, true);
        TrackingDefinitions.addTrackingEventToProperties(properties, event);
        TrackingDefinitions.addTrackingContentToProperties(properties, content);
        TrackingDefinitions.addTrackingMessageToProperties(properties, message);
        TrackingDefinitions.addTrackingErrorToProperties(properties, error);
        trackEventWithProperties(EVENT_ENGAGE_MESSAGE_LIKED, properties);
    }

    /**
     * Same blocks as a like, plus _type, which records what kind of share happened.
     */
    public void trackMessageShared(TrackingDefinitions.TrackingContent content,
                                   TrackingDefinitions.TrackingMessage message,
                                   TrackingDefinitions.TrackingError error,
                                   boolean isQuoteTweet) {
        Properties properties = new Properties();
        TrackingDefinitions.TrackingEvent event = TrackingUtils.buildEngageTrackingEvent(EVENT_ENGAGE_MESSAGE_SHARED, true);
        TrackingDefinitions.addTrackingEventToProperties(properties, event);
        TrackingDefinitions.addTrackingContentToProperties(properties, content);
        TrackingDefinitions.addTrackingMessageToProperties(properties, message);
        TrackingDefinitions.addTrackingErrorToProperties(properties, error);
        // _type is "quotetweet" when the flag is set and "retweet" otherwise.
        properties.put("_type", isQuoteTweet == true ? "quotetweet" : "retweet");
        trackEventWithProperties(EVENT_ENGAGE_MESSAGE_SHARED, properties);
    }

    /**
     * Records which screen the delete came from. screenName must be non-null because toString is
     * called on it.
     */
    public void trackMessageDeleted(TrackingDefinitions.TrackingContent content,
                                    TrackingDefinitions.TrackingMessage message,
                                    TrackingDefinitions.TrackingError error,
                                    TrackingEnums.ScreenName screenName) {
        Properties properties = new Properties();
        TrackingDefinitions.TrackingEvent event = TrackingUtils.buildEngageTrackingEvent(EVENT_ENGAGE_MESSAGE_DELETED, true);
        TrackingDefinitions.addTrackingEventToProperties(properties, event);
        TrackingDefinitions.addTrackingContentToProperties(properties, content);
        TrackingDefinitions.addTrackingMessageToProperties(properties, message);
        TrackingDefinitions.addTrackingErrorToProperties(properties, error);
        properties.put("_triggeredFrom", screenName.toString());
        trackEventWithProperties(EVENT_ENGAGE_MESSAGE_DELETED, properties);
    }

    /**
     * Adds the message length, the different-channel flag and whether a template was used as plain
     * values after the definition blocks.
     */
    public void trackMessageSent(TrackingDefinitions.TrackingContent content,
                                 TrackingDefinitions.TrackingMessage message,
                                 TrackingDefinitions.TrackingError error,
                                 int characterCount,
                                 boolean isFromDifferentChannel,
                                 boolean isTemplate) {
        Properties properties = new Properties();
        TrackingDefinitions.TrackingEvent event = TrackingUtils.buildEngageTrackingEvent(EVENT_ENGAGE_MESSAGE_SENT, true);
        TrackingDefinitions.addTrackingEventToProperties(properties, event);
        TrackingDefinitions.addTrackingContentToProperties(properties, content);
        TrackingDefinitions.addTrackingMessageToProperties(properties, message);
        TrackingDefinitions.addTrackingErrorToProperties(properties, error);
        properties.put("_characterCount", characterCount);
        properties.put("_isFromDifferentChannel", isFromDifferentChannel);
        properties.put("_usedTemplate", isTemplate);
        trackEventWithProperties(EVENT_ENGAGE_MESSAGE_SENT, properties);
    }

    /**
     * Uses EVENT_TEMPLATE_SENT. It attaches content and the template block with no error block.
     */
    public void trackTemplateSent(TrackingDefinitions.TrackingContent content,
                                  TrackingDefinitions.TrackingTemplate template) {
        Properties properties = new Properties();
        TrackingDefinitions.TrackingEvent event = TrackingUtils.buildEngageTrackingEvent(EVENT_TEMPLATE_SENT, true);
        TrackingDefinitions.addTrackingEventToProperties(properties, event);
        TrackingDefinitions.addTrackingContentToProperties(properties, content);
        TrackingDefinitions.addTrackingTemplateToProperties(properties, template);
        trackEventWithProperties(EVENT_TEMPLATE_SENT, properties);
    }

    /**
     * Uses the widest set of blocks of any method here, followed by the viewer count and the
     * originating screen.
     */
    public void trackMarkedAsRead(TrackingDefinitions.TrackingContent content,
                                  TrackingDefinitions.TrackingConversation conversation,
                                  TrackingDefinitions.TrackingMessage message,
                                  TrackingDefinitions.TrackingFacebook facebook,
                                  TrackingDefinitions.TrackingTwitter twitter,
                                  TrackingDefinitions.TrackingError error,
                                  Integer otherViewerCount,
                                  TrackingEnums.ScreenName screenName) {
        Properties properties = new Properties();
        TrackingDefinitions.TrackingEvent event = TrackingUtils.buildEngageTrackingEvent(EVENT_ENGAGE_CONTENT_MARKED_AS_READ, true);
        TrackingDefinitions.addTrackingEventToProperties(properties, event);
        TrackingDefinitions.addTrackingContentToProperties(properties, content);
        TrackingDefinitions.addTrackingConversationToProperties(properties, conversation);
        TrackingDefinitions.addTrackingMessageToProperties(properties, message);
        TrackingDefinitions.addTrackingFacebookToProperties(properties, facebook);
        TrackingDefinitions.addTrackingTwitterToProperties(properties, twitter);
        TrackingDefinitions.addTrackingErrorToProperties(properties, error);
        properties.put("_otherViewerCount", otherViewerCount);
        // screenName must be non-null here too. Its toString text becomes _triggeredFrom.
        properties.put("_triggeredFrom", screenName.toString());
        trackEventWithProperties(EVENT_ENGAGE_CONTENT_MARKED_AS_READ, properties);
    }

    /**
     * Onboarding shown, with only the shared fields.
     */
    public void trackShowOnboarding() {
        Properties properties = new Properties();
        TrackingDefinitions.TrackingEvent event = TrackingUtils.buildEngageTrackingEvent(EVENT_ENGAGE_ONBOARDING_SHOWED, false);
        TrackingDefinitions.addTrackingEventToProperties(properties, event);
        trackEventWithProperties(EVENT_ENGAGE_ONBOARDING_SHOWED, properties);
    }

    /**
     * _countScreensViewed is sent exactly as passed. No range is checked, so 0 or a negative value
     * goes through unchanged.
     */
    public void trackSkipOnboarding(int viewedScreens) {
        Properties properties = new Properties();
        TrackingDefinitions.TrackingEvent event = TrackingUtils.buildEngageTrackingEvent(EVENT_ENGAGE_ONBOARDING_SKIPPED, false);
        TrackingDefinitions.addTrackingEventToProperties(properties, event);
        properties.put("_countScreensViewed", viewedScreens);
        trackEventWithProperties(EVENT_ENGAGE_ONBOARDING_SKIPPED, properties);
    }

    /**
     * Records the chosen notification setting as _isEnabled.
     */
    public void trackEnableNotifications(boolean isEnabled) {
        Properties properties = new Properties();
        TrackingDefinitions.TrackingEvent event = TrackingUtils.buildEngageTrackingEvent(EVENT_ENGAGE_PUSH_NOTIFICATION_ENABLE, false);
        TrackingDefinitions.addTrackingEventToProperties(properties, event);
        properties.put("_isEnabled", isEnabled);
        trackEventWithProperties(EVENT_ENGAGE_PUSH_NOTIFICATION_ENABLE, properties);
    }

    /**
     * The notification type string is passed through as _type with no check. An empty or null
     * value is sent unchanged.
     */
    public void trackNotificationReceived(String type) {
        Properties properties = new Properties();
        TrackingDefinitions.TrackingEvent event = TrackingUtils.buildEngageTrackingEvent(EVENT_ENGAGE_PUSH_NOTIFICATION_RECEIVED, false);
        TrackingDefinitions.addTrackingEventToProperties(properties, event);
        properties.put("_type", type);
        trackEventWithProperties(EVENT_ENGAGE_PUSH_NOTIFICATION_RECEIVED, properties);
    }

    /**
     * Same shape as trackNotificationReceived, under the clicked name.
     */
    public void trackNotificationClicked(String type) {
        Properties properties = new Properties();
        TrackingDefinitions.TrackingEvent event = TrackingUtils.buildEngageTrackingEvent(EVENT_ENGAGE_PUSH_NOTIFICATION_CLICKED, false);
        TrackingDefinitions.addTrackingEventToProperties(properties, event);
        properties.put("_type", type);
        trackEventWithProperties(EVENT_ENGAGE_PUSH_NOTIFICATION_CLICKED, properties);
    }

    /**
     * Template button press, with only the shared fields.
     */
    public void trackTemplateButtonPressed() {
        Properties properties = new Properties();
        TrackingDefinitions.TrackingEvent event = TrackingUtils.buildEngageTrackingEvent(EVENT_ENGAGE_TEMPLATE_BUTTON_CLICKED, false);
        TrackingDefinitions.addTrackingEventToProperties(properties, event);
        trackEventWithProperties(EVENT_ENGAGE_TEMPLATE_BUTTON_CLICKED, properties);
    }

    /**
     * Sends the enum's text as _type. A null type throws when toString is called.
     */
    public void trackTemplateChosen(TrackingEnums.TrackingTemplateType type) {
        Properties properties = new Properties();
        TrackingDefinitions.TrackingEvent event = TrackingUtils.buildEngageTrackingEvent(EVENT_ENGAGE_TEMPLATE_CHOSEN, false);
        TrackingDefinitions.addTrackingEventToProperties(properties, event);
        properties.put("_type", type.toString());
        trackEventWithProperties(EVENT_ENGAGE_TEMPLATE_CHOSEN, properties);
    }

    /**
     * Same as trackTemplateChosen, using the media type enum.
     */
    public void trackPlayMedia(TrackingEnums.TrackingMediaType type) {
        Properties properties = new Properties();
        TrackingDefinitions.TrackingEvent event = TrackingUtils.buildEngageTrackingEvent(EVENT_ENGAGE_PLAY_MEDIA, false);
        TrackingDefinitions.addTrackingEventToProperties(properties, event);
        properties.put("_type", type.toString());
        trackEventWithProperties(EVENT_ENGAGE_PLAY_MEDIA, properties);
    }

    /**
     * Both enums are turned into text, so both must be non-null.
     */
    public void trackUndoActionClicked(TrackingEnums.TrackingUndoAction type, TrackingEnums.ScreenName screenName) {
        Properties properties = new Properties();
        TrackingDefinitions.TrackingEvent event = TrackingUtils.buildEngageTrackingEvent(EVENT_ENGAGE_UNDO_ACTION_CLICKED, false);
        TrackingDefinitions.addTrackingEventToProperties(properties, event);
        properties.put("_type", type.toString());
        properties.put("_triggeredFrom", screenName.toString());
        trackEventWithProperties(EVENT_ENGAGE_UNDO_ACTION_CLICKED, properties);
    }

    /**
     * Records where the new-content button appeared, using the screen's text.
     */
    public void trackNewContentNotificationButtonAppear(TrackingEnums.ScreenName screenName) {
        Properties properties = new Properties();
        TrackingDefinitions.TrackingEvent event = TrackingUtils.buildEngageTrackingEvent(EVENT_ENGAGE_NEW_CONTENT_NOTIFICATION_BUTTON_SHOWED, false);
        TrackingDefinitions.addTrackingEventToProperties(properties, event);
        properties.put("_triggeredFrom", screenName.toString());
        trackEventWithProperties(EVENT_ENGAGE_NEW_CONTENT_NOTIFICATION_BUTTON_SHOWED, properties);
    }

    /**
     * Counterpart to the appear event, sent when the same button is tapped.
     */
    public void trackNewContentNotificationButtonClicked(TrackingEnums.ScreenName screenName) {
        Properties properties = new Properties();
        TrackingDefinitions.TrackingEvent event = TrackingUtils.buildEngageTrackingEvent(EVENT_ENGAGE_NEW_CONTENT_NOTIFICATION_BUTTON_CLICKED, false);
        TrackingDefinitions.addTrackingEventToProperties(properties, event);
        properties.put("_triggeredFrom", screenName.toString());
        trackEventWithProperties(EVENT_ENGAGE_NEW_CONTENT_NOTIFICATION_BUTTON_CLICKED, properties);
    }

    /**
     * Only screens with a mapped title are recorded, and any other ScreenName sends nothing. The
     * title doubles as the name given to the Engage builder, so the shared fields describe the
     * screen view.
     */
    public void trackScreenView(TrackingEnums.ScreenName screenName) {
        String screenView = screenNameToScreenView(screenName);
        if (screenView != null) {
            Properties properties = new Properties();
            TrackingDefinitions.TrackingEvent event = TrackingUtils.buildEngageTrackingEvent(screenView, false);
            TrackingDefinitions.addTrackingEventToProperties(properties, event);
            trackScreenViewWithProperties(screenView, properties);
        }
    }

    /**
     * Returns null for a null input and for any ScreenName outside the seven cases. For example,
     * HOME_FEED gives "Engage - Feed", while an unmapped value leaves screenView at null.
     */
    private String screenNameToScreenView(TrackingEnums.ScreenName screenName) {
        String screenView = null;
        if (screenName != null) {
            switch (screenName) {
                case HOME_FEED:
                    screenView = EVENT_ENGAGE_SCREEN_FEED;
                    break;
                case COMMENTS:
                    screenView = EVENT_ENGAGE_SCREEN_COMMENTS;
                    break;
                case REPLIES:
                    screenView = EVENT_ENGAGE_SCREEN_REPLIES;
                    break;
                case ASSIGN:
                    screenView = EVENT_ENGAGE_SCREEN_ASSIGN;
                    break;
                case NOTES:
                    screenView = EVENT_ENGAGE_SCREEN_NOTES;
                    break;
                case SETTINGS:
                    screenView = EVENT_ENGAGE_SCREEN_SETTINGS;
                    break;
                case RETWEET:
                    screenView = EVENT_ENGAGE_SCREEN_RETWEET;
                    break;
            }
        }
        return screenView;
    }
}
