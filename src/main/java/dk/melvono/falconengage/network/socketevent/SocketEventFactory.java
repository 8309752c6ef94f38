/*
 * Builds outgoing SocketEvents by layering private helpers. buildEvent sets the action,
 * buildMessageEvent adds an empty Message, and buildStateEvent or buildMutationEvent set the type,
 * the item and the ephemeral flag; each public builder then adds notification, prop and payload.
 * Room and user id stay unset here, so callers fill them with setRoom and setUserId.
 */
package dk.melvono.falconengage.network.socketevent;

import dk.melvono.falconengage.models.EngageItem;

import java.util.ArrayList;

public class SocketEventFactory {

    // [JOIN]
    public static SocketEvent buildJoinEvent() {
        // A JOIN carries no message, so its identifier depends only on action and room.
        return buildEvent(SocketEvent.Action.JOIN);
    }

    // [STATE]
    public static SocketEvent buildViewingEvent(String itemId, boolean isActive) {
        // isActive is inverted into remove: for example, buildViewingEvent(id, false) sends remove
        // = true to end the viewing state.
        SocketEvent result = buildStateEvent(itemId, !isActive);
        result.message.prop = SocketEvent.Message.Prop.VIEWER;
        result.message.notification = SocketEvent.Message.Notification.VIEWING;
        return result;
    }

    public static SocketEvent buildEditingEvent(String itemId, boolean isActive) {
        SocketEvent result = buildStateEvent(itemId, !isActive);
        result.message.prop = SocketEvent.Message.Prop.EDITOR;
        result.message.notification = SocketEvent.Message.Notification.EDITING;
        return result;
    }

    // [MESSAGE]
    public static SocketEvent buildMarkedAsReadEvent(String itemId) {
        SocketEvent result = buildMessageEvent();
        result.ephemeral = true;
        result.message.notification = SocketEvent.Message.Notification.MARKED_AS_READ;
        result.message.type = SocketEvent.Message.Type.MUTATION;
        result.message.prop = SocketEvent.Message.Prop.IS_READ;
        // The id goes into contentId, so getItemId() and getEventIdentifier() see no item for this
        // event.
        result.message.contentId = itemId;

        return result;
    }

    public static SocketEvent buildAddReplyEvent(String itemId, EngageItem reply) {
        SocketEvent result = buildMessageEvent();
        result.ephemeral = true;
        result.message.notification = SocketEvent.Message.Notification.ADD_REPLY;
        result.message.prop = SocketEvent.Message.Prop.SUBITEMS;
        result.message.itemId = itemId;
        // The reply item travels in message.reply; type stays null and reads as UNKNOWN.
        result.message.reply = reply;

        return result;
    }

    public static SocketEvent buildFacebookLikeEvent(String itemId, boolean isLiked) {
        SocketEvent result = buildMutationEvent(itemId);
        result.message.notification = SocketEvent.Message.Notification.SYNC_ITEMS;
        result.message.prop = SocketEvent.Message.Prop.LIKE;
        // A fresh Payload holds only the like flag; the others stay null and read as false.
        result.message.payload = new SocketEvent.Message.Payload();
        result.message.payload.like = isLiked;

        return result;
    }

    public static SocketEvent buildTwitterFavouriteEvent(String itemId, boolean isLiked) {
        SocketEvent result = buildMutationEvent(itemId);
        result.message.notification = SocketEvent.Message.Notification.SYNC_ITEMS;
        result.message.prop = SocketEvent.Message.Prop.FAVORITE;
        result.message.payload = new SocketEvent.Message.Payload();
        result.message.payload.favorite = isLiked;

        return result;
    }

    public static SocketEvent buildTwitterRetweetEvent(String itemId) {
        SocketEvent result = buildMutationEvent(itemId);
        // Retweets carry no payload, so getPayload() returns null for them.
        result.ephemeral = true;
        result.message.notification = SocketEvent.Message.Notification.RETWEET;
        result.message.prop = SocketEvent.Message.Prop.RETWEET;

        return result;
    }

    // PRIVATE

    private static SocketEvent buildEvent(SocketEvent.Action action) {
        SocketEvent socketEvent = new SocketEvent();
        socketEvent.action = action;

        return socketEvent;
    }

    private static SocketEvent buildMessageEvent() {
        SocketEvent result = buildEvent(SocketEvent.Action.MESSAGE);
        // Every message builder gets its own new Message, so the chained field writes in the
        // builders never hit null.
        result.message = new SocketEvent.Message();

        return result;
    }

    // <MESSAGE>
    private static SocketEvent buildStateEvent(String itemId, boolean isRemove) {
        SocketEvent result = buildMessageEvent();
        // State events set ephemeral to false, the other message builders here set it to true, and
        // JOIN leaves it null.
        result.ephemeral = false;
        result.remove = isRemove;
        result.message.type = SocketEvent.Message.Type.STATE;
        result.message.itemId = itemId;

        return result;
    }

    private static SocketEvent buildMutationEvent(String itemId) {
        SocketEvent result = buildMessageEvent();
        result.ephemeral = true;
        result.message.type = SocketEvent.Message.Type.MUTATION;
        // A one-element list, which getItemId() returns through its single-item fallback; itemId
        // itself stays null.
        result.message.items = new ArrayList<>(1);
        result.message.items.add(itemId);

        return result;
    }
    // </MESSAGE>

}
