/*
 * Wraps the app's REST calls behind static methods that each check connectivity, record it with
 * App.manageIsConnectedState, build a fresh Retrofit service and fire an asynchronous request. No
 * result is returned to the caller: the outcome reaches subscribers as an event posted on the
 * default EventBus, either a request-specific success event or a CoreErrorEvent keyed by a
 * REQUEST_ code. When the device is offline, most methods post a CUSTOM_ERROR_NO_NETWORK error at
 * once and send nothing. Each service gets headers from FSRequestInterceptor and a bearer token
 * from AuthInterceptor, which may first refresh an expired token synchronously. An optional
 * TrackingCallback is told of success and of failures whose message parses as a PlatformError, and
 * the base URL is kept in SharedPreferences.
 */
package dk.melvono.falconengage.network;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.squareup.okhttp.Interceptor;

import de.greenrobot.event.EventBus;

import dk.melvono.falconcore.base.BaseApp;
import dk.melvono.falconcore.models.PlatformError;
import dk.melvono.falconcore.network.CoreNetwork;
import dk.melvono.falconcore.network.event.CoreErrorEvent;
import dk.melvono.falconcore.utils.Utils;
import dk.melvono.falconengage.App;
import dk.melvono.falconengage.models.AssignBody;
import dk.melvono.falconengage.models.EngageConversationFilter;
import dk.melvono.falconengage.models.EngageFilter;
import dk.melvono.falconengage.models.EngageItem;
import dk.melvono.falconengage.models.FalconTemplate;
import dk.melvono.falconengage.models.Media;
import dk.melvono.falconengage.models.WhatsAppTemplate;
import dk.melvono.falconengage.models.WhatsappMessage;
import dk.melvono.falconengage.network.event.AddNoteToEngageItemEvent;
import dk.melvono.falconengage.network.event.AddSentimentEvent;
import dk.melvono.falconengage.network.event.AssignPostToUserEvent;
import dk.melvono.falconengage.network.event.AssignToEmailEvent;
import dk.melvono.falconengage.network.event.ChangeTeamByIDEvent;
import dk.melvono.falconengage.network.event.CommentEngageItemEvent;
import dk.melvono.falconengage.network.event.DeleteEngageItemEvent;
import dk.melvono.falconengage.network.event.GetCommentsForEngageItemEvent;
import dk.melvono.falconengage.network.event.GetEngageFeedEvent;
import dk.melvono.falconengage.network.event.GetEngageItemEvent;
import dk.melvono.falconengage.network.event.GetFeedsEvent;
import dk.melvono.falconengage.network.event.GetTemplatesEvent;
import dk.melvono.falconengage.network.event.GetUserEvent;
import dk.melvono.falconengage.network.event.LoginUserEvent;
import dk.melvono.falconengage.network.event.LogoutUserEvent;
import dk.melvono.falconengage.network.event.MarkAsReadEngageItemEvent;
import dk.melvono.falconengage.network.event.PriorityActionEvent;
import dk.melvono.falconengage.network.event.SpamActionEvent;
import dk.melvono.falconengage.network.event.UnassignPostEvent;
import dk.melvono.falconengage.network.services.EngageService;
import dk.melvono.falconengage.network.services.UserService;
import dk.melvono.falconengage.network.socketevent.SendSocketEvent;
import dk.melvono.falconengage.network.socketevent.SocketEventFactory;
import dk.melvono.falconengage.tracking.TrackingCallback;
import dk.melvono.falconengage.tracking.TrackingDefinitions;
import dk.melvono.falconengage.tracking.TrackingManager;
import dk.melvono.falconengage.tracking.TrackingUtils;
import dk.melvono.falconengage.utils.Constants;
import dk.melvono.falconengage.utils.EngageItemUtils;

import java.io.IOException;
import java.lang.reflect.Type;
import java.util.ArrayList;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

import retrofit.Callback;
import retrofit.RequestInterceptor;
import retrofit.ResponseCallback;
import retrofit.RetrofitError;
import retrofit.client.Response;
import retrofit.converter.GsonConverter;
import retrofit.mime.TypedString;

import timber.log.Timber;

/**
 * Holds only static members and is used without instances. It extends CoreNetwork for
 * buildRestAdapter and getServerURL, which every service factory and the token refresh below rely
 * on.
 */
public class Network extends CoreNetwork {

    /**
     * Base Urls
     */
    public static final String PRODUCTION_BASE_URL = "https://app.socialsuite.example";
    public static final String STAGING_BASE_URL = "https://staging.socialsuite.example";
    /**
     * Built from the production constant when the class loads, so it keeps pointing at production
     * even after updateBaseURL switches the stored base URL.
     */
    public static final String FALCON_WEB_ENGAGE_BASE_URL = PRODUCTION_BASE_URL + "/#/engage/";

    /**
     * Http headers
     */
    public static final String COOKIE_KEY = "Cookie";
    /**
     * Prefix of the Cookie header value; FSRequestInterceptor appends App.getSessionKey() to it,
     * giving "FalconSession=" followed by the key.
     */
    public static final String SESSION_COOKIE = "FalconSession=";
    /**
     * Passed as the content type by loginUser, logoutUser and loginWithAccessToken, and ends up as
     * the value of the Content-Type header added by FSRequestInterceptor.
     */
    public static final String CONTENT_TYPE_APPLICATION_FORM_URLENCODED = "Content-Type: application/x-www-form-urlencoded; charset=UTF-8";

    /**
     * Reads the app-private preferences file named after the package on every call, falling back
     * to PRODUCTION_BASE_URL when the key was never written. Every service factory below calls
     * this, so a change applies to the next request built, not to services already created.
     */
    public static String getBaseURL() {
        Context cxt = App.getAppContext();
        SharedPreferences pref = cxt.getSharedPreferences(cxt.getPackageName(), Context.MODE_PRIVATE);
        return pref.getString("BASE_URL_KEY", PRODUCTION_BASE_URL);
    }

    /**
     * apply() writes to disk in the background but updates the in-memory preferences at once, so
     * the next getBaseURL already sees the new value. App.setBaseURL is updated too because
     * isProduction reads App's copy, not the preferences.
     */
    public static void updateBaseURL(String newBaseUrl) {
        Context cxt = App.getAppContext();
        SharedPreferences pref = cxt.getSharedPreferences(cxt.getPackageName(), Context.MODE_PRIVATE);
        SharedPreferences.Editor e = pref.edit();
        e.putString("BASE_URL_KEY", newBaseUrl);
        e.apply();
        App.setBaseURL(newBaseUrl);
    }

    /**
     * Case-insensitive, so a stored URL that differs from the constant only in letter case still
     * counts as production.
     */
    public static boolean isProduction() {
        return App.getBaseURL().equalsIgnoreCase(Network.PRODUCTION_BASE_URL);
    }

    /**
     * Builds a new interceptor on each call, so each service carries its own content type and
     * reads the session key at request time.
     */
    private static RequestInterceptor getMobileHeaders(String contentType) {
        return new FSRequestInterceptor(contentType);
    }

    /**
     * A new instance per service; the interceptor keeps no state of its own, and all token state
     * lives in AuthHelper.
     */
    private static Interceptor getAuthInterceptor() {
        return new AuthInterceptor();
    }

