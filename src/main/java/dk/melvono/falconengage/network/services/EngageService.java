/*
 * Declares the callback-style Retrofit endpoints for reading and acting on engage items: fetching
 * and searching the feed, deleting, commenting and replying per network, WhatsApp replies, read
 * marks, assignment, sentiment, spam and priority flags, notes and templates. Each method returns
 * void and hands its parsed result or failure to its last callback argument, so calls never block
 * the caller. Items are addressed by up to three path ids that match their level: the item itself,
 * its parent content, and for replies the parent comment. Network-specific routes sit under
 * /api/engage/ with fb, ig, tw and in segments, and generic actions use /api/1/contents/.
 */
package dk.melvono.falconengage.network.services;

import dk.melvono.falconengage.models.AssignBody;
import dk.melvono.falconengage.models.EngageFilter;
import dk.melvono.falconengage.models.EngageItem;
import dk.melvono.falconengage.models.FalconTemplate;
import dk.melvono.falconengage.models.WhatsAppTemplate;
import dk.melvono.falconengage.models.WhatsappMessage;
import dk.melvono.falconengage.network.event.CommentEngageItemEvent;
import dk.melvono.falconengage.network.event.GetCommentsForEngageItemEvent;
import dk.melvono.falconengage.network.event.GetEngageFeedEvent;
import dk.melvono.falconengage.network.event.PriorityActionEvent;
import dk.melvono.falconengage.network.event.SpamActionEvent;

import java.util.ArrayList;

import retrofit.Callback;
import retrofit.ResponseCallback;
import retrofit.client.Response;
import retrofit.http.Body;
import retrofit.http.DELETE;
import retrofit.http.GET;
import retrofit.http.POST;
import retrofit.http.PUT;
import retrofit.http.Path;
import retrofit.http.Query;
import retrofit.mime.TypedString;

public interface EngageService {

    /**
     * Loads one item; the response body is parsed into an EngageItem.
     */
    @GET("/api/engage/contents/{engageItemId}")
    void getEngageItem(@Path("engageItemId") String engageItemId,
                       Callback<EngageItem> cb);

    /**
     * The search payload goes as a raw string body, while paging goes in the query. With offset 20
     * and limit 10 the URL ends ?offset=20&limit=10, and a null value leaves that parameter out.
     */
    @POST("/api/engage/search")
    void getEngageFeed(@Body TypedString payload,
                       @Query("offset") Integer offset,
                       @Query("limit") Integer limit,
                       Callback<GetEngageFeedEvent> cb);


    /**
     * Uses the same payload and paging scheme as the feed search, scoped to one item's messages;
     * the page is parsed straight into GetCommentsForEngageItemEvent.
     */
    @POST("/api/engage/search/{engageItemId}/messages")
    void getCommentsForEngageItem(@Body TypedString payload,
                                  @Path("engageItemId") String engageItemId,
                                  @Query("offset") Integer offset,
                                  @Query("limit") Integer limit,
                                  Callback<GetCommentsForEngageItemEvent> cb);

    /**
     * ENGAGE ITEM ACTIONS
     */
    @DELETE("/api/engage/fb/contents/{engageItemId}")
    void deleteFacebookEngageItem(@Path("engageItemId") String engageItemId,
                                  Callback<Object> cb);

    /**
     * Comment deletion puts the parent content id first and the comment id last in the path.
     */
    @DELETE("/api/engage/fb/contents/{parentEngageItemId}/comments/{engageItemId}")
    void deleteFacebookEngageItemComment(@Path("parentEngageItemId") String parentEngageItemId,
                                         @Path("engageItemId") String engageItemId,
                                         Callback<Object> cb);

    /**
     * A reply needs three ids: the content, the comment it answers (parentId), and the reply
     * itself.
     */
    @DELETE("/api/engage/fb/contents/{parentEngageItemId}/comments/{parentId}/replies/{engageItemId}")
    void deleteFacebookCommentReply(@Path("parentEngageItemId") String parentEngageItemId,
                                    @Path("parentId") String parentId,
                                    @Path("engageItemId") String engageItemId,
                                    Callback<Object> cb);

    /**
     * Instagram has only this comment-level delete in this interface; there are no post or reply
     * variants.
     */
    @DELETE("/api/engage/ig/contents/{parentEngageItemId}/comments/{engageItemId}")
    void deleteInstagramEngageItemComment(@Path("parentEngageItemId") String parentEngageItemId,
                                          @Path("engageItemId") String engageItemId,
                                          Callback<Object> cb);

