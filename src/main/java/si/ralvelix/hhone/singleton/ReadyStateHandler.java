/*
 * Receives the connection result, logs it and stores it on the session through the owner. When
 * autoStart is on, it starts the singleton SessionManager.
 */
package si.ralvelix.hhone.singleton;

import rx.functions.Action1;

import si.ralvelix.hhone.events.NoticeDecoder;

class ReadyStateHandler implements Action1<Boolean> {
    final ReadyContext owner;
    final boolean[] doneFlag;
    ReadyStateHandler(ReadyContext context, boolean[] done) {
        owner = context;
        doneFlag = done;
    }

    @Override
    public void call(Boolean connected) {
        GStreamerManagement.logger.info(NoticeDecoder.decrypt("") + connected);
        owner.owner.session.connected = connected;
        if (owner.owner.session.autoStart)
            SessionManager.getInstance().start();
        // Done is raised only after start() returns.
        doneFlag[0] = true;
    }
}
