/*
 * Runs the navigation drawer list: a profile header, preset filters, feeds loaded from the network
 * and a footer that reports the loading state. onViewCreated builds the header, footer and
 * no-items views and fills the adapter with the presets. onResume asks the network for feeds, and
 * EventBus events received between onStart and onStop rebuild the feed rows, set badge counts and
 * report errors. Badge requests carry the adapter index plus one as their id, so each reply finds
 * its row. Taps map ListView positions to adapter indexes, opening settings at position 0 and
 * posting a filter selection for filter rows; a team change reported back from settings refreshes
 * the header and the assigned-to-me filter.
 */
package dk.melvono.falconengage.ui.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import de.greenrobot.event.EventBus;

import dk.melvono.falconcore.models.Team;
import dk.melvono.falconcore.network.event.CoreErrorEvent;
import dk.melvono.falconcore.utils.ScreenUtils;
import dk.melvono.falconcore.utils.Utils;
import dk.melvono.falconengage.App;
import dk.melvono.falconengage.R;
import dk.melvono.falconengage.events.OnChangeTeamEvent;
import dk.melvono.falconengage.events.OnFilterSelectedEvent;
import dk.melvono.falconengage.models.EngageFilter;
import dk.melvono.falconengage.network.Network;
import dk.melvono.falconengage.network.event.GetEngageFeedEvent;
import dk.melvono.falconengage.network.event.GetFeedsEvent;
import dk.melvono.falconengage.ui.activities.SettingsActivity;
import dk.melvono.falconengage.ui.adapters.navigationdrawer.NavigationDrawerItem;
import dk.melvono.falconengage.ui.adapters.navigationdrawer.NavigationDrawerListAdapter;
import dk.melvono.falconengage.ui.base.BaseFragment;
import dk.melvono.falconengage.ui.widget.RoundedTransformation;
import dk.melvono.falconengage.utils.EngageFilterUtils;

import java.util.ArrayList;

/**
 * Fragment used for managing interactions for and presentation of a navigation drawer.
 */
public class NavigationDrawerFragment extends BaseFragment<NavigationDrawerFragment.NavigationDrawerCallbacks> {

    /**
     * Bundle key under which the tapped ListView position survives recreation.
     */
    private static final String STATE_SELECTED_POSITION = "selected_navigation_drawer_position";
    /**
     * Identifies the settings launch in onActivityResult.
     */
    private static final int SETTINGS_REQUEST_CODE = 1987;

    /**
     * ListView position, headers included, of the last tap; the GetEngageFeedEvent handler
     * compares against it to decide whether to refresh the title.
     */
    private int mCurrentSelectedPosition = 0;

    /**
     * Second header, shown when the feeds request returns no feeds; buildNoItemsLayout fills its
     * child views, which are held in the fields below.
     */
    private View mNoItemsView;
    private ImageView noItemsImage;
    private TextView noItemsTitle;
    private TextView noItemsDescription;
    private TextView noItemsButton;

    private ListView mDrawerListView;
    private NavigationDrawerListAdapter mDrawerListAdapter;
    private View mHeaderView;
    private View mFooterView;

    /**
     * Starts true so the footer shows the loading spinner until a feeds result or a feeds error
     * arrives; nothing sets it back to true.
     */
    private boolean isLoadingFilters = true;
    /**
     * Counts only the items added through addFilterToAdapter that the adapter still holds; the
     * footer shows "no filters" while the adapter holds nothing else.
     */
    private int predefinedFilterElements = 0;


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // Restores the position from an earlier instance; on a fresh start it stays 0.
        if (savedInstanceState != null) {
            mCurrentSelectedPosition = savedInstanceState.getInt(STATE_SELECTED_POSITION);
        }

        mDrawerListView = (ListView) view;

        mHeaderView = createHeader();
        mFooterView = createFooter();
        mNoItemsView = createNoItemsView();
        // This runs before the adapter exists without harm: isLoadingFilters is still true, so the
        // loading branch runs and the adapter is not read.
        updateFooterView(false);

