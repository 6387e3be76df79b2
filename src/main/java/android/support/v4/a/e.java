/*
 * Static helpers that cast the opaque handle to EdgeEffect and call the matching platform method.
 * The handle must be an object returned by a(Context), or the cast fails.
 */
package android.support.v4.a;

import android.content.Context;
import android.graphics.Canvas;
import android.widget.EdgeEffect;

class e
{

	public e()
	{
	}

	public static Object a(Context context)
	{
		return new EdgeEffect(context);
	}

	public static void a(Object obj, int i, int j)
	{
		((EdgeEffect)obj).setSize(i, j);
	}

	public static boolean a(Object obj)
	{
		return ((EdgeEffect)obj).isFinished();
	}

	public static boolean a(Object obj, Canvas canvas)
	{
		return ((EdgeEffect)obj).draw(canvas);
	}

	public static void b(Object obj)
	{
		((EdgeEffect)obj).finish();
	}

	public static boolean c(Object obj)
	{
		EdgeEffect edgeeffect = (EdgeEffect)obj;
		// The release runs first, so the returned flag reflects the state after releasing.
		edgeeffect.onRelease();
		return edgeeffect.isFinished();
	}
}
