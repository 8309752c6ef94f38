/*
 * Built only through two factories, since the constructor is private. forAny leaves the id null,
 * so a null getItemId means any item, and forItem(null) cannot be told apart from it.
 */
package dk.melvono.falconengage.network.event;

public class RequestStateEvent {
    private final String itemId;

    public static RequestStateEvent forItem(String itemId) {
        return new RequestStateEvent(itemId);
    }

    public static RequestStateEvent forAny() {
        return new RequestStateEvent(null);
    }

    private RequestStateEvent(String itemId) {
        this.itemId = itemId;
    }

    public String getItemId() {
        return itemId;
    }
}
