/*
 * Concatenates the decompressed bytes of every entry in a zip stream into one output stream,
 * ignoring entry names. All three streams are closed in the finally block whether or not the copy
 * succeeds. IO errors are rethrown after the closes, while failures during closing are only
 * printed.
 */
package com.download.manager.util;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class ZipUtil
{

	/**
	 * 解压zip流中的内容并写入输出流
	 * 
	 * @param inputStream 输入流
	 * @param outputStream 输出流
	 */
	public static void unzip(InputStream inputStream,
			OutputStream outputStream) throws IOException
	{
		ZipInputStream zipInputStream = null;
		try
		{
			zipInputStream = new ZipInputStream(inputStream);
			ZipEntry zipEntry = null;
			zipEntry = zipInputStream.getNextEntry();
			// 如果zipEntry为空说明已经解压结束
			int length = -1;
			while (zipEntry != null)
			{
				byte blength[] = new byte[4096];
				while ((length = zipInputStream.read(blength, 0,
						blength.length)) != -1)
				{
					outputStream.write(blength, 0, length);
				}
				// Flushed after each entry so its bytes reach the target before the next entry is
				// read.
				outputStream.flush();
				zipInputStream.closeEntry();
				zipEntry = zipInputStream.getNextEntry();
			}
		} catch (IOException e)
		{
			throw e;
		} finally
		{
			try
			{
				zipInputStream.close();
			} catch (IOException e)
			{
				e.printStackTrace();
			}
			try
			{
				inputStream.close();
			} catch (IOException e)
			{
				e.printStackTrace();
			}
			try
			{
				outputStream.close();
			} catch (IOException e)
			{
				e.printStackTrace();
			}
		}
	}
}
