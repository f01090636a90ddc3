// Stands in for org.freedesktop.gstreamer.GStreamer of the GStreamer Android SDK, which the app
// uses only through L(String) on its (hidden, blank) strings: the text is handed back unchanged.
package org.freedesktop.gstreamer;

public final class GStreamer {
    public static String L(String s) {
        return s;
    }
}
