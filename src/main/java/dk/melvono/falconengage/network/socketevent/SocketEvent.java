/*
 * Gson-mapped model of a socket event: a top-level action, room, flags, version and user id, plus
 * an optional nested Message with its Payload. SocketEventFactory fills the package-private fields
 * for outgoing events, and @SerializedName fixes each field's JSON key. Enum getters turn a null
 * field into the matching UNKNOWN constant, so callers can switch on them without null checks. The
 * user id lives in Message when one is present and on the event otherwise, and getUserId and
 * setUserId follow that same rule.
 */
package dk.melvono.falconengage.network.socketevent;

import android.text.TextUtils;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import dk.melvono.falconengage.models.EngageItem;

import java.util.List;
import java.util.Objects;

public class SocketEvent {

    @Expose
    @SerializedName("action")
    Action action;
    @Expose
    @SerializedName("message")
    Message message;
    @Expose
    @SerializedName("room")
    String room;
    @Expose
    @SerializedName("remove")
    Boolean remove;
    @Expose
    @SerializedName("ephemeral")
    Boolean ephemeral;
    @Expose
    @SerializedName("version")
    String version;
    @Expose
    @SerializedName("userId")
    String userId;

    /**
     * Wraps this SocketEvent inside a {@link SendSocketEvent} instance.
     *
     */
    public SendSocketEvent wrap() {
        return new SendSocketEvent(this);
    }

    public int getEventIdentifier() {
        if (message != null) {
            // Equal inputs always give equal numbers. It reads the raw itemId field, not
            // getItemId(), so an event whose id is only in items hashes with a null item id: two
            // SYNC_ITEMS mutations on different items, with the same action, room, user and
            // notification, get the same identifier.
            return Objects.hash(action, room, message.userId, message.itemId, message.notification);
        } else {
            // Without a message only action and room count, so every JOIN to one room gets the
            // same identifier.
            return Objects.hash(action, room);
        }
    }

    public Action getAction() {
        return action != null ? action : Action.UNKNOWN;
    }

    public String getVersion() {
        return version;
    }

    public Message getMessage() {
        return message;
    }

    public String getRoom() {
        return room;
    }

    public void setRoom(String room) {
        this.room = room;
    }

    /**
     * Returns the boxed field as is, so it is null when the flag was never set, and unboxing it
     * directly would throw; isEphemeral behaves the same way.
     */
    public Boolean isRemove() {
        return this.remove;
    }

    public Boolean isEphemeral() {
        return this.ephemeral;
    }

    public String getUserId() {
        if (message != null) {
            // When a message exists, its userId wins even if it is null, and the top-level userId
            // is then never read.
            return message.userId;
        }

        return userId;
    }

    public void setUserId(String userId) {
        if (message != null) {
            // Writes to the same place getUserId reads from, so a set followed by a get returns
            // the value.
            message.userId = userId;
        } else {
            this.userId = userId;
        }
    }

    @Override
    public String toString() {
        // Shows only action and message; room, flags, version and user id are left out.
        return String.format("Action: %s, Message: %s", action, message);
    }

    /**
     * The wire names match the constant names; UNKNOWN is what getAction() returns for a null
     * action.
     */
    public enum Action {

        @SerializedName("VERSION")
        VERSION,
        @SerializedName("JOIN")
        JOIN,
        @SerializedName("MESSAGE")
        MESSAGE,

        UNKNOWN;

    }

    /**
     * Body of MESSAGE events; which fields are filled depends on the notification, as
     * SocketEventFactory shows.
     */
    public static class Message {

        @Expose
        @SerializedName("notification")
        Notification notification;
        @Expose
        @SerializedName("userId")
        String userId;
        @Expose
        @SerializedName("type")
        Type type;
        @Expose
        @SerializedName("prop")
        Prop prop;
        @Expose
        @SerializedName("itemId")
        String itemId;
        @Expose
        @SerializedName("contentId")
        String contentId;
        @Expose
        @SerializedName("payload")
        Payload payload;
        @Expose
        @SerializedName("reply")
        EngageItem reply;
        @Expose
        @SerializedName("items")
        List<String> items;
        @Expose
        @SerializedName("timestamp")
        Long timestamp;
        @Expose
        @SerializedName("statuses")
        List<Integer> statuses;

