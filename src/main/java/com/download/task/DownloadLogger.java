/*
 * Static logging front that forwards each message to a LogSink. While the sink is null, every call
 * is dropped.
 */
package com.download.task;

public class DownloadLogger
{

	public DownloadLogger()
	{
	}

	public static void info(String tag, String msg)
	{
		if (sink != null)
			sink.info(tag, msg);
	}

	public static void warning(String tag, String msg)
	{
		if (sink != null)
			sink.warning(tag, msg);
	}

	public static void error(String tag, String msg)
	{
		if (sink != null)
			sink.error(tag, msg);
	}

	private static LogSink sink;
}
