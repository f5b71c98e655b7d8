/*
 * Parcelable.Creator for RedCLSDateVirtualQueryResponse. It delegates unparcelling to the
 * response's Parcel constructor, and newArray returns an array of the given size holding only
 * nulls.
 */
package es.lorlavan.paysys.Operative.Managers;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Parcelable.Creator<T> implementation for RedCLSDateVirtualQueryResponse.
 */
final class DateVirtualQueryResponseCreator implements Parcelable.Creator<RedCLSDateVirtualQueryResponse>
{
	@Override
	public RedCLSDateVirtualQueryResponse createFromParcel(Parcel parcel)
	{
		return new RedCLSDateVirtualQueryResponse( parcel );
	}
	
	@Override
	public RedCLSDateVirtualQueryResponse[] newArray( final int size )
	{
		return new RedCLSDateVirtualQueryResponse[size];
	}
}
