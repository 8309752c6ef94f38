/*
 * Abstract base activity that turns EngageItemActionEvents from EventBus into actions on an engage
 * item. Those actions are opening a detail screen for a result, toggling like or favorite, an
 * undoable mark-as-read, or a delete after confirmation. Undoable actions are handed as messages
 * to EngageItemStateActionSchedulerService over a Messenger, keyed by the item's falcon id, and an
 * ActionView lets the user cancel them with undo or fire them by dismissing it. Replies from the
 * service reach IncomingHandler and are reposted on EventBus. A subclass must bind the service
 * through createEngageItemActionSchedulerService or checkIfServiceIsRunning; until it is
 * connected, every message is dropped, and onPause asks it to fire all pending actions.
 */
package dk.melvono.falconengage.ui.activities;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.view.View;

import de.greenrobot.event.EventBus;

import dk.melvono.falconcore.utils.FSLog;
import dk.melvono.falconengage.App;
import dk.melvono.falconengage.R;
import dk.melvono.falconengage.events.Action;
import dk.melvono.falconengage.events.CancelStateActionEvent;
import dk.melvono.falconengage.events.EngageItemActionEvent;
import dk.melvono.falconengage.events.FireAllStateActionsEvent;
import dk.melvono.falconengage.events.FireStateActionEvent;
import dk.melvono.falconengage.events.ScheduleStateActionEvent;
import dk.melvono.falconengage.events.snackbar.SnackbarToShowEvent;
import dk.melvono.falconengage.models.EngageItem;
import dk.melvono.falconengage.network.Network;
import dk.melvono.falconengage.network.event.OnConnectedToBuzzardEvent;
import dk.melvono.falconengage.network.event.RequestStateEvent;
import dk.melvono.falconengage.service.EngageItemStateActionSchedulerService;
import dk.melvono.falconengage.tracking.TrackingEnums;
import dk.melvono.falconengage.tracking.TrackingManager;
import dk.melvono.falconengage.ui.base.BaseActivity;
import dk.melvono.falconengage.ui.widget.ActionView;
import dk.melvono.falconengage.utils.Constants;
import dk.melvono.falconengage.utils.EngageItemActionSchedule;
import dk.melvono.falconengage.utils.EngageItemActionUtils;
import dk.melvono.falconengage.utils.EngageItemUtils;
import dk.melvono.falconengage.utils.SnackbarBuilder;

import java.io.Serializable;

/**
 * Activity containing base action logic, i.e. opening other screens, scheduling
 * and executing undoable/delayed actions.
 */

public abstract class EngageItemActionActivity extends BaseActivity {

    /**
     * Extra keys for the item and its parent on every screen opened by onDelegateItemActionEvent;
     * CommentActivity returns its result under the same strings.
     */
    public static final String ARG_ITEM = "arg_item";
    public static final String ARG_PARENT = "arg_parent";

    public static final String ARG_FROM_NOTIFICATION = "fromNotification";
    public static final String ARG_FROM_NOTIFICATION_TYPE = "fromNotification_type";

    /**
     * One request code per screen opened for a result, so a result handler can tell which screen
     * came back.
     */
    public static final int POST_VIEW_REQUEST_CODE = 1;
    public static final int COMMENT_VIEW_REQUEST_CODE = 2;
    public static final int ASSIGN_REQUEST_CODE = 3;
    public static final int NOTES_REQUEST_CODE = 4;
    public static final int RETWEET_REQUEST_CODE = 5;
    public static final int SETTINGS_REQUEST_CODE = 6;

    private static String TAG = EngageItemActionActivity.class.getName();

    /**
     * A holder for the currently shown {@link ActionView}.
     */
    private ActionView mActionView;

    /**
     * mService is set only in onServiceConnected and cleared on disconnect, while mIsBound turns
     * true as soon as bindService is called, which is before the connection exists. For that
     * reason sendMessageToService checks both.
     */
    private Messenger mService = null;
    private boolean mIsBound;

