/*
 * Wraps one SocketEvent.Message, fixed at construction and returned unchanged by the getter.
 */
package dk.melvono.falconengage.network.event;

import dk.melvono.falconengage.network.socketevent.SocketEvent;

public class OnMessageSocketEvent {

    private final SocketEvent.Message message;

    public OnMessageSocketEvent(SocketEvent.Message message) {
        this.message = message;
    }

    public SocketEvent.Message getMessage() {
        return message;
    }
}
