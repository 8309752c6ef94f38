/*
 * Pairs a UUID with an EngageItem, both fixed at construction; the class also extends EngageItem,
 * but getEngageItem returns only the wrapped item.
 */
package dk.melvono.falconengage.network.event;

import dk.melvono.falconengage.models.EngageItem;

public class GetEngageItemEvent extends EngageItem {
    private final String UUID;
    private final EngageItem engageItem;

    public GetEngageItemEvent(String UUID, EngageItem engageItem) {
        this.UUID = UUID;
        this.engageItem = engageItem;
    }

    public String getUUID() {
        return UUID;
    }

    public EngageItem getEngageItem() {
        return engageItem;
    }
}
