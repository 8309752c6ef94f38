/*
 * Collects socket messages for one item id fixed at construction; addMessage appends in call
 * order. getMessages returns the live list, so later additions show through it, and toString for
 * item 42 with three messages gives "Item id: 42, message count: 3".
 */
package dk.melvono.falconengage.network.event;

import dk.melvono.falconengage.network.socketevent.SocketEvent;

import java.util.ArrayList;
import java.util.List;

public class OnStateUpdateEvent {
    private final String itemId;
    private final List<SocketEvent.Message> messages = new ArrayList<>();

    public OnStateUpdateEvent(String itemId) {
        this.itemId = itemId;
    }

    public void addMessage(SocketEvent.Message message) {
        messages.add(message);
    }

    public String getItemId() {
        return itemId;
    }

    public List<SocketEvent.Message> getMessages() {
        return messages;
    }

    @Override
    public String toString() {
        return String.format("Item id: %s, message count: %d", itemId, messages.size());
    }
}
