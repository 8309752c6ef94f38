/*
 * Mutable holder pairing a selected filter with a preset flag and a badge count, which start at
 * null, false and 0.
 */
package dk.melvono.falconengage.events;

import dk.melvono.falconengage.models.EngageFilter;

public class OnFilterSelectedEvent {

    private EngageFilter filter;
    private boolean isPresetFilter;
    /**
     * Package-visible, unlike the other fields, so same-package code may set it without the
     * setter.
     */
    int badgeCount;

    public void setBadgeCount(int badgeCount) {
        this.badgeCount = badgeCount;
    }

    public int getBadgeCount() {
        return badgeCount;
    }

    public EngageFilter getFilter() {
        return filter;
    }

    public void setFilter(EngageFilter filter) {
        this.filter = filter;
    }

    public boolean isPresetFilter() {
        return isPresetFilter;
    }

    public void setIsPresetFilter(boolean isPresetFilter) {
        this.isPresetFilter = isPresetFilter;
    }
}