    /**
     * Loads one page of the engage feed for a filter. offset and limit go to the service
     * unchanged, and the UUID is copied onto the success or failure event so the subscriber that
     * asked can recognise its own reply among other feed events.
     */
    public static void getEngageFeed(EngageFilter filter, final Integer offset, final Integer limit, final String UUID, final TrackingCallback trackingAction) {
        if (Utils.isNetworkAvailable()) {
            App.manageIsConnectedState(true);

            EngageService engageService = getEngageService("application/json; charset=UTF-8");

            // A plain Gson, not getGson(), so every field of the filter is serialised whether or
            // not it carries @Expose.
            Gson gson = new GsonBuilder().create();

            engageService.getEngageFeed(new TypedString(gson.toJson(filter)), offset, limit, new Callback<GetEngageFeedEvent>() {
                @Override
                public void failure(RetrofitError error) {
                    // Tracking is told first, then the error is posted; the RetrofitError is kept
                    // inside the CoreErrorEvent so handlers can inspect status and body.
                    handleOnFailureTracking(trackingAction, error.getMessage());
                    CoreErrorEvent e = CoreErrorEvent.buildFSErrorEvent(null, CoreErrorEvent.REQUEST_GETENGAGEFEED, error);
                    e.setUUID(UUID);
                    EventBus.getDefault().post(e);
                }

                @Override
                public void success(GetEngageFeedEvent getEngageFeedEvent, Response response) {
                    handleOnSuccessTracking(trackingAction);

                    // A 204 No Content reply has no body to convert, so the converted event is
                    // replaced with a default-constructed one before getItems is used below.
                    if (response.getStatus() == 204) {
                        getEngageFeedEvent = new GetEngageFeedEvent();
                    }
                    // filter out strange engage filter types
                    EngageItemUtils.filterOutStrangeEngageFilterTypes(getEngageFeedEvent.getItems());

                    for (EngageItem item : getEngageFeedEvent.getItems()) {
                        // Fills each item's default fields before posting, so subscribers always
                        // receive items that went through createDefaultFieldsForEngageItem.
                        EngageItemUtils.createDefaultFieldsForEngageItem(item);
                    }

                    // Set after the 204 replacement, so even an empty page carries the caller's
                    // UUID.
                    getEngageFeedEvent.setUUID(UUID);
                    EventBus.getDefault().post(getEngageFeedEvent);
                }
            });

        } else {
            App.manageIsConnectedState(false);
            // Built without a RetrofitError; handlers tell this case apart by the
            // CUSTOM_ERROR_NO_NETWORK code.
            CoreErrorEvent e = CoreErrorEvent.buildCustomErrorEvent(null, CoreErrorEvent.REQUEST_GETENGAGEFEED, CoreErrorEvent.CUSTOM_ERROR_NO_NETWORK);
            EventBus.getDefault().post(e);
        }
    }

    /**
     * Fetches one item by engageItemId and posts it in a GetEngageItemEvent tagged with UUID.
     * Failures, online or offline, are posted under REQUEST_GETCOMMENTSFORENGAGEITEM, so they
     * reach the same error handlers as comment loading and are told apart only by UUID.
     */
    public static void getSingleEngageItem(String engageItemId, String postId, String UUID) {
        if (Utils.isNetworkAvailable()) {
            App.manageIsConnectedState(true);
            EngageService engageService = getEngageService("application/json; charset=UTF-8");
            engageService.getEngageItem(engageItemId, new Callback<EngageItem>() {
                @Override
                public void failure(RetrofitError error) {
                    // Logged here as well as posted, because this call passes no TrackingCallback
                    // that could record it.
                    Timber.e(error, "Failed to get single engage item");
                    CoreErrorEvent e = CoreErrorEvent.buildFSErrorEvent(null, CoreErrorEvent.REQUEST_GETCOMMENTSFORENGAGEITEM, error);
                    e.setUUID(UUID);
                    EventBus.getDefault().post(e);
                }

                @Override
                public void success(EngageItem engageItem, Response response) {
                    // Same default filling as the feed items, so a single item looks like one
                    // taken from a feed page.
                    EngageItemUtils.createDefaultFieldsForEngageItem(engageItem);
                    EventBus.getDefault().post(new GetEngageItemEvent(UUID, engageItem));
                }
            });
        } else {
            App.manageIsConnectedState(false);
            CoreErrorEvent e = CoreErrorEvent.buildCustomErrorEvent(null, CoreErrorEvent.REQUEST_GETCOMMENTSFORENGAGEITEM, CoreErrorEvent.CUSTOM_ERROR_NO_NETWORK);
            e.setUUID(UUID);
            EventBus.getDefault().post(e);
        }
    }

    /**
     * Loads one page of replies under engageItemId matching the filter. The callback is built
     * first and the request sent last; on success the event carries the UUID, offset and limit of
     * the request, so a subscriber can place the page in its list.
     */
    public static void getCommentsForEngageItem(EngageConversationFilter filter, String engageItemId, final Integer offset, final Integer limit, final String UUID, final TrackingCallback trackingAction) {
        if (Utils.isNetworkAvailable()) {
            App.manageIsConnectedState(true);

            EngageService engageService = getEngageService("application/json; charset=UTF-8");
            Callback<GetCommentsForEngageItemEvent> callback = new Callback<GetCommentsForEngageItemEvent>() {
                @Override
                public void failure(RetrofitError error) {
                    handleOnFailureTracking(trackingAction, error.getMessage());
                    CoreErrorEvent e = CoreErrorEvent.buildFSErrorEvent(null, CoreErrorEvent.REQUEST_GETCOMMENTSFORENGAGEITEM, error);
                    e.setUUID(UUID);
                    EventBus.getDefault().post(e);
                }

                @Override
                public void success(GetCommentsForEngageItemEvent getCommentsForEngageItemEvent, Response response) {
                    handleOnSuccessTracking(trackingAction);

                    // A 204 reply becomes an explicit empty page: total 0 and an empty list, so
                    // the loop below and the subscribers never meet a missing list.
                    if (response.getStatus() == 204) {
                        getCommentsForEngageItemEvent = new GetCommentsForEngageItemEvent();
                        getCommentsForEngageItemEvent.setTotal(0);
                        getCommentsForEngageItemEvent.setItems(new ArrayList<EngageItem>(0));
                    }

                    getCommentsForEngageItemEvent.setUUID(UUID);
                    // offset and limit are echoed from the arguments, not read from the response,
                    // so they always match what was asked for.
                    getCommentsForEngageItemEvent.setOffset(offset);
                    getCommentsForEngageItemEvent.setLimit(limit);

                    for (EngageItem item : getCommentsForEngageItemEvent.getItems()) {
                        EngageItemUtils.createDefaultFieldsForEngageItem(item);
                    }

                    EventBus.getDefault().post(getCommentsForEngageItemEvent);
                }
            };

            Gson gson = new GsonBuilder().create();
            // Serialised with a plain Gson like the feed filter, so fields without @Expose are
            // sent too.
            engageService.getCommentsForEngageItem(new TypedString(gson.toJson(filter)), engageItemId, offset, limit, callback);

        } else {
            App.manageIsConnectedState(false);
            CoreErrorEvent e = CoreErrorEvent.buildCustomErrorEvent(null, CoreErrorEvent.REQUEST_GETCOMMENTSFORENGAGEITEM, CoreErrorEvent.CUSTOM_ERROR_NO_NETWORK);
            e.setUUID(UUID);
            EventBus.getDefault().post(e);
        }
    }

