/*
 * Singleton client for the room hubs, driven partly by callers and partly by WAMP callbacks.
 * Discovery blocks: discoverHubs probes every address behind a name for hub.info, and
 * discoverRooms asks one hub for hub.rooms and replaces rooms. connectToRoom builds the room's
 * client and watches its status; connect(roomName) then calls room.join. onJoined copies the room
 * into SessionState, applies the presenter list, subscribes to the room's topics and starts the
 * one-second timer. closeSession, disconnect and resetParameters all tear down through closeClient
 * and then clearRoomState, and the closing flag blocks reconnects and late joins.
 */
package si.ralvelix.hhone.singleton;

import android.os.Handler;
import android.os.Looper;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.JsonNodeFactory;
import com.squareup.otto.Subscribe;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import java.net.InetAddress;
import java.net.URI;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Timer;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.ReentrantLock;

import rx.Observable;
import rx.Subscription;
import rx.schedulers.Schedulers;

import si.ralvelix.hhone.events.ByteStringDecoder;
import si.ralvelix.hhone.events.DiscoveryEvent;
import si.ralvelix.hhone.events.EventBus;
import si.ralvelix.hhone.events.UserInteractionEvent;
import si.ralvelix.hhone.events.UserInterfaceEvent;
import si.ralvelix.hhone.utils.RoomInfo;
import si.ralvelix.hhone.utils.TransmissionParameters;

import ws.wamp.jawampa.ApplicationError;
import ws.wamp.jawampa.Reply;
import ws.wamp.jawampa.WampClient;
import ws.wamp.jawampa.WampClientBuilder;
import ws.wamp.jawampa.transport.netty.NettyWampClientConnectorProvider;

/**
 * The room hub's client: finds hubs and their rooms, joins a room (realm "room.&lt;id&gt;" on the
 * hub's router, ws://ADDRESS:HUB_PORT/hub) and keeps the room's presenters, lock and heartbeat.
 * Room keys (in rooms, and lastRoomKey) are "ws://ADDRESS:HUB_PORT/hub#&lt;realm&gt;".
 */
public class SessionManager {
    public enum ApplicationType {
        MOBILE, TV, VIEWER, VIDEO_RECEIVER
    }

    /**
     * Not final: hubUrl and start read it on every call, so a change affects only URLs built
     * afterwards, and room keys built earlier keep the old port.
     */
    public static int HUB_PORT = 8089;
    static final String HUB_REALM = "hub";
    /**
     * Bounds each blocking wait (hub connection, hub.info, hub.rooms). When it passes,
     * toBlocking().first() throws a timeout, which askHubName and discoverRooms catch and treat as
     * no hub.
     */
    static final long WAIT_SECONDS = 5;

    static Logger logger = LoggerFactory.getLogger(SessionManager.class);
    static ReentrantLock lock = new ReentrantLock();
    static ReentrantLock stopLock = new ReentrantLock();
    public static ReentrantLock connectionLock = new ReentrantLock();
    private static SessionManager instance;

    public ApplicationType applicationType = ApplicationType.MOBILE;
    public boolean connected;
    public boolean stopped;
    public boolean inBackground;
    public boolean reconnecting;
    public boolean keyboardRequested;
    boolean sessionInactive;
    boolean autoRestart;
    boolean sessionOpen;
    boolean closing;
    boolean resetPending;

    public final ReentrantLock roomsLock = new ReentrantLock();
    public final Map<String, RoomInfo> rooms = new HashMap<>();
    public final ReentrantLock hubsLock = new ReentrantLock();
    public final Map<String, String> hubs = new HashMap<>();
    final ReentrantLock pendingLock = new ReentrantLock();
    final ReentrantLock timeLock = new ReentrantLock();
    final ReentrantLock presentersLock = new ReentrantLock();
    final List<Object> pendingItems = new ArrayList<>();
    long lastActivityMillis;
    /**
     * Version of the last presenter list applied. The value -1 lets the first list through even
     * when it carries no version (read as 0), and connectToRoom sets it back to -1 so a new room's
     * lists are not judged against the old room's.
     */
    long presentersVersion = -1;

