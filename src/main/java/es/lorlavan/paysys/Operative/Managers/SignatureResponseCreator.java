/*
 * Parcelable creator that rebuilds a RedCLSSignatureResponse from a Parcel and allocates typed
 * arrays of the requested length.
 */
package es.lorlavan.paysys.Operative.Managers;

import android.os.Parcel;
import android.os.Parcelable;

final class SignatureResponseCreator implements Parcelable.Creator {

    @Override
    public final Object createFromParcel(Parcel parcel) {
        return new RedCLSSignatureResponse(parcel);
    }

    @Override
    public final Object[] newArray(int i) {
        return new RedCLSSignatureResponse[i];
    }
}