    /**
     * Posts text as a comment, reply or direct message and picks the endpoint and body format from
     * the network type. FACEBOOK and TWITTER get a hand-built multipart body, WHATSAPP gets a JSON
     * message, and the rest get the raw text. The parentEngageItemId check comes after the
     * FACEBOOK, LINKEDIN and TWITTER branches, so those three handle replies in their own branch,
     * while every other network, INSTAGRAM and WHATSAPP included, sends a reply through
     * replyCommentEngageItem.
     */
    public static void commentEngageItem(String text, final String engageItemId, final String parentEngageItemId, final String channelId, String networkType, boolean directMessage, final TrackingCallback trackingAction) {
        if (Utils.isNetworkAvailable()) {
            App.manageIsConnectedState(true);

            // Default service for the paths that send raw text; the multipart and WhatsApp
            // branches replace it with services of their own content type.
            EngageService engageService = getEngageService("text/html");

            // The created comment comes back as an EngageItem; it is wrapped with the post and
            // parent ids so handleCommentEngageItemEvent and the subscribers know where it
            // belongs.
            Callback<EngageItem> callback = new Callback<EngageItem>() {
                @Override
                public void success(EngageItem engageItem, Response response) {
                    CommentEngageItemEvent event = new CommentEngageItemEvent();
                    event.setComment(engageItem);
                    event.setPostId(engageItemId);
                    event.setParentId(parentEngageItemId);

                    handleCommentEngageItemEvent(event, trackingAction);
                }

                @Override
                public void failure(RetrofitError error) {
                    handleOnFailureTracking(trackingAction, error.getMessage());
                    CoreErrorEvent e = CoreErrorEvent.buildFSErrorEvent(null, CoreErrorEvent.REQUEST_COMMENTENGAGEITEM, error);
                    // Extended info is added in a fixed order, item id then parent id (which may
                    // be null), and the offline branch below uses the same order, so handlers can
                    // read both cases alike.
                    e.addErrorExtendedInfo(engageItemId);
                    e.addErrorExtendedInfo(parentEngageItemId);
                    EventBus.getDefault().post(e);
                }
            };

            Constants.NetworkType type = Constants.NetworkType.getNetworkTypeFromString(networkType);
            if (type.equals(Constants.NetworkType.FACEBOOK)) {
                // build multipart body for facebook
                String boundary = "----" + java.util.UUID.randomUUID().toString().replaceAll("-", "");
                // The boundary must appear in the Content-Type header, and each interceptor fixes
                // its content type at build time, so a new service is built per request. The
                // boundary is four dashes plus a random UUID without its dashes, 36 characters in
                // all, and it changes on every call.
                engageService = getEngageService("multipart/form-data; boundary=" + boundary);
                // build body manually
                String nl = "\r\n";
                // For text "Hi" and boundary B the body reads: "--B", CRLF, the
                // Content-Disposition line, a blank line, "Hi", CRLF, then the closing "--B--"
                // with no trailing CRLF.
                String body = "--" + boundary + nl;
                String disposition = "Content-Disposition: form-data; name=\"text\"" + nl;
                body += disposition + nl + text + nl;
                body += "--" + boundary + "--";
                // A direct message ignores the parent id; otherwise a null parent comments on the
                // item itself and a non-null parent sends a reply under that parent.
                if (directMessage) {
                    engageService.fbDMItem(engageItemId, new TypedString(body), callback);
                } else {
                    if (parentEngageItemId == null) {
                        engageService.fbCommentItem(engageItemId, new TypedString(body), callback);
                    } else {
                        engageService.fbReplyItem(engageItemId, parentEngageItemId, new TypedString(body), callback);
                    }
                }
            } else if (type.equals(Constants.NetworkType.LINKEDIN)) {
                // LINKEDIN takes the raw text with the text/html service, choosing comment or
                // reply by whether a parent id is given.
                if (parentEngageItemId == null) {
                    engageService.inCommentItem(engageItemId, new TypedString(text), callback);
                } else {
                    engageService.inReplyItem(engageItemId, parentEngageItemId, new TypedString(text), callback);
                }
            } else if (type.equals(Constants.NetworkType.TWITTER)) {
                // build multipart body for twitter
                String boundary = "----" + java.util.UUID.randomUUID().toString().replaceAll("-", "");
                // Rebuilt for the same reason as the FACEBOOK branch: the boundary must match the
                // header.
                engageService = getEngageService("multipart/form-data; boundary=" + boundary);
                // build body manually
                String nl = "\r\n";
                String body = "--" + boundary + nl;
                String disposition = "Content-Disposition: form-data; name=\"text\"" + nl;
                body += disposition + nl + text + nl;
                // The first part's delimiter depends on what follows. A direct message has only
                // one part, so the delimiter closes the body with "--"; a reply needs a second
                // part, so it ends with CRLF instead.
                body += "--" + boundary + (directMessage ? "--" : nl);
                if (directMessage) {
                    engageService.twDMItem(engageItemId, new TypedString(body), callback);
                } else {
                    // The reply's second part names the responding channel. Its UUID is found by
                    // channelId in the current user environment, and the closing delimiter
                    // follows.
                    disposition = "Content-Disposition: form-data; name=\"responderChannelUuid\"" + nl;
                    body += disposition + nl + App.data.getUserEnvironment().getChannelUuidById(channelId) + nl;
                    body += "--" + boundary + "--";
                    engageService.twReplyEngageItem(engageItemId, new TypedString(body), callback);
                }
            } else if (parentEngageItemId != null) {
                // Reached only by networks other than FACEBOOK, LINKEDIN and TWITTER. The parent
                // id comes first in the argument list and the item id second.
                engageService.replyCommentEngageItem(parentEngageItemId, engageItemId, new TypedString(text), callback);
            } else if (type.equals(Constants.NetworkType.INSTAGRAM)) {
                engageService.commentEngageItemIG(engageItemId, new TypedString(text), callback);
            } else if (type.equals(Constants.NetworkType.WHATSAPP)) {
                // WHATSAPP needs a JSON body, so a JSON service is built and the WhatsappMessage
                // is serialised by that service's converter, which is based on getGson().
                EngageService wService = getEngageService("application/json; charset=UTF-8");
                WhatsappMessage message = new WhatsappMessage();
                message.text = text;
                message.type = "text";
                wService.replyWhatsappMessage(engageItemId, message, callback);
            } else {
                // Plain top-level comment for any other network without a parent id.
                engageService.commentEngageItem(engageItemId, new TypedString(text), callback);
            }
        } else {
            App.manageIsConnectedState(false);
            CoreErrorEvent e = CoreErrorEvent.buildCustomErrorEvent(null, CoreErrorEvent.REQUEST_COMMENTENGAGEITEM, CoreErrorEvent.CUSTOM_ERROR_NO_NETWORK);
            e.addErrorExtendedInfo(engageItemId);
            e.addErrorExtendedInfo(parentEngageItemId);
            EventBus.getDefault().post(e);
        }
    }

    /**
     * Shared success path for comments. Defaults are filled before anything is posted, tracking
     * receives the comment as its argument, and the local CommentEngageItemEvent is posted before
     * the socket event, so subscribers on this device see the comment before the broadcast goes
     * out.
     */
    private static void handleCommentEngageItemEvent(CommentEngageItemEvent commentEngageItemEvent, TrackingCallback trackingAction) {
        EngageItem engageItem = commentEngageItemEvent.getComment();
        EngageItemUtils.createDefaultFieldsForEngageItem(engageItem);

        handleOnSuccessTracking(trackingAction, engageItem);

        EventBus.getDefault().post(commentEngageItemEvent);

        // Broadcast the new reply as a socket event
        SendSocketEvent socketEvent = SocketEventFactory.buildAddReplyEvent(commentEngageItemEvent.getPostId(), commentEngageItemEvent.getComment()).wrap();

        // Posted on the same bus as ordinary events; whichever component subscribes to
        // SendSocketEvent forwards the add-reply event for the post.
        EventBus.getDefault().post(socketEvent);
    }

    /**
     * Replies in a WhatsApp conversation using a template. The item's falcon id is both the path
     * id and the error info. On success an empty CommentEngageItemEvent is posted, with no
     * comment, post or parent set, and handleCommentEngageItemEvent is not used, so no socket
     * event is sent. This method takes no TrackingCallback; it tracks itself instead.
     */
    public static void replyWhatsAppMessageWithTemplate(final EngageItem engageItem, final WhatsAppTemplate template) {
        if (Utils.isNetworkAvailable()) {
            App.manageIsConnectedState(true);

            EngageService engageService = getEngageService("application/json; charset=UTF-8");

            Callback<CommentEngageItemEvent> callback = new Callback<CommentEngageItemEvent>() {
                @Override
                public void failure(RetrofitError error) {
                    CoreErrorEvent e = CoreErrorEvent.buildFSErrorEvent(null, CoreErrorEvent.REQUEST_COMMENTENGAGEITEM, error);
                    e.addErrorExtendedInfo(engageItem.getFalcon().getId());
                    e.addErrorExtendedInfo(null); // no parent: a message in the conversation
                    EventBus.getDefault().post(e);
                }

                @Override
                public void success(CommentEngageItemEvent engageItemEvent, Response response) {
                    // send empty event
                    EventBus.getDefault().post(new CommentEngageItemEvent());

                    // handleOnSuccessTracking calls onComplete right away with a null error, so
                    // trackTemplateSent runs inside this success callback, on the same thread.
                    handleOnSuccessTracking(new TrackingCallback() {
                        @Override
                        public void onComplete(TrackingDefinitions.TrackingError trackingError, Object... args) {
                            TrackingManager.getInstance().trackTemplateSent(TrackingUtils.buildEngageTrackingContent(engageItem), TrackingUtils.buildEngageTrackingTemplate(template));
                        }
                    });
                }
            };

            engageService.replyWhatsappMessageWithTemplate(engageItem.getFalcon().getId(), template, callback);
        } else {
            App.manageIsConnectedState(false);
            CoreErrorEvent e = CoreErrorEvent.buildCustomErrorEvent(null, CoreErrorEvent.REQUEST_COMMENTENGAGEITEM, CoreErrorEvent.CUSTOM_ERROR_NO_NETWORK);
            // Mirrors the failure path: item id first, then a null parent, so handlers read both
            // cases the same way.
            e.addErrorExtendedInfo(engageItem.getFalcon().getId());
            e.addErrorExtendedInfo(null);
            EventBus.getDefault().post(e);
        }
    }

