package android.support.v4.b;

import android.os.Parcelable;

/**
 * Wraps the given callback in a c instance.
 */
class a
{

	static Parcelable.Creator a(b pc)
	{
		return new c(pc);
	}
}
