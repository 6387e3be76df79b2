/*
 * Keeps a storage root chosen by init: a ".boxwan/" folder on external storage when it is mounted,
 * otherwise an app-private directory. Every method that builds a path from baseDir depends on init
 * having run first. Files keyed by URL sit under "cache/" and are named by Md5.md5 of the URL.
 * getCachedFile resets a file's timestamp on each hit, so the age sweeps (7 days in cleanOldFiles,
 * 180 days at init) remove entries by time since last use. obtainFile joins numbered asset parts
 * into one file, and deletePath removes paths and tells weakly held listeners when an ".apk" path
 * goes.
 */
package com.android.customtools;

import android.content.Context;
import android.content.res.AssetManager;
import android.os.Environment;
import android.os.StatFs;
import android.text.format.DateUtils;

import com.norlalin.boxwan.R;
import com.norlalin.boxwan.view.ConfigDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class FileCache {
	/**
	 * Set true only by init when external storage is mounted; obtainFile builds files only while
	 * it is true.
	 */
	public static boolean isExternal;
	public static final String separator = System.getProperty("file.separator");
	private static final String cacheDirName = "cache" + separator;
	public static final String TAG = FileCache.class.getSimpleName();
	/**
	 * Holds WeakReferences to ResultListener, so registration never keeps a listener alive;
	 * registerListener caps the list at 3.
	 */
	private static ArrayList listeners;
	/**
	 * Null until init runs; getCacheRoot, getApkDir and getAvailableBytes dereference it.
	 */
	private static File baseDir;

	/**
	 * Casting the block count to long makes the product long, so 4096 bytes times 1,000,000 blocks
	 * gives 4,096,000,000 instead of overflowing int.
	 */
	public static synchronized long getAvailableBytes() {
		StatFs stat = new StatFs(baseDir.getPath());
		return stat.getBlockSize() * (long) stat.getAvailableBlocks();
	}

	/**
	 * Neither stream is closed here; the caller owns both. On an exception the count of bytes
	 * copied so far is still returned.
	 */
	public static long copyStream(InputStream pInput, OutputStream pOutput) {
		long result = 0;
		try {
			byte[] buffer = new byte[1024];
			int read;
			result = 0;
			while ((read = pInput.read(buffer)) > 0) {
				result += read;
				pOutput.write(buffer, 0, read);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * The name is the text between the last '/' and the last '(', so "a/pack.bin(0-2)" looks for
	 * "pack.bin"; a zero-length file is deleted and reported as absent (null).
	 */
	public static String findCachedFile(Context pContext, String pUrl, File pCacheDir) {
		String filename = pUrl.substring(pUrl.lastIndexOf('/') + 1, pUrl.lastIndexOf('('));
		File file = new File(pCacheDir, filename);
		if (file.exists()) {
			if (file.length() > 0) {
				return file.getAbsolutePath();
			}
			file.delete();
		}

		return null;
	}

	public static String obtainFile(Context pContext, String pUrl, File pCacheDir, boolean pAlert) {
		String result = null;
		if (isExternal) {
			// pUrl ends with "(start-end)": the asset parts "<url>-start" .. "<url>-end" are joined into one file
			String url = pUrl.substring(0, pUrl.lastIndexOf('('));
			String filename = pUrl.substring(pUrl.lastIndexOf('/') + 1, pUrl.lastIndexOf('('));
			String partRange = pUrl.substring(pUrl.lastIndexOf('(') + 1, pUrl.lastIndexOf(')'));
			// Example: "data/pack.bin(0-2)" gives url "data/pack.bin", filename "pack.bin", start
			// 0 and end 2; this parsing runs before the try, so a malformed range throws out of
			// the method.
			String[] range = partRange.split("-");
			int start = Integer.valueOf(range[0]);
			int end = Integer.valueOf(range[1]);
			File file = new File(pCacheDir, filename);
			// A non-empty file is reused without touching the assets; an empty one is removed and
			// rebuilt.
			if (file.exists()) {
				if (file.length() > 0) {
					return file.getAbsolutePath();
				}
				file.delete();
			}

			InputStream input = null;
			FileOutputStream output = null;
			try {
				file.createNewFile();
				output = new FileOutputStream(file);
				AssetManager manager = pContext.getAssets();
				// The range is inclusive, so the parts "-0", "-1" and "-2" are appended in
				// ascending order through one output stream.
				while (start < end + 1) {
					input = manager.open(url + "-" + start);
					copyStream(input, output);
					input.close();
					start++;
				}

				result = file.getAbsolutePath();
			} catch (Exception e) {
				e.printStackTrace();
				// A part that failed leaves the joined file short, so it must not count as cached.
				file.delete();
			} finally {
				if (output != null) {
					try {
						output.close();
					} catch (Exception e) {
						// nothing
					}
				}
				try {
					input.close();
				} catch (Exception e) {
					// nothing
				}
			}
		} else if (pAlert) {
			// Off external storage nothing is built and null is returned; with pAlert a one-button
			// ConfigDialog is shown, dismissed by the listeners set on it.
			ConfigDialog dialog = new ConfigDialog(pContext);
			DismissOnCancelListener cancel = new DismissOnCancelListener();
			dialog.setOnCancelListener(cancel);
			dialog.setMessage(R.string.download_no_sdcard_dlg_msg).setIcon(R.drawable.alert_image)
					.setLeftButton(R.string.btn_iknow, new DismissOnClickListener()).show();
		}
		return result;
	}

	public static void init(Context pContext) {
		File path;
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			File externalStorage = Environment.getExternalStorageDirectory();
			path = new File(externalStorage, ".boxwan/");
			isExternal = true;
		} else {
			path = pContext.getDir("boxwan", Context.MODE_PRIVATE);
		}
		// baseDir must be assigned before cleanExpiredFiles, which builds its folder path from it.
		baseDir = path;
		if (!path.exists()) {
			path.mkdirs();
		}
		cleanExpiredFiles();
	}

	/**
	 * A null listener is ignored, and a listener already present (same instance) is not added
	 * twice. Cleared references are purged during the scan. Once the list exceeds 3, entries are
	 * removed from the front, so the earliest registered listener is dropped first.
	 */
	public static void registerListener(ResultListener pListener) {
		if (pListener == null) {
			return;
		}
		if (listeners == null) {
			listeners = new ArrayList();
		}

		for (int i = 0; i < listeners.size(); ++i) {
			WeakReference item = (WeakReference) listeners.get(i);
			if (item.get() == null) {
				listeners.remove(i);
				// Stepping back after a removal keeps the next element, now shifted into slot i,
				// from being skipped.
				--i;
			} else if (item.get() == pListener) {
				return;
			}
		}
		listeners.add(new WeakReference(pListener));
		if (listeners.size() > 3) {
			while (listeners.size() > 3) {
				listeners.remove(0);
			}
		}
	}

	/**
	 * Runs "rm -r" as a separate process and drains its output to end of stream. Listeners are
	 * notified once that read finishes without an exception; rm's exit status is not checked.
	 */
	public static void deletePath(String pPath) {
		InputStream ins = null;
		try {
			Process process = Runtime.getRuntime().exec(new String[] { "rm", "-r", pPath });
			ins = process.getInputStream();
			byte[] buffer = new byte[100];
			while (true) {
				if (ins.read(buffer) == -1) {
					break;
				}
			}
			notifyApkDeleted(pPath);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				ins.close();
			} catch (Exception e) {
				// nothing
			}
		}
	}

	/**
	 * Any existing file for the URL is deleted first, then an empty file is created at
	 * cache/<Md5.md5(url)>. Null is returned if creation throws IOException.
	 */
	public static synchronized File createCacheFile(String pUrl) {
		File cache = getCachedFile(pUrl);
		File result = null;
		if (cache != null) {
			cache.delete();
		}
		result = new File(getCacheRoot() + cacheDirName + Md5.md5(pUrl));
		try {
			result.createNewFile();
			Thread.sleep(1);
		} catch (IOException e) {
			e.printStackTrace();
			result = null;
		} catch (InterruptedException e) {
			e.printStackTrace();
		}

		return result;
	}

	public static synchronized void cleanOldFiles() {
		File folder = new File(getCacheRoot() + cacheDirName);
		if (!folder.exists()) {
			folder.mkdirs();
		} else {
			File[] files = folder.listFiles();
			if (files != null) {
				long now = System.currentTimeMillis();
				for (int i = 0; i < files.length; ++i) {
					File file = files[i];
					// The comparison is strict: a file last touched 8 days ago is deleted, while
					// one exactly 7 days old is kept.
					if (now - file.lastModified() > 7 * DateUtils.DAY_IN_MILLIS) {
						deletePath(file.getAbsolutePath());
					}
				}
			}

		}
	}

	public static File getBaseDir() {
		return baseDir;
	}

	/**
	 * A hit resets lastModified to now, so the age sweeps measure time since the last lookup; a
	 * miss returns null.
	 */
	public static synchronized File getCachedFile(String pUrl) {
		String filename = Md5.md5(pUrl);
		File file = new File(getCacheRoot() + cacheDirName + filename);
		if (file.exists()) {
			file.setLastModified(System.currentTimeMillis());
		} else {
			file = null;
		}

		return file;
	}

	static String getCacheRoot() {
		// The trailing separator lets cacheDirName be appended directly.
		return baseDir.getAbsolutePath() + separator;
	}

	/**
	 * Looks for "<name>.apk" in getApkDir and returns null when it is absent; getApkDir creates
	 * the "apks" folder as a side effect.
	 */
	public static String getApkPath(String pName) {
		String result = null;
		String filename = pName + ".apk";
		File file = new File(getApkDir(), filename);
		if (file.exists()) {
			result = file.getAbsolutePath();
		}

		return result;
	}

	public static File getApkDir() {
		File file = new File(baseDir, "apks");
		if (!file.exists()) {
			file.mkdirs();
		}
		return file;
	}

	/**
	 * Only paths ending in ".apk" notify listeners. Each live listener receives the path through
	 * onResult, and cleared references are removed in the same pass.
	 */
	private static void notifyApkDeleted(String pPath) {
		if (pPath == null || !pPath.endsWith(".apk")) {
			return;
		}

		if (listeners != null) {
			for (int i = 0; i < listeners.size(); ++i) {
				WeakReference item = (WeakReference) listeners.get(i);
				ResultListener l = (ResultListener) item.get();
				if (l == null) {
					listeners.remove(i);
					--i;
				} else {
					l.onResult(pPath);
				}
			}
		}
	}

	/**
	 * Run by init; it uses the same sweep as cleanOldFiles with a 180-day limit.
	 */
	private static synchronized void cleanExpiredFiles() {
		File folder = new File(getCacheRoot() + cacheDirName);
		if (!folder.exists()) {
			folder.mkdirs();
		} else {
			File[] files = folder.listFiles();
			if (files != null) {
				long now = System.currentTimeMillis();
				for (int i = 0; i < files.length; ++i) {
					File file = files[i];
					if (now - file.lastModified() > 180 * DateUtils.DAY_IN_MILLIS) {
						deletePath(file.getAbsolutePath());
					}
				}
			}

		}
	}
}
