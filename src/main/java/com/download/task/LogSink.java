/*
 * Receives the messages DownloadLogger forwards, at three levels.
 */
package com.download.task;

public interface LogSink
{

	public abstract void info(String tag, String msg);

	public abstract void warning(String tag, String msg);

	public abstract void error(String tag, String msg);
}
