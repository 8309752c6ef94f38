package dk.melvono.falconengage.ui.adapters.navigationdrawer;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;

import dk.melvono.falconengage.App;
import dk.melvono.falconengage.R;

import java.util.ArrayList;

/**
 * Handle inflation and view holders for both sections and regular filters in the navigation drawer.
 */
public class NavigationDrawerListAdapter extends BaseAdapter {

    /**
     * Enforces lessen resposibillity on the logic that fills up the drawer.
     * ..a lite helper if you like.
     */
    public static final int FEEDS_START_POSITION = 2;
    /**
     * Custom filters start at index 5, and index 4 holds the header before them.
     * clearCustomFilters removes from index 4 onward, so the header is removed too.
     */
    public static final int CUSTOM_FILTERS_START_POSITION = 5;

    /**
     * Positions carry meaning: items are appended in order, and the start-position constants index
     * into this list.
     */
    private ArrayList<NavigationDrawerItem> mListItems;

    private Context mContext;
    private LayoutInflater mInflater;

    public NavigationDrawerListAdapter(Context context) {
        mContext = context;
        mInflater = LayoutInflater.from(context);
        mListItems = new ArrayList<>();
    }

    /**
     * Adds an item to the Navigation drawer list.
     * @param item Item to add.
     */
    public void addItem(NavigationDrawerItem item) {
        mListItems.add(item);
    }

    /**
     * Method is called in order to replace certain items in the navigation drawer. 
     * @param position Position of the item to be inserted.
     * @param item Item itself.
     */
    public void replaceItem(int position, NavigationDrawerItem item) {
        // The position must already exist, because set() replaces an item and never grows the
        // list.
        mListItems.set(position, item);
    }

    /**
     * Clear all custom filers from the list
     */
    public void clearCustomFilters() {
        // Removes everything from index 4 onward, including the item at 4. For example, 9 items
        // leave 4. A list of 4 or fewer items is left untouched.
        while (mListItems.size() > (CUSTOM_FILTERS_START_POSITION - 1)) {
            mListItems.remove(CUSTOM_FILTERS_START_POSITION - 1);
            // We keep removing the item at position 4. When it is removed,
            // the next item moves up to position 4.
        }
    }

    /**
     * Remove all items from the list
     */
    public void clearFeeds() {
        // Removes every entry, both sections and filters.
        mListItems.clear();
    }

    /**
     * Get view for a list item
     * @param position Position of the item in the list
     * @param convertView
     * @param parent
     * @return There are two different view types a list item can be depending on its catagory.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent){
        View view = null;
        // The view type is the item type's ordinal. Any other value leaves the view null.
        int type = getItemViewType(position);

        if (type == NavigationDrawerItem.NavigationDrawerItemType.FILTER.ordinal()) {
            view = getFilterView(position, convertView, parent);
        } else if (type == NavigationDrawerItem.NavigationDrawerItemType.SECTION.ordinal()) {
            view = getSectionView(position, convertView, parent);
        }
        
        return view;
    }

    /**
     * These are the two types of items to use determined by the itemType value in the NavigationDrawerItem
     *
     * @param viewType See above
     * @param parent Parent to inflate view into.
     * @return View
     */
    public View inflateView(int viewType, ViewGroup parent) {
        if (viewType == NavigationDrawerItem.NavigationDrawerItemType.FILTER.ordinal()) {
            return mInflater.inflate(R.layout.list_item_navigationdrawer_filter, parent, false);
        } else if (viewType == NavigationDrawerItem.NavigationDrawerItemType.SECTION.ordinal()) {
            return mInflater.inflate(R.layout.list_item_navigationdrawer_section, parent, false);
        }
        // Only reached when the view type matches neither item type.
        return null;
    }

    /**
     * Get the view for a filter type. Both inflate and decorate the view.
     * @param position position of item in list.
     * @param convertView
     * @param parent Parent is passed incase we need to inflate the view into the parent.
     * @return View
     */
    public View getFilterView(int position, View convertView, ViewGroup parent) {

        FilterViewHolder viewHolder;

        if (convertView == null) {
            convertView = inflateView(NavigationDrawerItem.NavigationDrawerItemType.FILTER.ordinal(), parent);
            viewHolder = new FilterViewHolder();


            // bindViewHolder stores the holder as the view's tag, and the else branch reads it
            // back when the view is reused.
            viewHolder.bindViewHolder(convertView);

        } else {
            // The cast holds because the list only recycles a view into a position with the same
            // view type.
            viewHolder = (FilterViewHolder) convertView.getTag();
        }

        // Expects a filter item. A null filter throws here.
        viewHolder.filterText.setText(getItem(position).getFilter().getName());

        int count = getItem(position).getBadgeCount();
        viewHolder.filterCounterText.setText(String.valueOf(count));

        // A zero or negative count hides the badge, but the count text is still set.
        if (count > 0) {
            viewHolder.filterCounterBadge.setVisibility(View.VISIBLE);
        } else {
            viewHolder.filterCounterBadge.setVisibility(View.GONE);
        }

        return convertView;
    }

