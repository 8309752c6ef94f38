/*
 * Hosts the main feed screen: a navigation drawer around one feed fragment, plus a
 * DataUpdatesService that runs as long as the activity lives. The launch intent's showAssigned
 * extra chooses either the assigned-to-me filter or the unread filter. That one choice sets the
 * first title, the fragment's mode and the service's filter alike. A View Post intent starts a
 * single-item request tagged with a fresh UUID, and the matching GetEngageItemEvent later opens
 * PostActivity. Drawer callbacks and OnFilterSelectedEvent keep the title in mTitle, which
 * onCreateOptionsMenu applies again each time the menu is rebuilt.
 */
package dk.melvono.falconengage.ui.activities;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.FragmentManager;

import dk.melvono.falconcore.network.event.CoreErrorEvent;
import dk.melvono.falconengage.App;
import dk.melvono.falconengage.R;
import dk.melvono.falconengage.error.ErrorManager;
import dk.melvono.falconengage.events.OnFilterSelectedEvent;
import dk.melvono.falconengage.models.EngageItem;
import dk.melvono.falconengage.network.Network;
import dk.melvono.falconengage.network.event.GetEngageItemEvent;
import dk.melvono.falconengage.service.DataUpdatesService;
import dk.melvono.falconengage.tracking.TrackingEnums;
import dk.melvono.falconengage.tracking.TrackingManager;
import dk.melvono.falconengage.ui.fragments.EngageFeedFragment;
import dk.melvono.falconengage.ui.fragments.NavigationDrawerFragment;
import dk.melvono.falconengage.ui.fragments.OnboardingFragment;
import dk.melvono.falconengage.utils.EngageFilterUtils;

import java.lang.ref.WeakReference;
import java.util.UUID;

import timber.log.Timber;

