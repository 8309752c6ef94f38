/*
 * Shows the engage feed as a paged list with pull-to-refresh, backed by a FeedAdapter that loads
 * items for a filter and reports back through the AdapterCallbacks methods. onViewCreated wires
 * clicks, refreshes, scrolling and tabs through Rx subscriptions kept in mDisposables, picks the
 * starting filter from the arguments and starts the first load. Refreshes go through onRefresh,
 * which asks the network for feeds and resets the adapter; the spinner stops when the adapter
 * reports updated items or a matching feed error arrives. The fragment and its adapter are on the
 * event bus only between onStart and onStop, which is when filter choices, team changes, errors
 * and action results arrive.
 */
package dk.melvono.falconengage.ui.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.BindView;

import com.google.android.material.snackbar.Snackbar;
import com.google.android.material.tabs.TabLayout;
import com.jakewharton.rxbinding3.recyclerview.RxRecyclerView;
import com.jakewharton.rxbinding3.swiperefreshlayout.RxSwipeRefreshLayout;
import com.jakewharton.rxbinding3.view.RxView;

import de.greenrobot.event.EventBus;

import dk.melvono.falconcore.network.event.CoreErrorEvent;
import dk.melvono.falconengage.App;
import dk.melvono.falconengage.R;
import dk.melvono.falconengage.events.OnChangeTeamEvent;
import dk.melvono.falconengage.events.OnFilterSelectedEvent;
import dk.melvono.falconengage.events.OnStateActionExecutedEvent;
import dk.melvono.falconengage.events.snackbar.SnackbarToShowEvent;
import dk.melvono.falconengage.events.snackbar.OnErrorSnackbarEvent;
import dk.melvono.falconengage.models.EngageFilter;
import dk.melvono.falconengage.models.EngageItem;
import dk.melvono.falconengage.network.Network;
import dk.melvono.falconengage.tracking.TrackingEnums;
import dk.melvono.falconengage.tracking.TrackingManager;
import dk.melvono.falconengage.ui.activities.EngageItemActionActivity;
import dk.melvono.falconengage.ui.activities.SettingsActivity;
import dk.melvono.falconengage.ui.adapters.base.BaseEngageItemAdapter;
import dk.melvono.falconengage.ui.adapters.posts.FeedAdapter;
import dk.melvono.falconengage.ui.base.BaseFragment;
import dk.melvono.falconengage.ui.widget.HeadsUpButton;
import dk.melvono.falconengage.utils.EngageFilterUtils;
import dk.melvono.falconengage.utils.EngageItemActionUtils;

import java.util.concurrent.TimeUnit;

