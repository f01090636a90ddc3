/*
 * Flattens a SessionState into the strings the pipeline needs, so configure must run first: until
 * then every getter returns an empty string. The source, mirror and output endpoints reuse the
 * hub's host and user. All but the mirror reuse the hub's port; the mirror uses the port from the
 * transmission parameters. The source path is the capture size rather than a URL path.
 */
package si.ralvelix.hhone.singleton;

import si.ralvelix.hhone.utils.TransmissionParameters;

// The endpoints of the screen-sending pipeline, taken from the session by configure(): the room's
// hub (host, port, path, name, user), the frame this device captures (source), the port its
// mirror is sent to (mirror) and the room's output of it (output).
class PipelineConfig {
    private String host = "";
    private String port = "";
    private String path = "";
    private String name = "";
    private String user = "";
    private String frame = "";
    private String mirrorPort = "";
    private String outputName = "";

    void configure(SessionState session, int width, int height, boolean secure, boolean withAudio) {
        host = session.address;
        port = String.valueOf(session.port);
        path = "/" + session.realm;
        name = session.getName();
        user = session.currentOperator;
        // Width 1280 and height 720 give "1280x720", which getSourcePath returns.
        frame = width + "x" + height;
        TransmissionParameters parameters = session.getTransmissionParameters();
        // Without transmission parameters the mirror port is "0".
        mirrorPort = String.valueOf(parameters == null ? 0 : parameters.getPort());
        // Name desk, with secure and withAudio both true, gives desk-secure-audio; with realm r7,
        // getOutputPath then gives /r7/desk-secure-audio.
        outputName = name + (secure ? "-secure" : "") + (withAudio ? "-audio" : "");
    }

    String getHost() {
        return host;
    }

    String getPort() {
        return port;
    }

    String getPath() {
        return path;
    }

    String getName() {
        return name;
    }

    String getUser() {
        return user;
    }

    String getSourceName() {
        return name;
    }

    String getSourceHost() {
        return host;
    }

    String getSourcePort() {
        return port;
    }

    String getSourceUser() {
        return user;
    }

    String getSourcePath() {
        return frame;
    }

    String getMirrorHost() {
        return host;
    }

    String getMirrorPort() {
        return mirrorPort;
    }

    String getMirrorUser() {
        return user;
    }

    String getMirrorPath() {
        return path;
    }

    String getOutputName() {
        return outputName;
    }

    String getOutputPath() {
        return path + "/" + outputName;
    }

    String getOutputHost() {
        return host;
    }

    String getOutputPort() {
        return port;
    }

    String getOutputUser() {
        return user;
    }
}
