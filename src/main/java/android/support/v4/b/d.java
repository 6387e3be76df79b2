package android.support.v4.b;

import android.os.Build;
import android.os.Parcelable;
import android.support.v4.os.ParcelableCompatCreatorCallbacks;

public class d
{

	public static Parcelable.Creator a(ParcelableCompatCreatorCallbacks pc)
	{
		// the creator built here is not used; the base creator is always returned
		if (Build.VERSION.SDK_INT >= 13)
			a.a(pc);
		return new e(pc);
	}
}
