/*
 * Immutable holder for the id of the item to unassign.
 */
package dk.melvono.falconengage.network.event;

public class UnassignPostEvent {

    private final String itemId;

    public UnassignPostEvent(String itemId) {
        this.itemId = itemId;
    }

    public String getItemId() {
        return itemId;
    }
}
