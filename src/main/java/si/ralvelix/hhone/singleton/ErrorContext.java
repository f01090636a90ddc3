package si.ralvelix.hhone.singleton;

// Owner of ReplySuccessAction and ErrorHandler: the hub calls GStreamerManagement makes on its own.
class ErrorContext {
    final GStreamerManagement owner;

    ErrorContext(GStreamerManagement owner) {
        this.owner = owner;
    }
}