public class HomeActivity extends EngageItemActionActivity implements
        NavigationDrawerFragment.NavigationDrawerCallbacks, EngageFeedFragment.FragmentCallbacks {
    /**
     * Tag under which onCreate adds the feed fragment; onActivityResult finds the fragment again
     * by this tag to forward results, so both must use the same value.
     */
    private static String FEED_FRAGMENT_TAG = "feed";
    /**
     * Set by the first back press and cleared two seconds later by BackToExitRunnable; while it is
     * true, the next back press exits.
     */
    protected boolean doubleBackToExitPressedOnce;
    private DrawerLayout mDrawerLayout;
    private ActionBarDrawerToggle mDrawerToggle;
    /**
     * Title applied again by onCreateOptionsMenu on each menu rebuild, so a drawer-driven
     * invalidateOptionsMenu keeps a title that was set earlier.
     */
    private CharSequence mTitle;

    /**
     * UUID of the pending View Post request, or null when none is outstanding; it is cleared once
     * its response arrives, so a later event with the same id does nothing.
     */
    private String mViewPostUUID;

    @Override
    protected TrackingEnums.ScreenName getScreenName() {
        return TrackingEnums.ScreenName.HOME_FEED;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        TrackingManager.getInstance().identifyUser();
        TrackingManager.getInstance().trackSessionIn();

        Intent intent = getIntent();
        // Only the custom View Post action triggers a fetch; the post itself opens later, from
        // onEvent(GetEngageItemEvent).
        if ("falconengage.intent.action.VIEW_POST".equals(intent.getAction())) {
            handleViewPostIntent(intent);
        }

        // Onboarding is shown once: the flag is cleared right after the dialog is shown, so later
        // launches skip it.
        if (App.shouldShowOnboarding()) {
            OnboardingFragment.newInstance()
                    .show(getSupportFragmentManager(), "dialog");
            App.setShouldShowOnboarding(false);
        }

        // Read once and used three times below: for the title, the feed fragment and the update
        // service's filter.
        final boolean showAssigned = intent.getBooleanExtra("showAssigned", false);

        if (intent.getBooleanExtra("fromNotification", false)) {
            TrackingManager.getInstance().trackNotificationClicked(intent.getStringExtra("fromNotification_type"));
        }

        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);

        mDrawerLayout = findViewById(R.id.drawer_layout);
        mDrawerLayout.setStatusBarBackgroundColor(getResources().getColor(R.color.primary_dark));
        mDrawerToggle = new ActionBarDrawerToggle(this, mDrawerLayout,
                R.string.app_name,
                R.string.app_name) {
            @Override
            public void onDrawerSlide(View drawerView, float slideOffset) {
                // The toggle is only updated when the view passed in is the navigation drawer, the
                // child that slides. For any other view its indicator stays as it was.
                if (drawerView.getId() == R.id.navigation_drawer) {
                    super.onDrawerSlide(drawerView, slideOffset);
                }
            }

            @Override
            public void onDrawerClosed(View drawerView) {
                if (drawerView.getId() == R.id.navigation_drawer) {
                    super.onDrawerClosed(drawerView);
                }
                // The toolbar's items depend on whether the drawer is open (onCreateOptionsMenu).
                invalidateOptionsMenu();
            }

            @Override
            public void onDrawerOpened(View drawerView) {
                if (drawerView.getId() == R.id.navigation_drawer) {
                    super.onDrawerOpened(drawerView);
                }
                invalidateOptionsMenu();
            }
        };

        // Once registered as a drawer listener the toggle animates its indicator as the drawer
        // moves; the overrides above limit that to the navigation drawer view.
        mDrawerToggle.setDrawerIndicatorEnabled(true);
        mDrawerLayout.addDrawerListener(mDrawerToggle);
        if (showAssigned) {
            mTitle = getString(R.string.filter_myassignments);
        } else {
            mTitle = getString(R.string.filter_unread);
        }

        FragmentManager fm = getSupportFragmentManager();
        EngageFeedFragment feedFragment = EngageFeedFragment.newInstance(showAssigned);
        // replace rather than add, so a recreated activity doesn't stack a second feed fragment
        // over one the FragmentManager restored.
        fm.beginTransaction()
                .replace(R.id.container, feedFragment, FEED_FRAGMENT_TAG)
                .commit();

        initializeHomeFeedUpdateService(showAssigned);
        createEngageItemActionSchedulerService();
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Brings the indicator in line with the drawer's state after any saved state has been
        // restored, which is done by onPostCreate.
        mDrawerToggle.syncState();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Forwarded so the toggle can update its indicator for the new configuration.
        mDrawerToggle.onConfigurationChanged(newConfig);
    }

    @Override
    public void onNavigationDrawerItemSelected(int position) {
        // The null check covers a call that comes before onCreate has set mDrawerLayout.
        if (mDrawerLayout != null) {
            mDrawerLayout.closeDrawer(GravityCompat.START);
        }
    }

    @Override
    public void onNavigationDrawerTitle(String title) {
        // A null or empty title is ignored and the current title stays.
        if (!TextUtils.isEmpty(title)) {
            mTitle = title;
            setTitle(title);
        }
    }

    @Override
    public boolean isDrawerOpen() {
        return mDrawerLayout.isDrawerOpen(GravityCompat.START);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        setTitle(mTitle);
        // With the drawer closed the superclass builds the menu; the home menu is inflated here
        // only while the drawer is open.
        if (!mDrawerLayout.isDrawerOpen(GravityCompat.START)) {
            return super.onCreateOptionsMenu(menu);
        }
        getMenuInflater().inflate(R.menu.menu_activity_home, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the toggle sees items: it returns true for the drawer button and false for anything
        // else, so other items are reported as unhandled.
        return mDrawerToggle.onOptionsItemSelected(item);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // The fragment is looked up by tag, so the result reaches the instance currently attached;
        // if none is attached, the result stops here.
        final EngageFeedFragment feedFragment = (EngageFeedFragment) getSupportFragmentManager().findFragmentByTag(FEED_FRAGMENT_TAG);
        if (feedFragment != null) {
            feedFragment.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the service started in initializeHomeFeedUpdateService, so it lives no longer than
        // this activity.
        stopService(new Intent(this, DataUpdatesService.class));
    }

    public void onEvent(OnFilterSelectedEvent event) {
        // The title is the filter name followed by the badge count, e.g. a filter named Unread
        // with count 5 gives "Unread (5)".
        onNavigationDrawerTitle(String.format(("%s (%d)"), event.getFilter().getName(), event.getBadgeCount()));
    }

    @Override
    public void onEvent(CoreErrorEvent evt) {
        // Errors are passed to ErrorManager together with this screen's root view.
        ErrorManager.onError(evt, this, getRootView());
    }

    /**
     * Opens the post requested by a View Post intent once it has been fetched.
     */
    public void onEvent(GetEngageItemEvent event) {
        // Only an event whose UUID equals the stored one goes on; responses to other requests are
        // ignored.
        if (TextUtils.equals(event.getUUID(), mViewPostUUID)) {
            mViewPostUUID = null;

            final EngageItem item = event.getEngageItem();
            // A response without an item opens nothing; the pending id has already been cleared
            // either way.
            if (item != null) {
                Intent intent = new Intent(HomeActivity.this, PostActivity.class);
                intent.putExtra("arg_item", item);
                startActivity(intent);
            }
        }
    }

    private void handleViewPostIntent(Intent intent) {
        final String publicationId = intent.getStringExtra("falconengage.intent.extra.PUBLICATION_ID");
        final String channelId = intent.getStringExtra("falconengage.intent.extra.CHANNEL_ID");

        Timber.d("Received View Post intent. Publication id: %s, channel id: %s", publicationId, channelId);

        // Both ids must be non-empty; otherwise no request is made and no post opens.
        if (!TextUtils.isEmpty(publicationId) && !TextUtils.isEmpty(channelId)) {
            // A new random UUID for each request lets onEvent tell this response apart from others
            // of the same event type.
            mViewPostUUID = UUID.randomUUID().toString();
            Network.getSingleEngageItem(publicationId, channelId, mViewPostUUID);
        }
    }

    private void initializeHomeFeedUpdateService(final boolean shouldFilterMyAssignments) {
        Intent intent = new Intent(this, DataUpdatesService.class);
        // The same flag that set the fragment's mode picks the service's filter, so both work on
        // the same set of items.
        if (shouldFilterMyAssignments) {
            intent.putExtra("filter", EngageFilterUtils.buildAssignedToMeFilter(this));
        } else {
            intent.putExtra("filter", EngageFilterUtils.buildUnreadFilter(this));
        }
        startService(intent);
    }

    @Override
    public void onBackPressed() {
        // Second press within the window: the default back handling runs.
        if (doubleBackToExitPressedOnce) {
            super.onBackPressed();
            return;
        }
        this.doubleBackToExitPressedOnce = true;
        Toast.makeText(this, "Tap BACK again to exit", Toast.LENGTH_SHORT).show();

        // Reset after 2000 ms, e.g. two presses 1.5 s apart exit, while two presses 3 s apart just
        // show the toast twice.
        mHandler.postDelayed(new BackToExitRunnable(this), 2000);
    }

    @Override
    protected int getContentViewRes() {
        return R.layout.activity_home;
    }

    @Override
    public int getRootViewId() {
        return R.id.activity_root;
    }

    /**
     * Holds the activity through a WeakReference, so the delayed reset doesn't keep a destroyed
     * activity reachable; if the activity has been collected, run does nothing.
     */
    private final static class BackToExitRunnable implements Runnable {
        private final WeakReference<HomeActivity> mActivity;

        public BackToExitRunnable(HomeActivity activity) {
            mActivity = new WeakReference<HomeActivity>(activity);
        }

        @Override
        public void run() {
            HomeActivity a = mActivity.get();
            if (a != null) {
                a.doubleBackToExitPressedOnce = false;
            }
        }
    }
}
