package android.support.v4.a;

import android.content.Context;
import android.graphics.Canvas;
import android.os.Build;

/**
 * Version-independent edge-effect wrapper. The handle is null when the stub implementation is
 * active.
 */
public class d
{

	private static c b;
	private Object a;

	static 
	{
		// the platform EdgeEffect is used from API 14 on, older versions get a no-op stub
		if (Build.VERSION.SDK_INT >= 14)
		{
			b = new a();
		} else
		{
			b = new b();
		}
	}

	/**
	 * The handle is created once per instance and passed to every later call.
	 */
	public d(Context context)
	{
		a = b.a(context);
	}

	public void a(int i, int j)
	{
		b.a(a, i, j);
	}

	public boolean a()
	{
		return b.a(a);
	}

	public boolean a(Canvas canvas)
	{
		return b.a(a, canvas);
	}

	public void b()
	{
		b.b(a);
	}

	public boolean c()
	{
		return b.c(a);
	}

}
