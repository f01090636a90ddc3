// Stands in for the meeting-room hub: a WAMP router (jawampa's own) on 127.0.0.1 with the realm "hub"
// and one realm per room, doing the hub's work (room list, join with passcode, presenters, lock,
// pause, heartbeat) on its own state. Start: RoomHub.main([port] [rooms file | room spec ...]).
package si.ralvelix.hhone.stubs;

import com.fasterxml.jackson.databind.node.ArrayNode;

import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import rx.functions.Action1;
import ws.wamp.jawampa.ApplicationError;
import ws.wamp.jawampa.Request;
import ws.wamp.jawampa.WampClient;
import ws.wamp.jawampa.WampClientBuilder;
import ws.wamp.jawampa.WampRouter;
import ws.wamp.jawampa.WampRouterBuilder;
import ws.wamp.jawampa.transport.netty.NettyWampClientConnectorProvider;
import ws.wamp.jawampa.transport.netty.SimpleWampWebsocketListener;

public class RoomHub {
    public static final int DEFAULT_PORT = 8089;
    public static final String HUB_REALM = "hub";
    public static final String DEFAULT_ROOMS_FILE = "stubs/rooms.txt";
    // the resolution each presenter sends its screen at
    static final int RESOLUTION = 1280;
    static final String[] ROOM_PROCEDURES = {"room.join", "room.acquire", "room.add", "room.release",
            "room.pause", "room.resume", "room.lock", "room.unlock", "room.leave"};

    static final class Room {
        String id;
        String code;
        String name;
        String realm;
        String passcode;
        int participants;
        int maxPresenters = 4;
        int maxCameras;
        boolean audio;
        boolean locked;
        long version;
        volatile boolean heartbeat = true;
        WampClient client;
        final Set<String> members = new LinkedHashSet<>();
        final List<String> presenters = new ArrayList<>();
        final Set<String> paused = new HashSet<>();
    }

    // one registered procedure: hands each request to the hub
    static final class Procedure implements Action1<Request> {
        final RoomHub hub;
        final Room room;
        final String name;

        Procedure(RoomHub hub, Room room, String name) {
            this.hub = hub;
            this.room = room;
            this.name = name;
        }

        @Override
        public void call(Request request) {
            hub.handle(room, name, request);
        }
    }

    static final class Heartbeat implements Runnable {
        final RoomHub hub;

        Heartbeat(RoomHub hub) {
            this.hub = hub;
        }

        @Override
        public void run() {
            for (Room room : hub.rooms.values()) {
                if (room.heartbeat && room.client != null) {
                    room.client.publish("room.heartbeat", System.currentTimeMillis());
                }
            }
        }
    }

    public final String hubName;
    public final int port;
    final Map<String, Room> rooms = new LinkedHashMap<>();
    WampRouter router;
    SimpleWampWebsocketListener listener;
    WampClient hubClient;
    ScheduledExecutorService timer;

    // room spec: "id;code;name;passcode or -;participants;cameras;audio (yes or no)"
    public RoomHub(String hubName, int port, List<String> roomSpecs) {
        this.hubName = hubName;
        this.port = port;
        for (String spec : roomSpecs) {
            String[] f = spec.split(";", -1);
            Room room = new Room();
            room.id = f[0].trim();
            room.code = f[1].trim();
            room.name = f[2].trim();
            room.passcode = f.length > 3 && !f[3].trim().equals("-") ? f[3].trim() : "";
            room.participants = f.length > 4 && !f[4].trim().isEmpty() ? Integer.parseInt(f[4].trim()) : 0;
            room.maxCameras = f.length > 5 && !f[5].trim().isEmpty() ? Integer.parseInt(f[5].trim()) : 0;
            room.audio = f.length > 6 && f[6].trim().equals("yes");
            room.realm = "room." + room.id;
            rooms.put(room.id, room);
        }
    }