    /**
     * Sent as replyTo on registration and on every outgoing message, so the service can answer
     * through IncomingHandler.
     */
    private final Messenger mMessenger = new Messenger(new IncomingHandler());

    @Override protected void onResume() {
        super.onResume();
        // Every resume requests fresh item state, the same request made after reconnecting to
        // Buzzard.
        EventBus.getDefault().post(RequestStateEvent.forAny());
    }

    @Override
    protected void onDestroy() {
        // Any failure while unbinding is swallowed, so super.onDestroy still runs.
        try {
            doUnbindService();
        } catch (Throwable t) {
        }
        super.onDestroy();
    }

    @Override protected void onPause() {
        // Asks the service to fire every pending state action. isFinishing tells it whether
        // this activity is going away rather than just pausing.
        FireAllStateActionsEvent fireAllStateActionsEvent = new FireAllStateActionsEvent();
        fireAllStateActionsEvent.setIsAppBeingKilled(isFinishing());
        sendMessageToService(EngageItemStateActionSchedulerService.MSG_FIRE_ALL_STATE_ACTIONS, fireAllStateActionsEvent);

        // Dismissing afterwards triggers the ActionView dismiss listener, which may also fire the
        // action of its item.
        if (mActionView != null) mActionView.dismiss();

        super.onPause();
    }

    // Action-dependent

    private void onDelegateItemActionEvent(Class<? extends BaseActivity> activityClass, int resultRequestCode, EngageItemActionEvent actionEvent) {
        // The target screen receives the event's item and parent under ARG_ITEM and ARG_PARENT.
        Intent builder = new Intent(this, activityClass);
        builder.putExtra(ARG_ITEM, actionEvent.getItem());
        builder.putExtra(ARG_PARENT, actionEvent.getParentItem());
        startActivityForResult(builder, resultRequestCode);
    }

    public void onEvent(SnackbarToShowEvent event) {
        // The snackbar is attached to the root view and styled by the event's message, length and
        // background.
        SnackbarBuilder.buildSnackbar(getRootView(),
                                      event.getMessage(),
                                      event.getLength(),
                                      event.getBackground()).show();
    }