    /**
     * Deletes a tweet by its own id; comments under it go through deleteTweetComment with the
     * parent id.
     */
    @DELETE("/api/engage/tw/contents/{engageItemId}")
    void deleteTweetEngageItem(@Path("engageItemId") String engageItemId,
                               Callback<Object> cb);

    /**
     * Tweet comments follow the Facebook comment layout: parent id, then comment id.
     */
    @DELETE("/api/engage/tw/contents/{parentEngageItemId}/comments/{engageItemId}")
    void deleteTweetComment(@Path("parentEngageItemId") String parentEngageItemId,
                            @Path("engageItemId") String engageItemId,
                            Callback<Object> cb);

    /**
     * LINKEDIN ACTIONS
     */

    @POST("/api/engage/in/contents/{engageItemId}/comments")
    void inCommentItem(@Path("engageItemId") String engageItemId,
                       @Body TypedString payload,
                       Callback<EngageItem> cb);

    @POST("/api/engage/in/contents/{parentEngageItemId}/comments/{engageItemId}/replies")
    void inReplyItem(@Path("engageItemId") String engageItemId,
                     @Path("parentEngageItemId") String parentEngageItemId,
                     @Body TypedString payload,
                     Callback<EngageItem> cb);

    /**
     * The LinkedIn deletes mirror the Facebook set: a comment here, a reply with three ids, and a
     * post with one.
     */
    @DELETE("/api/engage/in/contents/{parentEngageItemId}/comments/{engageItemId}")
    void deleteLinkedinEngageItemComment(@Path("parentEngageItemId") String parentEngageItemId,
                                         @Path("engageItemId") String engageItemId,
                                         Callback<Object> cb);

    @DELETE("/api/engage/in/contents/{parentEngageItemId}/comments/{parentId}/replies/{engageItemId}")
    void deleteLinkedinCommentReply(@Path("parentEngageItemId") String parentEngageItemId,
                                    @Path("parentId") String parentId,
                                    @Path("engageItemId") String engageItemId,
                                    Callback<Object> cb);

    @DELETE("/api/engage/in/contents/{engageItemId}")
    void deleteLinkedinEngageItem(@Path("engageItemId") String engageItemId,
                                  Callback<Object> cb);

    /**
     * WHATSAPP ACTIONS
     */

    @POST("/api/engage/conversations/{engageItemId}/messages")
    void replyWhatsappMessage(@Path("engageItemId") String engageItemId,
                              @Body WhatsappMessage whatsappMessage,
                              Callback<EngageItem> cb);

    /**
     * Unlike the TypedString endpoints, the template object is serialized by the adapter's
     * converter, and the reply is read into CommentEngageItemEvent rather than EngageItem.
     */
    @POST("/api/engage/conversations/{engageItemId}/watemplates")
    void replyWhatsappMessageWithTemplate(@Path("engageItemId") String engageItemId,
                                          @Body WhatsAppTemplate template,
                                          Callback<CommentEngageItemEvent> cb);

    /**
     * Templates are filtered by channel through the channelId query and come back as a list.
     */
    @GET("/api/engage/templates/whatsapp/byChannelId")
    void getWhatsappTemplates(@Query("channelId") String channelId,
                              Callback<ArrayList<WhatsAppTemplate>> cb);

    /**
     * Read marks are PUTs at the item's level, each naming the network in the query.
     * ResponseCallback gets only success or failure with the raw response, with no parsed body.
     */
    @PUT("/api/engage/contents/{engageItemId}/read")
    void markAsReadPostEngageItem(@Path("engageItemId") String engageItemId,
                                  @Query("network") String network,
                                  @Body String body,
                                  ResponseCallback cb
    );

    /**
     * The comment-level read mark takes the parent id, then the comment id, plus the same network
     * parameter.
     */
    @PUT("/api/engage/contents/{parentEngageItemId}/comments/{engageItemId}/read")
    void markAsReadCommentEngageItem(@Path("parentEngageItemId") String parentEngageItemId,
                                     @Path("engageItemId") String engageItemId,
                                     @Query("network") String network,
                                     @Body String body,
                                     ResponseCallback cb
    );