    // args: [port] then rooms files and/or room specs; a file's lines are "hub;<name>" or "room;<spec>"
    public static RoomHub fromArgs(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT;
        List<String> sources = args.length > 1 ? Arrays.asList(args).subList(1, args.length)
                : Arrays.asList(DEFAULT_ROOMS_FILE);
        String name = "Hub";
        List<String> specs = new ArrayList<>();
        for (String source : sources) {
            if (source.contains(";")) {
                specs.add(source);
                continue;
            }
            for (String line : Files.readAllLines(Paths.get(source), StandardCharsets.UTF_8)) {
                if (line.startsWith("hub;")) name = line.substring(4).trim();
                else if (line.startsWith("room;")) specs.add(line.substring(5));
            }
        }
        return new RoomHub(name, port, specs);
    }

    public String url() {
        return "ws://127.0.0.1:" + port + "/hub";
    }

    public void start() throws Exception {
        WampRouterBuilder builder = new WampRouterBuilder().addRealm(HUB_REALM);
        for (Room room : rooms.values()) builder.addRealm(room.realm);
        router = builder.build();
        listener = new SimpleWampWebsocketListener(router, URI.create(url()), null);
        listener.start();
        hubClient = open(HUB_REALM);
        hubClient.registerProcedure("hub.info").subscribe(new Procedure(this, null, "hub.info"));
        hubClient.registerProcedure("hub.rooms").subscribe(new Procedure(this, null, "hub.rooms"));
        awaitProcedure(hubClient, "hub.info");
        for (Room room : rooms.values()) {
            room.client = open(room.realm);
            for (String procedure : ROOM_PROCEDURES) {
                room.client.registerProcedure(procedure).subscribe(new Procedure(this, room, procedure));
            }
            awaitProcedure(room.client, "room.leave");
        }
        timer = Executors.newSingleThreadScheduledExecutor();
        timer.scheduleAtFixedRate(new Heartbeat(this), 2, 2, TimeUnit.SECONDS);
    }

    WampClient open(String realm) throws Exception {
        WampClient client = new WampClientBuilder()
                .withConnectorProvider(new NettyWampClientConnectorProvider())
                .withUri(url())
                .withRealm(realm)
                .withInfiniteReconnects()
                .withReconnectInterval(1, TimeUnit.SECONDS)
                .build();
        client.open();
        client.statusChanged().ofType(WampClient.ConnectedState.class).timeout(10, TimeUnit.SECONDS).toBlocking().first();
        return client;
    }

    // registration is asynchronous: call the last procedure registered until it answers
    static void awaitProcedure(WampClient client, String procedure) throws InterruptedException {
        for (int attempt = 0; ; attempt++) {
            try {
                client.call(procedure, "").timeout(5, TimeUnit.SECONDS).toBlocking().first();
                return;
            } catch (RuntimeException e) {
                if (attempt >= 100) throw e;
                Thread.sleep(50);
            }
        }
    }

    public void stop() {
        if (timer != null) timer.shutdownNow();
        // jawampa's router finishes closing when its last connection closes: close it while its own clients
        // are on, and wait 5 s at most for a connection that is going away
        if (router != null) router.close().timeout(5, TimeUnit.SECONDS).onErrorResumeNext(rx.Observable.<Void>empty()).toBlocking().lastOrDefault(null);
        for (Room room : rooms.values()) {
            if (room.client != null) room.client.close().toBlocking().lastOrDefault(null);
            room.client = null;
        }
        if (hubClient != null) hubClient.close().toBlocking().lastOrDefault(null);
        if (listener != null) listener.stop();
        hubClient = null;
        listener = null;
        router = null;
    }

    public void stopHeartbeat(String roomId) {
        rooms.get(roomId).heartbeat = false;
    }

    public void startHeartbeat(String roomId) {
        rooms.get(roomId).heartbeat = true;
    }

    public synchronized List<String> presenters(String roomId) {
        return new ArrayList<>(rooms.get(roomId).presenters);
    }

    public synchronized int participants(String roomId) {
        return rooms.get(roomId).participants;
    }

    public synchronized boolean locked(String roomId) {
        return rooms.get(roomId).locked;
    }

