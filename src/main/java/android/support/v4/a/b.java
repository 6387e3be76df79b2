/*
 * Implements c as a stub: it creates no object and ignores sizing and finish calls. It reports
 * finished as true, and drawing and release as false.
 */
package android.support.v4.a;

import android.content.Context;
import android.graphics.Canvas;

class b implements c
{

	public b()
	{
	}

	public Object a(Context context)
	{
		return null;
	}

	public void a(Object obj, int i, int j)
	{
	}

	public boolean a(Object obj)
	{
		return true;
	}

	public boolean a(Object obj, Canvas canvas)
	{
		return false;
	}

	public void b(Object obj)
	{
	}

	public boolean c(Object obj)
	{
		return false;
	}
}
