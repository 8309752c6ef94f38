/*
 * Builds one shared Retrofit client for the engage API and turns like, retweet and quote actions
 * into RxJava requests whose results are reported on the EventBus. The private constructor sets up
 * OkHttp timeouts and interceptors, an @Expose-only Gson converter and a base URL read from
 * CoreNetwork, then creates the EngageService2 proxy that every action uses. Each action picks an
 * endpoint from the item's shape and sends it through prepare for retries and main-thread
 * delivery. It then subscribes an ApiConsumer carrying an error id, a tracking callback and a
 * success handler that posts events. Callers get the Disposable back to cancel the request.
 */
package dk.melvono.falconengage.network.service;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import de.greenrobot.event.EventBus;

import dk.melvono.falconcore.network.CoreNetwork;
import dk.melvono.falconcore.models.Channel;
import dk.melvono.falconcore.network.event.CoreErrorEvent;
import dk.melvono.falconengage.models.EngageItem;
import dk.melvono.falconengage.models.Falcon;
import dk.melvono.falconengage.network.event.LikeActionEvent;
import dk.melvono.falconengage.network.event.QuoteActionEvent;
import dk.melvono.falconengage.network.event.RetweetActionEvent;
import dk.melvono.falconengage.network.socketevent.SocketEventFactory;
import dk.melvono.falconengage.tracking.TrackingUtils;
import dk.melvono.falconengage.utils.Constants;
import dk.melvono.falconengage.utils.EngageItemUtils;

import io.reactivex.Completable;
import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.concurrent.TimeUnit;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.RequestBody;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

public final class Network2 {
    public static final String BASE_URL_PRODUCTION = "https://app.vendor.example/";
    public static final String BASE_URL_STAGING = "https://staging.vendor.example/";

    private static final String API_URL_RELATIVE = "api/";
    /**
     * Passed to IOExceptionRetryPredicate in prepare, bounding how many times a failed request is
     * resubscribed.
     */
    private static final int RETRY_LIMIT = 5;
    private static final int TIMEOUT = 30; //seconds

    /**
     * Content type for the plain-text parts (channel uuid, quote message) sent to the retweet and
     * quote endpoints.
     */
    private static final MediaType MEDIA_TYPE_MULTIPART = MediaType.get("multipart/form-data");

    /**
     * Shared placeholder value: a Completable emits none, so prepare turns it into a Single of
     * this object and both kinds of call run through one pipeline.
     */
    private static final Object SUCCESS = new Object();

    private static Network2 sInstance;

    private final Retrofit mRetrofit;
    private final EngageService2 mService;

    /**
     * Creates the instance on the first call and returns the same one afterwards, so the client
     * and service are built once.
     */
    public static Network2 getInstance() {
        if (sInstance == null) {
            sInstance = new Network2();
        }

        return sInstance;
    }

    private Network2() {
        // The 30-second limit applies separately to connecting and to each read; HeaderInterceptor
        // runs before AuthInterceptor because interceptors run in the order they are added.
        final OkHttpClient.Builder builder = new OkHttpClient.Builder()
            .readTimeout(TIMEOUT, TimeUnit.SECONDS)
            .connectTimeout(TIMEOUT, TimeUnit.SECONDS)
            .addInterceptor(new HeaderInterceptor())
            .addInterceptor(new AuthInterceptor());

        // Only fields marked @Expose are written to or read from JSON; unannotated model fields
        // keep their defaults.
        final Gson gson = new GsonBuilder()
            .excludeFieldsWithoutExposeAnnotation()
            .create();

        mRetrofit = new Retrofit.Builder()
            .baseUrl(CoreNetwork.getServerURL("API2_BASE_URL_KEY", BASE_URL_PRODUCTION) + API_URL_RELATIVE)
            .client(builder.build())
            .addCallAdapterFactory(RxJava2CallAdapterFactory.createWithScheduler(Schedulers.io()))
            .addConverterFactory(GsonConverterFactory.create(gson))
            .build();

        mService = mRetrofit.create(EngageService2.class);
    }

    // Utility

    private void postEvent(final Object event) {
        EventBus.getDefault().post(event);
    }

    private Single<Object> prepare(final Completable completable) {
        return prepare(completable.toSingle(() -> SUCCESS));
    }

    /**
     * Retry sits before observeOn, so a retried request is resubscribed upstream on the io
     * scheduler and only the final result or error moves to the main thread.
     */
    private <T> Single<T> prepare(final Single<T> single) {
        return single
            .retry(new IOExceptionRetryPredicate(RETRY_LIMIT))
            .observeOn(AndroidSchedulers.mainThread());
    }

