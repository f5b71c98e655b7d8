/*
 * Android Parcelable.Creator that rebuilds a RedCLSTransactionData from a Parcel and allocates
 * typed arrays of it, filled with nulls.
 */
package es.lorlavan.paysys.Operative.Managers;

import android.os.Parcel;
import android.os.Parcelable;

final class TransactionDataCreator implements Parcelable.Creator {

	@Override
	public final Object createFromParcel(Parcel in) {
		return new RedCLSTransactionData(in);
	}

	@Override
	public final Object[] newArray(int size) {
		return new RedCLSTransactionData[size];
	}

}
