/*
 * Parcelable creator that rebuilds a RedCLSOperativeWithCardResponse from a Parcel and allocates
 * typed arrays of the requested length.
 */
package es.lorlavan.paysys.Operative.Managers;

import android.os.Parcel;
import android.os.Parcelable;

final class OperativeWithCardResponseCreator implements Parcelable.Creator {

    @Override
    public final Object createFromParcel(Parcel parcel) {
        return new RedCLSOperativeWithCardResponse(parcel);
    }

    @Override
    public final Object[] newArray(int i) {
        return new RedCLSOperativeWithCardResponse[i];
    }
}