    /**
     * client and sessionState name the same SessionState object as state, so writes through any of
     * them are seen through all three.
     */
    final SessionState state = SessionState.getInstance();
    final SessionState client = state;
    final SessionState sessionState = state;
    final SessionConnection connection = new SessionConnection();

    /** Key of the room last asked for; KeyboardFragment joins it again with the typed passcode. */
    public String lastRoomKey;
    String lastHubName;
    /**
     * Passcode of the last successful join; onJoinRefused empties state.pin, so reconnect restores
     * it from here.
     */
    String joinedPin = "";
    private Timer timer;
    private final List<Subscription> subscriptions = new ArrayList<>();

    public static synchronized SessionManager getInstance() {
        if (instance == null) instance = new SessionManager();
        return instance;
    }

    private SessionManager() {
        // The scheduler lives in the shared SessionState and is created only once; since it has
        // one thread, callbacks observed on it run one at a time in arrival order.
        if (state.scheduler == null) {
            state.scheduler = Schedulers.from(Executors.newSingleThreadExecutor());
        }
        // Off the main thread, registration is posted to the main looper, so it happens after the
        // constructor returns and events posted before then do not reach this object.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            EventBus.getBus().register(this);
        } else {
            new Handler(Looper.getMainLooper()).post(new BusRegistration(this));
        }
    }

    static String hubUrl(String host) {
        // Drops an IPv6 zone suffix after '%' and brackets any literal containing ':', so a::b%z
        // becomes [a::b], followed by port HUB_PORT and path /hub.
        String address = host.split("%")[0];
        return "ws://" + (address.contains(":") ? "[" + address + "]" : address) + ":" + HUB_PORT + "/hub";
    }

    // opens the realm "hub" at host; null when no hub answers there
    WampClient openHub(String host) throws Exception {
        // A single attempt with no reconnects, so a missing hub ends in a disconnected state
        // instead of retrying.
        WampClient hub = new WampClientBuilder()
                .withConnectorProvider(new NettyWampClientConnectorProvider())
                .withUri(hubUrl(host))
                .withRealm(HUB_REALM)
                .withNrReconnects(0)
                .build();
        hub.open();
        // HubStatusFilter skips intermediate states, so this blocks until the connection is up or
        // has failed with a reason; after WAIT_SECONDS it throws to the caller instead.
        WampClient.State status = hub.statusChanged().filter(new HubStatusFilter())
                .timeout(WAIT_SECONDS, TimeUnit.SECONDS).toBlocking().first();
        if (status instanceof WampClient.ConnectedState) {
            return hub;
        }
        hub.close();
        return null;
    }

    String askHubName(String host) {
        WampClient hub = null;
        try {
            hub = openHub(host);
            // Any failure (no hub, timeout, error reply) yields null; the finally closes a
            // connected hub whether or not hub.info answered.
            return hub == null ? null : hub.call("hub.info", String.class).timeout(WAIT_SECONDS, TimeUnit.SECONDS).toBlocking().first();
        } catch (Exception e) {
            return null;
        } finally {
            if (hub != null) hub.close();
        }
    }

    /**
     * Every address the name of address stands for (address itself when it carries no name) goes
     * into addresses; with askHub, the hub answering at each new one goes into results (name to address).
     */
    void getAddressesFromName(InetAddress address, boolean askHub, Map<String, String> results, Set<String> addresses) {
        // InetAddress.toString() gives hostname/literal, with an empty hostname when none is
        // known. The part before '/' is looked up for all its addresses; an empty name or a failed
        // lookup falls back to address alone.
        String text = address.toString();
        String name = text.substring(0, text.indexOf('/'));
        InetAddress[] all;
        try {
            all = name.isEmpty() ? new InetAddress[]{address} : InetAddress.getAllByName(name);
        } catch (UnknownHostException e) {
            all = new InetAddress[]{address};
        }
        for (InetAddress a : all) {
            String host = a.getHostAddress();
            // Set.add is false for an address already seen, so each address is probed once; two
            // addresses of the same hub share one key in results, and the later one wins.
            if (addresses.add(host) && askHub) {
                String hubName = askHubName(host);
                if (hubName != null) results.put(hubName, host);
            }
        }
    }

    /** Blocking: fills hubs with the hubs found at address. */
    public void discoverHubs(InetAddress address) {
        Map<String, String> found = new HashMap<>();
        getAddressesFromName(address, true, found, new HashSet<String>());
        hubsLock.lock();
        try {
            // Replaced under hubsLock only after all probing is done, so readers never see a
            // half-filled map; finding nothing empties it.
            hubs.clear();
            hubs.putAll(found);
        } finally {
            hubsLock.unlock();
        }
    }

    /** Blocking: fills rooms with the rooms of the hub of that name (or at that address). */
    public void discoverRooms(String hubName) {
        // A name not in hubs is used as the host itself, so this also accepts a bare address.
        String host = hubName;
        hubsLock.lock();
        try {
            if (hubs.containsKey(hubName)) host = hubs.get(hubName);
        } finally {
            hubsLock.unlock();
        }
        Map<String, RoomInfo> found = new HashMap<>();
        boolean answered = false;
        WampClient hub = null;
        try {
            hub = openHub(host);
            if (hub != null) {
                Reply reply = hub.call("hub.rooms").timeout(WAIT_SECONDS, TimeUnit.SECONDS).toBlocking().first();
                // A reply without a first argument throws here and is caught below, counting as no
                // answer. Each room is keyed as hubUrl plus '#' plus realm so connectToRoom can
                // split it at the last '#'.
                for (JsonNode node : reply.arguments().get(0)) {
                    RoomInfo room = new RoomInfo();
                    room.id = node.path("id").asText();
                    room.code = node.path("code").asText();
                    room.name = node.path("name").asText();
                    room.realm = node.path("realm").asText();
                    room.participants = node.path("participants").asInt();
                    room.passcode = node.path("passcode").asBoolean();
                    room.welcome = node.path("welcome").asText();
                    found.put(hubUrl(host) + "#" + room.realm, room);
                }
                answered = true;
                lastHubName = hubName;
            }
        } catch (Exception e) {
            answered = false;
        } finally {
            if (hub != null) hub.close();
        }
        // Set on every discovery, so a hub that stops answering marks the manager disconnected.
        connected = answered;
        boolean hadRooms;
        roomsLock.lock();
        try {
            hadRooms = !rooms.isEmpty();
            rooms.clear();
            rooms.putAll(found);
        } finally {
            roomsLock.unlock();
        }
        // Posted only when something can have changed: the hub answered, or its old rooms were
        // just cleared. An unreachable hub with no known rooms posts nothing.
        if (answered || hadRooms) {
            EventBus.postOnMainThread(new DiscoveryEvent(DiscoveryEvent.DiscoveryEventType.ROOMS_CHANGED));
            EventBus.postOnMainThread(new UserInterfaceEvent(UserInterfaceEvent.UserInterfaceEventType.ROOMS_UPDATED));
        }
    }

    /** Looks at the last hub's rooms again (on a thread of its own). */
    public void connect() {
        // lastHubName is set only after a hub has answered, so this does nothing before a
        // successful discovery.
        String hub = lastHubName;
        if (hub != null) {
            new Thread(new RoomDiscoveryTask(this, hub)).start();
        }
    }

    /** Opens the WAMP session to the room of that key; SessionStateListener joins it once connected. */
    public synchronized void connectToRoom(String roomKey) {
        // The last '#' separates the hub URI from the realm; a null key or one without '#' is
        // ignored and leaves lastRoomKey unchanged. For example, a key ending in /hub#room.7 gives
        // realm room.7, which is also the name used when the key is not in rooms.
        int hash = roomKey == null ? -1 : roomKey.lastIndexOf('#');
        if (hash < 0) {
            return;
        }
        lastRoomKey = roomKey;
        closing = false;
        String roomName = roomKey.substring(hash + 1);
        roomsLock.lock();
        try {
            RoomInfo room = rooms.get(roomKey);
            if (room != null) roomName = room.name;
        } finally {
            roomsLock.unlock();
        }
        // The previous room is left and its subscriptions, the status listener included, are
        // dropped before the new ones go into the same list.
        closeClient();
        presentersVersion = -1;
        connection.reconnect = false;
        connection.context = state.context;
        connection.url = roomKey.substring(0, hash);
        connection.name = roomName;
        try {
            WampClient room = new WampClientBuilder()
                    .withConnectorProvider(new NettyWampClientConnectorProvider())
                    .withUri(roomKey.substring(0, hash))
                    .withRealm(roomKey.substring(hash + 1))
                    .withNrReconnects(0)
                    .build();
            // Stored before open so that onJoined, which compares its client with
            // state.wampClient, accepts replies only from this newest client.
            state.wampClient = room;
            // Kept in subscriptions so the next closeClient removes this status subscription too.
            subscriptions.add(room.statusChanged().observeOn(state.scheduler)
                    .subscribe(new SessionStateListener(this, roomName), new ErrorLogAction(this)));
            room.open();
        } catch (Exception e) {
            // SESSION_FAILED reaches onUserInterfaceEvent, which closes the session.
            EventBus.postOnMainThread(new UserInterfaceEvent(UserInterfaceEvent.UserInterfaceEventType.SESSION_FAILED));
        }
    }

    /** Connected to the room's realm: asks to join with the device name and the passcode typed. */
    void connect(String roomName) {
        WampClient room = state.wampClient;
        if (room == null) {
            return;
        }
        // Joins with the device name and whatever passcode is in state.pin, which is empty after a
        // passcode refusal until one is typed; both the reply and the error are handled on
        // state.scheduler.
        room.call("room.join", state.getName(), state.pin).observeOn(state.scheduler)
                .subscribe(new RoomJoinAction(this, room, roomName), new RoomJoinErrorAction(this));
    }

    void onJoined(WampClient room, JsonNode info, String roomName) {
        // A reply for a client that has since been replaced, or one arriving after closeSession,
        // is ignored so it cannot revive a session.
        if (room != state.wampClient || closing) {
            return;
        }
        joinedPin = state.pin;
        sessionOpen = true;
        connected = true;
        reconnecting = false;
        keyboardRequested = false;
        connection.reconnect = true;
        connection.username = state.getName();
        state.currentOperator = state.getName();
        state.currentRoomId = info.path("id").asText();
        state.title = info.path("name").asText(roomName);
        state.code = info.path("passcode").asText();
        // Missing fields fall back to defaults: one presenter, no cameras (which disables the
        // camera), not locked, not paused.
        state.maxOperators = info.path("maxPresenters").asInt(1);
        state.maxCameras = info.path("cameras").asInt();
        state.cameraEnabled = state.maxCameras > 0;
        connection.audioEnabled = info.path("audio").asBoolean();
        // The host part of the room URL; PipelineConfig.configure later reads it as the hub host.
        state.address = URI.create(connection.url).getHost();
        state.presentationLocked = info.path("locked").asBoolean();
        state.paused = info.path("paused").asBoolean();
        state.connected = true;
        state.serverConnected = true;
        state.roomConnected = true;
        state.joined = true;
        state.presentationActive = true;
        connection.title = state.title;
        touch();
        // Packs the join reply's presenters and version into the [presenters, version] shape of
        // the room.presenters topic, so PubSubEventTask parses both alike.
        ArrayNode presenters = JsonNodeFactory.instance.arrayNode();
        presenters.add(info.path("presenters"));
        presenters.add(info.path("version").asLong());
        // applies the list and posts the refresh that shows the room
        new PubSubEventTask(new PubSubEventAction(this), presenters).run();
        subscriptions.add(room.makeSubscription("room.heartbeat").observeOn(state.scheduler)
                .subscribe(new PubSubEventHandler(this), new ErrorLogAction(this)));
        // Unlike the heartbeat and state topics, presenter updates are not moved to
        // state.scheduler; PubSubEventTask's lock and version check keep an older list from
        // overwriting a newer one.
        subscriptions.add(room.makeSubscription("room.presenters")
                .subscribe(new PubSubEventAction(this), new ErrorLogAction(this)));
        subscriptions.add(room.makeSubscription("room.state").observeOn(state.scheduler)
                .subscribe(new RoomStateAction(this), new ErrorLogAction(this)));
        startTimer();
    }

    void onJoinRefused(Throwable throwable) {
        // Only an ApplicationError carries a URI; any other failure gets an empty one and ends as
        // SESSION_FAILED.
        String uri = throwable instanceof ApplicationError ? ((ApplicationError) throwable).uri() : "";
        if (uri.equals("room.passcode_required") || uri.equals("room.wrong_passcode")) {
            // MainActivity closes the client and shows KeyboardFragment, which joins lastRoomKey again
            state.pin = "";
            EventBus.postOnMainThread(new UserInterfaceEvent(UserInterfaceEvent.UserInterfaceEventType.CLOSE_CONNECTION));
        } else {
            EventBus.postOnMainThread(new UserInterfaceEvent(UserInterfaceEvent.UserInterfaceEventType.SESSION_FAILED));
        }
    }

    void onRoomState(JsonNode roomState) {
        // Absent fields read as false, so an empty state object unlocks and unpauses the room.
        state.presentationLocked = roomState.path("locked").asBoolean();
        state.paused = roomState.path("paused").asBoolean();
        EventBus.postOnMainThread(new ByteStringDecoder());
    }

    // wasPresenting is taken when the call is made: the presenters topic may come before the reply
    void onPresentationGranted(ArrayNode presenters, boolean wasPresenting) {
        // Uses the same version rule as the topic: if a newer list already arrived, this one is
        // dropped, but the loop below still reads this device's parameters from the reply.
        new PubSubEventTask(new PubSubEventAction(this), presenters).run();
        // this presenter's entry: the port and resolution it sends its screen with
        for (JsonNode node : presenters.path(0)) {
            if (state.isCurrentOperator(node.path("label").asText())) {
                state.parameters = new TransmissionParameters(node.path("resolution").asInt(), node.path("port").asInt());
            }
        }
        // A device that was already presenting gets only the new list; sharing is requested only
        // on the first grant, with audio when the room allows it.
        if (!wasPresenting) {
            EventBus.postOnMainThread(new UserInteractionEvent(connection.audioEnabled
                    ? UserInteractionEvent.UserInteractionEventType.SHARE_SCREEN_WITH_AUDIO
                    : UserInteractionEvent.UserInteractionEventType.SHARE_SCREEN));
        }
    }

    // a hub call in the room for this device; acquire and add answer with the presenter list
    private void roomCall(String procedure, boolean grants) {
        WampClient room = state.wampClient;
        // Does nothing without a client or before the join has been accepted.
        if (room == null || !state.joined) {
            return;
        }
        Observable<Reply> reply = room.call(procedure, state.getName()).observeOn(state.scheduler);
        if (grants) {
            reply.subscribe(new PresentationGrantAction(this, state.hasCurrentOperator()), new ManagerWarnAction(this));
        } else {
            reply.subscribe(new ReplyLogger(this), new WarnLogAction(this));
        }
    }

    public void acquirePresentation() {
        roomCall("room.acquire", true);
    }

    public void releasePresentation() {
        roomCall("room.release", false);
    }

    @Subscribe
    public void onUserInteractionEvent(UserInteractionEvent event) {
        switch (event.type) {
            case PRESENTATION_ADD:
                roomCall("room.add", true);
                break;
            case PRESENTATION_LOCK:
                roomCall("room.lock", false);
                break;
            case PRESENTATION_UNLOCK:
                roomCall("room.unlock", false);
                break;
            default:
                break;
        }
    }

    @Subscribe
    public void onUserInterfaceEvent(UserInterfaceEvent event) {
        // Both kinds end the session for good, with no reconnect, and post the refresh that
        // updates the screen.
        if (event.type == UserInterfaceEvent.UserInterfaceEventType.SESSION_FAILED
                || event.type == UserInterfaceEvent.UserInterfaceEventType.SESSION_INACTIVE) {
            closeSession();
            EventBus.postOnMainThread(new ByteStringDecoder());
        }
    }

    void touch() {
        timeLock.lock();
        // Wall-clock time of the last activity in milliseconds, written under timeLock;
        // resetParameters sets it to 0.
        lastActivityMillis = Calendar.getInstance().getTimeInMillis();
        timeLock.unlock();
    }

    private synchronized void startTimer() {
        // Any previous timer is cancelled first, so at most one runs; it is a daemon timer whose
        // task first fires after one second and then every second.
        stopTimer();
        timer = new Timer(true);
        timer.schedule(new SessionTimeoutTask(this), 1000, 1000);
    }

    private synchronized void stopTimer() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }

    // leaves the room if joined, drops the subscriptions and closes the room's client
    private synchronized void closeClient() {
        // Unsubscribing first detaches the status listener from the old client, so the close that
        // follows does not reach it.
        stopTimer();
        for (Subscription subscription : subscriptions) {
            subscription.unsubscribe();
        }
        subscriptions.clear();
        WampClient room = state.wampClient;
        // sessionOpen is true only from onJoined until here; a client that connected but never
        // joined is closed straight away without room.leave.
        if (room != null && sessionOpen) {
            // the client closes once the hub has answered the leave, or the call has failed
            room.call("room.leave", state.getName()).doAfterTerminate(new ClientCloseAction(room))
                    .subscribe(new SessionReplyLogger(this), new ManagerErrorAction(this));
        } else if (room != null) {
            room.close();
        }
        sessionOpen = false;
    }

    // the room's part of the state, back to "not in a room"
    private void clearRoomState() {
        // Fresh empty maps are swapped in under presentersLock, as PubSubEventTask does, instead
        // of clearing the maps in place.
        presentersLock.lock();
        try {
            state.operatorsByName = new HashMap<>();
            connection.presenters = new HashMap<>();
        } finally {
            presentersLock.unlock();
        }
        connected = false;
        state.joined = false;
        state.presentationActive = false;
        state.connected = false;
        state.serverConnected = false;
        state.roomConnected = false;
        state.presentationLocked = false;
        state.code = "";
    }

    /** Leaves the room for good (no reconnect). */
    public void closeSession() {
        // Set before tearing down so onJoined ignores a join reply still in flight and reconnect
        // refuses to run; only connectToRoom clears it.
        closing = true;
        closeClient();
        clearRoomState();
    }

    /** The room's connection dropped (SessionStateListener): the session ends. */
    void disconnect() {
        // Unlike closeSession, this leaves closing as it was, so reconnect can still join
        // lastRoomKey afterwards.
        closeClient();
        clearRoomState();
        new ResetStateAction(this).call();
        EventBus.postOnMainThread(new ByteStringDecoder());
    }

    /** Joins the last room again, with the passcode it was joined with, unless the session is closing. */
    void reconnect() {
        if (closing || lastRoomKey == null) {
            return;
        }
        // The passcode the last join succeeded with, since a refusal may have emptied state.pin.
        state.pin = joinedPin;
        connectToRoom(lastRoomKey);
    }

    /** After a session timeout (SessionTimeoutTask): the room's client and parameters are dropped. */
    void resetParameters() {
        closeClient();
        clearRoomState();
        timeLock.lock();
        lastActivityMillis = 0;
        timeLock.unlock();
    }

    public void start() {
        // SessionStarter runs on a new thread and receives the hub port as text.
        new Thread(new SessionStarter(this, String.valueOf(HUB_PORT))).start();
    }

    void onSessionActive() {
        sessionInactive = false;
        touch();
    }

    Object getCredentials() {
        // A new map on each call, holding the current name and passcode.
        Map<String, String> credentials = new HashMap<>();
        credentials.put("name", state.getName());
        credentials.put("passcode", state.pin);
        return credentials;
    }
}
