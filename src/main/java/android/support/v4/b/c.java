package android.support.v4.b;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Class-loader-aware creator: the loader the platform passes goes on to the callback.
 */
class c
	implements Parcelable.ClassLoaderCreator
{

	public c(b callback)
	{
		this.a = callback;
	}

	public Object createFromParcel(Parcel in)
	{
		return a.a(in, null);
	}

	public Object createFromParcel(Parcel in, ClassLoader loader)
	{
		return a.a(in, loader);
	}

	public Object[] newArray(int size)
	{
		return a.a(size);
	}

	final b a;
}