    /**
     * Handles an action performed on an engage item.
     *
     * @param event The {@link EngageItemActionEvent}.
     */
    public void onEvent(EngageItemActionEvent event) {
        // The event's item must be non-null and have a falcon; the id is used only by the delete
        // request.
        EngageItem item = event.getItem();
        String id = item.getFalcon().getId();

        // Only mark as read and delete use the level; for those, an unhandled level throws.
        Constants.EngageItemLevel engageItemLevel = EngageItemUtils.getEngageItemLevel(item);

        // Post, replies, assign, retweet and notes open screens. Like and favorite toggle. Mark as
        // read has undo, and delete asks first. Any other action does nothing.
        switch (event.getAction()) {

            // Navigational actions

            case EngageItemActionEvent.ACTION_VIEW_POST_DETAILS:
            onDelegateItemActionEvent(PostActivity.class, POST_VIEW_REQUEST_CODE, event);
            break;
            case EngageItemActionEvent.ACTION_VIEW_REPLIES:
            onDelegateItemActionEvent(CommentActivity.class, COMMENT_VIEW_REQUEST_CODE, event);
            break;
            case EngageItemActionEvent.ACTION_ASSIGN:
            onDelegateItemActionEvent(AssignActivity.class, ASSIGN_REQUEST_CODE, event);
            break;
            case EngageItemActionEvent.ACTION_RETWEET:
            onDelegateItemActionEvent(RetweetActivity.class, RETWEET_REQUEST_CODE, event);
            break;
            case EngageItemActionEvent.ACTION_SHOW_NOTES:
            onDelegateItemActionEvent(NotesActivity.class, NOTES_REQUEST_CODE, event);
            break;

            // Like / favorite

            case EngageItemActionEvent.ACTION_LIKE:
            case EngageItemActionEvent.ACTION_FAVORITE:
            // Like and favorite share one toggle, which works out from the item itself which one
            // applies.
            EngageItemActionUtils.toggleLikeOrFavorite(item);
            break;

            // Mark as read (undoable)
            case EngageItemActionEvent.ACTION_MARK_AS_READ: {
                String success;
                // The confirmation text depends on the item level; for example, a REPLY shows the
                // same comment string as a COMMENT.
                switch (engageItemLevel) {
                    case POST:
                    success = getString(R.string.engagefeed_markasread_thread);
                    break;
                    case COMMENT:
                    success = getString(R.string.detail_markedasread_comment);
                    break;
                    case REPLY:
                    success = getString(R.string.detail_markedasread_comment); // Yes, use the same from above
                    break;
                    default:
                    throw new IllegalArgumentException(String.format("Unimplemented engage item level: %s", engageItemLevel));
                }
                Constants.UndoableActionType type = Constants.UndoableActionType.MARK_AS_READ;
                // The item is marked locally first, and the undo callback passed below restores it
                // with restoreEngageItem. The matching server-side action is scheduled inside
                // showUndoableActionView.
                EngageItemActionUtils.markingAsReadEngageItem(item);
                showUndoableActionView(type, item, success, () -> EngageItemActionUtils.restoreEngageItem(item));
            }
            break;

            // Delete (after confirmation)
            case EngageItemActionEvent.ACTION_DELETE: {

                final String title;
                final String message;
                switch (engageItemLevel) {
                    case POST:
                    title = getString(R.string.alert_delete_post_title);
                    message = getString(R.string.alert_delete_post_text);
                    break;
                    case COMMENT:
                    title = getString(R.string.alert_delete_comment_title);
                    message = getString(R.string.alert_delete_comment_text);
                    break;
                    case REPLY:
                    title = getString(R.string.alert_delete_reply_title);
                    message = getString(R.string.alert_delete_reply_text);
                    break;
                    default:
                    throw new IllegalArgumentException(String.format("Unimplemented engage item level: %s", engageItemLevel));
                }
                // Nothing changes until Delete is tapped; Cancel only closes the dialog.
                new AlertDialog.Builder(this, R.style.DialogTheme)
                        .setTitle(title)
                        .setMessage(message)
                        .setPositiveButton(getString(R.string.alert_button_delete), (dialog, which) -> {
                            dialog.dismiss();
                            EngageItemActionUtils.deletingEngageItem(item); // Mark immediately as deleted
                            // The delete request goes out directly rather than through the
                            // scheduler, so it has no undo; the last argument is passed as null.
                            Network
                                    .deleteEngageItem(id,
                                                      item.getFalcon().getContentId(),
                                                      item.getFalcon().getParentId(),
                                                      item.getFalcon().getNetwork(),
                                                      null);
                        })
                        .setNegativeButton(getString(R.string.alert_button_cancel), (dialog, which) -> dialog.dismiss())
                        .create()
                        .show();
            }
            break;
        }
    }

    /**
     * Posts a {@link RequestStateEvent} in an attempt to refresh the state of {@link EngageItem}s again.
     */
    public void onEventMainThread(OnConnectedToBuzzardEvent event) {
        EventBus.getDefault().post(RequestStateEvent.forAny());
    }

    // Undo

