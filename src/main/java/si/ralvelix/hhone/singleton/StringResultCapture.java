/*
 * Callback that stores the emitted string in result[0] and then raises the done flag, so a waiter
 * that sees done can read the value.
 */
package si.ralvelix.hhone.singleton;

import rx.functions.Action1;

class StringResultCapture implements Action1<String> {
    final String[] result;
    final boolean[] doneFlag;
    final GStreamerManagement management;
    StringResultCapture(GStreamerManagement gStreamerManagement, String[] resultHolder, boolean[] done) {
        management = gStreamerManagement;
        result = resultHolder;
        doneFlag = done;
    }

    @Override
    public void call(String value) {
        result[0] = value;
        doneFlag[0] = true;
    }
}
