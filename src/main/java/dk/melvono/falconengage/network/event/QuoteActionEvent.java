/*
 * Wraps one EngageItem, fixed at construction; no getter reads it back.
 */
package dk.melvono.falconengage.network.event;

import dk.melvono.falconengage.models.EngageItem;

public class QuoteActionEvent {

    private final EngageItem response;

    public QuoteActionEvent(EngageItem response) {
        this.response = response;
    }
}
