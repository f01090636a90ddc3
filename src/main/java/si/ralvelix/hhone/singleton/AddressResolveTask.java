/*
 * Resolves the host named in one map entry's key and passes the resulting address to the manager
 * reachable through the holder, together with a shared result map and address set. Any exception
 * is logged with the key instead of being thrown.
 */
package si.ralvelix.hhone.singleton;

import java.net.InetAddress;
import java.util.Map;
import java.util.Set;

import si.ralvelix.hhone.events.PhraseDecoder;
import si.ralvelix.hhone.events.StringDecoder;

class AddressResolveTask implements Runnable {
    final Map.Entry entry;
    final Map results;
    final Set addresses;
    final AddressEntryHolder owner;
    AddressResolveTask(AddressEntryHolder holder, Map.Entry mapEntry, Map resultMap,
            Set addressSet) {
        owner = holder;
        entry = mapEntry;
        results = resultMap;
        addresses = addressSet;
    }

    @Override
    public void run() {
        try {
            // Only the first piece of the key after splitting is resolved. getByName may block on
            // a DNS lookup.
            owner.manager.getAddressesFromName(InetAddress.getByName(((String)entry.getKey()).split(StringDecoder.decrypt(""))[0]),
                    false, results, addresses);
        } catch (Exception e) {
            SessionManager.logger.info(PhraseDecoder.decrypt("") + entry.getKey() +
                    StringDecoder.decrypt("") + e.getMessage());
        }
    }
}