    synchronized void handle(Room room, String procedure, Request request) {
        ArrayNode args = request.arguments();
        String who = args != null && args.size() > 0 ? args.get(0).asText() : "";
        try {
            if (procedure.equals("hub.info")) {
                request.reply(hubName);
                return;
            }
            if (procedure.equals("hub.rooms")) {
                request.reply(roomList());
                return;
            }
            if (procedure.equals("room.join")) {
                String given = args != null && args.size() > 1 ? args.get(1).asText() : "";
                if (!room.passcode.isEmpty() && given.isEmpty()) {
                    request.replyError("room.passcode_required");
                } else if (!room.passcode.equals(given) && !room.passcode.isEmpty()) {
                    request.replyError("room.wrong_passcode");
                } else if (who.isEmpty()) {
                    request.replyError("room.no_name");
                } else {
                    if (room.members.add(who)) room.participants++;
                    request.reply(joinInfo(room));
                }
                return;
            }
            if (procedure.equals("room.leave")) {
                boolean member = room.members.remove(who);
                if (member) room.participants--;
                request.reply(member);
                if (member && (room.presenters.remove(who) | room.paused.remove(who))) changed(room);
                return;
            }
            if (!room.members.contains(who)) {
                request.replyError("room.not_joined");
                return;
            }
            boolean presenter = room.presenters.contains(who);
            switch (procedure) {
                case "room.acquire":
                case "room.add":
                    if (room.locked && !presenter) {
                        request.replyError("room.locked");
                        return;
                    }
                    if (procedure.equals("room.acquire")) {
                        room.presenters.clear();
                        room.paused.clear();
                        room.locked = false;
                    } else if (!presenter && room.presenters.size() >= room.maxPresenters) {
                        request.replyError("room.full");
                        return;
                    }
                    if (!room.presenters.contains(who)) room.presenters.add(who);
                    break;
                case "room.release":
                    room.presenters.remove(who);
                    room.paused.remove(who);
                    if (room.presenters.isEmpty()) room.locked = false;
                    break;
                default:
                    if (!presenter) {
                        request.replyError("room.not_presenter");
                        return;
                    }
                    if (procedure.equals("room.pause")) room.paused.add(who);
                    else if (procedure.equals("room.resume")) room.paused.remove(who);
                    else room.locked = procedure.equals("room.lock");
            }
            changed(room);
            request.reply(presenterList(room), room.version);
        } catch (ApplicationError ignored) {
            // the caller went away
        }
    }

    // a change of presenters, lock or pause: both topics carry the new state
    void changed(Room room) {
        room.version++;
        room.client.publish("room.presenters", presenterList(room), room.version);
        room.client.publish("room.state", roomState(room));
    }

    List<Map<String, Object>> roomList() {
        List<Map<String, Object>> list = new ArrayList<>();
        for (Room room : rooms.values()) {
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("id", room.id);
            m.put("code", room.code);
            m.put("name", room.name);
            m.put("realm", room.realm);
            m.put("participants", room.participants);
            m.put("passcode", !room.passcode.isEmpty());
            m.put("welcome", "http://[HUBIP]:" + port + "/welcome?client=[CLIENT]&realm=[REALM]");
            list.add(m);
        }
        return list;
    }

    List<Map<String, Object>> presenterList(Room room) {
        List<Map<String, Object>> list = new ArrayList<>();
        for (String name : room.presenters) {
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("label", name);
            m.put("address", name);
            m.put("port", list.size());
            m.put("resolution", RESOLUTION);
            m.put("secure", room.paused.contains(name));
            list.add(m);
        }
        return list;
    }

    Map<String, Object> roomState(Room room) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("locked", room.locked);
        m.put("paused", !room.paused.isEmpty());
        return m;
    }

    Map<String, Object> joinInfo(Room room) {
        Map<String, Object> m = roomState(room);
        m.put("id", room.id);
        m.put("code", room.code);
        m.put("name", room.name);
        m.put("passcode", room.passcode);
        m.put("maxPresenters", room.maxPresenters);
        m.put("cameras", room.maxCameras);
        m.put("audio", room.audio);
        m.put("presenters", presenterList(room));
        m.put("version", room.version);
        return m;
    }

    public static void main(String[] args) throws Exception {
        RoomHub hub = fromArgs(args);
        hub.start();
        Thread.currentThread().join();
    }
}
