package net.cysadex.g240.htxtermfiscalandroid.mock;

import android.os.Parcel;
import android.os.Parcelable;

import es.lorlavan.paysys.Operative.Managers.RedCLSTransactionData;

/**
 * Esta clase es un decorator Parcelable de {@link RedCLSTransactionData}.
 * 
 * 
 */
public class RedCLSTransactionDataFixedDeprecated implements Parcelable {
	private int operationId;
	private RedCLSTransactionData transactionData;

	/**
	 * Android uses this to rebuild instances from a Parcel, including arrays of them.
	 */
	public static final Parcelable.Creator<RedCLSTransactionDataFixedDeprecated> CREATOR = new Parcelable.Creator<RedCLSTransactionDataFixedDeprecated>() {

		public RedCLSTransactionDataFixedDeprecated createFromParcel(
				Parcel in_par) {
			return new RedCLSTransactionDataFixedDeprecated(in_par);
		}

		public RedCLSTransactionDataFixedDeprecated[] newArray(int in_size) {
			return new RedCLSTransactionDataFixedDeprecated[in_size];
		}

	};

	/**
	 * Constructor clásico que crea la instancia a partir de un objeto Parcel
	 * (utilizado para el patrón inversor de control Parcelable)
	 */
	public RedCLSTransactionDataFixedDeprecated(Parcel inParcel) {
		// Reads in the same order writeToParcel writes: the int first, then the transaction data.
		// Changing either side alone corrupts the data.
		operationId = inParcel.readInt();
		// Uses the class loader of RedCLSTransactionData so the nested Parcelable can be resolved.
		transactionData = inParcel
				.readParcelable(RedCLSTransactionData.class.getClassLoader());
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel inParcel, int flags) {
		inParcel.writeInt(operationId);
		inParcel.writeParcelable(transactionData, flags);

	}
}
