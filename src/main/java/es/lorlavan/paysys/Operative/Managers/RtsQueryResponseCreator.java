/*
 * Parcelable creator that rebuilds a RedCLSRtsQueryResponse from a Parcel and allocates typed
 * arrays of the requested length.
 */
package es.lorlavan.paysys.Operative.Managers;

import android.os.Parcel;
import android.os.Parcelable;

final class RtsQueryResponseCreator implements Parcelable.Creator {

    @Override
    public final Object createFromParcel(Parcel parcel) {
        return (new RedCLSRtsQueryResponse(parcel));
    }

    @Override
    public final Object[] newArray(int i) {
        return (new RedCLSRtsQueryResponse[i]);
    }
}
