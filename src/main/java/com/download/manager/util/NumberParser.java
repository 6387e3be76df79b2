/*
 * Parses trimmed decimal text leniently: parseLong returns 0 and parseByte returns -1 for null,
 * blank, unparsable or out-of-range input, so those results cannot be told apart from failure.
 */
package com.download.manager.util;

public class NumberParser
{
	static String TAG = "Tools";

	public NumberParser()
	{

	}

	public static long parseLong(String text)
	{
		long times = 0L;
		if (text != null)
		{
			text = text.trim();
			if (text.length() > 0)
			{
				try
				{
					times = Long.parseLong(text);
				} catch (Exception ex)
				{
				}
			}
		}
		return times;
	}

	public static byte parseByte(String text)
	{
		byte time = -1;
		if (text != null)
		{
			text = text.trim();
			if (text.length() > 0)
			{
				try
				{
					time = Byte.parseByte(text);
				} catch (Exception ex)
				{
				}
			}
		}
		return time;
	}
}