    /**
     * Deletes a post, a comment or a reply and picks the endpoint from the ids and the network. A
     * postId that is present and differs from engageItemId marks a nested item; then a null
     * commentId means a comment directly on the post, otherwise a reply under commentId. For
     * example, postId "p1", engageItemId "c1", commentId null on FACEBOOK calls
     * deleteFacebookEngageItemComment("p1", "c1").
     */
    public static void deleteEngageItem(final String engageItemId, String postId, String commentId, String networkType, final TrackingCallback trackingAction) {
        if (Utils.isNetworkAvailable()) {
            App.manageIsConnectedState(true);

            EngageService engageService = getEngageService("application/json; charset=UTF-8");

            // Raw Callback: the response body is ignored, and only success or failure matters.
            Callback callback = new Callback() {
                @Override
                public void success(Object o, Response response) {
                    handleOnSuccessTracking(trackingAction);
                    DeleteEngageItemEvent deleteEvent = new DeleteEngageItemEvent();
                    // The deleted item is named by engageItemId in both the success and the error
                    // event, so subscribers can drop or restore that item.
                    deleteEvent.setEngageItemId(engageItemId);
                    EventBus.getDefault().post(deleteEvent);
                }

                @Override
                public void failure(RetrofitError error) {
                    handleOnFailureTracking(trackingAction, error.getMessage());
                    CoreErrorEvent e = CoreErrorEvent.buildFSErrorEvent(null, CoreErrorEvent.REQUEST_DELETEENGAGEITEM, error);
                    e.setUUID(engageItemId);
                    EventBus.getDefault().post(e);
                }
            };

            Constants.NetworkType type = Constants.NetworkType.getNetworkTypeFromString(networkType);

            if (postId != null && !postId.equals(engageItemId)) {
                if (commentId == null) {
                    switch (type) {
                        case FACEBOOK:
                            engageService.deleteFacebookEngageItemComment(postId, engageItemId, callback);
                            break;
                        case TWITTER:
                            engageService.deleteTweetComment(postId, engageItemId, callback);
                            break;
                        case LINKEDIN:
                            engageService.deleteLinkedinEngageItemComment(postId, engageItemId, callback);
                            break;
                        case INSTAGRAM:
                            engageService.deleteInstagramEngageItemComment(postId, engageItemId, callback);
                            break;
                        default:
                            engageService.deleteCommentEngageItem(postId, engageItemId, callback);
                            break;
                    }
                } else {
                    // Only FACEBOOK and LINKEDIN have reply-specific endpoints taking all three
                    // ids; every other network deletes the reply through deleteCommentEngageItem,
                    // with commentId as the parent.
                    switch (type) {
                        case FACEBOOK:
                            engageService.deleteFacebookCommentReply(postId, commentId, engageItemId, callback);
                            break;
                        case LINKEDIN:
                            engageService.deleteLinkedinCommentReply(postId, commentId, engageItemId, callback);
                            break;
                        default:
                            engageService.deleteCommentEngageItem(commentId, engageItemId, callback);
                            break;
                    }
                }
            } else {
                // Top level: postId is null or equal to engageItemId, so the item is the post
                // itself.
                switch (type) {
                    case FACEBOOK:
                        engageService.deleteFacebookEngageItem(engageItemId, callback);
                        break;
                    case TWITTER:
                        engageService.deleteTweetEngageItem(engageItemId, callback);
                        break;
                    case LINKEDIN:
                        engageService.deleteLinkedinEngageItem(engageItemId, callback);
                        break;
                    case INSTAGRAM:
                        break;
                    default:
                        engageService.deletePostEngageItem(engageItemId, callback);
                        break;
                }
            }
        } else {
            App.manageIsConnectedState(false);
            CoreErrorEvent e = CoreErrorEvent.buildCustomErrorEvent(null, CoreErrorEvent.REQUEST_DELETEENGAGEITEM, CoreErrorEvent.CUSTOM_ERROR_NO_NETWORK);
            e.setUUID(engageItemId);
            EventBus.getDefault().post(e);
        }
    }

    /**
     * Sets or clears the priority flag. A null postId targets the item as a post; otherwise the
     * item is a comment under postId. Both the success event and the error event are built fresh
     * and do not name the item, so subscribers have to remember which item they changed.
     */
    public static void markAsPriorityActionEngageItem(final String engageItemId, final String postId, final boolean priority, final TrackingCallback trackingAction) {
        if (Utils.isNetworkAvailable()) {
            App.manageIsConnectedState(true);

            EngageService engageService = getEngageService("application/json; charset=UTF-8");

            Callback<PriorityActionEvent> callback = new Callback<PriorityActionEvent>() {
                @Override
                public void success(PriorityActionEvent engageItemEvent, Response response) {
                    handleOnSuccessTracking(trackingAction);
                    // A new event is posted instead of the deserialised response, so its fields
                    // are only the defaults.
                    EventBus.getDefault().post(new PriorityActionEvent());
                }

                @Override
                public void failure(RetrofitError error) {
                    handleOnFailureTracking(trackingAction, error.getMessage());
                    CoreErrorEvent e = CoreErrorEvent.buildFSErrorEvent(null, CoreErrorEvent.REQUEST_PRIORITYACTIONENGAGEITEM, error);
                    EventBus.getDefault().post(e);
                }
            };

            if (postId == null) {
                if (priority) {
                    engageService.markAsPriorityPostEngageItem(engageItemId, callback);
                } else {
                    engageService.unmarkAsPriorityPostEngageItem(engageItemId, callback);
                }
            } else {
                if (priority) {
                    engageService.markAsPriorityCommentEngageItem(postId, engageItemId, callback);
                } else {
                    engageService.unmarkAsPriorityCommentEngageItem(postId, engageItemId, callback);
                }
            }
        } else {
            App.manageIsConnectedState(false);
            CoreErrorEvent e = CoreErrorEvent.buildCustomErrorEvent(null, CoreErrorEvent.REQUEST_PRIORITYACTIONENGAGEITEM, CoreErrorEvent.CUSTOM_ERROR_NO_NETWORK);
            EventBus.getDefault().post(e);
        }
    }

