package dk.melvono.falconengage.ui.adapters.navigationdrawer;

import dk.melvono.falconengage.models.EngageFilter;

/**
 * This dto is used as a data source for the navigation drawer. It is either used for filter items
 * and sections in the navigation drawer.
 * It also handle the filter type when it is a normal filter.
 */
public class NavigationDrawerItem {
    /**
     * Section or Filter type.
     */
    private NavigationDrawerItemType itemType;

    /**
     * Filter object used for filter types
     */
    private EngageFilter filter;

    /**
     * Custom, priority, unread filter etc.
     */
    private NavigationDrawerFilterType filterType;

    /**
     * Section name
     */
    private String section;

    /**
     * Amount of items in a filter.
     */
    private int badgeCount = 0;

    /**
     * Section name cosntructor
     * @param section Section name
     */
    public NavigationDrawerItem (String section) {
        // Section items leave filter and filterType null. The adapter only reads getSection() from
        // them.
        this.itemType = NavigationDrawerItemType.SECTION;
        this.section = section;
    }

    /**
     * Filter constructor.
     * @param filter Filter obj
     * @param type Custom, prioritity, unread etc.
     */
    public NavigationDrawerItem(EngageFilter filter, NavigationDrawerFilterType type) {
        // Filter items leave section null. badgeCount starts at 0 for both kinds.
        this.itemType = NavigationDrawerItemType.FILTER;
        this.filter = filter;
        this.filterType = type;
    }

    /**
     * Return type of entry. Filter or section?
     * @return NavigationDrawerItemType
     */
    public NavigationDrawerItemType getItemType() {
        return itemType;
    }

    /**
     * Set the type of the item. Filer or section
     * @param itemType
     */
    public void setItemType(NavigationDrawerItemType itemType) {
        // Changing the type does not fill in the fields for the other kind. The adapter reads
        // getFilter() for FILTER items and getSection() for SECTION items.
        this.itemType = itemType;
    }

    /**
     * Get the EngageFilter object
     * @return EngageFilter
     */
    public EngageFilter getFilter() {
        return filter;
    }

    /**
     * Set the Engage filter object
     * @param filter
     */
    public void setFilter(EngageFilter filter) {
        this.filter = filter;
    }

    /**
     * Get the filter type
     * @return NavigationDrawerFilterType
     */
    public NavigationDrawerFilterType getFilterType() {
        return filterType;
    }

    /**
     * Set the filter type
     * @param filterType
     */
    public void setFilterType(NavigationDrawerFilterType filterType) {
        this.filterType = filterType;
    }

    /**
     * Get the name of the section, e.g. Feeds or My filters
     * @return Section String
     */
    public String getSection() {
        return section;
    }

    /**
     * Set the name of the section, e.g. Feeds or My filters
     * @param section Section String
     */
    public void setSection(String section) {
        this.section = section;
    }

    /**
     * Set the badge count value
     * @param count Badge count
     */
    public void setBadgeCount(int count) {
        this.badgeCount = count;
    }

    /**
     * Get the badge count value
     * @return Badge count
     */
    public int getBadgeCount() {
        return this.badgeCount;
    }

    /**
     * The two types of items in the navigation drawer.
     */
    public enum NavigationDrawerItemType {
        /**
         * The adapter uses ordinal() as the list view type and reports 2 view types. Adding a
         * constant here means getViewTypeCount must change as well.
         */
        FILTER,
        SECTION
    }

    /**
     * The type of item in the filtersection of the navigation drawer
     */
    public enum NavigationDrawerFilterType {
        ALL,
        UNREAD,
        ASSIGNEDTOME,
        SPAM,
        PRIORITY,
        CUSTOM
    }
}
