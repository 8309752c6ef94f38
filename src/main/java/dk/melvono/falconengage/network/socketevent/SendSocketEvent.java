/*
 * Immutable holder that carries one SocketEvent; SocketEvent.wrap() creates it.
 */
package dk.melvono.falconengage.network.socketevent;

public class SendSocketEvent {

    private final SocketEvent event;

    public SendSocketEvent(SocketEvent event) {
        this.event = event;
    }

    public SocketEvent getEvent() {
        return event;
    }

}