    /**
     * Same routing as the priority call: the spam flag picks mark or unmark, and a null postId
     * picks the post endpoints over the comment endpoints.
     */
    public static void markAsSpamActionEngageItem(final String engageItemId, final String postId, final boolean spam, final TrackingCallback trackingAction) {
        if (Utils.isNetworkAvailable()) {
            App.manageIsConnectedState(true);

            EngageService engageService = getEngageService("application/json; charset=UTF-8");

            Callback<SpamActionEvent> callback = new Callback<SpamActionEvent>() {
                @Override
                public void success(SpamActionEvent engageItemEvent, Response response) {
                    handleOnSuccessTracking(trackingAction);
                    EventBus.getDefault().post(new SpamActionEvent());
                }

                @Override
                public void failure(RetrofitError error) {
                    handleOnFailureTracking(trackingAction, error.getMessage());
                    CoreErrorEvent e = CoreErrorEvent.buildFSErrorEvent(null, CoreErrorEvent.REQUEST_SPAMACTIONENGAGEITEM, error);
                    EventBus.getDefault().post(e);
                }
            };

            if (postId == null) {
                if (spam) {
                    engageService.markAsSpamPostEngageItem(engageItemId, callback);
                } else {
                    engageService.unmarkAsSpamPostEngageItem(engageItemId, callback);
                }
            } else {
                if (spam) {
                    engageService.markAsSpamCommentEngageItem(postId, engageItemId, callback);
                } else {
                    engageService.unmarkAsSpamCommentEngageItem(postId, engageItemId, callback);
                }
            }
        } else {
            App.manageIsConnectedState(false);
            CoreErrorEvent e = CoreErrorEvent.buildCustomErrorEvent(null, CoreErrorEvent.REQUEST_SPAMACTIONENGAGEITEM, CoreErrorEvent.CUSTOM_ERROR_NO_NETWORK);
            EventBus.getDefault().post(e);
        }
    }

    /**
     * The sentiment int goes to the service unchanged. A non-null postId treats the item as a
     * comment under that post, otherwise as a post.
     */
    public static void addSentimentEngageItem(int sentiment, String engageItemId, String postId, final TrackingCallback trackingAction) {
        if (Utils.isNetworkAvailable()) {
            App.manageIsConnectedState(true);

            EngageService engageService = getEngageService("application/json; charset=UTF-8");

            Callback<Object> callback = new Callback<Object>() {
                @Override
                public void success(Object o, Response response) {
                    handleOnSuccessTracking(trackingAction);
                    EventBus.getDefault().post(new AddSentimentEvent());
                }

                @Override
                public void failure(RetrofitError error) {
                    handleOnFailureTracking(trackingAction, error.getMessage());
                    CoreErrorEvent e = CoreErrorEvent.buildFSErrorEvent(null, CoreErrorEvent.REQUEST_ADDSENTIMENTENGAGEITEM, error);
                    EventBus.getDefault().post(e);
                }
            };
            if (postId != null) {
                engageService.addSentimentCommentEngageItem(postId, engageItemId, sentiment, callback);
            } else {
                engageService.addSentimentPostEngageItem(engageItemId, sentiment, callback);
            }
        } else {
            App.manageIsConnectedState(false);
            CoreErrorEvent e = CoreErrorEvent.buildCustomErrorEvent(null, CoreErrorEvent.REQUEST_ADDSENTIMENTENGAGEITEM, CoreErrorEvent.CUSTOM_ERROR_NO_NETWORK);
            EventBus.getDefault().post(e);
        }
    }

    /**
     * Sends the note as a raw text body through the text/html service; the response body is
     * ignored and an empty AddNoteToEngageItemEvent is posted.
     */
    public static void addNoteToEngageItem(String note, String engageItemId, final TrackingCallback trackingAction) {
        if (Utils.isNetworkAvailable()) {
            App.manageIsConnectedState(true);

            EngageService engageService = getEngageService("text/html");

            Callback<Object> callback = new Callback<Object>() {
                @Override
                public void success(Object o, Response response) {
                    handleOnSuccessTracking(trackingAction);
                    EventBus.getDefault().post(new AddNoteToEngageItemEvent());
                }

                @Override
                public void failure(RetrofitError error) {
                    handleOnFailureTracking(trackingAction, error.getMessage());
                    CoreErrorEvent e = CoreErrorEvent.buildFSErrorEvent(null, CoreErrorEvent.REQUEST_ADDNOTETOENGAGEITEM, error);
                    EventBus.getDefault().post(e);
                }
            };

            engageService.addNoteToEngageItem(engageItemId, new TypedString(note), callback);
        } else {
            App.manageIsConnectedState(false);
            CoreErrorEvent e = CoreErrorEvent.buildCustomErrorEvent(null, CoreErrorEvent.REQUEST_ADDNOTETOENGAGEITEM, CoreErrorEvent.CUSTOM_ERROR_NO_NETWORK);
            EventBus.getDefault().post(e);
        }
    }

    /**
     * Marks an item as read, with the endpoint picked from three ids on the item's falcon data:
     * its id, its content id (the immediate parent) and its parent id. If the content id is
     * present and differs from the id, the item is nested: a parent id that is present and differs
     * from the content id means a reply, otherwise a comment. Example: id "r", content id "c",
     * parent id "p" calls markAsReadReplyEngageItem("c", "p", "r", ...).
     */
    public static void markAsReadEngageItem(EngageItem engageItem, final TrackingCallback trackingAction) {
        if (Utils.isNetworkAvailable()) {
            App.manageIsConnectedState(true);

            final String postId = engageItem.getFalcon().getId();
            final String immediateParentId = engageItem.getFalcon().getContentId();
            final String engageItemParentId = engageItem.getFalcon().getParentId();
            final Constants.NetworkType network = EngageItemUtils.getNetworkType(engageItem);

            EngageService engageService = getEngageService("application/json; charset=UTF-8");

            // ResponseCallback skips body conversion; only the status decides success.
            ResponseCallback callback = new ResponseCallback() {
                @Override
                public void success(Response response) {
                    handleOnSuccessTracking(trackingAction);
                    EventBus.getDefault().post(new MarkAsReadEngageItemEvent(postId));

                    // Broadcast that this item has been marked as read as a socket event
                    SendSocketEvent socketEvent = SocketEventFactory.buildMarkedAsReadEvent(immediateParentId).wrap();

                    EventBus.getDefault().post(socketEvent);
                }

                @Override
                public void failure(RetrofitError error) {
                    handleOnFailureTracking(trackingAction, error.getMessage());
                    CoreErrorEvent e = CoreErrorEvent.buildFSErrorEvent(null, CoreErrorEvent.REQUEST_MARKASREADENGAGEITEM, error);
                    // The item id becomes the UUID so handlers can restore the unread state of
                    // that item; the offline branch does the same.
                    e.setUUID(postId);
                    EventBus.getDefault().post(e);
                }
            };

            String mode = "";
            // The network enum's channel string, lower-cased, is sent with every branch below.
            String networkName = network.toChannelString().toLowerCase();

            if (immediateParentId != null && !immediateParentId.equals(postId)) {
                if (engageItemParentId != null && !engageItemParentId.equals(immediateParentId)) {
                    engageService.markAsReadReplyEngageItem(immediateParentId, engageItemParentId, postId, networkName, mode, callback);
                } else {
                    engageService.markAsReadCommentEngageItem(immediateParentId, postId, networkName, mode, callback);
                }
            } else {
                engageService.markAsReadPostEngageItem(postId, networkName, mode, callback);
            }
        } else {
            App.manageIsConnectedState(false);
            CoreErrorEvent e = CoreErrorEvent.buildCustomErrorEvent(null, CoreErrorEvent.REQUEST_MARKASREADENGAGEITEM, CoreErrorEvent.CUSTOM_ERROR_NO_NETWORK);
            e.setUUID(engageItem.getFalcon().getId());
            EventBus.getDefault().post(e);
        }
    }

