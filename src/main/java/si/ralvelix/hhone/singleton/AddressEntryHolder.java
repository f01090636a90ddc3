package si.ralvelix.hhone.singleton;

// Owner of AddressResolveTask: the SessionManager whose getAddressesFromName it runs.
class AddressEntryHolder {
    final SessionManager manager;

    AddressEntryHolder(SessionManager manager) {
        this.manager = manager;
    }
}