    /**
     * The reply-level read mark needs all three ids.
     */
    @PUT("/api/engage/contents/{parentEngageItemId}/comments/{parentId}/replies/{engageItemId}/read")
    void markAsReadReplyEngageItem(@Path("parentEngageItemId") String parentEngageItemId,
                                   @Path("parentId") String parentId,
                                   @Path("engageItemId") String engageItemId,
                                   @Query("network") String network,
                                   @Body String body,
                                   ResponseCallback cb
    );

    /**
     * Assignment posts an AssignBody; Callback<Response> hands back the raw HTTP response rather
     * than a parsed model.
     */
    @POST("/api/engage/contents/{engageItemId}/assign")
    void assignPostToUser(@Path("engageItemId") String engageItemId,
                          @Body AssignBody assignBody,
                          Callback<Response> cb
    );

    /**
     * Unassigning is a DELETE on the same path as assignPostToUser, with no body.
     */
    @DELETE("/api/engage/contents/{engageItemId}/assign")
    void unassignPost(@Path("engageItemId") String engageItemId,
                      Callback<Response> cb
    );

    /**
     * Forwards the item by email; the payload string is sent as it is.
     */
    @POST("/api/engage/forward/{engageItemId}/email")
    void assignToEmail(@Path("engageItemId") String engageItemId,
                       @Body TypedString payload,
                       Callback<Response> cb
    );

    /**
     * Sentiment is an integer query value. Comment paths under /api/1/contents put the parent and
     * item ids side by side, with no comments segment.
     */
    @PUT("/api/1/contents/{parentEngageItemId}/{engageItemId}/sentiment")
    void addSentimentCommentEngageItem(@Path("parentEngageItemId") String parentEngageItemId,
                                       @Path("engageItemId") String engageItemId,
                                       @Query("sentiment") Integer sentiment,
                                       Callback<Object> cb);

    /**
     * Post-level sentiment needs only the item id.
     */
    @PUT("/api/1/contents/{engageItemId}/sentiment")
    void addSentimentPostEngageItem(@Path("engageItemId") String engageItemId,
                                    @Query("sentiment") Integer sentiment,
                                    Callback<Object> cb);

    /**
     * Lists the feeds set up for the moderator with the given uuid.
     */
    @GET("/api/engage/moderators/{uuid}/feeds")
    void getFeeds(@Path("uuid") String uuid, Callback<ArrayList<EngageFilter>> cb);

    /**
     * Spam and priority follow one rule: a PUT to .../markasspam or .../markaspriority sets the
     * flag, and a DELETE on the same path clears it, each in post and comment forms. Results are
     * parsed into SpamActionEvent or PriorityActionEvent.
     */
    @PUT("/api/1/contents/{parentEngageItemId}/{engageItemId}/markasspam")
    void markAsSpamCommentEngageItem(@Path("parentEngageItemId") String parentEngageItemId,
                                     @Path("engageItemId") String engageItemId,
                                     Callback<SpamActionEvent> cb);

    @PUT("/api/1/contents/{engageItemId}/markasspam")
    void markAsSpamPostEngageItem(@Path("engageItemId") String engageItemId,
                                  Callback<SpamActionEvent> cb);

    @PUT("/api/1/contents/{parentEngageItemId}/{engageItemId}/markaspriority")
    void markAsPriorityCommentEngageItem(@Path("parentEngageItemId") String parentEngageItemId,
                                         @Path("engageItemId") String engageItemId,
                                         Callback<PriorityActionEvent> cb);

    @PUT("/api/1/contents/{engageItemId}/markaspriority")
    void markAsPriorityPostEngageItem(@Path("engageItemId") String engageItemId,
                                      Callback<PriorityActionEvent> cb);

    /**
     * Clearing priority is the DELETE counterpart of markAsPriorityPostEngageItem on the same
     * path.
     */
    @DELETE("/api/1/contents/{engageItemId}/markaspriority")
    void unmarkAsPriorityPostEngageItem(@Path("engageItemId") String engageItemId,
                                        Callback<PriorityActionEvent> cb);

    @DELETE("/api/1/contents/{parentEngageItemId}/{engageItemId}/markaspriority")
    void unmarkAsPriorityCommentEngageItem(@Path("parentEngageItemId") String parentEngageItemId,
                                           @Path("engageItemId") String engageItemId,
                                           Callback<PriorityActionEvent> cb);