        public Type getType() {
            return type != null ? type : Type.UNKNOWN;
        }

        public Notification getNotification() {
            return notification != null ? notification : Notification.UNKNOWN;
        }

        public Prop getProp() {
            return prop != null ? prop : Prop.UNKNOWN;
        }

        public Payload getPayload() {
            return payload;
        }

        public String getItemId() {
            // Prefers a non-empty itemId, then the only element of items. For example, itemId ""
            // with items ["a"] gives "a", while items ["a","b"] or an empty list gives null;
            // contentId is never consulted.
            String result;

            if (!TextUtils.isEmpty(itemId)) {
                result = itemId;
            } else if (items != null && items.size() == 1) {
                result = items.get(0);
            } else {
                result = null;
            }

            return result;
        }

        public String getContentId() {
            return contentId;
        }

        public List<String> getItems() {
            return items;
        }

        public List<Integer> getStatuses() {
            return statuses;
        }

        public String getUserId() {
            return userId;
        }

        public Long getTimestamp() {
            return timestamp;
        }

        public EngageItem getReply() {
            return reply;
        }

        @Override
        public String toString() {
            // Uses getItemId(), so an id carried only in items still shows up.
            return String.format("[Type: %s, Notification: %s, item id: %s]", type, notification, getItemId());
        }

        public enum Type {

            @SerializedName("state")
            STATE,

            @SerializedName("mutation")
            MUTATION,

            UNKNOWN;

        }

        public enum Notification {

            @SerializedName("ENGAGE_VIEWING_2")
            VIEWING,
            @SerializedName("ENGAGE_EDITING_2")
            EDITING,
            @SerializedName("ENGAGE_MARKED_AS_READ")
            MARKED_AS_READ,
            @SerializedName("ENGAGE_SYNC_ITEMS")
            SYNC_ITEMS,
            @SerializedName("ENGAGE_ADD_REPLY_2")
            ADD_REPLY,
            @SerializedName("ENGAGE_RETWEET")
            RETWEET,

            UNKNOWN;

        }

        public enum Prop {

            @SerializedName("viewer")
            VIEWER,

            @SerializedName("editor")
            EDITOR,

            @SerializedName("isRead")
            IS_READ,

            @SerializedName("subitems")
            SUBITEMS,

            @SerializedName("like")
            LIKE,

            @SerializedName("favorite")
            FAVORITE,

            @SerializedName("retweet")
            RETWEET,

            @SerializedName("sentiment")
            SENTIMENT,

            @SerializedName("priority")
            PRIORITY,

            @SerializedName("spam")
            SPAM,

            UNKNOWN;

        }

        /**
         * Optional flags and sentiment for sync mutations; each builder sets only the one field
         * that matches its prop.
         */
        public static class Payload {

            @Expose
            @SerializedName("like")
            Boolean like;

            @Expose
            @SerializedName("favorite")
            Boolean favorite;

            @Expose
            @SerializedName("priority")
            Boolean priority;

            @Expose
            @SerializedName("spam")
            Boolean spam;

            @Expose
            @SerializedName("sentiment")
            Integer sentiment;

            public Boolean isLike() {
                // A null flag reads as false, so the Boolean result is never null; the same holds
                // for the other three flags.
                return like != null && like;
            }

            public Boolean isFavorite() {
                return favorite != null && favorite;
            }

            public Boolean isPriority() {
                return priority != null && priority;
            }

            public Boolean isSpam() {
                return spam != null && spam;
            }

            public Integer getSentiment() {
                // A missing sentiment reads as -1, which keeps it apart from a real 0.
                return sentiment != null ? sentiment : -1;
            }

        }

    }

}
