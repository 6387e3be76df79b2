/*
 * Adapts ParcelableCompatCreatorCallbacks to the platform's Parcelable.ClassLoaderCreator,
 * forwarding every call to the callback held in a.
 */
package android.support.v4.b;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.v4.os.ParcelableCompatCreatorCallbacks;

/**
 * Class-loader-aware creator: the loader the platform passes goes on to the callback.
 */
class c
	implements Parcelable.ClassLoaderCreator
{

	public c(ParcelableCompatCreatorCallbacks callback)
	{
		this.a = callback;
	}

	public Object createFromParcel(Parcel in)
	{
		// With no loader supplied, null goes on, so the callback must cope with a null loader.
		return a.createFromParcel(in, null);
	}

	public Object createFromParcel(Parcel in, ClassLoader loader)
	{
		return a.createFromParcel(in, loader);
	}

	public Object[] newArray(int size)
	{
		return a.newArray(size);
	}

	final ParcelableCompatCreatorCallbacks a;
}
