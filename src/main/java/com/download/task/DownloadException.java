/*
 * Checked failure carrying a message, a byte error code and an optional extra object. The code is
 * 0 when none is given, and the class extends Throwable directly.
 */
package com.download.task;

public class DownloadException extends Throwable
{

	public DownloadException(String message)
	{
		super(message);
		errorCode = 0;
	}

	public DownloadException(String message, byte errorCode)
	{
		super(message);
		this.errorCode = errorCode;
	}

	public DownloadException(String message, byte errorCode, Object extra)
	{
		super(message);
		this.errorCode = errorCode;
		this.extra = extra;
	}

	private byte errorCode;
	private Object extra;
}
