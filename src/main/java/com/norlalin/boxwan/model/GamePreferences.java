/*
 * Keeps per-key counters in a private SharedPreferences file, each stored with its latest code.
 * increment reads the current count, adds one and writes it back. Methods are synchronized on the
 * instance, so calls through one object do not interleave. On an exception, getAll and increment
 * clear the whole file.
 */
package com.norlalin.boxwan.model;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Map;

public class GamePreferences {

	private static final String TAG = GamePreferences.class.getSimpleName();
	private SharedPreferences prefs;

	public GamePreferences(Context context) {
		prefs = context.getSharedPreferences("gamePreferences", Context.MODE_PRIVATE);
	}
	
	public static boolean isEmpty(String str) {
		if(str==null || str.trim().length()<1) return true;
		return false;
	}
	
	// Stored values have the form "<count>_<code>"
	private int parseCount(String value){
		// Example: "3_ab" gives 3. A value under 3 characters, without "_", or with a non-numeric
		// count gives 0.
		if(value==null || value.trim().length()<3) return 0;
		int res = 0;
		try{
			String[] items = value.split("_");
			if(items.length>=2) res = Integer.valueOf(items[0]);
		}catch(Exception e){
		}
		return res;
	}

	public synchronized Map getAll() {
		// Returns null when reading fails, after the file has been cleared.
		Map res = null;
		try {
			res = prefs.getAll();
		} catch (Exception ex) {
			clear();
		}
		return res;
	}

	public synchronized void increment(int giftId, String urlkey, String code) {
		if (isEmpty(urlkey)) return;
		try {
			int count = 1 + parseCount(prefs.getString(urlkey, null));
			prefs.edit().putString(urlkey, new StringBuilder(String.valueOf(count)).append("_").append(code).toString()).commit();
		} catch (Exception e) {
			// After clearing, the stored count restarts at 1 with the given code.
			clear();
			int count = 1 + parseCount(prefs.getString(urlkey, null));
			prefs.edit().putString(urlkey, new StringBuilder(String.valueOf(count)).append("_").append(code).toString()).commit();
		}
	}

	public synchronized void clear() {
		prefs.edit().clear().commit();
	}
}
