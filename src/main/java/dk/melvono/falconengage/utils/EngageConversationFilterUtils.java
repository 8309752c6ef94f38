package dk.melvono.falconengage.utils;

import dk.melvono.falconengage.models.EngageConversationFilter;

public class EngageConversationFilterUtils {

    /**
     * Build default EngageConversationFilter.
     *
     * @return Default EngageConversationFilter.
     */
    public static EngageConversationFilter buildDefaultConversationFilter() {

        return new EngageConversationFilter();
    }

    /**
     * Build a EngageConversationFilter only for Unread items.
     * @return Unread EngageConversationFilter.
     */
    public static EngageConversationFilter buildOnlyUnreadConversationFilter() {
        EngageConversationFilter filter = new EngageConversationFilter();
        // Adds to the list the new filter returns from getStatus(). The result differs from the
        // default filter only by this status entry.
        filter.getStatus().add("unread");
        return filter;
    }
}
