/*
 * Android Parcelable.Creator that rebuilds a RedCLSVirtualTransactionData from a Parcel and
 * allocates typed arrays of it, filled with nulls.
 */
package es.lorlavan.paysys.Operative.Managers;

import android.os.Parcel;
import android.os.Parcelable;

final class VirtualTransactionDataCreator implements Parcelable.Creator {

	@Override
	public final Object createFromParcel(Parcel in) {
		return new RedCLSVirtualTransactionData(in);
	}

	@Override
	public final Object[] newArray(int size) {
		return new RedCLSVirtualTransactionData[size];
	}

}
