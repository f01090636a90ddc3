/*
 * Turns a [presenters, version] argument array into a label-keyed map of SessionInfo. While
 * holding SessionManager.presentersLock, it compares that map with state.operatorsByName to find
 * who joined and who left, then swaps the new map in. The ADDED and REMOVED events and a final
 * refresh go to the main thread only after the lock is released. The room.presenters topic, the
 * join reply and the grant replies all come through here, so the version check keeps an older list
 * from overwriting a newer one.
 */
package si.ralvelix.hhone.singleton;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import si.ralvelix.hhone.events.ByteStringDecoder;
import si.ralvelix.hhone.events.EventBus;
import si.ralvelix.hhone.events.MultipresentationEvent;
import si.ralvelix.hhone.utils.SessionInfo;

// Applies the room's presenter list ("room.presenters": [presenters, version]) to the state.
class PubSubEventTask implements Runnable {
    final PubSubEventAction owner;
    final ArrayNode arguments;

    PubSubEventTask(PubSubEventAction action, ArrayNode args) {
        owner = action;
        arguments = args;
    }

    @Override
    public void run() {
        // Arguments that are missing, empty or without an array first are ignored: nothing changes
        // and no event is posted.
        if (arguments == null || arguments.size() == 0 || !arguments.get(0).isArray()) {
            return;
        }
        SessionManager manager = owner.manager;
        // A missing version reads as 0, which still passes the initial presentersVersion of -1.
        long version = arguments.size() > 1 ? arguments.get(1).asLong() : 0;
        // Keeps the hub's order; a label listed twice keeps only its last entry.
        Map<String, SessionInfo> next = new LinkedHashMap<>();
        for (JsonNode node : arguments.get(0)) {
            SessionInfo info = new SessionInfo();
            info.label = node.path("label").asText();
            // An entry without an address uses its label as the address.
            info.address = node.path("address").asText(info.label);
            info.port = node.path("port").asInt();
            info.secure = node.path("secure").asBoolean();
            info.enabled = true;
            next.put(info.label, info);
        }
        List<String> added = new ArrayList<>();
        List<String> removed = new ArrayList<>();
        manager.presentersLock.lock();
        try {
            // lists are applied on their own threads: one older than the last applied is dropped
            if (version < manager.presentersVersion) {
                return;
            }
            // An equal version is applied again, since only strictly older lists are dropped.
            manager.presentersVersion = version;
            Map<String, SessionInfo> previous = manager.state.operatorsByName;
            for (String label : next.keySet()) {
                // This device's own label is never announced as added.
                if (!previous.containsKey(label) && !manager.state.isCurrentOperator(label)) {
                    added.add(label);
                }
            }
            for (String label : previous.keySet()) {
                if (!next.containsKey(label)) {
                    removed.add(label);
                }
            }
            // The maps are replaced rather than edited in place, and connection gets a copy of its
            // own.
            manager.state.operatorsByName = next;
            manager.connection.presenters = new HashMap<>(next);
        } finally {
            manager.presentersLock.unlock();
        }
        for (String label : added) {
            MultipresentationEvent event = new MultipresentationEvent(MultipresentationEvent.MultipresentationNotificationEventType.ADDED);
            event.presenterName = label;
            EventBus.postOnMainThread(event);
        }
        for (String label : removed) {
            MultipresentationEvent event = new MultipresentationEvent(MultipresentationEvent.MultipresentationNotificationEventType.REMOVED);
            event.presenterName = label;
            EventBus.postOnMainThread(event);
        }
        EventBus.postOnMainThread(new ByteStringDecoder());
    }
}
