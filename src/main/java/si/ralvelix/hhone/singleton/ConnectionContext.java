package si.ralvelix.hhone.singleton;

// Owner of BooleanResultHandler and ErrorFlagHandler; GStreamerManagement.listener is one,
// and its connectionFlag holds the last answer of GStreamerManagement.isConnected().
class ConnectionContext {
    final GStreamerManagement session;
    Boolean connectionFlag = Boolean.FALSE;

    ConnectionContext(GStreamerManagement session) {
        this.session = session;
    }
}
