/*
 * Parcelable creator that rebuilds TransmissionParameters through its parcel constructor, which
 * reads resolution then port, the order writeToParcel writes them.
 */
package si.ralvelix.hhone.utils;

import android.os.Parcel;
import android.os.Parcelable;

class TransmissionParametersCreator implements Parcelable.Creator<TransmissionParameters> {

    @Override
    public TransmissionParameters createFromParcel(Parcel in) {
        return new TransmissionParameters(in);
    }

    @Override
    public TransmissionParameters[] newArray(int size) {
        return new TransmissionParameters[size];
    }
}
