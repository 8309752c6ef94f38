/*
 * Bound service that keeps pending mark-as-read and delete actions and runs them when a client
 * asks. Clients talk to it through Messenger messages whose what is one of the MSG_ codes and
 * whose Bundle holds the event under "data"; IncomingHandler registers reply Messengers and
 * stores, fires or cancels schedules keyed by the item's falcon id. Running an action issues the
 * network request and marks the schedule SENT. Success and error events then come back over
 * EventBus and are forwarded to every registered client as MSG_ON_STATE_ACTION_EXECUTED messages.
 */
package dk.melvono.falconengage.service;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

import de.greenrobot.event.EventBus;

import dk.melvono.falconcore.network.event.CoreErrorEvent;
import dk.melvono.falconcore.utils.FSLog;
import dk.melvono.falconengage.App;
import dk.melvono.falconengage.events.CancelStateActionEvent;
import dk.melvono.falconengage.events.FireAllStateActionsEvent;
import dk.melvono.falconengage.events.FireStateActionEvent;
import dk.melvono.falconengage.events.OnStateActionExecutedEvent;
import dk.melvono.falconengage.events.ScheduleStateActionEvent;
import dk.melvono.falconengage.models.EngageItem;
import dk.melvono.falconengage.network.Network;
import dk.melvono.falconengage.network.event.DeleteEngageItemEvent;
import dk.melvono.falconengage.network.event.MarkAsReadEngageItemEvent;
import dk.melvono.falconengage.tracking.TrackingUtils;
import dk.melvono.falconengage.utils.EngageItemActionSchedule;

import java.io.Serializable;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Bound service which keeps state actions scheduled by its clients and executes them on request,
 * reporting the results back to the registered clients.
 */
public class EngageItemStateActionSchedulerService extends Service {

    /**
     * Log tag shared with the static handler class.
     */
    private static String TAG = EngageItemStateActionSchedulerService.class.getName();
    /**
     * Process-wide flag: true from onCreate until onDestroy.
     */
    private static boolean isRunning = false;

    /**
     * Reply Messengers of registered clients; registering twice adds a duplicate, and a client is
     * pruned only when a send to it fails.
     */
    private ArrayList<Messenger> mClients = new ArrayList<>();
    /**
     * Holds one schedule per item, keyed by the item's falcon id, so scheduling the same item
     * again replaces the earlier schedule without running it; the map is null until onCreate.
     */
    private HashMap<String, EngageItemActionSchedule> stateActions;

    /**
     * Handler of incoming messages from clients.
     */
    static class IncomingHandler extends Handler {

        /**
         * A weak reference lets the service be collected while messages are still queued; once it
         * is gone, incoming messages are dropped.
         */
        private final WeakReference<EngageItemStateActionSchedulerService> mService;

        IncomingHandler(EngageItemStateActionSchedulerService service) {
            mService = new WeakReference<>(service);
        }


