/*
 * Adapts the callbacks to Parcelable.Creator. Parcels are forwarded with null as the second
 * argument, and array sizes are forwarded unchanged.
 */
package android.support.v4.b;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.v4.os.ParcelableCompatCreatorCallbacks;

class e
	implements Parcelable.Creator
{

	public e(ParcelableCompatCreatorCallbacks callback)
	{
		this.a = callback;
	}

	public Object createFromParcel(Parcel in)
	{
		return a.createFromParcel(in, null);
	}

	public Object[] newArray(int size)
	{
		return a.newArray(size);
	}

	final ParcelableCompatCreatorCallbacks a;
}