    /**
     * Assigns postId to assigneeId on behalf of assignerId, optionally with an email. The
     * AssignBody constructor takes the assignee first, unlike this method's parameter order. Here
     * the event is posted before tracking runs, the reverse of most methods in this class.
     */
    public static void assignPostToUser(String assignerId, final String postId, String assigneeId, boolean sendEmail, final TrackingCallback trackingAction) {
        if (Utils.isNetworkAvailable()) {
            App.manageIsConnectedState(true);

            EngageService engageService = getEngageService("application/json; charset=UTF-8");

            AssignBody body = new AssignBody(assigneeId, assignerId, sendEmail);
            engageService.assignPostToUser(postId, body, new Callback<Response>() {
                @Override
                public void success(Response o, Response response) {
                    // The event carries both ids so subscribers can update the assignment shown
                    // for that post without reloading it.
                    EventBus.getDefault().post(new AssignPostToUserEvent(postId, assigneeId));
                    handleOnSuccessTracking(trackingAction);
                }

                @Override
                public void failure(RetrofitError error) {
                    EventBus.getDefault().post(CoreErrorEvent.buildFSErrorEvent(null, CoreErrorEvent.REQUEST_ASSIGNPOSTTOUSERENGAGEITEM, error));
                    handleOnFailureTracking(trackingAction, error.getMessage());
                }
            });

        } else {
            App.manageIsConnectedState(false);
            CoreErrorEvent e = CoreErrorEvent.buildCustomErrorEvent(null, CoreErrorEvent.REQUEST_ASSIGNPOSTTOUSERENGAGEITEM, CoreErrorEvent.CUSTOM_ERROR_NO_NETWORK);
            EventBus.getDefault().post(e);
        }
    }

    /**
     * Removes any assignment from postId. The success event names the post; the error event does
     * not.
     */
    public static void unassignPost(final String postId, final TrackingCallback trackingAction) {
        if (Utils.isNetworkAvailable()) {
            App.manageIsConnectedState(true);

            EngageService engageService = getEngageService("application/json; charset=UTF-8");
            engageService.unassignPost(postId, new Callback<Response>() {
                @Override
                public void success(Response o, Response response) {
                    EventBus.getDefault().post(new UnassignPostEvent(postId));
                    handleOnSuccessTracking(trackingAction);
                }

                @Override
                public void failure(RetrofitError error) {
                    EventBus.getDefault().post(CoreErrorEvent.buildFSErrorEvent(null, CoreErrorEvent.REQUEST_UNASSIGNPOSTENGAGEITEM, error));
                    handleOnFailureTracking(trackingAction, error.getMessage());
                }
            });
        } else {
            App.manageIsConnectedState(false);
            CoreErrorEvent e = CoreErrorEvent.buildCustomErrorEvent(null, CoreErrorEvent.REQUEST_UNASSIGNPOSTENGAGEITEM, CoreErrorEvent.CUSTOM_ERROR_NO_NETWORK);
            EventBus.getDefault().post(e);
        }
    }

    /**
     * Forwards an item by email to users and addresses. The JSON payload is built by hand with
     * four keys: subject, body, userIds and emails. For subject "S", body "B", user ids {"u1"} and
     * no addresses it reads {"subject":"S","body":"B","userIds":["u1"],"emails":[]}.
     */
    public static void assignToEmail(String subject, String body, String[] assignedUserIds, String[] emailAddresses, String engageItemId, final TrackingCallback trackingAction) {
        if (Utils.isNetworkAvailable()) {
            App.manageIsConnectedState(true);

            EngageService engageService = getEngageService("application/json; charset=UTF-8");

            final Gson gson = new GsonBuilder().create();

            JsonObject payload = new JsonObject();
            payload.addProperty("subject", subject);
            payload.addProperty("body", body);
            // toJsonTree with an explicit String[] type turns each array into a JSON array of
            // strings.
            payload.add("userIds", gson.toJsonTree(assignedUserIds, String[].class));
            payload.add("emails", gson.toJsonTree(emailAddresses, String[].class));

            engageService.assignToEmail(engageItemId, new TypedString(payload.toString()), new Callback<Response>() {
                @Override
                public void success(Response o, Response response) {
                    handleOnSuccessTracking(trackingAction);
                    EventBus.getDefault().post(new AssignToEmailEvent());
                }

                @Override
                public void failure(RetrofitError error) {
                    handleOnFailureTracking(trackingAction, error.getMessage());
                    EventBus.getDefault().post(CoreErrorEvent.buildFSErrorEvent(null, CoreErrorEvent.REQUEST_ASSIGNTOEMAILENGAGEITEM, error));
                }
            });
        } else {
            App.manageIsConnectedState(false);
            CoreErrorEvent e = CoreErrorEvent.buildCustomErrorEvent(null, CoreErrorEvent.REQUEST_ASSIGNTOEMAILENGAGEITEM, CoreErrorEvent.CUSTOM_ERROR_NO_NETWORK);
            EventBus.getDefault().post(e);
        }
    }

    /**
     * Lists the saved engage filters (feeds) for siteId and posts them in a GetFeedsEvent.
     */
    public static void getFeeds(String siteId, final TrackingCallback trackingAction) {
        if (Utils.isNetworkAvailable()) {
            App.manageIsConnectedState(true);

            EngageService engageService = getEngageService("application/json; charset=UTF-8");

            engageService.getFeeds(siteId, new Callback<ArrayList<EngageFilter>>() {
                @Override
                public void success(ArrayList<EngageFilter> engageFilters, Response response) {
                    handleOnSuccessTracking(trackingAction);

                    GetFeedsEvent event = new GetFeedsEvent();

                    // A 204 reply yields an empty list instead of the unconverted body, so
                    // subscribers always get a list.
                    if (response.getStatus() == 204) {
                        event.setResult(new ArrayList<EngageFilter>());
                    } else {
                        event.setResult(engageFilters);
                    }

                    EventBus.getDefault().post(event);
                }

                @Override
                public void failure(RetrofitError error) {
                    handleOnFailureTracking(trackingAction, error.getMessage());
                    EventBus.getDefault().post(CoreErrorEvent.buildFSErrorEvent(null, CoreErrorEvent.REQUEST_GETFEEDS, error));
                }
            });
        } else {
            App.manageIsConnectedState(false);
            CoreErrorEvent e = CoreErrorEvent.buildCustomErrorEvent(null, CoreErrorEvent.REQUEST_GETFEEDS, CoreErrorEvent.CUSTOM_ERROR_NO_NETWORK);
            EventBus.getDefault().post(e);
        }
    }

    /**
     * Loads the shared reply templates. The GetTemplatesEvent is typed FALCON so subscribers can
     * tell it from the WhatsApp templates, which arrive in the same event class.
     */
    public static void getTemplates(final TrackingCallback trackingAction) {
        if (Utils.isNetworkAvailable()) {
            App.manageIsConnectedState(true);

            EngageService engageService = getEngageService("application/json; charset=UTF-8");
            engageService.getTemplates(new Callback<ArrayList<FalconTemplate>>() {
                @Override
                public void failure(RetrofitError error) {
                    handleOnFailureTracking(trackingAction, error.getMessage());
                    EventBus.getDefault().post(CoreErrorEvent.buildFSErrorEvent(null, CoreErrorEvent.REQUEST_GETTEMPLATES, error));
                }

                @Override
                public void success(ArrayList<FalconTemplate> falconTemplates, Response response) {
                    handleOnSuccessTracking(trackingAction);
                    GetTemplatesEvent event = new GetTemplatesEvent();
                    event.setTemplateType(GetTemplatesEvent.TemplateType.FALCON);
                    event.setTemplates(falconTemplates);
                    EventBus.getDefault().post(event);
                }
            });
        } else {
            App.manageIsConnectedState(false);
            CoreErrorEvent e = CoreErrorEvent.buildCustomErrorEvent(null, CoreErrorEvent.REQUEST_GETTEMPLATES, CoreErrorEvent.CUSTOM_ERROR_NO_NETWORK);
            EventBus.getDefault().post(e);
        }
    }

    /**
     * Loads the WhatsApp templates for one channel, typed WHATSAPP. This call has no tracking, so
     * errors surface only as CoreErrorEvents.
     */
    public static void getWhatsappTemplates(String channelId) {
        if (Utils.isNetworkAvailable()) {
            App.manageIsConnectedState(true);

            EngageService engageService = getEngageService("application/json; charset=UTF-8");
            engageService.getWhatsappTemplates(channelId, new Callback<ArrayList<WhatsAppTemplate>>() {
                @Override
                public void success(ArrayList<WhatsAppTemplate> whatsAppTemplates, Response response) {
                    GetTemplatesEvent event = new GetTemplatesEvent();
                    event.setTemplateType(GetTemplatesEvent.TemplateType.WHATSAPP);
                    event.setTemplates(whatsAppTemplates);
                    EventBus.getDefault().post(event);
                }

                @Override
                public void failure(RetrofitError error) {
                    EventBus.getDefault().post(CoreErrorEvent.buildFSErrorEvent(null, CoreErrorEvent.REQUEST_GETWHATSAPPTEMPLATES, error));
                }
            });
        } else {
            App.manageIsConnectedState(false);
            CoreErrorEvent e = CoreErrorEvent.buildCustomErrorEvent(null, CoreErrorEvent.REQUEST_GETWHATSAPPTEMPLATES, CoreErrorEvent.CUSTOM_ERROR_NO_NETWORK);
            EventBus.getDefault().post(e);
        }
    }

