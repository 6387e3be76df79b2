/*
 * Carries one request through HttpConnector.execute: the URL, headers, optional body and retry
 * count go in, and on success the status, stream, length and range headers come back on the same
 * object. The constructor sets the method to GET and nothing in this class changes it. The header
 * setters parse values as they arrive: setContentDisposition may set fileName, setContentType may
 * set the suffix, and getTotalSize prefers the Content-Range total over the content length.
 */
package com.download.manager.http;

import com.download.manager.DownloadManager;
import com.download.manager.util.NumberParser;
import com.download.task.DownloadLogger;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.Iterator;

public class HttpRequest
{

	String url;
	public  String fileName;
	private String contentDisposition;
	private String contentType;
	private String suffix;
	public static String METHOD_POST = "POST";
	public static String METHOD_GET = "GET";
	/**
	 * Raw list of NameValuePair entries, read directly by HttpConnector; addHeader keeps at most
	 * one entry per name, ignoring case.
	 */
	ArrayList headers;
	private int contentLength;
	private InputStream inputStream;
	/**
	 * Incremented by HttpConnector on each retried failing response and compared to maxRetries.
	 */
	public int retryCount;
	public HttpURLConnection connection;
	public int responseCode;
	public String acceptRanges;
	public String contentRanges;
	public byte body[];
	private String method;

	public HttpRequest(String url)
	{
		headers = new ArrayList();
		retryCount = 0;
		method = METHOD_GET;
		this.url = url;
	}

	public String getUrl()
	{
		return url;
	}

	public void setContentLength(int length)
	{
		contentLength = length;
	}

	public void setInputStream(InputStream is)
	{
		inputStream = is;
	}

	public void setFileName(String name)
	{
		DownloadLogger.info("NetWork", "setFileName name=" + name);
		fileName = name;
	}

	public void addHeader(String name, String value)
	{
		// Null or blank names are ignored and the name is stored trimmed; adding "range" after
		// "Range" leaves only the new pair.
		if (name == null || (name = name.trim()).length() <= 0)
			return;
		// 同名的请求头先移除，再添加新值
		Iterator iterator = this.headers.iterator();
		NameValuePair nameValuePair = null;
		while (iterator.hasNext())
		{
			nameValuePair = (NameValuePair) iterator.next();
			if (nameValuePair != null
					&& nameValuePair.name.equalsIgnoreCase(name))
			{
				iterator.remove();
			}
		}
		headers.add(new NameValuePair(name, value));
	}

	public int getContentLength()
	{
		return contentLength;
	}

	public void setContentDisposition(String contentDisposition)
	{
		DownloadLogger.info("NetWork", "contentDisposition="
				+ contentDisposition);
		this.contentDisposition = contentDisposition;
		if (this.contentDisposition != null)
		{
			this.contentDisposition = this.contentDisposition.trim();
			if (this.contentDisposition != null
					&& this.contentDisposition.length() > 0)
			{
				// Example: 'attachment; filename="a.zip"' yields a.zip. Only the first segment
				// starting exactly with filename= is used; if none matches, fileName keeps its
				// earlier value.
				String aryStr[] = this.contentDisposition.split(";");
				if (aryStr != null)
				{
					String name = null;
					for (String str : aryStr)
					{
						DownloadLogger.info("NetWork", str);
						if (str != null)
						{
							str = str.trim();
							if (str.length() > 0 && str.startsWith("filename="))
							{
								name = str.substring("filename=".length());
								if (name != null && name.startsWith("\""))
								{
									name = name.substring(1);
								}
								if (name != null && name.endsWith("\""))
								{
									name = name.substring(0, name.length() - 1);
								}
								setFileName(name);
								return;
							}
						}
					}

				}
			}
		}
	}

	public long getTotalSize()
	{
		if (contentRanges != null)
		{
			String str = null;
			// Example: 'bytes 100-199/1000' gives 1000, and a non-numeric total such as '*' parses
			// to 0. Without Content-Range the header length is returned, which is -1 when the
			// server gave none.
			int idx = contentRanges.lastIndexOf("/");
			if (idx > 0)
			{
				str = contentRanges.substring(idx + 1);
				return NumberParser.parseLong(str);
			}
		}
		return (long) contentLength;
	}

	public void setContentType(String contentType)
	{
		DownloadLogger.info("NetWork", "contentType=" + contentType);
		this.contentType = contentType;
		if (this.contentType != null)
		{
			this.contentType = this.contentType.trim();
			// Only a trimmed value beginning with value= is looked up for a suffix; any other
			// value leaves suffix unchanged.
			if (this.contentType != null && this.contentType.length() > 0
					&& this.contentType.startsWith("value="))
			{
				String content_type = this.contentType.substring("value=".length());
				DownloadLogger.info("NetWork", "content_type=" + content_type);
				suffix = DownloadManager.getExtension(content_type);
				DownloadLogger.info("NetWork", "suffix=" + suffix);
			}
		}
	}

	public InputStream getInputStream()
	{
		return inputStream;
	}

	public String getMethod()
	{
		return method;
	}

	public boolean isPartial()
	{
		// && binds tighter than ||, so this is true on a 206 reply or when Accept-Ranges equals
		// byte, ignoring case.
		if (acceptRanges != null && acceptRanges.equalsIgnoreCase("byte")
				|| responseCode == 206)
		{
			return true;
		} else
		{
			return false;
		}
	}

	public String getSuffix()
	{
		return suffix;
	}

}
