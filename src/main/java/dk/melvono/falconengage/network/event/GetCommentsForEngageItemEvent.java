/*
 * Gson response page of conversation items plus a total; the request details are added through
 * setters after parsing.
 */
package dk.melvono.falconengage.network.event;

import com.google.gson.annotations.Expose;

import dk.melvono.falconengage.models.EngageItem;

import java.util.ArrayList;
import java.util.List;

/**
 * A page of an item's conversation. UUID, offset and limit are set locally from the request.
 */
public class GetCommentsForEngageItemEvent {

    private String UUID;
    private Integer offset;
    private Integer limit;

    /**
     * Starts empty, so getItems gives an empty list rather than null when the answer has no items
     * key, unless setItems or the JSON supplies null.
     */
    @Expose
    private List<EngageItem> items = new ArrayList<>();
    @Expose
    private int total;

    public List<EngageItem> getItems() {
        return items;
    }

    public void setItems(List<EngageItem> items) {
        this.items = items;
    }

    public int getTotal() {
        return total;
    }

    public void setTotal(int total) {
        this.total = total;
    }

    public String getUUID() {
        return UUID;
    }

    public void setUUID(String UUID) {
        this.UUID = UUID;
    }

    public void setOffset(Integer offset) {
        this.offset = offset;
    }

    public Integer getLimit() {
        return limit;
    }

    public void setLimit(Integer limit) {
        this.limit = limit;
    }
}