    /**
     * Fetches the current user through the JSON user service; the UUID is copied onto the success
     * event and onto the online failure event.
     */
    public static void getUser(final String UUID, final TrackingCallback trackingAction) {
        if (Utils.isNetworkAvailable()) {
            App.manageIsConnectedState(true);

            getUserService().getUser(new Callback<GetUserEvent>() {
                @Override
                public void success(GetUserEvent event, Response response) {
                    handleOnSuccessTracking(trackingAction);
                    event.setUUID(UUID);
                    EventBus.getDefault().post(event);
                }

                @Override
                public void failure(RetrofitError error) {
                    handleOnFailureTracking(trackingAction, error.getMessage());
                    CoreErrorEvent e = CoreErrorEvent.buildFSErrorEvent(null, CoreErrorEvent.REQUEST_GETUSER, error);
                    e.setUUID(UUID);
                    EventBus.getDefault().post(e);
                }
            });
        } else {
            App.manageIsConnectedState(false);
            CoreErrorEvent e = CoreErrorEvent.buildCustomErrorEvent(null, CoreErrorEvent.REQUEST_GETUSER, CoreErrorEvent.CUSTOM_ERROR_NO_NETWORK);
            EventBus.getDefault().post(e);
        }
    }

    /**
     * Logs in with username and password as form fields through the user service. On success the
     * credentials are copied onto the posted LoginUserEvent, so subscribers receive them with the
     * server's reply.
     */
    public static void loginUser(final String username, final String password, final TrackingCallback trackingAction) {
        if (Utils.isNetworkAvailable()) {
            App.manageIsConnectedState(true);

            String contentType = CONTENT_TYPE_APPLICATION_FORM_URLENCODED;
            getUserService(contentType).loginUser(username, password, "1", new Callback<LoginUserEvent>() {
                @Override
                public void failure(RetrofitError error) {
                    handleOnFailureTracking(trackingAction, error.getMessage());
                    CoreErrorEvent e = CoreErrorEvent.buildFSErrorEvent(null, CoreErrorEvent.REQUEST_LOGINUSER, error);
                    EventBus.getDefault().post(e);
                }

                @Override
                public void success(LoginUserEvent result, Response response) {
                    handleOnSuccessTracking(trackingAction);
                    result.setUsername(username);
                    result.setPassword(password);

                    EventBus.getDefault().post(result);
                }
            });
        } else {
            App.manageIsConnectedState(false);
            CoreErrorEvent e = CoreErrorEvent.buildCustomErrorEvent(null, CoreErrorEvent.REQUEST_LOGINUSER, CoreErrorEvent.CUSTOM_ERROR_NO_NETWORK);
            EventBus.getDefault().post(e);
        }
    }

    /**
     * Sends a logout request carrying a Unix timestamp in whole seconds: 1700000000123 ms becomes
     * "1700000000". Both failure paths post under REQUEST_LOGINUSER, the same code loginUser uses.
     */
    public static void logoutUser() {
        if (Utils.isNetworkAvailable()) {
            App.manageIsConnectedState(true);

            String contentType = CONTENT_TYPE_APPLICATION_FORM_URLENCODED;
            String timestamp = String.valueOf(System.currentTimeMillis() / 1000);

            getUserService(contentType).logoutUser(timestamp, new Callback<LogoutUserEvent>() {
                @Override
                public void failure(RetrofitError error) {
                    CoreErrorEvent e = CoreErrorEvent.buildFSErrorEvent(null, CoreErrorEvent.REQUEST_LOGINUSER, error);
                    EventBus.getDefault().post(e);
                }

                @Override
                public void success(LogoutUserEvent result, Response response) {
                    EventBus.getDefault().post(result);
                }
            });
        } else {
            App.manageIsConnectedState(false);
            CoreErrorEvent e = CoreErrorEvent.buildCustomErrorEvent(null, CoreErrorEvent.REQUEST_LOGINUSER, CoreErrorEvent.CUSTOM_ERROR_NO_NETWORK);
            EventBus.getDefault().post(e);
        }
    }

    /**
     * Unlike the other calls, the caller's own callback receives the result, and nothing is posted
     * on success or failure of the request; only the offline case posts a CoreErrorEvent.
     */
    public static void loginWithAccessToken(Callback<LoginUserEvent> callback) {
        if (Utils.isNetworkAvailable()) {
            App.manageIsConnectedState(true);

            String contentType = CONTENT_TYPE_APPLICATION_FORM_URLENCODED;

            String basauth = "";
            getUserService(contentType).loginWithAccessToken(basauth, callback);
        } else {
            App.manageIsConnectedState(false);
            CoreErrorEvent e = CoreErrorEvent.buildCustomErrorEvent(null, CoreErrorEvent.REQUEST_LOGINUSER, CoreErrorEvent.CUSTOM_ERROR_NO_NETWORK);
            EventBus.getDefault().post(e);
        }
    }

    /**
     * Switches the current user to teamId by sending {"teamId": teamId} as JSON for the user id
     * taken from App.data's user environment. Failures are posted but not passed to tracking.
     */
    public static void changeTeamById(String teamId, final TrackingCallback trackingAction) {
        if (Utils.isNetworkAvailable()) {
            App.manageIsConnectedState(true);

            JsonObject teamIdObj = new JsonObject();
            teamIdObj.addProperty("teamId", teamId);

            String contentType = "application/json; charset=UTF-8";
            getUserService(contentType).changeTeamByID(App.data.getUserEnvironment().getId(), new TypedString(teamIdObj.toString()), new Callback<ChangeTeamByIDEvent>() {
                @Override
                public void failure(RetrofitError error) {
                    EventBus.getDefault().post(CoreErrorEvent.buildFSErrorEvent(null, CoreErrorEvent.REQUEST_CHANGETEAMBYID, error));
                }

                @Override
                public void success(ChangeTeamByIDEvent event, Response response) {
                    handleOnSuccessTracking(trackingAction);
                    EventBus.getDefault().post(event);
                }
            });
        } else {
            App.manageIsConnectedState(false);
            CoreErrorEvent e = CoreErrorEvent.buildCustomErrorEvent(null, CoreErrorEvent.REQUEST_CHANGETEAMBYID, CoreErrorEvent.CUSTOM_ERROR_NO_NETWORK);
            EventBus.getDefault().post(e);
        }
    }

    /**
     * Uses the three-argument buildRestAdapter without the custom Gson converter that
     * getEngageService passes, with JSON as the content type.
     */
    private static UserService getUserService() {
        return buildRestAdapter(getBaseURL(), getMobileHeaders("application/json; charset=UTF-8"), getAuthInterceptor())
                .create(UserService.class);
    }

    /**
     * Same as the no-argument form but with the caller's content type; a new adapter is built on
     * every call.
     */
    private static UserService getUserService(String contentType) {
        return buildRestAdapter(getBaseURL(), getMobileHeaders(contentType), getAuthInterceptor())
                .create(UserService.class);
    }

    private static EngageService getEngageService(String contentType) {
        Gson gson = getGson();
        GsonConverter converter = new GsonConverter(gson);
        return buildRestAdapter(getBaseURL(), converter, getMobileHeaders(contentType), getAuthInterceptor()).create(EngageService.class);
    }

    public static Gson getGson() {
        return new GsonBuilder()
                .registerTypeAdapter(Media[].class, new MediaDeserializer())
                .excludeFieldsWithoutExposeAnnotation().create();
    }

