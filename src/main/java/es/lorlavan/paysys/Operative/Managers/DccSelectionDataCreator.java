/*
 * Parcelable.Creator for RedCLSDccSelectionData. createFromParcel delegates to the Parcel
 * constructor, and newArray returns an empty array of the requested size, filled with nulls.
 */
package es.lorlavan.paysys.Operative.Managers;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Parcelable.Creator<T> implementation for RedCLSDccSelectionData.
 */
final class DccSelectionDataCreator implements Parcelable.Creator<RedCLSDccSelectionData>
{
	@Override
	public RedCLSDccSelectionData createFromParcel(Parcel parcel)
	{
		return new RedCLSDccSelectionData( parcel );
	}
	
	@Override
	public RedCLSDccSelectionData[] newArray( final int size )
	{
		return new RedCLSDccSelectionData[size];
	}

}
