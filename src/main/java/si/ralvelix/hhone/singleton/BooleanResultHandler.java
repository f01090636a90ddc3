/*
 * Receives a boolean result, logs it and stores it as the session listener's connection flag. It
 * then sets the first slot of the shared array so a waiting caller can see the call has finished.
 */
package si.ralvelix.hhone.singleton;

import rx.functions.Action1;

import si.ralvelix.hhone.events.BitmapHolder;

class BooleanResultHandler implements Action1<Boolean> {
    final boolean[] flags;
    final ConnectionContext connection;

    BooleanResultHandler(ConnectionContext context, boolean[] done) {
        connection = context;
        flags = done;
    }

    @Override
    public void call(Boolean result) {
        GStreamerManagement.logger.info(BitmapHolder.decrypt("") + result);
        connection.session.listener.connectionFlag = result;
        flags[0] = true;
    }
}
