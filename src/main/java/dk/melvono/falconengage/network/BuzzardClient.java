/*
 * Keeps one WebSocket connection to the chat backend alive as an Android service, joins the user's
 * room, answers text-level pings and tracks other users' state messages per item. start() launches
 * the service, onStartCommand stores the ids and connect() runs ConnectTask in the background. On
 * success the library calls onConnected, which joins the room; on failure a private bus event
 * schedules a retry every 5 s. Incoming text is parsed by Gson into SocketEvent. State messages
 * are kept in mActiveStateEvents under the service's lock and broadcast as OnStateUpdateEvent;
 * editing states expire 30 s after their last update. onDestroy sets a flag that stops all further
 * reconnects.
 */
package dk.melvono.falconengage.network;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.IBinder;
import android.text.TextUtils;
import android.util.SparseArray;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.neovisionaries.ws.client.WebSocket;
import com.neovisionaries.ws.client.WebSocketException;
import com.neovisionaries.ws.client.WebSocketFactory;
import com.neovisionaries.ws.client.WebSocketFrame;
import com.neovisionaries.ws.client.WebSocketListener;
import com.neovisionaries.ws.client.WebSocketState;

import de.greenrobot.event.EventBus;

import dk.melvono.falconcore.network.CoreNetwork;
import dk.melvono.falconengage.App;
import dk.melvono.falconengage.network.event.GetUserEvent;
import dk.melvono.falconengage.network.event.OnConnectedToBuzzardEvent;
import dk.melvono.falconengage.network.event.OnMessageSocketEvent;
import dk.melvono.falconengage.network.event.OnStateUpdateEvent;
import dk.melvono.falconengage.network.event.RequestStateEvent;
import dk.melvono.falconengage.network.socketevent.SendSocketEvent;
import dk.melvono.falconengage.network.socketevent.SocketEvent;
import dk.melvono.falconengage.network.socketevent.SocketEventFactory;

import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

import timber.log.Timber;

public class BuzzardClient extends Service implements WebSocketListener {

    /**
     * Extra keys for the start intent; onStartCommand reads them back.
     */
    private static final String ARG_USER_ID = "user_id";
    private static final String ARG_ROOM_ID = "room_id";

    /**
     * Default host, used when CoreNetwork has no override for the socket URL; it is also the only
     * part of the URL that gets logged.
     */
    public static final String WEB_SOCKET_HOST = "app.chatservice.example";
    /**
     * Heartbeat markers sent as quoted text messages, not as WebSocket frames; the pong echoes the
     * ping's numeric id.
     */
    private static final String PING = "primus::ping::";
    private static final String PONG = "primus::pong::";

    /**
     * A retry is scheduled while mRetryAttempt <= 100, so up to 101 retries follow a series of
     * failures before the service stops itself. A successful connect resets the count.
     */
    public static final int RECONNECT_INTERVAL = 5000;
    public static final int MAXIMUM_RETRY = 100;
    /**
     * An editing state is dropped this many milliseconds after its latest update unless another
     * update arrives.
     */
    private static final int EDIT_DEBOUNCE_DELAY = 30000;

    /**
     * Static, so it describes the process's one service instance; start() checks it.
     */
    private static boolean sIsRunning;

    /**
     * mRoomId is stamped on every outgoing event; mCurrentRoom is the room the server confirmed
     * with a JOIN reply, and it is cleared on disconnect.
     */
    private String mUserId, mRoomId, mCurrentRoom;
    private Handler mHandler;
    private WebSocket mSocket;

    private int mRetryAttempt;
    /**
     * Never reset once true, because a destroyed service instance is not reused.
     */
    private boolean mIsServiceBeingKilled = false;

    private Gson mGson;

    /**
     * Latest state event from other users, keyed by event identifier; written on the socket thread
     * and the main thread.
     */
    private final SparseArray<SocketEvent> mActiveStateEvents = new SparseArray<>();