        @Override
        public void handleMessage(Message msg) {
            int what = msg.what;

            FSLog.v(TAG, "handleMessage", App.needsLogging);
            FSLog.v(TAG, "handleMessage.msg.what: " + msg.what, App.needsLogging);

            EngageItemStateActionSchedulerService service = mService.get();

            FSLog.v(TAG, "handleMessage (service != null) " + String.valueOf(service != null), App.needsLogging);

            // If the service is gone nothing happens, not even the default handling.
            if (service != null) {
                ArrayList<Messenger> clients = service.getClients();
                HashMap<String, EngageItemActionSchedule> stateActions = service.getStateActions();

                switch (what) {
                    case MSG_REGISTER_CLIENT:
                        // msg.replyTo is the client's own Messenger, which sendMessageToUI uses
                        // later.
                        clients.add(msg.replyTo);
                        break;

                    case MSG_UNREGISTER_CLIENT:
                        // Removes one matching entry, so a client registered twice stays
                        // registered once.
                        clients.remove(msg.replyTo);
                        break;

                    case MSG_SCHEDULE_STATE_ACTION:
                        ScheduleStateActionEvent scheduleStateActionEvent = (ScheduleStateActionEvent) msg.getData().getSerializable("data");
                        if (scheduleStateActionEvent != null) {
                            // Storing runs nothing yet; the request goes out only on a fire
                            // message.
                            stateActions.put(scheduleStateActionEvent.getActionSchedule().getItem().getFalcon().getId(),
                                    scheduleStateActionEvent.getActionSchedule());
                        }
                        break;

                    case MSG_FIRE_STATE_ACTION:
                        FireStateActionEvent fireStateActionEvent = (FireStateActionEvent) msg.getData().getSerializable("data");
                        if (fireStateActionEvent != null) {
                            // A missing id yields null, which executeAction ignores; the entry is
                            // removed after running, so firing the same id twice sends it once.
                            service.executeAction(stateActions.get(fireStateActionEvent.getEngageItemId()));

                            stateActions.remove(fireStateActionEvent.getEngageItemId());
                        }
                        break;

                    case MSG_FIRE_ALL_STATE_ACTIONS:
                        FireAllStateActionsEvent fireAllStateActionsEvent = (FireAllStateActionsEvent) msg.getData().getSerializable("data");
                        if (fireAllStateActionsEvent != null) {

                            boolean isAppBeingKilled = fireAllStateActionsEvent.isAppBeingKilled();
                            // Removing through the iterator empties the map without a
                            // ConcurrentModificationException; the run order follows HashMap
                            // iteration and is unspecified.
                            Iterator<Map.Entry<String, EngageItemActionSchedule>> iterator = stateActions.entrySet().iterator();
                            while (iterator.hasNext()) {
                                service.executeAction(iterator.next().getValue());
                                iterator.remove();
                            }

                            // stopSelf comes only after every pending action has been issued.
                            if (isAppBeingKilled) {
                                service.stopSelf();
                            }
                        }
                        break;

                    case MSG_CANCEL_STATE_ACTION:
                        CancelStateActionEvent cancelStateActionEvent = (CancelStateActionEvent) msg.getData().getSerializable("data");
                        if (cancelStateActionEvent != null) {
                            // Cancelling drops the schedule without any network call.
                            stateActions.remove(cancelStateActionEvent.getEngageItemId());
                        }
                        break;

                    default:
                        // Unknown codes fall through to Handler's default handling.
                        super.handleMessage(msg);
                }
            }
        }

    }

    public static boolean isRunning() {
        return isRunning;
    }

    /**
     * Returns the live list, which the handler mutates directly.
     */
    public ArrayList<Messenger> getClients() {
        return mClients;
    }

    /**
     * Live map, mutated directly by the handler.
     */
    public HashMap<String, EngageItemActionSchedule> getStateActions() {
        return stateActions;
    }

    /**
     * Target we publish for clients to send messages to IncomingHandler.
     */
    private final Messenger mMessenger = new Messenger(new IncomingHandler(this));

    /**
     * When binding to the service, we return an interface to our messenger
     * for sending messages to the service.
     */
    @Override
    public IBinder onBind(Intent intent) {
        FSLog.v(TAG, "onBind", App.needsLogging);
        // Every binding client gets the same Messenger and therefore the same handler.
        return mMessenger.getBinder();
    }

    /**
     * Sends a message to the UI. Setting the {@link android.os.Message#what} (message type)
     * and a serializable object as data.
     * The UI should receive it through a {@link android.os.Handler}
     *
     * @param type message type
     * @param data data
     */
    private void sendMessageToUI(int type, Serializable data) {

        FSLog.v(TAG, "sendMessageToUI", App.needsLogging);

        // Iterating backwards lets remove(i) drop a dead client without shifting the entries still
        // to visit; for example, with three clients a failure at index 1 still leaves index 0
        // valid next.
        for (int i = mClients.size() - 1; i >= 0; i--) {
            try {
                // A separate Bundle and Message is built for each client.
                Bundle bundle = new Bundle();
                bundle.putSerializable("data", data);

                Message msg = Message.obtain(null, type);
                msg.setData(bundle);

                mClients.get(i).send(msg);

            } catch (RemoteException e) {
                // RemoteException means the client can no longer be reached, so it is dropped from
                // the list.
                mClients.remove(i);
            }
        }
    }

    /**
     * Message codes shared with clients: 1 to 6 arrive from them, and 7 is sent back with an
     * OnStateActionExecutedEvent.
     */
    public static final int MSG_REGISTER_CLIENT = 1;
    public static final int MSG_UNREGISTER_CLIENT = 2;
    public static final int MSG_SCHEDULE_STATE_ACTION = 3;
    public static final int MSG_FIRE_STATE_ACTION = 4;
    public static final int MSG_FIRE_ALL_STATE_ACTIONS = 5;
    public static final int MSG_CANCEL_STATE_ACTION = 6;
    public static final int MSG_ON_STATE_ACTION_EXECUTED = 7;

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        FSLog.v(TAG, "Received start id " + startId + ": " + intent, App.needsLogging);

