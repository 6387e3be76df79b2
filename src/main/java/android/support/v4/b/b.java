package android.support.v4.b;

import android.os.Parcel;

/**
 * Creator callback behind the creators that d, a and e build: it reads one object from a parcel,
 * with the class loader when one is known, and allocates arrays.
 */
public interface b
{

	public abstract Object a(Parcel in, ClassLoader loader);

	public abstract Object[] a(int size);
}