    /***
     * Get the view for a section type. Both inflate and decorate the view.
     * @param position position of item in list.
     * @param convertView
     * @param parent Parent is passed incase we need to inflate the view into the parent.
     * @return View
     */
    public View getSectionView(int position, View convertView, ViewGroup parent) {

        SectionViewHolder viewHolder = null;
        Context context = parent.getContext();

        if (convertView == null) {
            convertView = inflateView(NavigationDrawerItem.NavigationDrawerItemType.SECTION.ordinal(), parent);

            if (null != convertView) {
                viewHolder = new SectionViewHolder();
                viewHolder.bindViewHolder(convertView);

            }
        } else {
            viewHolder = (SectionViewHolder) convertView.getTag();
        }
        if (null != viewHolder) {
            viewHolder.sectionText.setText(getItem(position).getSection());
            // At position 4 with exactly five items, the custom-filter header has no filters after
            // it. In that case it shows the no-filters string instead of its own name.
            if (position == CUSTOM_FILTERS_START_POSITION - 1 && getCount() == CUSTOM_FILTERS_START_POSITION) {
                viewHolder.sectionText.setText(context.getString(R.string.filter_nofilters));

            } else {
                viewHolder.sectionText.setText(getItem(position).getSection());
            }
        }

        return convertView;
    }

    /**
     * Sections are disabled in the list ie. they cannot receive callbacks.
     * @param position
     * @return
     */
    @Override
    public boolean isEnabled(int position) {
        // Only filter rows can be clicked; section headers cannot.
        return (getItemViewType(position) == NavigationDrawerItem.NavigationDrawerItemType.FILTER.ordinal());
    }

    @Override
    public int getCount() {
        return mListItems.size();
    }

    public int getItemViewType(int position) {
        return mListItems.get(position).getItemType().ordinal();
    }

    @Override
    public NavigationDrawerItem getItem(int position) {
        return mListItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so an item's id changes when items before it are removed.
        return position;
    }

    public int getViewTypeCount() {
        // Must equal the number of NavigationDrawerItemType constants, because their ordinals are
        // used as the view types.
        return 2;
    }

    /**
     * View holder for a section in the navigation drawer.
     */
    public static class SectionViewHolder {

        protected RelativeLayout sectionRoot;
        protected TextView sectionText;

        public View bindViewHolder(View view) {
            sectionRoot = view.findViewById(R.id.list_item_navigationdrawer_section_root);
            sectionText = view.findViewById(R.id.list_item_navigationdrawer_section_text);
            sectionText.setTypeface(App.getTypeface(App.TYPEFACE_OPENSANS_LIGHT));
            // The holder is stored as the tag, so a recycled view skips the findViewById lookups.
            view.setTag(this);
            return view;
        }
    }

    /**
     * View holder for a filter in the navigation drawer.
     *
     */
    public static class FilterViewHolder {

        protected RelativeLayout filterRoot;
        protected TextView filterText;

        protected CardView filterCounterBadge;
        protected TextView filterCounterText;
        protected ImageView filterDeleteButton;

        /**
         * Bind a filter view holder to a view. Set up type faces etc.
         *
         * @param view View to bind to
         * @return view The decorated view.
         */
        public View bindViewHolder(View view) {
            filterRoot = view.findViewById(R.id.list_item_navigationdrawer_filter_root);
            filterText = view.findViewById(R.id.list_item_navigationdrawer_filter_text);

            filterCounterBadge = view.findViewById(R.id.list_item_navigationdrawer_filter_counter_badge_card);
            filterCounterText = view.findViewById(R.id.list_item_navigationdrawer_filter_counter_text);
            filterDeleteButton = view.findViewById(R.id.list_item_navigationdrawer_filter_deletebutton);

            filterText.setTypeface(App.getTypeface(App.TYPEFACE_OPENSANS_REGULAR));
            filterCounterText.setTypeface(App.getTypeface(App.TYPEFACE_OPENSANS_REGULAR));
            // getFilterView reads this tag back when a convertView is reused.
            view.setTag(this);
            return view;
        }
    }
}