public class EngageFeedFragment extends BaseFragment<EngageFeedFragment.FragmentCallbacks>
        implements BaseEngageItemAdapter.AdapterCallbacks {

    // ==================================================================================
    //  CONSTS
    // ==================================================================================
    private static final String ARG_GOTO_ASSIGNED = "gotoAssigned";

    // ==================================================================================
    //  MEMBERS
    // ==================================================================================

    @BindView(R.id.toolbar) Toolbar mToolbar;
    @BindView(R.id.fragment_engage_feed_list) RecyclerView mRecyclerView;
    @BindView(R.id.fragment_engage_feed_swipe_container) SwipeRefreshLayout mSwipeRefresh;
    @BindView(R.id.fragment_engage_feed_newmesssage) HeadsUpButton mBtnNewMessage;
    @BindView(R.id.fragment_engage_feed_noitemslayout) View noItemsLayout;
    @BindView(R.id.layout_engagefeed_noitems_icn) ImageView noItemsImage;
    @BindView(R.id.layout_engagefeed_noitems_title) TextView noItemsTitle;
    @BindView(R.id.layout_engagefeed_noitems_description) TextView noItemsDescription;
    @BindView(R.id.layout_engagefeed_noitems_button) TextView noItemsButton;
    @BindView(R.id.tabLayout) TabLayout tabLayout;

    /**
     * Created in onViewCreated and null before then, which is why several callers check it.
     */
    private FeedAdapter mAdapter;
    /**
     * The tab listener treats position 0 as Newest and 1 as Oldest, which holds because tabNewest
     * is added before tabOldest.
     */
    private TabLayout.Tab tabNewest;
    private TabLayout.Tab tabOldest;

    // ==================================================================================
    //  STATIC
    // ==================================================================================

    public static EngageFeedFragment newInstance(boolean gotoAssignedToMe) {
        EngageFeedFragment fragment = new EngageFeedFragment();
        Bundle args = new Bundle();
        args.putBoolean(ARG_GOTO_ASSIGNED, gotoAssignedToMe);
        fragment.setArguments(args);
        return fragment;
    }

    // ==================================================================================
    //  ACTIVITY CALLBACKS
    // ==================================================================================

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            // A host that does not implement FragmentCallbacks fails here, at attach time, instead
            // of later when mCallbacks is used.
            mCallbacks = (EngageFeedFragment.FragmentCallbacks) context;
        } catch(ClassCastException e) {
            throw new ClassCastException("Activity must implement NavigationDrawerCallbacks.");
        }
    }

    @Override
    public void onDetach() {
        // Cleared so that no reference to the activity outlives the attachment.
        mCallbacks = null;
        super.onDetach();
    }

    @Override public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        Context context = view.getContext();
        // throttleFirst keeps the first click in each 500 ms window and drops the rest, so a
        // double tap scrolls and is tracked once.
        mDisposables.add(
                RxView.clicks(mBtnNewMessage)
                .throttleFirst(500, TimeUnit.MILLISECONDS)
                .subscribe(unit -> {
                    TrackingManager.getInstance().trackNewContentNotificationButtonClicked(TrackingEnums.ScreenName.HOME_FEED);
                    if(mAdapter != null) {
                        mAdapter.scrollToNewItems();
                    }
                    hideNewMessagesButton();
                }));

        mSwipeRefresh.setColorSchemeResources(R.color.FS_Info);
        mSwipeRefresh.setEnabled(true);
        mDisposables.add(
                RxSwipeRefreshLayout.refreshes(mSwipeRefresh)
                .subscribe(unit -> onRefresh()));

        TypedValue typedValue = new TypedValue();
        context.getTheme().resolveAttribute(R.attr.actionBarSize, typedValue, true);
        // The spinner is moved down by the action bar height resolved from the theme, so it starts
        // below the toolbar.
        int actionBarSize = getResources().getDimensionPixelSize(typedValue.resourceId);
        mSwipeRefresh.setProgressViewOffset(false, 0, actionBarSize);

        mAdapter = new FeedAdapter(context);
        mAdapter.setCallbacks(this);

        mRecyclerView.setHasFixedSize(true);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(context));
        mRecyclerView.setAdapter(mAdapter);
        // Paging: on each scroll event, if the last visible position is the adapter's last item,
        // the next page is requested. Example: with 20 items, seeing position 19 calls
        // tryLoadNextPage, and it is called again on every scroll event while position 19 stays
        // visible.
        mDisposables.add(
                RxRecyclerView.scrollEvents(mRecyclerView)
                .subscribe(event -> {
                    if(mRecyclerView != null && mAdapter != null) {
                        LinearLayoutManager lm = (LinearLayoutManager)mRecyclerView.getLayoutManager();
                        if(lm != null) {
                            int lastItem = lm.findLastVisibleItemPosition();
                            if (lastItem == lm.getItemCount()-1) {
                                mAdapter.tryLoadNextPage();
                            }
                        }
                    }
                }));
        mDisposables.add(
                RxRecyclerView.scrollStateChanges(mRecyclerView)
                .subscribe(newState -> {
                    // The keyboard is hidden as soon as the user starts dragging the list.
                    if (newState == RecyclerView.SCROLL_STATE_DRAGGING) {
                        hideKeyboard();
                    }
                }));

        noItemsTitle.setTypeface(App.getTypeface(App.TYPEFACE_OPENSANS_BOLD));
        noItemsButton.setTypeface(App.getTypeface(App.TYPEFACE_OPENSANS_REGULAR));

        tabNewest = tabLayout.newTab();
        tabOldest = tabLayout.newTab();

        tabNewest.setText(getString(R.string.engagefeed_tab_newest));
        tabOldest.setText(getString(R.string.engagefeed_tab_oldest));

        tabLayout.addTab(tabNewest);
        tabLayout.addTab(tabOldest);
        // Selected before the listener is added, so this first selection triggers no refresh.
        tabNewest.select();

        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // setOrderByDate(true) goes with the Newest tab and false with Oldest; a new
                // selection also closes open items before the list scrolls to the top and
                // refreshes.
                switch (tab.getPosition()) {
                    case 0:
                        mAdapter.closeAllItems();
                        mAdapter.setOrderByDate(true);
                        break;
                    case 1:
                        mAdapter.closeAllItems();
                        mAdapter.setOrderByDate(false);
                        break;
                }
                mRecyclerView.smoothScrollToPosition(0);
                onRefresh();
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
                // Reselecting the current tab sets the order again and refreshes, but unlike a new
                // selection it leaves open items as they are.
                switch (tab.getPosition()) {
                    case 0:
                        mAdapter.setOrderByDate(true);
                        break;
                    case 1:
                        mAdapter.setOrderByDate(false);
                        break;
                }
                mRecyclerView.smoothScrollToPosition(0);
                onRefresh();
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {}
        });

        // getActivity() returns null when the fragment is not attached, and the toolbar is then
        // left unset.
        AppCompatActivity activity = (AppCompatActivity)getActivity();
        if (activity != null) {
            activity.setSupportActionBar(mToolbar);
            ActionBar actionBar = activity.getSupportActionBar();
            // Toolbar mode.
            if (actionBar != null) {
                actionBar.setHomeButtonEnabled(true);
                actionBar.setDisplayHomeAsUpEnabled(true);
                actionBar.setDisplayShowHomeEnabled(true);
            }
        }

        EngageFilter filterToLoad = null;
        if(getArguments() != null && getArguments().getBoolean(ARG_GOTO_ASSIGNED)) {
            // Load assigned to me items
            filterToLoad = EngageFilterUtils.buildAssignedToMeFilter(context);
        } else {
            // Load new items
            filterToLoad = EngageFilterUtils.buildUnreadFilter(context);
        }
        // The true flag marks the built filter as a preset, as in OnFilterSelectedEvent; the
        // spinner shown here is stopped in onAdapterDidUpdateItems or by a matching feed error.
        mAdapter.setFilter(filterToLoad, true);
        mAdapter.loadItems();
        mSwipeRefresh.setRefreshing(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
    }

    // ==================================================================================
    //  FRAGMENT CALLBACKS
    // ==================================================================================

    @Override public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Each case handles the result for one request code. Settings is launched from
        // onOptionsItemSelected.
        switch(requestCode) {
            // settings
            case EngageItemActionActivity.SETTINGS_REQUEST_CODE:
                // A refresh happens only when settings returns RESULT_OK with hasTeamChanged true;
                // a missing extra counts as false.
                if(resultCode == Activity.RESULT_OK && data.getBooleanExtra("hasTeamChanged", false)) {
                    onRefresh();
                }
                break;
            // item details
            case EngageItemActionActivity.POST_VIEW_REQUEST_CODE:
                if(resultCode == Activity.RESULT_OK) {
                    // The returned item replaces the matching one in the adapter, so changes made
                    // on the detail screen show in the list.
                    EngageItem returnedItem = (EngageItem) data.getSerializableExtra("arg_item");
                    mAdapter.updateItem(returnedItem);
                }
                break;
            // assignee picker
            case EngageItemActionActivity.ASSIGN_REQUEST_CODE:
                if (resultCode == Activity.RESULT_OK) {
                    String assignedId = data.getStringExtra("result_assignee_id");
                    String itemId = data.getStringExtra("result_item_id");
                    // The item is looked up by id among those the adapter holds; if it is no
                    // longer there, the assignment result is dropped.
                    EngageItem item = mAdapter.findItemById(itemId);
                    if (item != null) {
                        // The assignment update runs later through mHandler, not inside this
                        // callback.
                        mHandler.post(() -> EngageItemActionUtils.onAssigned(item, assignedId));
                    }
                }
                break;
        }
    }

    @Override public void onResume() {
        super.onResume();
        // A team change posted as a sticky event while the feed was off the bus is picked up here;
        // removing it after the refresh stops the same change from refreshing the feed again on
        // the next resume.
        OnChangeTeamEvent stickyEvent = EventBus.getDefault().getStickyEvent(OnChangeTeamEvent.class);
        if(stickyEvent != null && stickyEvent.isDidChangeTeam()) {
            onRefresh();
            EventBus.getDefault().removeStickyEvent(stickyEvent);
        }
    }

    @Override public void onPause() {
        // Closes open items and stops the spinner on every pause; the views may be null when no
        // view is bound, hence the checks.
        if (mAdapter != null) mAdapter.closeAllItems();
        if (mSwipeRefresh != null) mSwipeRefresh.setRefreshing(false);
        super.onPause();
    }

    @Override public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if(id == R.id.action_settings) {
            startActivityForResult(new Intent(getActivity(), SettingsActivity.class), EngageItemActionActivity.SETTINGS_REQUEST_CODE);
        }

        return super.onOptionsItemSelected(item);
    }

    @Override public void onStart() {
        super.onStart();

        EventBus.getDefault().register(this);

        if(mAdapter != null) {
            // The adapter receives bus events of its own, so it is registered together with the
            // fragment and hears events only while the fragment is started.
            EventBus.getDefault().register(mAdapter);
        }
    }

    @Override
    public void onStop() {
        if(mAdapter != null) {
            // Unregistering mirrors onStart; events posted while stopped are missed, except the
            // sticky team change that onResume reads.
            EventBus.getDefault().unregister(mAdapter);
        }
        EventBus.getDefault().unregister(this);
        super.onStop();
    }

    // ==================================================================================
    //  ADAPTER CALLBACKS
    // ==================================================================================

    @Override public void onAdapterDidUpdateItems(BaseEngageItemAdapter adapter, int itemsCount) {
        // Any item update stops the spinner; whether the no-items layout shows depends on the
        // adapter's item count, not the itemsCount argument.
        if (mSwipeRefresh != null) {
            mSwipeRefresh.setRefreshing(false);
        }
        if (adapter.getEngageItemCount() > 0) {
            hideNoItemsLayout();
        } else {
            showNoItemsLayout();
        }
    }

    @Override
    public void onAdapterNewItems(BaseEngageItemAdapter adapter) {
        // The new messages button shows when the adapter reports new items, and hides when it
        // reports they were all viewed or when the button is clicked.
        showNewMessagesButton();
    }

    @Override
    public void onAdapterAllNewItemsViewed(BaseEngageItemAdapter adapter) {
        hideNewMessagesButton();
    }

    // ==================================================================================
    //  METHODS
    // ==================================================================================

    private void onRefresh() {
        // Offline, no refresh is started, so the spinner is stopped right away. Online, it requests
        // feeds for the current user environment, resets the adapter and makes sure the spinner is shown.
        if(App.isConnected()) {
            // Requests feeds for the UUID of the current user environment, so App.data must hold
            // one before any refresh.
            Network.getFeeds(App.data.getUserEnvironment().getUUID(), null);
            if (mAdapter != null) mAdapter.onRefresh();
            // The spinner is turned on only when it is off, so one already shown by a pull gesture
            // is left running.
            if(mSwipeRefresh != null && !mSwipeRefresh.isRefreshing()) {
                mSwipeRefresh.setRefreshing(true);
            }
        } else if (mSwipeRefresh != null) {
            mSwipeRefresh.setRefreshing(false);
        }
    }

    // ==================================================================================
    //  EVENT HANDLERS
    // ==================================================================================

    public void onEvent(OnFilterSelectedEvent event) {
        // A filter chosen elsewhere replaces the current one. tabNewest.select() reaches the tab
        // listener either as a new selection or as a reselect, so the feed is refreshed with
        // setOrderByDate(true) in both cases.
        mAdapter.setFilter(event.getFilter(), event.isPresetFilter());
        noItemsLayout.setVisibility(View.GONE);
        mAdapter.closeAllItems();
        tabNewest.select();
    }

    /**
     * Team changes that arrive while the fragment is on the bus refresh it at once; those missed
     * while stopped come through the sticky check in onResume.
     */
    public void onEvent(OnChangeTeamEvent event) {
        if(event.isDidChangeTeam()) {
            onRefresh();
        }
    }

    public void onEvent(CoreErrorEvent event) {
        switch(event.getRequestId()) {
            case CoreErrorEvent.REQUEST_GETENGAGEFEED:
                // For a feed request the spinner stops when the error is for the adapter's current
                // request. TextUtils.equals counts two nulls as equal.
                if(TextUtils.equals(mAdapter.getCurrentUUID(), event.getUUID())) {
                    mSwipeRefresh.setRefreshing(false);
                }
                break;
            case CoreErrorEvent.REQUEST_SAVEFILTER:
                // A failed filter save is reported by posting a short snackbar event on the bus
                // rather than by showing a snackbar here.
                SnackbarToShowEvent snackbarEvent = new SnackbarToShowEvent();
                snackbarEvent.setMessage(getString(R.string.engagefeed_failed_save_filter));
                snackbarEvent.setLength(Snackbar.LENGTH_SHORT);
                snackbarEvent.setBackground(1);
                EventBus.getDefault().post(snackbarEvent);
                break;
        }
    }

    public void onEvent(OnStateActionExecutedEvent event) {
        // Only failed delete and mark-as-read actions produce an error snackbar; successes and
        // other actions are ignored.
        if(!event.isSuccess()) {
            switch(event.getStateAction()) {
                case DELETE:
                    EventBus.getDefault().post(new OnErrorSnackbarEvent(getString(R.string.engagefeed_failed_delete)));
                    break;
                case MARK_AS_READ:
                    EventBus.getDefault().post(new OnErrorSnackbarEvent(getString(R.string.engagefeed_failed_mark_as_read)));
                    break;
                default:
                    break;
            }
        }
    }

    // ==================================================================================
    //  INTERNAL
    // ==================================================================================
    public void showNoItemsLayout() {
        // The layout's content is set again each time before it is shown.
        buildNoItemLayout();
        noItemsLayout.setVisibility(View.VISIBLE);
    }

    public void hideNoItemsLayout() {
        noItemsLayout.setVisibility(View.GONE);
    }

    private void buildNoItemLayout() {
        noItemsImage.setImageResource(R.drawable.ic_cup);

        noItemsTitle.setText(getString(R.string.engagefeed_noitems_allmessages));

        noItemsDescription.setTypeface(App.getTypeface(App.TYPEFACE_OPENSANS_LIGHT));
        noItemsDescription.setText(getString(R.string.engagefeed_noitems_allmessages_part1)
                .concat("\n").concat(getString(R.string.engagefeed_noitems_allmessages_part2)));

        noItemsButton.setVisibility(View.VISIBLE);
        noItemsButton.setText(getString(R.string.engagefeed_noitems_goto_allmessages));

        mDisposables.add(
                RxView.clicks(noItemsButton)
                .throttleFirst(500, TimeUnit.MILLISECONDS)
                .subscribe(unit -> {
                    // getContext() is null once the fragment is detached, and the click then does
                    // nothing; otherwise the button switches the feed to the all-messages filter
                    // and names it in the host's drawer title.
                    Context context = getContext();
                    if(context != null) {
                        EngageFilter allMessagesFilter = EngageFilterUtils.buildAllMessagesFilter(context);
                        mAdapter.setFilter(allMessagesFilter, true);
                        mCallbacks.onNavigationDrawerTitle(allMessagesFilter.getName());
                        mAdapter.loadItems();
                        mSwipeRefresh.setRefreshing(true);
                        noItemsLayout.setVisibility(View.GONE);
                    }
                }));
    }

    private void showNewMessagesButton() {
        if(mBtnNewMessage != null) {
            // Appearance is tracked on each call, so it is tracked again each time the adapter
            // reports new items.
            TrackingManager.getInstance().trackNewContentNotificationButtonAppear(TrackingEnums.ScreenName.HOME_FEED);
            mBtnNewMessage.setVisible(true);
        }
    }

    private void hideNewMessagesButton() {
        if(mBtnNewMessage != null) {
            mBtnNewMessage.setVisible(false);
        }
    }

    @Override
    protected int getLayoutRes() {
        // Layout resource handed to BaseFragment; the ids in the @BindView fields must exist in
        // it.
        return R.layout.fragment_engage_feed;
    }

    /**
     * Implemented by the host activity, as onAttach enforces; onNavigationDrawerTitle receives the
     * filter name when the no-items button switches to all messages.
     */
    public interface FragmentCallbacks extends BaseFragment.FragmentCallbacks {
        void onNavigationDrawerTitle(String newTitle);
    }
}
