/*
 * Immutable holder for the id of the item to mark as read.
 */
package dk.melvono.falconengage.network.event;

public class MarkAsReadEngageItemEvent {
    private final String engageItemId;

    public MarkAsReadEngageItemEvent(String engageItemId) {
        this.engageItemId = engageItemId;
    }

    public String getEngageItemId() {
        return engageItemId;
    }
}
