/*
 * Filename filter that accepts only entries that are not directories and whose names end in
 * ".apk", with a case-sensitive suffix check.
 */
package com.norlalin.boxwan.view.gamehall;

import java.io.File;
import java.io.FilenameFilter;

final class ApkFileFilter implements FilenameFilter {
	@Override
	public boolean accept(File dir, String filename) {
		File file = new File(dir, filename);
		return !file.isDirectory() && filename.endsWith(".apk");
	}
}
