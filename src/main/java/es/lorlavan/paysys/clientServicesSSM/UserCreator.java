/*
 * Parcelable creator that rebuilds RedCLSUser objects from a Parcel and allocates RedCLSUser
 * arrays of the requested size.
 */
package es.lorlavan.paysys.clientServicesSSM;

import android.os.Parcel;
import android.os.Parcelable;

final class UserCreator implements Parcelable.Creator {
	
	@Override
	public final Object createFromParcel(Parcel source) {
		return new RedCLSUser(source);
	}
	
	@Override
	public final Object[] newArray(int size) {
		return new RedCLSUser[size];
	}
}