        return START_STICKY; // run until explicitly stopped.
    }


    @Override
    public void onCreate() {
        super.onCreate();

        FSLog.v(TAG, "onCreate", App.needsLogging);

        // The map is created here, before onBind hands out the Messenger that delivers messages to
        // the handler.
        stateActions = new HashMap<>();

        // Registration is what lets the onEvent methods below receive the network results.
        EventBus.getDefault().register(this);

        isRunning = true;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        FSLog.v(TAG, "onDestroy", App.needsLogging);

        EventBus.getDefault().unregister(this);

        isRunning = false;
    }


    /**
     * Success of a mark-as-read request is reported to all clients, not only the one that fired
     * it.
     */
    public void onEvent(MarkAsReadEngageItemEvent event) {
        OnStateActionExecutedEvent onStateActionExecutedEvent = OnStateActionExecutedEvent.buildOnStateActionExecutedEvent(
                true, EngageItemActionSchedule.StateAction.MARK_AS_READ, event.getEngageItemId());

        sendMessageToUI(MSG_ON_STATE_ACTION_EXECUTED, onStateActionExecutedEvent);
    }

    public void onEvent(DeleteEngageItemEvent event) {
        OnStateActionExecutedEvent onStateActionExecutedEvent = OnStateActionExecutedEvent.buildOnStateActionExecutedEvent(
                true, EngageItemActionSchedule.StateAction.DELETE, event.getEngageItemId());

        sendMessageToUI(MSG_ON_STATE_ACTION_EXECUTED, onStateActionExecutedEvent);
    }

    /**
     * Failures of the two request types become an OnStateActionExecutedEvent with false; other
     * request ids are ignored here.
     */
    public void onEvent(CoreErrorEvent event) {
        int requestId = event.getRequestId();
        if (requestId == CoreErrorEvent.REQUEST_MARKASREADENGAGEITEM ||
                requestId == CoreErrorEvent.REQUEST_DELETEENGAGEITEM) {

            // The error carries the item id in its UUID field.
            String engageItemId = event.getUUID();

            // Only these two requests reach this point, so action is always set before use.
            EngageItemActionSchedule.StateAction action = null;

            switch (event.getRequestId()) {
                case CoreErrorEvent.REQUEST_MARKASREADENGAGEITEM: {
                    action = EngageItemActionSchedule.StateAction.MARK_AS_READ;
                }
                break;

                case CoreErrorEvent.REQUEST_DELETEENGAGEITEM: {
                    action = EngageItemActionSchedule.StateAction.DELETE;
                }
                break;
            }

            OnStateActionExecutedEvent onStateActionExecutedEvent = OnStateActionExecutedEvent.buildOnStateActionExecutedEvent(
                    false, action, engageItemId);

            sendMessageToUI(MSG_ON_STATE_ACTION_EXECUTED, onStateActionExecutedEvent);
        }
    }

    // PRIVATE

    private void executeAction(EngageItemActionSchedule actionSchedule) {
        // A null schedule, meaning nothing was stored for the id, is ignored, and only SCHEDULED
        // schedules run, so one already SENT is not sent again.
        if (actionSchedule != null) {
            if (actionSchedule.getScheduleState() == EngageItemActionSchedule.ScheduleState.SCHEDULED) {
                EngageItem engageItem = actionSchedule.getItem();

                switch (actionSchedule.getStateAction()) {
                    case MARK_AS_READ: {
                        Network.markAsReadEngageItem(engageItem,
                                TrackingUtils.buildContentMarkedAsReadTrackingCallback(engageItem, actionSchedule.getScreen()));
                    }
                    break;

                    case DELETE: {
                        // Delete needs the item's id, content id, parent id and network from its
                        // falcon data.
                        Network.deleteEngageItem(engageItem.getFalcon().getId(),
                                engageItem.getFalcon().getContentId(),
                                engageItem.getFalcon().getParentId(),
                                engageItem.getFalcon().getNetwork(),
                                TrackingUtils.buildMessageDeletedTrackingCallback(engageItem, actionSchedule.getScreen()));
                    }
                    break;
                }

                // SENT is set as soon as the request is issued, before its result arrives; the
                // outcome reaches clients through the EventBus handlers above.
                actionSchedule.setScheduleState(EngageItemActionSchedule.ScheduleState.SENT);
            }
        }
    }

}
