/*
 * A Parcelable.Creator that rebuilds RedCLSDateQueryResponse objects from a Parcel and allocates
 * arrays of that type.
 */
package es.lorlavan.paysys.Operative.Managers;

import android.os.Parcel;
import android.os.Parcelable;

final class DateQueryResponseCreator implements Parcelable.Creator<RedCLSDateQueryResponse>
{
	@Override
	public RedCLSDateQueryResponse createFromParcel(Parcel parcel)
	{
		return new RedCLSDateQueryResponse( parcel );
	}
	
	@Override
	public RedCLSDateQueryResponse[] newArray( final int size )
	{
		return new RedCLSDateQueryResponse[size];
	}
}
