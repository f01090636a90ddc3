package si.ralvelix.hhone.singleton;

// Owner of ReadyStateHandler and PresentationErrorFlagAction.
class ReadyContext {
    final GStreamerManagement owner;

    ReadyContext(GStreamerManagement owner) {
        this.owner = owner;
    }
}