        // The header is added before setAdapter, the order ListView requires. It takes list
        // position 0; the no-items view, when shown, is a second header, so adapter index = list
        // position - number of headers.
        if (mHeaderView != null) {
            mDrawerListView.addHeaderView(mHeaderView);
        }
        // Passing false makes the footer unselectable, so a tap on it does not reach selectItem.
        mDrawerListView.addFooterView(mFooterView, null, false);
        mDrawerListView
                .setOnItemClickListener((parent, view2, position, id) -> selectItem(position));
        mDrawerListAdapter = new NavigationDrawerListAdapter(getActivity());
        // The presets go in before setAdapter, and predefinedFilterElements counts them for the
        // footer.
        initializeFeeds();
        mDrawerListView.setAdapter(mDrawerListAdapter);
        mDrawerListView.setItemsCanFocus(true);
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.fragment_navigation_drawer;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registration lasts until onStop, so feed, badge and error events posted while the
        // fragment is stopped are not received here.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Feeds are requested again on every resume; the reply arrives as GetFeedsEvent and
        // rebuilds the feed rows.
        Network.getFeeds(App.data.getUserEnvironment().getUUID(), null);
        if (mDrawerListView != null) {
            // Jumps to the first row at once, with zero duration.
            mDrawerListView.smoothScrollToPositionFromTop(0, 0, 0);
        }
    }

    @Override
    public void onStop() {
        EventBus.getDefault().unregister(this);
        super.onStop();
    }

    /**
     * position is a ListView position. 0 is the header and opens settings; a position past the
     * headers maps to adapter index position - number of headers.
     */
    private void selectItem(int position) {
        mCurrentSelectedPosition = position;
        // Example: with only the profile header, a tap at position 2 gives index 1, the
        // all-messages preset; with the no-items header as well, position 2 gives index 0. Header
        // taps give a negative index and skip both filter branches.
        final int index = position - mDrawerListView.getHeaderViewsCount();
        if (mCallbacks != null && index >= 0) {
            mCallbacks.onNavigationDrawerItemSelected(index);
            if (mDrawerListAdapter.getItem(index).getItemType() ==
                    NavigationDrawerItem.NavigationDrawerItemType.FILTER) {
                final NavigationDrawerItem drawerItem = mDrawerListAdapter.getItem(index);
                // The title is the filter name followed by its badge count, e.g. a count of 5
                // gives "Name (5)".
                mCallbacks.onNavigationDrawerTitle(drawerItem.getFilter().getName() + " " + "("
                        + drawerItem.getBadgeCount() + ")");
            }
        }

        // Position 0 is tested apart from the index; the settings reply comes back through
        // onActivityResult under SETTINGS_REQUEST_CODE.
        if (position == 0)
        {
            final Intent intent = new Intent(getActivity(), SettingsActivity.class);
            startActivityForResult(intent, SETTINGS_REQUEST_CODE);
        }
        else if (mDrawerListAdapter != null && index >= 0)
        {
            if (mDrawerListAdapter.getItem(index).getItemType() ==
                    NavigationDrawerItem.NavigationDrawerItemType.FILTER) {
                final OnFilterSelectedEvent onSelectFilterEvent = new OnFilterSelectedEvent();
                NavigationDrawerItem item = mDrawerListAdapter.getItem(index);
                onSelectFilterEvent.setBadgeCount(item.getBadgeCount());
                onSelectFilterEvent.setFilter(item.getFilter());
                // Every filter type except CUSTOM, the type given to feeds from the network,
                // counts as a preset.
                onSelectFilterEvent.setIsPresetFilter(item.getFilterType()
                        != NavigationDrawerItem.NavigationDrawerFilterType.CUSTOM);

                EventBus.getDefault().post(onSelectFilterEvent);
            }
        }
        // Returns the list to its first row after every tap.
        mDrawerListView.setSelection(0);
    }

    public void initializeFeeds() {
        // The preset filters come before the saved feeds, "My assignments" at index 3 (see
        // updateMyAssignmentsFilter) and the feeds' section at index 4.
        addFilterToAdapter(getString(R.string.filter_messages));
        addFilterToAdapter(EngageFilterUtils.buildAllMessagesFilter(getActivity()), NavigationDrawerItem.NavigationDrawerFilterType.ALL);
        addFilterToAdapter(EngageFilterUtils.buildUnreadFilter(getActivity()), NavigationDrawerItem.NavigationDrawerFilterType.UNREAD);
        addFilterToAdapter(EngageFilterUtils.buildAssignedToMeFilter(getActivity()), NavigationDrawerItem.NavigationDrawerFilterType.ASSIGNEDTOME);
        mDrawerListAdapter.notifyDataSetChanged();
    }

    /**
     * Adds a row built from a bare title, as used for "Feeds"; it also counts toward
     * predefinedFilterElements.
     */
    private void addFilterToAdapter(String filterName) {
        NavigationDrawerItem item = new NavigationDrawerItem(filterName);
        mDrawerListAdapter.addItem(item);
        predefinedFilterElements++;
    }

    private void addFilterToAdapter(EngageFilter filter,
            NavigationDrawerItem.NavigationDrawerFilterType filterType) {
        // Filter rows keep their filter and type, which selectItem reads to build the selection
        // event.
        NavigationDrawerItem item = new NavigationDrawerItem(filter, filterType);
        mDrawerListAdapter.addItem(item);
        predefinedFilterElements++;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saves the ListView position, not the adapter index, to match what onViewCreated
        // restores.
        outState.putInt(STATE_SELECTED_POSITION, mCurrentSelectedPosition);
    }

    /**
     * Builds the header view
     */
    private View createHeader() {
        // Without a user environment no header is built and null is returned, so onViewCreated
        // adds no profile header.
        if (App.data.getUserEnvironment() != null) {
            View header = getActivity().getWindow().getLayoutInflater().inflate(R.layout
                    .layout_navigation_drawer_header, null, false);
            ImageView avatar = header.findViewById(R.id
                    .layout_navigation_drawer_header_avatar);
            TextView name = header.findViewById(R.id
                    .layout_navigation_drawer_header_name);
            name.setTypeface(App.getTypeface(App.TYPEFACE_OPENSANS_BOLD));
            TextView headline = header.findViewById(R.id
                    .layout_navigation_drawer_header_headline);
            headline.setTypeface(App.getTypeface(App.TYPEFACE_OPENSANS_LIGHT));
            TextView teamname = header.findViewById(R.id
                    .layout_navigation_drawer_header_team_name);
            teamname.setTypeface(App.getTypeface(App.TYPEFACE_OPENSANS_LIGHT));

            String profilePictureURL = App.data.getUserEnvironment().getProfilePicture();
            // Avatar side length: 32dp converted to pixels for the current screen density.
            int size = (int) ScreenUtils.convertDpToPixel(32f, App.getAppContext());

            if (!TextUtils.isEmpty(profilePictureURL)) {
                // Spaces are encoded as %20 before loading, and the image is only shrunk to the
                // square, never enlarged.
                profilePictureURL = profilePictureURL.replace(" ", "%20");
                Picasso.get().load(profilePictureURL).placeholder(App.getDefaultAvatar())
                        .resize(size, size).onlyScaleDown().transform(new RoundedTransformation())
                        .into(avatar);
            } else if (!TextUtils.isEmpty(App.data.getUserEnvironment().getFbId())) {
                // Without a stored picture, the Facebook id gives a picture URL of the same square
                // size; with neither, the bundled avatar drawable is used.
                profilePictureURL = Utils.getProfilePictureURLFromFacebookID(
                        App.data.getUserEnvironment().getFbId(), size, size);
                Picasso.get().load(profilePictureURL).placeholder(App.getDefaultAvatar())
                        .transform(new RoundedTransformation()).into(avatar);
            } else {
                Picasso.get().load(R.drawable.ic_avatar).transform(new RoundedTransformation()).into(avatar);
            }

            name.setText(App.data.getUserEnvironment().getName());
            // Admins see the headline and the team name; for other users the headline is hidden
            // and the team container keeps its layout visibility.
            if (App.data.getUserEnvironment().isAdmin()) {
                headline.setText(getString(R.string.profile_administrator));
                View team = header.findViewById(R.id.layout_navigation_drawer_header_team_container);
                team.setVisibility(View.VISIBLE);
                updateTeam(header);
            } else {
                headline.setVisibility(View.GONE);
            }

            return header;
        }

        return null;
    }

    /**
     * Inflated once and kept; the feeds handler adds it as a header or removes it, and
     * buildNoItemsLayout fills the child views stored in the fields.
     */
    private View createNoItemsView() {
        View noItems = getActivity().getWindow().getLayoutInflater()
                .inflate(R.layout.layout_engagefeed_noitems, null, false);
        noItemsImage = noItems.findViewById(R.id.layout_engagefeed_noitems_icn);
        noItemsTitle = noItems.findViewById(R.id.layout_engagefeed_noitems_title);
        noItemsDescription = noItems.findViewById(
                R.id.layout_engagefeed_noitems_description);
        noItemsButton = noItems.findViewById(R.id.layout_engagefeed_noitems_button);

        noItemsTitle.setTypeface(App.getTypeface(App.TYPEFACE_OPENSANS_BOLD));
        noItemsButton.setTypeface(App.getTypeface(App.TYPEFACE_OPENSANS_REGULAR));

        return noItems;
    }

    private void updateTeam(View container) {
        TextView teamNameView = container.findViewById(R.id
                .layout_navigation_drawer_header_team_name);
        // Starts empty, so a missing context switch or team id is treated as no team and shown as
        // "Admin".
        String teamID = "";
        if ((App.data.getUserEnvironment().getContextSwitch() != null)
                && (App.data.getUserEnvironment().getContextSwitch().getTeamId() != null)) {
            teamID = App.data.getUserEnvironment().getContextSwitch().getTeamId();
        }

        if (TextUtils.isEmpty(teamID)) {
            teamNameView.setText("Admin");
        } else if (App.data.getUserEnvironment().getTeams() != null) {
            // The first team whose id matches, ignoring case, supplies the name; if none matches,
            // or there is no team list, the text keeps its earlier value.
            for (Team team : App.data.getUserEnvironment().getTeams()) {
                if ((team != null) && team.getId().equalsIgnoreCase(teamID)) {
                    teamNameView.setText(team.getName());
                    break;
                }
            }
        }
    }

    private void updateMyAssignmentsFilter() {
        final Context context = getContext();
        // Skipped when the fragment has no context, since the filter is built from one.
        if (context != null) {
            final NavigationDrawerItem navigationDrawerItem = new NavigationDrawerItem(
                    EngageFilterUtils.buildAssignedToMeFilter(context),
                    NavigationDrawerItem.NavigationDrawerFilterType.ASSIGNEDTOME
            );
            // Index 3 is the assigned-to-me preset added by initializeFeeds; it is rebuilt after a
            // team change, the only case in which this method is called.
            mDrawerListAdapter.replaceItem(3, navigationDrawerItem);
            mDrawerListAdapter.notifyDataSetChanged();
        }
    }

    private View createFooter() {
        // Inflated without a parent; updateFooterView toggles its root layout, progress bar and
        // text.
        View view = LayoutInflater.from(getActivity()).inflate(R.layout
                .list_item_engagefeed_footer_loader, null, false);
        TextView textView = view.findViewById(R.id.list_item_engagefeed_textView);
        textView.setTypeface(App.getTypeface(App.TYPEFACE_OPENSANS_LIGHT));
        return view;
    }

    /**
     * Chooses one of four states. With connectionError it shows the failed-loading text. While
     * loading it shows the spinner and the loading text. After loading it shows the no-filters
     * text if the adapter holds only counted rows, and otherwise hides the whole footer.
     */
    private void updateFooterView(boolean connectionError) {
        RelativeLayout footerViewRootLayout = mFooterView.findViewById(R.id
                .list_item_engagefeed_footer_rootView);
        ProgressBar footerViewpb = mFooterView.findViewById(R.id
                .list_item_engagefeed_progressBar);
        TextView footerViewTV = mFooterView.findViewById(R.id
                .list_item_engagefeed_textView);

        footerViewRootLayout.setVisibility(View.VISIBLE);
        if (!connectionError) {
            if (isLoadingFilters) {
                footerViewpb.setVisibility(View.VISIBLE);
                footerViewTV.setText(getString(R.string.filter_loadingfilters));
            } else {
                footerViewpb.setVisibility(View.GONE);
                // After a feeds result, count minus counter is the number of feeds added. For
                // example, 7 rows against 5 counted means two feeds, so the footer hides; a
                // difference of 0 shows the no-filters text.
                if (mDrawerListAdapter.getCount() == predefinedFilterElements) {
                    footerViewTV.setText(getString(R.string.filter_nofilters));
                } else {
                    footerViewRootLayout.setVisibility(View.GONE);
                }
            }
        } else {
            footerViewpb.setVisibility(View.GONE);
            footerViewTV.setText(getString(R.string.filter_failed_loading));
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only an OK result from settings with hasTeamChanged set to true triggers the refresh.
        if ((requestCode == SETTINGS_REQUEST_CODE) && (resultCode == Activity.RESULT_OK)) {
            final Bundle bundle = data.getExtras();
            if ((bundle.containsKey("hasTeamChanged")) && (bundle.getBoolean("hasTeamChanged"))) {
                updateTeam(mHeaderView);
                updateMyAssignmentsFilter();
                final OnChangeTeamEvent changeTeamEvent = new OnChangeTeamEvent();
                changeTeamEvent.setDidChangeTeam(true);
                // Sticky posting keeps the event for subscribers that register after this call.
                EventBus.getDefault().postSticky(changeTeamEvent);
            }
        }
    }

    public void onEvent(GetFeedsEvent getFeedEvent) {
        // The feeds after the presets are rebuilt on every result, and every count is asked again.
        mDrawerListAdapter.clearCustomFilters();
        // Resets the counter to whatever the adapter holds after clearing, so the footer treats
        // those rows as the baseline.
        predefinedFilterElements = mDrawerListAdapter.getCount();
        for (int i = 0; i < mDrawerListAdapter.getCount(); i++) {
            if (mDrawerListAdapter.getItem(i).getItemType() == NavigationDrawerItem.NavigationDrawerItemType.FILTER) {
                // The request id is index + 1, so the GetEngageFeedEvent reply maps back to this
                // row.
                Network.getEngageFeed(mDrawerListAdapter.getItem(i).getFilter(), 0, 0, "" + (i + 1), null);
            }
        }

        ArrayList<EngageFilter> result = getFeedEvent.getResult();
        if ((result != null) && (result.size() > 0)) {
            // Takes out the no-items header if an earlier empty result added it.
            mDrawerListView.removeHeaderView(mNoItemsView);
            addFilterToAdapter("Feeds");
            for (int i = 0; i < result.size(); i++) {
                EngageFilter filter = result.get(i);
                NavigationDrawerItem item = new NavigationDrawerItem(filter, NavigationDrawerItem
                        .NavigationDrawerFilterType.CUSTOM);
                // After addItem the count equals the new row's index + 1, the same id scheme as
                // above: a feed added at index 5 makes the count 6, and the reply with id 6 reads
                // index 5.
                mDrawerListAdapter.addItem(item);
                // The adapter position is passed as request id so the badge count can be matched later
                Network.getEngageFeed(filter, 0, 0, "" + mDrawerListAdapter.getCount(), null);
            }
        } else if (mDrawerListView.getHeaderViewsCount() == 1) {
            // A header count of 1 means only the profile header is present, so the no-items view
            // is added once; without a profile header the count is 0 and it is not added.
            mDrawerListView.addHeaderView(mNoItemsView);
            buildNoItemsLayout();
        }

        mDrawerListAdapter.notifyDataSetChanged();
        // Loading ends here or on a feeds error; the footer then reflects the new rows.
        isLoadingFilters = false;
        updateFooterView(false);
    }

    /**
     * itemNumber is the adapter index + 1 sent as request id above. It is compared with
     * mCurrentSelectedPosition, a ListView position, through the number of headers.
     */
    public void onEvent(GetEngageFeedEvent getEngageFeedEvent) {
        try {
            // Ids that are not numbers come from other requests and land in the empty catch, which
            // leaves the drawer as it was.
            int itemNumber = Integer.parseInt(getEngageFeedEvent.getUUID());
            int total = getEngageFeedEvent.getTotal();
            NavigationDrawerItem navigationDrawerItem = mDrawerListAdapter.getItem(itemNumber - 1);

            if (navigationDrawerItem != null) {
                navigationDrawerItem.setBadgeCount(total);
                // Example: itemNumber 3 is adapter index 2; with one header that is list position
                // 3, so the title is refreshed only if position 3 was the last tap.
                if (itemNumber - 1 + mDrawerListView.getHeaderViewsCount() == mCurrentSelectedPosition) {
                    mCallbacks.onNavigationDrawerTitle(
                            navigationDrawerItem.getFilter().getName() + " " +
                                    "(" + navigationDrawerItem.getBadgeCount() + ")");
                }
                mDrawerListAdapter.notifyDataSetChanged();
            }
        } catch (NumberFormatException ex) {
        }
    }

    public void onEvent(CoreErrorEvent errorEvent) {
        // Only errors of the feeds request end filter loading; all other errors are ignored here.
        if (errorEvent.getRequestId() == CoreErrorEvent.REQUEST_GETFEEDS) {
            isLoadingFilters = false;
            // Passing true selects the failed-loading text whatever isLoadingFilters holds.
            updateFooterView(true);
        }
    }

    private void buildNoItemsLayout() {
        noItemsImage.setImageResource(R.drawable.ic_cup);
        noItemsTitle.setText(getString(R.string.engagefeed_noitems_allmessages));
        noItemsDescription.setTypeface(App.getTypeface(App.TYPEFACE_OPENSANS_LIGHT));
        // The two description parts are joined with a line break.
        noItemsDescription.setText(
                getString(R.string.engagefeed_noitems_allmessages_part1).concat("\n")
                        .concat(getString(R.string.engagefeed_noitems_allmessages_part2)));
        noItemsButton.setVisibility(View.VISIBLE);
        noItemsButton.setText(getString(R.string.engagefeed_noitems_goto_allmessages));
        noItemsButton.setOnClickListener(v -> {
            EngageFilter allMessagesFilter = EngageFilterUtils.buildAllMessagesFilter(v.getContext());

            OnFilterSelectedEvent selectFilterEvent = new OnFilterSelectedEvent();
            selectFilterEvent.setFilter(allMessagesFilter);
            selectFilterEvent.setIsPresetFilter(true);
            EventBus.getDefault().post(selectFilterEvent);
            // -1 is no adapter index, since selectItem only passes values from 0 up.
            mCallbacks.onNavigationDrawerItemSelected(-1);
        });
    }

    /**
     * The host receives these calls through mCallbacks: onNavigationDrawerItemSelected gets
     * adapter indexes or -1, and onNavigationDrawerTitle gets "name (count)" strings.
     */
    public interface NavigationDrawerCallbacks extends BaseFragment.FragmentCallbacks {
        /**
         * Called when an item in the navigation drawer is selected.
         *
         * @param position
         *         position of the selected item.
         */
        void onNavigationDrawerItemSelected(int position);

        /**
         * Receives the filter name followed by its badge count in parentheses.
         */
        void onNavigationDrawerTitle(String title);

        boolean isDrawerOpen();
    }

}
