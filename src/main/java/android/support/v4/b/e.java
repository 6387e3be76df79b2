package android.support.v4.b;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Parcelable creator that hands both parcel reading and array allocation to the callback.
 */
class e
	implements Parcelable.Creator
{

	public e(b callback)
	{
		this.a = callback;
	}

	public Object createFromParcel(Parcel in)
	{
		// The second argument is always null here.
		return a.a(in, null);
	}

	public Object[] newArray(int size)
	{
		return a.a(size);
	}

	final b a;
}