    /**
     * Returns null rather than failing: any exception while parsing is swallowed, and Gson itself
     * returns null for a null string, so callers only need a null check.
     */
    private static PlatformError parsePlatformErrorFromResponse(String responseBody) {

        PlatformError error = null;
        try {
            error = new Gson().fromJson(responseBody, PlatformError.class);
        } catch (Exception ex) {
            // do nothing. parsing error is not fatal
        }

        return error;
    }

    /**
     * A null callback is ignored. Otherwise onComplete gets a null error and the given args, for
     * example the new comment from handleCommentEngageItemEvent.
     */
    private static void handleOnSuccessTracking(TrackingCallback trackingAction, Object... args) {
        if (trackingAction != null) {
            trackingAction.onComplete(null, args);
        }
    }

    /**
     * Callers pass RetrofitError.getMessage(), which is parsed as a JSON PlatformError. The
     * callback runs only when that parse gives an object; otherwise it is never told of the
     * failure.
     */
    private static void handleOnFailureTracking(TrackingCallback trackingAction, String errorBody) {
        if (trackingAction != null) {
            // parse platform error
            PlatformError pError = parsePlatformErrorFromResponse(errorBody);
            if (pError != null) {
                // The tracking error is built from the platform's user message and code.
                trackingAction.onComplete(TrackingUtils.buildEngageTrackingError(pError.getUserMessage(), pError.getCode()));
            }
        }
    }


    /**
     * Describes an interceptor for common headers to be sent with each API call.
     */
    private static class FSRequestInterceptor implements RequestInterceptor {

        /**
         * Used to store the content type string for the request
         */
        private String contentType;

        public FSRequestInterceptor(String contentType) {
            this.contentType = contentType;
        }

        @Override
        public void intercept(RequestFacade request) {
            // TextUtils.isEmpty treats null and "" alike, so a service built without a content
            // type sends no Content-Type header from here.
            if (!TextUtils.isEmpty(contentType)) {
                request.addHeader("Content-Type", contentType);
            }

            // Content-Type is added before this block and survives a failure here. Headers added
            // before an exception are kept, and the rest, Cookie included, are skipped; the
            // exception is only logged and the request still goes out.
            try {
                PackageManager manager = App.getAppContext().getPackageManager();
                PackageInfo info = manager.getPackageInfo(App.getAppContext().getPackageName(), 0);

                // The session cookie is sent only when App holds a session key, and the key is
                // read again for each request.
                if (!TextUtils.isEmpty(App.getSessionKey())) {
                    request.addHeader(COOKIE_KEY, SESSION_COOKIE + App.getSessionKey());
                }

                // For version code 42 this gives "android:<package name>(42)"; the same version
                // code goes in X-Falcon-Mobile-Version.
                request.addHeader("User-Agent", "android:" + BaseApp.getAppContext().getPackageName() + "(" + info.versionCode + ")");
                request.addHeader("X-Falcon-Mobile-App", BaseApp.getAppContext().getPackageName());
                request.addHeader("X-Falcon-Mobile-Version", info.versionCode + "");
                request.addHeader("X-Falcon-Mobile-Platform", "android");
                request.addHeader("accept", "application/json, text/plain, */*");
                // Always the production constant, whatever base URL updateBaseURL has set.
                request.addHeader("x-origin", Network.PRODUCTION_BASE_URL);
                request.addHeader("x-requested-with", "XMLHttpRequest");

            } catch (Exception ex) {
                Timber.e(ex);
            }
        }
    }

    /**
     * Deserializes media given either as a single object or as an array
     */
    private static class MediaDeserializer implements JsonDeserializer<Media[]> {
        @Override
        public Media[] deserialize(JsonElement json, Type type, JsonDeserializationContext context) throws JsonParseException {
            Media[] array = null;

            if (json.isJsonArray()) {
                JsonArray jarray = json.getAsJsonArray();
                array = new Media[jarray.size()];
                for (int i = 0; i < jarray.size(); i++) {
                    JsonElement element = jarray.get(i);
                    // getAsJsonObject in the helper throws IllegalStateException if an element is
                    // not an object, which stops the whole parse.
                    Media media = deserialize(element, context);
                    array[i] = media;
                }
            } else if (json.isJsonObject()) {
                array = new Media[1];
                array[0] = deserialize(json, context);
            } else {
                throw new JsonParseException("Unsupported type of media element");
            }

            return array;
        }

        private Media deserialize(JsonElement json, JsonDeserializationContext context) {
            // Deserialises as Media, not Media[], so the context uses Media's own adapter and this
            // deserializer is not entered again.
            return context.deserialize(json.getAsJsonObject(), Media.class);
        }
    }

    /**
     * A Okhttp interceptor for checking that the current access token is not expired
     * it has a side-effect to refresh the accessToken if needed
     */
    private static class AuthInterceptor implements Interceptor {

        @Override
        public com.squareup.okhttp.Response intercept(Chain chain) throws IOException {
            Timber.d("Checking authtoken status");

            // A refresh is tried only while the refresh token is still valid; if both tokens have
            // expired, the request goes on with the stored access token.
            if (AuthHelper.isAccessTokenExpired() && !AuthHelper.isRefreshTokenExpired()) {
                Timber.d("Authtoken is expired. Refreshing the token...");

                // A separate okhttp3 client is built for the refresh, so the refresh request does
                // not pass through this interceptor again.
                OkHttpClient okHttpClient = new OkHttpClient.Builder().build();

                // Form-encoded refresh-token grant carrying the stored refresh token and a client
                // id.
                String requestBody = "refresh_token=" + AuthHelper.getRefreshToken() + "&client_id=YOUR_CLIENT_ID&grant_type=refresh_token";

                // The token URL comes from CoreNetwork.getServerURL under TOKEN_URL_KEY, with a
                // fixed default when none is configured.
                Request request = new Request.Builder()
                        .url(CoreNetwork.getServerURL(AuthHelper.TOKEN_URL_KEY, "https://accounts.socialsuite.example/auth/realms/main/protocol/openid-connect/token"))
                        .method("POST", RequestBody.create(null, requestBody.getBytes()))
                        .addHeader("Content-Type", "application/x-www-form-urlencoded")
                        .build();

                // execute() is synchronous; the result is handled before the original request
                // continues.
                okhttp3.Response res = okHttpClient.newCall(request).execute();

                if (res.isSuccessful() && res.body() != null) {
                    // string() reads the whole body and closes it, so only the failure branch
                    // needs an explicit close.
                    final String json = res.body().string();
                    Timber.d("Got token refresh response");

                    JsonParser parser = new JsonParser();
                    JsonObject object = parser.parse(json).getAsJsonObject();

                    String newAccessToken = object.get("access_token").getAsString();
                    String newRefreshToken = object.get("refresh_token").getAsString();
                    long newAccessTokenExpires = object.get("expires_in").getAsLong();
                    long newRefreshTokenExpires = object.get("refresh_expires_in").getAsLong();


                    // The existing access code is kept, and the two new tokens and both lifetimes
                    // are stored as received, so the next getAccessToken call returns the
                    // refreshed token.
                    AuthHelper.saveAccess(AuthHelper.getAccessCode(), newAccessToken, newRefreshToken, newAccessTokenExpires, newRefreshTokenExpires);
                } else {
                    Timber.e("Failed to refresh AccessToken!");
                    // A failed refresh is only logged; the original request still proceeds below
                    // with whatever token AuthHelper holds.
                    res.close();
                }
            }


            // Read after the refresh, so the header below carries the new token when one was
            // obtained.
            com.squareup.okhttp.Request req = chain.request();

            // Without a stored token the request is sent with no authorization header, and the
            // failure is only logged.
            if (AuthHelper.getAccessToken() != null) {
                req = req.newBuilder().addHeader("authorization", "Bearer " + AuthHelper.getAccessToken()).build();
            } else {
                Timber.e("AccessToken is empty");
            }

            return chain.proceed(req);
        }

    }
}
