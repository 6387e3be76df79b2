/*
 * Collects app, display, locale, telephony, Wi-Fi, CPU and storage details into public string
 * fields, all computed once in the constructor from the given Context. A private static helper
 * fills each field. The version lookup and install path fall back to fixed text on error. The
 * telephony and Wi-Fi helpers have no fallback and store whatever the system returns, null
 * included. Storage byte counts are turned into readable sizes with Formatter.formatFileSize.
 */
package com.norlalin.boxwan.model;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.telephony.TelephonyManager;
import android.text.format.Formatter;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.LineNumberReader;
import java.util.Locale;
import java.util.UUID;

public class DeviceInfo {
	/**
	 * These field initializers run before the constructor body, copying the current AppConstants
	 * values.
	 */
	public String PRODUCT = AppConstants.product;
	public String FROM = AppConstants.channelId;
	public String VERSION;
	public String VERSION_CODE;
	public String INSTALL_PATH;
	public String UUID;
	public String ANDROID_OS;
	public String LOCAL;
	public String WIDTH_PIX;
	public String HEIGHT_PIX;
	public String DENSITY;
	public String DENSITY_DPI;

	public String DEVICE;
	public String SERIAL;
	public String ANDROID_ID;
	public String MAC_ADDRESS;
	public String CPU;

	public String TOTAL_MEMORY;
	public String AVALIABLE_MEMORY;

	public String TOTAL_SDCARD_MEMORY;
	public String AVALIABLE_SDCARD_MEMORY;

	public DeviceInfo(Context context) {
		try {
			PackageInfo current = context.getPackageManager().getPackageInfo(context.getPackageName(), 0x00004000);
			this.VERSION = current.versionName;
			this.VERSION_CODE = String.valueOf(current.versionCode);
		} catch (Exception e) {
			this.VERSION = "1.0.0";
			this.VERSION_CODE = "1";
		}
		try {
			this.INSTALL_PATH = context.getPackageCodePath();
		} catch (Throwable e) {
			this.INSTALL_PATH = "unknow";
		}
		this.UUID = getUuid(context);
		// Build.VERSION.SDK is the platform API level as a string.
		this.ANDROID_OS = Build.VERSION.SDK;
		this.LOCAL = getLocale();
		this.WIDTH_PIX = getWidthPixels(context);
		this.HEIGHT_PIX = getHeightPixels(context);
		this.DENSITY = getDensity(context);
		this.DENSITY_DPI = getDensityDpi(context);

		this.DEVICE = getDeviceId2(context);
		this.SERIAL = getSimSerialNumber2(context);
		// Holds the model, release and display-build text from getSystemInfo, not the
		// Settings.Secure value.
		this.ANDROID_ID = getSystemInfo();
		this.MAC_ADDRESS = getMacAddress2(context);
		this.CPU = getCpuSerial();

		// These two measure the data partition through StatFs, not RAM.
		this.TOTAL_MEMORY = Formatter.formatFileSize(context, getTotalMemory());
		this.AVALIABLE_MEMORY = Formatter.formatFileSize(context, getAvailableMemory());

		// Both become a formatted zero when external storage is not mounted.
		this.TOTAL_SDCARD_MEMORY = Formatter.formatFileSize(context, getTotalSdcardMemory());
		this.AVALIABLE_SDCARD_MEMORY = Formatter.formatFileSize(context, getAvailableSdcardMemory());
	}

