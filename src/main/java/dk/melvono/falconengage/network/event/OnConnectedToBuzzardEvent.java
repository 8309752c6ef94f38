/*
 * Immutable holder for a room name given at construction.
 */
package dk.melvono.falconengage.network.event;

public class OnConnectedToBuzzardEvent {

    private final String room;

    public OnConnectedToBuzzardEvent(String room) {
        this.room = room;
    }

    public String getRoom() {
        return room;
    }
}
