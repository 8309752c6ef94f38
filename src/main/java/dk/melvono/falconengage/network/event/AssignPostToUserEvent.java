/*
 * Immutable pair naming an item and the user it is assigned to; both ids are fixed at construction
 * and read back through getters.
 */
package dk.melvono.falconengage.network.event;

public class AssignPostToUserEvent {

    private final String itemId;
    private final String assigneeId;

    public AssignPostToUserEvent(String itemId, String assigneeId) {
        this.itemId = itemId;
        this.assigneeId = assigneeId;
    }

    public String getItemId() {
        return itemId;
    }

    public String getAssigneeId() {
        return assigneeId;
    }
}
