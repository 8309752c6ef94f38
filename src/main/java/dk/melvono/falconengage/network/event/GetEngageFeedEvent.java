/*
 * Holds a page of feed items and their total, the two fields marked @Expose for Gson, plus a UUID
 * that is set separately through the setter.
 */
package dk.melvono.falconengage.network.event;

import com.google.gson.annotations.Expose;

import dk.melvono.falconengage.models.EngageItem;

import java.util.Collections;
import java.util.List;

public class GetEngageFeedEvent {

    private String UUID;

    @Expose
    private List<EngageItem> items;
    @Expose
    private int total;

    public List<EngageItem> getItems() {
        // Never returns null: when no list was set, an empty immutable list comes back.
        return items == null ? Collections.<EngageItem>emptyList() : items;
    }

    public Integer getTotal() {
        return total;
    }

    public String getUUID() {
        return UUID;
    }

    public void setUUID(String UUID) {
        this.UUID = UUID;
    }
}
