/*
 * Declares Retrofit endpoints for Twitter retweet and quote actions and for liking and unliking
 * posts, comments and replies. The Twitter calls are multipart POSTs that return the resulting
 * EngageItem as a Single. Like and unlike share one path and differ only by PUT versus DELETE,
 * completing with no body. Paths nest from content to comment to reply, so a reply call needs the
 * content, parent and item ids.
 */
package dk.melvono.falconengage.network.service;

import dk.melvono.falconengage.models.EngageItem;

import io.reactivex.Completable;
import io.reactivex.Single;

import okhttp3.RequestBody;

import retrofit2.http.DELETE;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Part;
import retrofit2.http.Path;

public interface EngageService2 {

    /**
     * The caller wraps the responder channel UUID in a RequestBody, and it goes out as a multipart
     * part.
     */
    @POST("engage/tw/contents/{itemId}/retweet")
    @Multipart
    Single<EngageItem> twitterRetweet(
            @Path("itemId") String itemId,
            @Part("responderChannelUuid") RequestBody responderChannelUuid);


    /**
     * The quote text travels as its own multipart part next to the responder channel.
     */
    @POST("engage/tw/contents/{itemId}/quote")
    @Multipart
    Single<EngageItem> twitterQuote(
            @Path("itemId") String itemId,
            @Part("text") RequestBody text,
            @Part("responderChannelUuid") RequestBody responderChannelUuid);


    /**
     * Retrofit binds path values by name, so the itemId-first parameter order works even though
     * the URL starts with contentId.
     */
    @POST("engage/tw/contents/{contentId}/comments/{itemId}/retweet")
    @Multipart
    Single<EngageItem> twitterRetweetComment(
            @Path("itemId") String itemId,
            @Path("contentId") String contentId,
            @Part("responderChannelUuid") RequestBody responderChannelUuid);


    @POST("engage/tw/contents/{contentId}/comments/{itemId}/quote")
    @Multipart
    Single<EngageItem> twitterQuoteComment(
            @Path("itemId") String itemId,
            @Path("contentId") String contentId,
            @Part("text") RequestBody text,
            @Part("responderChannelUuid") RequestBody responderChannelUuid);

    /**
     * Completable reports only success or failure; no item comes back.
     */
    @PUT("engage/contents/{itemId}/like")
    Completable likePost(@Path("itemId") String itemId);

    @DELETE("engage/contents/{itemId}/like")
    Completable unlikePost(@Path("itemId") String itemId);

    /**
     * Here contentId comes first, unlike twitterRetweetComment, so callers must watch the argument
     * order.
     */
    @PUT("engage/contents/{contentId}/comments/{itemId}/like")
    Completable likeComment(@Path("contentId") String contentId, @Path("itemId") String itemId);

    @DELETE("engage/contents/{contentId}/comments/{itemId}/like")
    Completable unlikeComment(@Path("contentId") String contentId, @Path("itemId") String itemId);

    /**
     * parentId is the comment that holds the reply, as the comments/{parentId}/replies/{itemId}
     * path shows.
     */
    @PUT("engage/contents/{contentId}/comments/{parentId}/replies/{itemId}/like")
    Completable likeReply(@Path("contentId") String contentId, @Path("parentId") String parentId, @Path("itemId") String itemId);

    @DELETE("engage/contents/{contentId}/comments/{parentId}/replies/{itemId}/like")
    Completable unlikeReply(@Path("contentId") String contentId, @Path("parentId") String parentId, @Path("itemId") String itemId);



}
