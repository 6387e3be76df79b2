/*
 * Sends one HttpRequest over HttpURLConnection and, on a 200 or 206 reply, records the response
 * stream, length, range, naming and type headers on the request, leaving the connection open in
 * req.connection for the caller to read. openConnection builds the connection and, when useProxy
 * is set, points it at DownloadManager's host and port. execute then applies the headers and any
 * non-GET body and reads the status. A 301 or 302 with a Location header re-enters execute
 * recursively with the same request object, as does any other failing code while retries remain;
 * exhausted retries or an IOException disconnect and return null. maxRetries and connectTimeout
 * are static and shared by every call.
 */
package com.download.manager.http;

import com.download.manager.DownloadManager;
import com.download.task.DownloadLogger;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.List;
import java.util.Map;

public class HttpConnector
{
	private static String LOG_TAG = "NetWork";
	/**
	 * Counts extra attempts after the first failing response: with 2 and retryCount starting at 0,
	 * a request is tried at most three times before execute gives up.
	 */
	public static int maxRetries = 2;// 重试次数
	public static String PROXY_HOST_HEADER = "x-online-host"; // 代理请求头
	/**
	 * Passed to setConnectTimeout; 0 means HttpURLConnection waits without limit for the
	 * connection.
	 */
	public static int connectTimeout = 0;

	/**
	 * 执行HttpRequest，开始下载
	 * 
	 * @param req 要执行的请求
	 * @return 成功时返回带有连接和输入流的请求，失败时返回null
	 */
	public static HttpRequest execute(HttpRequest req)
	{
		if (req == null)
		{
			return null;
		}
		HttpURLConnection httpConn = openConnection(req.getUrl());
		if (httpConn == null)
		{
			DownloadLogger.info(LOG_TAG, "httpConn is null");
			return null;
		}
		httpConn.setDoInput(true);
		httpConn.setConnectTimeout(connectTimeout);
		// Each read on the returned stream may block up to 50 seconds before an IOException ends
		// it.
		httpConn.setReadTimeout(50000);
		if (req.headers != null && req.headers.size() > 0)
		{
			NameValuePair h = null;
			for (Object header : req.headers)
			{
				h = (NameValuePair) header;
				if (h != null)
				{
					httpConn.addRequestProperty(h.name, h.value);
					DownloadLogger
							.info(LOG_TAG, "key=" + h.name + " value=" + h.value);
				}
			}
		}

		try
		{
			// getResponseCode sends the request, so any body must be written before it; the method
			// name is compared ignoring case.
			if (!req.getMethod().equalsIgnoreCase(HttpRequest.METHOD_GET))
			{
				httpConn.setDoOutput(true);
				if (req.body != null)
				{
					OutputStream os = httpConn.getOutputStream();
					os.write(req.body);
					os.flush();
					os.close();
				}
			}
			int respCode = httpConn.getResponseCode();
			DownloadLogger.info(LOG_TAG, "respCode=" + respCode);
			req.responseCode = respCode;
			if (respCode == 200 || respCode == 206)
			{
				req.setInputStream(httpConn.getInputStream());
				req.setContentLength(httpConn.getContentLength());
				req.acceptRanges = httpConn.getHeaderField("Accept-Ranges");
				DownloadLogger.info(LOG_TAG, "accept=" + req.acceptRanges);
				req.contentRanges = httpConn.getHeaderField("Content-Range");
				DownloadLogger.info(LOG_TAG, "Content-Ranges="
						+ req.contentRanges);
				req.setContentDisposition(httpConn
						.getHeaderField("Content-Disposition"));
				req.setContentType(httpConn.getHeaderField("content-type"));
				Map<String, List<String>> headerFields = httpConn.getHeaderFields();
				List<String> value = null;
				for(String key: headerFields.keySet()){
					value = headerFields.get(key);
					for(String vl: value){
						DownloadLogger.info(LOG_TAG, "key=" + key + "  value="
								+ vl);
					}
				}

				req.connection = httpConn;
			} else if ((respCode == 301 || respCode == 302)
					&& httpConn.getHeaderField("Location") != null)
			{
				// The same request is run again at the Location, with its headers and body. A
				// redirect does not change retryCount.
				req.url = httpConn.getHeaderField("Location");
				disconnect(httpConn);

				// 重定向时重新执行同一请求
				return HttpConnector.execute(req);
			} else
			{
				// Only status failures retry here; an IOException goes straight to the catch below
				// with no retry.
				if (req.retryCount < maxRetries)
				{
					// 如果不成功执行重连
					disconnect(httpConn);
					req.retryCount++;
					DownloadLogger.info(LOG_TAG, "retry count=" + req.retryCount);
					return HttpConnector.execute(req);
				}
				// 重新连接失败
				disconnect(httpConn);
				req = null;
			}
		} catch (IOException e)
		{
			disconnect(httpConn);
			req = null;
		}
		return req;
	}

	/**
	 * 打开HttpURLConnection连接，需要时经代理转发
	 * 
	 * @return 连接对象，地址无效或打开失败时返回null
	 */
	public static HttpURLConnection openConnection(String url)
	{
		try
		{
			URL u = new URL(url);
			String host = u.getHost();
			String path = u.getFile();
			int port = u.getPort();
			DownloadLogger.info(LOG_TAG, "host=" + host + " path=" + path + " port=" + port);
			String urlStr = url;
			// When set, the request goes to DownloadManager.host and port with the original path
			// and query, and the real host travels in PROXY_HOST_HEADER.
			if (DownloadManager.useProxy)
			{
				urlStr = new StringBuffer().append("http://" + DownloadManager.host)
						.append(":").append(DownloadManager.port).append(path).toString();
			}
			DownloadLogger.info(LOG_TAG, "url=" + urlStr);
			HttpURLConnection conn = (HttpURLConnection) new URL(urlStr).openConnection();
			if (DownloadManager.useProxy)
			{
				// getPort gives -1 when the URL has no explicit port, so the header then names
				// port 80, e.g. host "a.com" becomes "a.com:80".
				if (port < 0)
				{
					port = 80;
				}
				conn.setRequestProperty(PROXY_HOST_HEADER, host + ":" + port);
			}
			return conn;
		} catch (MalformedURLException e)
		{
		} catch (final IOException e)
		{
		}
		return null;
	}

	/**
	 * 关闭HttpURLConnection连接
	 * 
	 * @param conn 要关闭的连接，可为null
	 */
	public static void disconnect(HttpURLConnection conn)
	{
		if (conn != null)
		{
			try
			{
				conn.disconnect();
			} catch (final Exception e)
			{
			}
		}
	}

}
