/*
 * Parcelable creator that rebuilds a RedCLSTerminalData from a Parcel and allocates typed arrays
 * of the requested length.
 */
package es.lorlavan.paysys.Operative.Managers;

import android.os.Parcel;
import android.os.Parcelable;

final class TerminalDataCreator implements Parcelable.Creator {
    @Override
    public final Object createFromParcel(Parcel parcel) {
        return new RedCLSTerminalData(parcel);
    }

    @Override
    public final Object[] newArray(int i) {
        return new RedCLSTerminalData[i];
    }
}