    public static void start(Context context, String userId, String roomId) {
        // sIsRunning is process-wide and set in onCreate. While the service lives, further calls
        // are ignored; the running service takes new user and room ids from GetUserEvent.
        if (!sIsRunning) {
            Timber.d("Starting buzzard client...");
            Intent intent = new Intent(context, BuzzardClient.class);
            intent.putExtra(ARG_USER_ID, userId);
            intent.putExtra(ARG_ROOM_ID, roomId);
            // On newer Android versions startService throws IllegalStateException while the app
            // may not start services; it is logged and the start is skipped.
            try {
                context.startService(intent);
            } catch (IllegalStateException e) {
                Timber.e(e);
            }
        }
    }

    public static void stop(Context context) {
        Timber.d("Stopping buzzard client...");
        // Teardown happens in onDestroy.
        context.stopService(new Intent(context, BuzzardClient.class));
    }

    @Override
    public void onCreate() {
        super.onCreate();
        sIsRunning = true;
        Timber.d("Creating buzzard client (id: %s)...", System.identityHashCode(this));
        // onCreate runs on the main thread, so retries run there too.
        mHandler = new Handler();
        EventBus.getDefault().register(this);
        // Only @Expose fields of SocketEvent are read or written, in both directions.
        mGson = new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create();
        mRetryAttempt = 0;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // With a null intent no ids are read and no connection is started.
        if (intent != null) {
            mUserId = intent.getStringExtra(ARG_USER_ID);
            mRoomId = intent.getStringExtra(ARG_ROOM_ID);
            Timber.d("Service started. User id: %s, Room id: %s", mUserId, mRoomId);
            connect();
        }

        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        sIsRunning = false;
        Timber.d("Destroying buzzard client... (id: %s)", System.identityHashCode(this));
        // Set before disconnect() so the library's disconnect callback sees it and does not
        // reconnect.
        mIsServiceBeingKilled = true;
        EventBus.getDefault().unregister(this);
        // Pending edit expiries would otherwise fire after the service is gone.
        mEditDebounceHandler.removeCallbacksAndMessages(null);
        disconnect();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    private void connect() {
        // Drops the current socket and any scheduled retry before a new attempt.
        disconnect();
        if (!mIsServiceBeingKilled) {
            // The blocking connect must not run on the main thread.
            new ConnectTask(this).execute();
        }
    }

    private void disconnect() {
        if (mSocket != null) {
            Timber.d("Disconnecting...");
            mSocket.disconnect();
            mSocket = null;
        }

        if (mHandler != null) {
            mHandler.removeCallbacks(mRetryRunnable);
        }
    }

    private void join() {
        // sendSocketEvent overwrites the user and room, so the join goes to mRoomId.
        SocketEvent event = SocketEventFactory.buildJoinEvent();
        sendSocketEvent(event);
        Timber.d("Joining room: %s...", event.getRoom());
    }

    /**
     * Called on the library's thread while socket.connect() is still running in ConnectTask.
     */
    private void onConnected(WebSocket webSocket) {
        mSocket = webSocket;
        // A connection that completes after the service was destroyed is closed at once.
        if (mIsServiceBeingKilled) {
            disconnect();
            return;
        }
        // A later series of failures gets the full retry budget again.
        mRetryAttempt = 0;
        // Without an organization id there is nothing to join yet; GetUserEvent triggers the join
        // once the user is known.
        if (!TextUtils.isEmpty(App.data.getUserEnvironment().getOrgId())) {
            join();
        }
    }

    /**
     * A null item id makes sendOnStateUpdateEvent post an empty update covering every item, so
     * listeners drop the states they show. The reconnect starts at once, without the retry delay.
     */
    private synchronized void onDisconnected() {
        mCurrentRoom = null;
        mActiveStateEvents.clear();
        sendOnStateUpdateEvent(null);
        if (!mIsServiceBeingKilled) {
            connect();
        }
    }

    /**
     * Runs on the main thread: the event is posted from onPostExecute and delivered on the posting
     * thread.
     */
    private void onConnectionFailed() {
        if (mRetryAttempt <= MAXIMUM_RETRY) {
            mRetryAttempt++;

            if (mHandler != null) {
                mHandler.postDelayed(mRetryRunnable, RECONNECT_INTERVAL);
            }
        } else {
            Timber.d("Max reconnect attempts reached. Stopping...");
            stopSelf();
        }
    }

    private void handleIncomingMessage(WebSocket websocket, String string) {
        try {
            if (!TextUtils.isEmpty(string)) {
                // A ping is recognized anywhere in the text; everything else is taken as JSON. Any
                // exception, including a parse error, is logged and the message is dropped.
                if (string.contains(PING)) {
                    handlePing(websocket, string);
                } else {
                    SocketEvent event = mGson.fromJson(string, SocketEvent.class);
                    if (event != null) {
                        handleIncomingEvent(event);
                    }
                }
            }
        } catch (Exception e) {
            Timber.e(e, "Could not handle incoming message");
        }
    }

    private void handlePing(WebSocket webSocket, String string) {
        // Example: "\"primus::ping::42\"" becomes "primus::ping::42" after stripping the quotes,
        // then "42", and the reply is "\"primus::pong::42\"". A non-numeric id throws, and the
        // caller catches it.
        String pingId = StringUtils.strip(string, "\"").substring(PING.length());
        sendMessage(webSocket, StringUtils.wrap(PONG + Long.parseLong(pingId), "\""));
    }

    /**
     * The state map is used on the socket's thread and on the main thread, so the methods that
     * use it hold the service's lock.
     */
    private synchronized void handleIncomingEvent(SocketEvent event) {
        SocketEvent.Action action = event.getAction();

        // Events without an action, and actions not listed, are ignored.
        if (action != null) {
            switch (action) {
                case VERSION:
                    Timber.d("Version: %s", event.getVersion());
                    break;
                case JOIN:
                    mCurrentRoom = event.getRoom();
                    Timber.d("Joined room: %s", mCurrentRoom);
                    EventBus.getDefault().post(new OnConnectedToBuzzardEvent(mCurrentRoom));
                    break;
                case MESSAGE:
                    SocketEvent.Message message = event.getMessage();
                    // The user's own messages are skipped completely: they are neither stored nor
                    // forwarded.
                    if (message != null && !TextUtils.equals(message.getUserId(), mUserId)) {
                        switch (message.getType()) {
                            case STATE:
                                // A remove event deletes the entry. Any other event replaces the
                                // entry for its identifier, and listeners for that item are then
                                // sent the new snapshot.
                                int eventId = event.getEventIdentifier();
                                if (event.isRemove()) {
                                    mActiveStateEvents.remove(eventId);
                                } else {
                                    mActiveStateEvents.put(eventId, event);
                                    if (event.getMessage().getNotification() == SocketEvent.Message.Notification.EDITING) {
                                        handleIncomingEditEvent(event);
                                    }
                                }
                                sendOnStateUpdateEvent(message.getItemId());
                                break;
                        }

                        // Every message from another user is forwarded, including STATE messages
                        // already handled above.
                        EventBus.getDefault().post(new OnMessageSocketEvent(message));
                    }
                    break;
            }
        }
    }

    /**
     * There is one expiry runnable per event identifier. A repeated edit reuses it and restarts
     * the 30-s timer. When the timer fires, it drops the state and the runnable and notifies
     * listeners for that item. Called with the service's lock held.
     */
    private void handleIncomingEditEvent(final SocketEvent event) {
        final int eventId = event.getEventIdentifier();
        final String itemId = event.getMessage().getItemId();
        Runnable callback = mEditDebounceRunnables.get(eventId);
        if (callback != null) {
            Timber.d("Debouncing edit event delay (%s)", itemId);
            mEditDebounceHandler.removeCallbacks(callback);
        } else {
            // Captures the id and item of the first edit for this identifier.
            callback = () -> {
                Timber.d("Edit event expired (%s)", itemId);
                // The expiry runs on the main thread, while other changes come from the socket
                // thread, so it takes the same lock.
                synchronized (BuzzardClient.this) {
                    mActiveStateEvents.remove(eventId);
                    mEditDebounceRunnables.remove(eventId);
                }
                sendOnStateUpdateEvent(itemId);
            };
        }
        mEditDebounceRunnables.put(eventId, callback);
        mEditDebounceHandler.postDelayed(callback, EDIT_DEBOUNCE_DELAY);
    }

    private void sendSocketEvent(SocketEvent event) {
        sendSocketEvent(mSocket, event);
    }

    private void sendSocketEvent(WebSocket websocket, SocketEvent event) {
        // Every outgoing event is stamped with the ids from the start intent or the latest user,
        // overwriting whatever the caller set.
        event.setUserId(mUserId);
        event.setRoom(mRoomId);
        // Serialized with the same Gson, so only @Expose fields are sent.
        sendMessage(websocket, mGson.toJson(event, SocketEvent.class));
    }

    private void sendMessage(WebSocket websocket, String string) {
        // Nothing is queued: without an open socket the message is lost.
        if (websocket != null) {
            Timber.d("Send: %s", string);
            websocket.sendText(string);
        } else {
            Timber.e("Could not send message, socket was null");
        }
    }

    @Override
    public void onStateChanged(WebSocket websocket, WebSocketState webSocketState) {
        Timber.d("State: %s", webSocketState);
    }

    @Override
    public void onConnected(WebSocket websocket, Map<String, List<String>> stringListMap) {
        Timber.d("Connected");
        onConnected(websocket);
    }

    @Override
    public void onConnectError(WebSocket websocket, WebSocketException e) {
        // Only logged; a failed connect throws inside ConnectTask, which reports the failure.
        Timber.e(e);
    }

    @Override
    public void onDisconnected(WebSocket websocket, WebSocketFrame serverCloseFrame, WebSocketFrame clientCloseFrame, boolean closedByServer) {
        Timber.d("Disconnected. Closed by server: %b", closedByServer);
        // A late close callback from an older socket must not clear a newer one.
        if (mSocket == websocket) {
            mSocket = null;
        }
        onDisconnected();
    }

    @Override
    public void onTextMessage(WebSocket websocket, String s) {
        Timber.d("Receive: %s", s);

        if (s != null) {
            // Runs on the library's reading thread.
            handleIncomingMessage(websocket, s);
        }
    }

    @Override
    public void onError(WebSocket websocket, WebSocketException e) {
        Timber.e(e, "Error");
    }

    @Override
    public void onFrameError(WebSocket websocket, WebSocketException e, WebSocketFrame webSocketFrame) {
        Timber.e(e, "Frame message error");
    }

    @Override
    public void onMessageError(WebSocket websocket, WebSocketException e, List<WebSocketFrame> list) {
        Timber.e(e, "Message error");
    }

    @Override
    public void onTextMessageError(WebSocket websocket, WebSocketException e, byte[] bytes) {
        Timber.e(e, "Text message error");
    }

    @Override
    public void onSendError(WebSocket websocket, WebSocketException e, WebSocketFrame webSocketFrame) {
        Timber.e(e, "Send error");
    }

    @Override
    public void onUnexpectedError(WebSocket websocket, WebSocketException e) {
        Timber.e(e, "Unexpected error");
    }

    @Override
    public void handleCallbackError(WebSocket websocket, Throwable throwable) {
        Timber.e(throwable, "Callback error");
    }

    @Override
    public void onFrame(WebSocket websocket, WebSocketFrame webSocketFrame) {
    }

    @Override
    public void onContinuationFrame(WebSocket websocket, WebSocketFrame webSocketFrame) {
    }

    @Override
    public void onTextFrame(WebSocket websocket, WebSocketFrame webSocketFrame) {
    }

    @Override
    public void onBinaryFrame(WebSocket websocket, WebSocketFrame webSocketFrame) {
    }

    @Override
    public void onCloseFrame(WebSocket websocket, WebSocketFrame webSocketFrame) {
    }

    @Override
    public void onPingFrame(WebSocket websocket, WebSocketFrame webSocketFrame) {
    }

    @Override
    public void onPongFrame(WebSocket websocket, WebSocketFrame webSocketFrame) {
    }

    @Override
    public void onBinaryMessage(WebSocket websocket, byte[] bytes) {
    }

    @Override
    public void onFrameSent(WebSocket websocket, WebSocketFrame webSocketFrame) {
    }

    @Override
    public void onFrameUnsent(WebSocket websocket, WebSocketFrame webSocketFrame) {
    }

    /**
     * Delivered on the main thread, because onPostExecute posts it there.
     */
    public void onEvent(OnConnectionFailedEvent event) {
        onConnectionFailed();
    }

    /**
     * Other components send over the socket by posting SendSocketEvent to the bus.
     */
    public void onEvent(SendSocketEvent event) {
        sendSocketEvent(event.getEvent());
    }

    /**
     * Answers with the current snapshot for the item, or for all items when the id is null.
     */
    public void onEvent(RequestStateEvent event) {
        sendOnStateUpdateEvent(event.getItemId());
    }

    public void onEvent(GetUserEvent event) {
        // Events are stamped with the current user and organization from now on. Rejoin if
        // organization has changed
        mUserId = event.getResponse().getId();
        mRoomId = event.getResponse().getOrgId();
        // Without an open socket, onConnected does the join later.
        if (mSocket != null && !TextUtils.equals(mCurrentRoom, mRoomId)) {
            join();
        }
    }

    /**
     * A null itemId collects every stored message; otherwise only those for that item are
     * collected. The bus post happens while the lock is still held.
     */
    private synchronized void sendOnStateUpdateEvent(String itemId) {
        OnStateUpdateEvent event = new OnStateUpdateEvent(itemId);

        for (int i = 0; i < mActiveStateEvents.size(); i++) {
            SocketEvent.Message message = mActiveStateEvents.get(mActiveStateEvents.keyAt(i)).getMessage();
            if (message != null && (itemId == null || itemId.equals(message.getItemId()))) {
                event.addMessage(message);
            }
        }

        Timber.d("Sending state update event for item: %s, count: %d", itemId == null ? "any" : itemId, event.getMessages().size());
        EventBus.getDefault().post(event);
    }

    /**
     * Created with the instance on the main thread, so expiries run there.
     */
    private final Handler mEditDebounceHandler = new Handler();
    private final SparseArray<Runnable> mEditDebounceRunnables = new SparseArray<>();

    /**
     * Posted by onConnectionFailed with a delay; disconnect() removes it.
     */
    private Runnable mRetryRunnable = () -> {
        Timber.d("Reconnecting (attempt %d)...", mRetryAttempt);
        connect();
    };

    /**
     * Private marker that carries a failure from ConnectTask back to the service through the bus.
     */
    private static class OnConnectionFailedEvent {
    }

    /**
     * Static, so it holds only the listener reference it is given, not the outer service.
     */
    private static class ConnectTask extends AsyncTask<Void, Void, Boolean> {

        private final WebSocketListener mListener;

        ConnectTask(WebSocketListener listener) {
            mListener = listener;
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            String urlString = Uri.parse(CoreNetwork.getServerURL("SOCKET_URL_KEY", "wss://" + WEB_SOCKET_HOST)).buildUpon()
                    .appendPath("buzzard")
                    .appendQueryParameter("token", AuthHelper.getAccessToken())
                    .build()
                    .toString();

            try {
                WebSocket socket = new WebSocketFactory().createSocket(urlString);
                socket.addListener(mListener);
                // The URL carries the access token, so only the host is logged
                Timber.d("Connecting... (%s)", WEB_SOCKET_HOST);
                // Blocks until the handshake finishes; the library's onConnected callback fires
                // before this returns, and any failure lands in the catch.
                socket.connect();
                return true;
            } catch (Exception e) {
                Timber.e(e);
                return false;
            }
        }

        @Override
        protected void onPostExecute(Boolean success) {
            // Only failures are reported; success is already handled through the listener.
            if (!success) {
                EventBus.getDefault().post(new OnConnectionFailedEvent());
            }
        }
    }
}
