/*
 * Mutable holder of a feed's item list and the filter applied to it; both start null. setItems
 * keeps the list reference itself, so later changes to that list show through getItems.
 */
package dk.melvono.falconengage.events;

import dk.melvono.falconengage.models.EngageFilter;
import dk.melvono.falconengage.models.EngageItem;

import java.util.List;

public class OnUpdatedHomeFeedEvent {

    private EngageFilter filterApplied;
    private List<EngageItem> items;

    public EngageFilter getFilterApplied() {
        return filterApplied;
    }

    public void setFilterApplied(EngageFilter filterApplied) {
        this.filterApplied = filterApplied;
    }

    public List<EngageItem> getItems() {
        return items;
    }

    public void setItems(List<EngageItem> items) {
        this.items = items;
    }
}