    @DELETE("/api/1/contents/{engageItemId}/markasspam")
    void unmarkAsSpamPostEngageItem(@Path("engageItemId") String engageItemId,
                                    Callback<SpamActionEvent> cb);

    @DELETE("/api/1/contents/{parentEngageItemId}/{engageItemId}/markasspam")
    void unmarkAsSpamCommentEngageItem(@Path("parentEngageItemId") String parentEngageItemId,
                                       @Path("engageItemId") String engageItemId,
                                       Callback<SpamActionEvent> cb);

    /**
     * Generic deletes use the bare content path, with the parent and item id for a comment.
     */
    @DELETE("/api/1/contents/{parentEngageItemId}/{engageItemId}")
    void deleteCommentEngageItem(@Path("parentEngageItemId") String parentEngageItemId,
                                 @Path("engageItemId") String engageItemId,
                                 Callback<Object> cb);

    /**
     * Post deletion on the generic route takes only the item id.
     */
    @DELETE("/api/1/contents/{engageItemId}")
    void deletePostEngageItem(@Path("engageItemId") String engageItemId, Callback<Object> cb);

    /**
     * Replies to a comment on the generic route; the path ends in /reply after the post and
     * comment ids.
     */
    @POST("/api/1/contents/{engageItemPostId}/{engageItemCommentId}/reply")
    void replyCommentEngageItem(@Path("engageItemPostId") String engageItemPostId,
                                @Path("engageItemCommentId") String engageItemCommentId,
                                @Body TypedString payload,
                                Callback<EngageItem> cb);

    /**
     * Posts a top-level comment on the generic route; the created item comes back as an
     * EngageItem.
     */
    @POST("/api/1/contents/{engageItemId}/comment")
    void commentEngageItem(@Path("engageItemId") String engageItemId,
                           @Body TypedString payload,
                           Callback<EngageItem> cb);

    /**
     * Adds a note to the item; the response is read as a plain Object.
     */
    @POST("/api/engage/contents/{engageItemId}/notes")
    void addNoteToEngageItem(@Path("engageItemId") String engageItemId,
                             @Body TypedString payload,
                             Callback<Object> cb);

    /**
     * Generic templates take no parameters and return a list.
     */
    @GET("/api/1/templates")
    void getTemplates(Callback<ArrayList<FalconTemplate>> cb);

    /**
     * FACEBOOK ACTIONS
     */
    @POST("/api/engage/fb/contents/{engageItemId}/comments")
    void fbCommentItem(@Path("engageItemId") String engageItemId,
                       @Body TypedString payload,
                       Callback<EngageItem> cb);

    /**
     * Uses the same name-bound ordering as inReplyItem: the item id is the first argument but the
     * last path segment.
     */
    @POST("/api/engage/fb/contents/{parentEngageItemId}/comments/{engageItemId}/replies")
    void fbReplyItem(@Path("engageItemId") String engageItemId,
                     @Path("parentEngageItemId") String parentEngageItemId,
                     @Body TypedString payload,
                     Callback<EngageItem> cb);

    /**
     * Posts a Facebook message to the item's messages route; the created item comes back as an
     * EngageItem.
     */
    @POST("/api/engage/fb/contents/{engageItemId}/messages")
    void fbDMItem(@Path("engageItemId") String engageItemId,
                  @Body TypedString payload,
                  Callback<EngageItem> cb);

    /**
     * INSTAGRAM AND TWITTER ACTIONS
     */
    @POST("/api/engage/ig/contents/{engageItemId}/comments")
    void commentEngageItemIG(@Path("engageItemId") String engageItemId,
                             @Body TypedString payload,
                             Callback<EngageItem> cb);

    /**
     * Twitter direct messages use the same messages route as Facebook, under the tw segment.
     */
    @POST("/api/engage/tw/contents/{engageItemId}/messages")
    void twDMItem(@Path("engageItemId") String engageItemId,
                  @Body TypedString payload,
                  Callback<EngageItem> cb);

    /**
     * Twitter replies post to /reply rather than to a comments route.
     */
    @POST("/api/engage/tw/contents/{engageItemId}/reply")
    void twReplyEngageItem(@Path("engageItemId") String engageItemId,
                           @Body TypedString payload,
                           Callback<EngageItem> cb);

}