    /**
     * Display an undoable action view at the bottom of the screen.
     *
     * @param type The {@link Constants.UndoableActionType}.
     * @param item The {@link EngageItem} for which the action is performed.
     */
    public void showUndoableActionView(Constants.UndoableActionType type,
                                       EngageItem item,
                                       String formatableSuccessTemplate,
                                       Action action) {

        // The falcon id is the key used later to cancel or fire the scheduled
        // action.
        String itemKey = item.getFalcon().getId();

        // Both values are filled for DELETE and MARK_AS_READ; the undo label is the same string
        // for each.
        String undoAction = null;
        EngageItemActionSchedule.StateAction stateAction = null;
        switch (type) {
            case DELETE:
            stateAction = EngageItemActionSchedule.StateAction.DELETE;
            undoAction = getString(R.string.engagefeed_action_undo);
            break;
            case MARK_AS_READ:
            stateAction = EngageItemActionSchedule.StateAction.MARK_AS_READ;
            undoAction = getString(R.string.engagefeed_action_undo);
            break;
        }

        // Schedule state-action
        EngageItemActionSchedule schedule = EngageItemActionSchedule.buildEngageItemActionSchedule(item, stateAction, getScreenName());
        ScheduleStateActionEvent scheduleStateActionEvent = new ScheduleStateActionEvent();
        scheduleStateActionEvent.setActionSchedule(schedule);
        // Hands the schedule to the service. If the service is not bound, it is dropped
        // silently.
        sendMessageToService(EngageItemStateActionSchedulerService.MSG_SCHEDULE_STATE_ACTION, scheduleStateActionEvent);

        // The new view is kept in mActionView so that onPause can dismiss it and so fire its
        // action.
        mActionView = ActionView
                .createText(this)
                .setup(formatableSuccessTemplate,
                       undoAction,
                       (view) -> {
                           // Maps the undoable type to its tracking value, with SAVE recorded as
                           // UNKNOWN.
                           TrackingEnums.TrackingUndoAction trackingUndoAction = null;
                           switch (type) {
                               case DELETE:
                               trackingUndoAction = TrackingEnums.TrackingUndoAction.DELETE;
                               break;
                               case MARK_AS_READ:
                               trackingUndoAction = TrackingEnums.TrackingUndoAction.MARK_AS_READ;
                               break;
                               case SAVE:
                               trackingUndoAction = TrackingEnums.TrackingUndoAction.UNKNOWN;
                               break;
                           }
                           TrackingManager.getInstance().trackUndoActionClicked(trackingUndoAction, getScreenName());
                           // Undo cancels the scheduled action in the service by the same itemKey
                           // used to fire it, then runs the local restore callback, then dismisses
                           // the view.
                           sendMessageToService(EngageItemStateActionSchedulerService.MSG_CANCEL_STATE_ACTION, new CancelStateActionEvent(itemKey));
                           if (action != null) action.execute();
                           view.dismiss();
                       })
                .showIn(getRootView())
                .setOnDismissListener((view, mDismissedByAction) -> {
                    // Any dismissal other than by the action fires the scheduled action at once
                    // in the service. SAVE never fires.
                    if (!mDismissedByAction && type != Constants.UndoableActionType.SAVE) {
                        if (itemKey != null) {
                            sendMessageToService(EngageItemStateActionSchedulerService.MSG_FIRE_STATE_ACTION, new FireStateActionEvent(itemKey));
                        }
                    }
                    // The holder is cleared only if it still points at this view, so a newer
                    // ActionView shown meanwhile keeps its reference.
                    if (view == mActionView) mActionView = null; // clean up holder reference
                });
    }


    // SERVICE

    protected void showChannelDisconnectedSnackbar() {
        // The disconnected snackbar is posted to mHandler and built half a second later, on the
        // root view passed to the runnable.
        mHandler.postDelayed(new SnackbarBuilder.ActivityRunnable(this) {
            @Override protected void run(View rootView) {
                SnackbarBuilder.buildChannelDisconnectedSnackbar(rootView).show();
            }
        }, 500);
    }

