/*
 * Operations on an opaque object that an implementation creates from a Context. That object is
 * passed back into every other call.
 */
package android.support.v4.a;

import android.content.Context;
import android.graphics.Canvas;

interface c
{

	public abstract Object a(Context context);

	public abstract void a(Object obj, int i, int j);

	public abstract boolean a(Object obj);

	public abstract boolean a(Object obj, Canvas canvas);

	public abstract void b(Object obj);

	public abstract boolean c(Object obj);
}