    // Service

    public Disposable toggleLike(final EngageItem item) {
        // getFalcon() is used without a null check, so items passed here must carry Falcon data.
        final Falcon falcon = item.getFalcon();
        final String id = falcon.getId();
        final String contentId = falcon.getContentId();
        final String parentId = falcon.getParentId();
        // The direction is taken from the item's current liked state, so calling twice sends a
        // like and then an unlike (a Facebook like or a Twitter favorite). The event reports the
        // direction that was sent.
        final boolean shouldLike = !EngageItemUtils.isItemLiked(item);
        // The level decides which ids go into the path: a post needs only its id, a comment adds
        // contentId, and a reply adds contentId and parentId.
        final Constants.EngageItemLevel engageItemLevel = EngageItemUtils.getEngageItemLevel(item);

        final Completable completable;

        switch (engageItemLevel) {
            case POST:
                completable = shouldLike ? mService.likePost(id) : mService.unlikePost(id);
                break;
            case COMMENT:
                completable = shouldLike ? mService.likeComment(contentId, id) : mService.unlikeComment(contentId, id);
                break;
            case REPLY:
                completable = shouldLike ? mService.likeReply(contentId, parentId, id) : mService.unlikeReply(contentId, parentId, id);
                break;
            default:
                // Any other level throws here, before a request is built, so the caller gets an
                // exception instead of a Disposable.
                throw new IllegalArgumentException(String.format("Unknown item level: %s", engageItemLevel));
        }

        // Each action passes its own errorId (the like request here, retweet and quote below) and
        // its own tracking callback.
        return prepare(completable)
            .subscribe(new ApiConsumer()
                .errorId(CoreErrorEvent.REQUEST_LIKEACTIONENGAGEITEM)
                .trackingCallback(TrackingUtils.buildLikeTrackingCallback(item))
                .onSuccess(response -> postEvent(new LikeActionEvent(item, shouldLike))));
    }

    public Disposable twitterRetweet(final EngageItem item, final Channel channel) {

        // When the item's id equals its content id the plain retweet endpoint is used; otherwise
        // the comment variant gets both ids. TextUtils.equals also counts two nulls as equal.
        final String id = item.getId();
        final String contentId = item.getFalcon().getContentId();
        final RequestBody channelUuid = RequestBody.create(MEDIA_TYPE_MULTIPART, channel.getUuid());

        final Single<EngageItem> single = TextUtils.equals(id, contentId)
            ? mService.twitterRetweet(id, channelUuid)
            : mService.twitterRetweetComment(id, contentId, channelUuid);

        return prepare(single)
            .subscribe(new ApiConsumer<EngageItem>()
                .errorId(CoreErrorEvent.REQUEST_RETWEETTWEETENGAGEITEM)
                .trackingCallback(TrackingUtils.buildShareTrackingCallback(item, false))
                .onSuccess(result -> {
                    // The wrapped socket event built from the id is posted before the
                    // RetweetActionEvent, which carries the item the server returned.
                    postEvent(SocketEventFactory.buildTwitterRetweetEvent(id).wrap());
                    postEvent(new RetweetActionEvent(result));
                }));
    }

    public Disposable twitterQuote(final EngageItem item, final Channel channel, final String message) {

        final String id = item.getId();
        final String contentId = item.getFalcon().getContentId();
        // The message and the channel uuid go as separate multipart parts. The endpoint choice
        // below follows the same id rule as twitterRetweet, and the tracking flag is true here
        // where retweet passes false.
        final RequestBody text = RequestBody.create(MEDIA_TYPE_MULTIPART, message);
        final RequestBody channelUuid = RequestBody.create(MEDIA_TYPE_MULTIPART, channel.getUuid());

        final Single<EngageItem> single = TextUtils.equals(id, contentId)
            ? mService.twitterQuote(id, text, channelUuid)
            : mService.twitterQuoteComment(id, contentId, text, channelUuid);

        return prepare(single)
            .subscribe(new ApiConsumer<EngageItem>()
                .errorId(CoreErrorEvent.REQUEST_QUOTETWEETENGAGEITEM)
                .trackingCallback(TrackingUtils.buildShareTrackingCallback(item, true))
                .onSuccess(result -> postEvent(new QuoteActionEvent(result))));
    }

}
