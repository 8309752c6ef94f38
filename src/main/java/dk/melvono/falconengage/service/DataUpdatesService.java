/*
 * Started service that polls the home feed every 15 seconds and the user data every 5 minutes
 * through one Handler. Each poll runs once, and the next one is scheduled only when its response
 * or error event arrives over EventBus, so polling is a chain rather than a fixed timer. Feed
 * requests are tagged with a fresh UUID, and only the response matching the latest one is
 * republished as OnUpdatedHomeFeedEvent. The filter comes from the start intent or from
 * OnFilterSelectedEvent.
 */
package dk.melvono.falconengage.service;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.text.TextUtils;

import de.greenrobot.event.EventBus;

import dk.melvono.falconcore.network.event.CoreErrorEvent;
import dk.melvono.falconengage.events.OnFilterSelectedEvent;
import dk.melvono.falconengage.events.OnUpdatedHomeFeedEvent;
import dk.melvono.falconengage.models.EngageFilter;
import dk.melvono.falconengage.network.Network;
import dk.melvono.falconengage.network.event.GetEngageFeedEvent;
import dk.melvono.falconengage.network.event.GetUserEvent;

import java.util.UUID;

import timber.log.Timber;

public class DataUpdatesService extends Service {

    /**
     * Delays are in milliseconds: 15000 is 15 s, and 300000 below is 5 min.
     */
    private static final int UPDATE_INTERVAL_HOME_FEED = 15000;
    private static final int UPDATE_INTERVAL_USER_DATA = 300000;

    /**
     * Tag of the newest feed request; responses with another UUID are dropped.
     */
    private String mCurrentUUID;
    private Handler mHandler;
    /**
     * Set in onDestroy and checked both when scheduling and when a task runs.
     */
    private boolean mIsServiceBeingKilled = false;
    private EngageFilter mFilter;

    private UpdateTask mUpdateHomeFeedTask = new UpdateTask() {

        @Override
        void execute() {
            // With no filter no request goes out, so no response reschedules the task, and feed
            // polling stops until OnFilterSelectedEvent arrives.
            if (mFilter != null) {
                mCurrentUUID = UUID.randomUUID().toString();
                Network.getEngageFeed(mFilter, 0, 1, mCurrentUUID, null);
            }
        }

        @Override
        public String toString() {
            return "Home Feed";
        }

    };

    private UpdateTask mUpdateUserDataTask = new UpdateTask() {

        @Override
        void execute() {
            // The next run is scheduled only by GetUserEvent or an error of the user request, so a
            // response that never arrives ends this polling.
            Network.getUser(null, null);
        }

        @Override
        public String toString() {
            return "User Data";
        }

    };

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Timber.d("Creating service...");
        mHandler = new Handler();
        EventBus.getDefault().register(this);
        setup();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            // A sticky restart delivers a null intent, hence the check; an intent without the
            // extra sets the filter to null.
            mFilter = (EngageFilter) intent.getSerializableExtra("filter");
        }
        
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Timber.d("Destroying service...");
        mIsServiceBeingKilled = true;
        EventBus.getDefault().unregister(this);

        if (mHandler != null) {
            // Drops every pending task queued on this handler.
            mHandler.removeCallbacksAndMessages(null);
        }
    }

    /*
     * Private methods
     */

    private void setup() {
        scheduleHomeFeedUpdate();
        scheduleUserDataUpdate();
    }

    private void scheduleHomeFeedUpdate() {
        scheduleUpdateTask(mUpdateHomeFeedTask, UPDATE_INTERVAL_HOME_FEED);
    }

    private void scheduleUserDataUpdate() {
        scheduleUpdateTask(mUpdateUserDataTask, UPDATE_INTERVAL_USER_DATA);
    }

    private void scheduleUpdateTask(UpdateTask task, int updateInterval) {
        if (mHandler != null && !mIsServiceBeingKilled) {
            // Removing first keeps at most one pending run per task, so scheduling twice restarts
            // the delay instead of doubling the rate.
            mHandler.removeCallbacks(task);
            Timber.d("Scheduling data update task %s in %d seconds.", task, updateInterval / 1000);
            mHandler.postDelayed(task, updateInterval);
        }
    }

    /*
     * Custom events
     */

    public void onEvent(OnFilterSelectedEvent event) {
        mFilter = event.getFilter();
        // A new filter restarts the 15 s wait rather than fetching at once.
        scheduleHomeFeedUpdate();
    }

    public void onEvent(GetEngageFeedEvent event) {
        // Responses to other or superseded feed requests are ignored and do not reschedule.
        if (TextUtils.equals(mCurrentUUID, event.getUUID())) {
            OnUpdatedHomeFeedEvent updatedHomeFeedEvent = new OnUpdatedHomeFeedEvent();
            // Records the filter that is current when the response arrives.
            updatedHomeFeedEvent.setFilterApplied(mFilter);
            updatedHomeFeedEvent.setItems(event.getItems());
            EventBus.getDefault().post(updatedHomeFeedEvent);

            scheduleHomeFeedUpdate();
        }
    }

    public void onEvent(GetUserEvent event) {
        scheduleUserDataUpdate();
    }

    public void onEvent(CoreErrorEvent event) {
        // An error reschedules its own chain, so one failed request does not end polling; other
        // request ids are ignored.
        switch (event.getRequestId()) {
            case CoreErrorEvent.REQUEST_GETENGAGEFEED:
                scheduleHomeFeedUpdate();
                break;

            case CoreErrorEvent.REQUEST_GETUSER:
                scheduleUserDataUpdate();
                break;
        }
    }

    /*
     * Inner classes
     */

    private abstract class UpdateTask implements Runnable {

        @Override
        public void run() {
            // Guards against a run that was already dequeued when onDestroy set the flag.
            if (!mIsServiceBeingKilled) {
                execute();
            }
        }

        abstract void execute();
    }

}