    /**
     * Static, so it holds no reference to an activity; it only uses the static TAG.
     */
    static class IncomingHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            // Logged only when App.needsLogging is set.
            FSLog.v(TAG, "handleMessage", App.needsLogging);
            // Only executed-action messages are handled here. The payload sits under "data", the same key
            // sendMessageToService uses, and is posted to EventBus on this handler's thread.
            switch (msg.what) {
                case EngageItemStateActionSchedulerService.MSG_ON_STATE_ACTION_EXECUTED:
                // Forward the event sent by the service to the event bus
                Bundle bundle = msg.getData();
                Serializable serializable = bundle.getSerializable("data");
                // Whatever object the service put under "data" is reposted as is, and EventBus
                // subscribers pick it up by its type.
                EventBus.getDefault().post(serializable);
                break;
                default:
                super.handleMessage(msg);
            }
        }
    }

    public void sendMessageToService(int event, Serializable serializable) {
        FSLog.v(TAG, "sendMessageToService", App.needsLogging);
        // Messages are not queued, so anything sent before the connection is made, or after it is
        // lost, is gone.
        if (!mIsBound || mService == null) return;

        try {
            // For example, firing the item with key k builds a Message whose what is
            // MSG_FIRE_STATE_ACTION and whose bundle holds FireStateActionEvent(k) under "data".
            Message msg = Message.obtain(null, event);
            Bundle bundle = new Bundle();
            bundle.putSerializable("data", serializable);
            msg.setData(bundle);
            // Lets the service send back executed-action messages, which IncomingHandler forwards.
            msg.replyTo = mMessenger;
            mService.send(msg);
        } catch (RemoteException e) {
            // A failed send is only logged; the caller gets no signal.
            FSLog.v(TAG, "sendMessageToService, RemoteException", App.needsLogging);
        }
    }

    private ServiceConnection mConnection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {
            FSLog.v(TAG, "onServiceConnected", App.needsLogging);
            // The service binder is wrapped in a Messenger, which is used at once to register this
            // activity as a client.
            mService = new Messenger(service);
            try {
                // Register this activity's messenger with the service
                Message msg = Message.obtain(null, EngageItemStateActionSchedulerService.MSG_REGISTER_CLIENT);
                msg.replyTo = mMessenger;
                mService.send(msg);
            } catch (RemoteException e) {
                FSLog.v(TAG, "onServiceConnected, RemoteException", App.needsLogging);
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName className) {
            FSLog.v(TAG, "onServiceDisconnected", App.needsLogging);
            // mIsBound stays true after a disconnect, so doUnbindService still unbinds later, and
            // any sends in between are dropped.
            mService = null;
        }

    };

    /**
     * Starting the service as well as binding it keeps the service running after this activity
     * unbinds.
     */
    protected void createEngageItemActionSchedulerService() {
        FSLog.v(TAG, "createEngageItemActionSchedulerService", App.needsLogging);
        Intent intent = new Intent(this, EngageItemStateActionSchedulerService.class);
        startService(intent);
        bindService(intent, mConnection, Context.BIND_AUTO_CREATE);
        mIsBound = true;
        FSLog.v(TAG, "boundService", App.needsLogging);
    }

    protected void checkIfServiceIsRunning() {
        FSLog.v(TAG, "checkIfServiceIsRunning", App.needsLogging);
        // Binds only to a service that is already running, so this path never starts it.
        if (EngageItemStateActionSchedulerService.isRunning()) {
            doBindService();
        }
    }

    private void doBindService() {
        FSLog.v(TAG, "doBindService", App.needsLogging);
        bindService(new Intent(this, EngageItemStateActionSchedulerService.class), mConnection, Context.BIND_AUTO_CREATE);
        mIsBound = true;
        FSLog.v(TAG, "boundService", App.needsLogging);
    }

    private void doUnbindService() {
        FSLog.v(TAG, "doUnbindService", App.needsLogging);
        // The flag guards against unbinding twice, since unbindService throws for a connection
        // that is not bound.
        if (mIsBound) {
            // Unregistering needs a connected mService; otherwise the unbind happens
            // without it.
            if (mService != null) {
                try {
                    // Unregister this activity's messenger from the service
                    Message msg = Message.obtain(null, EngageItemStateActionSchedulerService.MSG_UNREGISTER_CLIENT);
                    msg.replyTo = mMessenger;
                    mService.send(msg);
                } catch (RemoteException e) {
                }
            }
            // The unbind happens whether or not the unregister message could be sent.
            unbindService(mConnection);
            mIsBound = false;
            FSLog.v(TAG, "unboundService");
        }
    }

}
