package si.ralvelix.hhone.utils;

import android.os.Parcel;
import android.os.Parcelable;

public class TransmissionParameters implements Parcelable {

    // Side of the square frame that is captured and sent, in pixels
    public final int resolution;
    // Port the stream is sent to
    public final int port;

    public TransmissionParameters(int resolution, int port) {
        this.resolution = resolution;
        this.port = port;
    }

    TransmissionParameters(Parcel in) {
        this.resolution = in.readInt();
        this.port = in.readInt();
    }

    // The same parameters, the resolution capped by the screen's longest side (kept even for the encoder)
    public TransmissionParameters scaledTo(int longest, int shortest) {
        int side = Math.max(longest, shortest);
        int scaled = (side > 0) ? Math.min(resolution, side) : resolution;
        return new TransmissionParameters(scaled - (scaled % 2), port);
    }

    public int getResolution() {
        return resolution;
    }

    public int getPort() {
        return port;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(resolution);
        dest.writeInt(port);
    }

    public static final Parcelable.Creator<TransmissionParameters> CREATOR = new TransmissionParametersCreator();
}
