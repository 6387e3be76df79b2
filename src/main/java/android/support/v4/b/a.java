/*
 * Wraps the given callbacks in a new c and returns it as a creator.
 */
package android.support.v4.b;

import android.os.Parcelable;
import android.support.v4.os.ParcelableCompatCreatorCallbacks;

class a
{

	static Parcelable.Creator a(ParcelableCompatCreatorCallbacks pc)
	{
		return new c(pc);
	}
}
