/*
 * Implements c by passing every call straight to the matching static method of e, which works on a
 * platform EdgeEffect. The object returned by a(Context) is the handle later passed to every other
 * method.
 */
package android.support.v4.a;

import android.content.Context;
import android.graphics.Canvas;

class a implements c
{

	public a()
	{
	}

	public Object a(Context context)
	{
		return e.a(context);
	}

	public void a(Object obj, int i, int j)
	{
		e.a(obj, i, j);
	}

	public boolean a(Object obj)
	{
		return e.a(obj);
	}

	public boolean a(Object obj, Canvas canvas)
	{
		return e.a(obj, canvas);
	}

	public void b(Object obj)
	{
		e.b(obj);
	}

	public boolean c(Object obj)
	{
		return e.c(obj);
	}
}