	/**
	 * Returns "<MODEL> Android <RELEASE> release version <DISPLAY>". The third token of
	 * /proc/version goes into parts[0], which the returned text does not use.
	 */
	private static String getSystemInfo() {
		String path = "/proc/version";
		String line = "";
		String[] parts = { "null", "null", "null", "null" };
		FileReader fileReader = null;
		BufferedReader reader = null;
		try {
			fileReader = new FileReader(path);
			reader = new BufferedReader(fileReader, 8192);
			line = reader.readLine();
			parts[0] = line.split("\\s+")[2];
			reader.close();
		} catch (IOException e) {
			// ignore
		} finally {
			try {
				if (reader != null) {
					reader.close();
				}
				if (fileReader != null) {
					fileReader.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		parts[1] = android.os.Build.VERSION.RELEASE;
		parts[2] = android.os.Build.MODEL;
		parts[3] = android.os.Build.DISPLAY;
		line = parts[2] + " Android " + parts[1] + " release version " + parts[3];
		return line;
	}

	/**
	 * Derives a numeric string from the device id, SIM serial, Android id and, as a fallback, the
	 * Wi-Fi MAC, by hashing them twice.
	 */
	private static String getUuid(Context context) {
		final TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);

		final String tmDevice, tmSerial, androidId;

		// Concatenating with "" turns a null value into the text "null", so a missing value still
		// hashes.
		tmDevice = "" + tm.getDeviceId();
		tmSerial = "" + tm.getSimSerialNumber();

		androidId = "" + android.provider.Settings.Secure.getString(context.getContentResolver(), android.provider.Settings.Secure.ANDROID_ID);

		long mostSigBits = androidId.hashCode();
		// The int hash of the serial is sign-extended when OR'd, so a negative serial hash sets
		// all upper 32 bits.
		long leastSigBits = (((long) tmDevice.hashCode()) << 32) | tmSerial.hashCode();

		UUID deviceUuid = new UUID(mostSigBits, leastSigBits);

		String uniqueId = tm.getDeviceId();

		if (uniqueId == null || uniqueId.length() < 1) {
			uniqueId = ((WifiManager) context.getSystemService(Context.WIFI_SERVICE)).getConnectionInfo().getMacAddress();
		}
		// Fallback order: device id, then Wi-Fi MAC, then "00000000". A longer value keeps only
		// its last 8 characters, e.g. a 15-character "123456789012345" becomes "89012345".
		if (uniqueId == null || uniqueId.length() < 1) {
			uniqueId = "00000000";
		} else if (uniqueId.length() > 8) {
			int len = uniqueId.length();
			uniqueId = uniqueId.substring(len - 8, len);
		}

		int did = uniqueId.hashCode();

		String iid;
		// Negative hashes are negated to give a digit-only string. For Integer.MIN_VALUE the
		// product overflows and stays negative, keeping its minus sign.
		if (did < 0) {
			iid = String.valueOf(did * -1);
		} else {
			iid = String.valueOf(did);
		}

		// The final id is the hash of "<uuid>-<iid>", made non-negative the same way.
		did = new StringBuilder(String.valueOf(deviceUuid.toString().trim())).append("-").append(iid).toString().hashCode();

		if (did < 0) {
			uniqueId = String.valueOf(did * -1);
		} else {
			uniqueId = String.valueOf(did);
		}

		return uniqueId;
	}

	/**
	 * Gives e.g. "en_US"; with no country set the result ends in "_", as in "en_".
	 */
	private static String getLocale() {

		Locale locale = Locale.getDefault();

		return locale.getLanguage() + "_" + locale.getCountry();
	}

	private static String getWidthPixels(Context context) {
		return String.valueOf(context.getApplicationContext().getResources().getDisplayMetrics().widthPixels);
	}

	/**
	 * Runs cat on /proc/cpuinfo and scans at most 99 lines (i runs 1 to 99) for the first line
	 * containing "Serial". It returns the trimmed text after its first colon, e.g. "Serial : 00ab"
	 * gives "00ab". It keeps sixteen zeros when no such line exists or reading fails.
	 */
	private static String getCpuSerial() {
		String serialStr = "0000000000000000";
		try {
			Process process = Runtime.getRuntime().exec("cat /proc/cpuinfo");
			InputStreamReader ir = new InputStreamReader(process.getInputStream());
			LineNumberReader input = new LineNumberReader(ir);
			String str;
			for (int i = 1; i < 100; i++) {
				str = input.readLine();
				if (str == null) {
					break;
				}
				if (str.indexOf("Serial") > -1) {
					serialStr = str.substring(str.indexOf(":") + 1, str.length()).trim();
					break;
				}
			}
		} catch (IOException ex) {
			ex.printStackTrace();
		}
		return serialStr;
	}

	private static String getHeightPixels(Context context) {
		return String.valueOf(context.getApplicationContext().getResources().getDisplayMetrics().heightPixels);
	}

	/**
	 * Block size is widened to long before multiplying, so large partitions do not overflow int
	 * arithmetic.
	 */
	private static long getAvailableMemory() {
		StatFs localStatFs = new StatFs(Environment.getDataDirectory().getPath());
		long blockSize = localStatFs.getBlockSize();
		long availableBlocks = localStatFs.getAvailableBlocks();
		return availableBlocks * blockSize;
	}

	private static String getDensity(Context context) {
		return String.valueOf(context.getApplicationContext().getResources().getDisplayMetrics().density);
	}

	private static long getTotalMemory() {
		StatFs localStatFs = new StatFs(Environment.getDataDirectory().getPath());
		long blockSize = localStatFs.getBlockSize();
		long totalBlocks = localStatFs.getBlockCount();
		return totalBlocks * blockSize;
	}

	private static String getDensityDpi(Context context) {
		return String.valueOf(context.getApplicationContext().getResources().getDisplayMetrics().densityDpi);
	}

	/**
	 * Returns 0 unless external storage is mounted.
	 */
	private static long getAvailableSdcardMemory() {
		long num = 0;
		if (isSdcardMounted()) {
			File sdcardDir = Environment.getExternalStorageDirectory();
			StatFs localStatFs = new StatFs(sdcardDir.getPath());
			long blockSize = localStatFs.getBlockSize();
			long availableBlocks = localStatFs.getAvailableBlocks();
			num = availableBlocks * blockSize;
		}
		return num;
	}

	/**
	 * The device id may be null, and it is returned unchanged.
	 */
	private static String getDeviceId2(Context context) {
		TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		return telephonyManager.getDeviceId();
	}

	private static long getTotalSdcardMemory() {
		long num = 0;
		if (isSdcardMounted()) {
			File sdcardDir = Environment.getExternalStorageDirectory();
			StatFs localStatFs = new StatFs(sdcardDir.getPath());
			long blockSize = localStatFs.getBlockSize();
			long totalBlocks = localStatFs.getBlockCount();
			num = totalBlocks * blockSize;
		}
		return num;
	}

	private static String getSimSerialNumber2(Context context) {
		TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		return telephonyManager.getSimSerialNumber();
	}

	private static String getMacAddress2(Context context) {
		WifiManager wifi = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
		return wifi.getConnectionInfo().getMacAddress();
	}

	/**
	 * Only MEDIA_MOUNTED counts, so read-only or absent storage gives false.
	 */
	private static boolean isSdcardMounted() {
		return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
	}
}
