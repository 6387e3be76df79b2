/*
 * Wraps java.io.File for the download code: deleting and checking files, moving a finished file
 * into place, and making file names from a URL or from a taken name.
 */
package com.download.manager;

import java.io.File;
import java.io.IOException;

/**
 * File helpers of the download manager. Paths are plain strings; names are file names without a
 * directory.
 */
class FileUtils {

    static boolean deleteFile(String path) {
        // Gives false both when the file is missing and when deletion fails.
        return new File(path).delete();
    }

    static boolean exists(String path) {
        return new File(path).exists();
    }

    /**
     * Another name for a file whose name is taken: "game.apk" becomes "game-<millis>.apk".
     */
    static String getSavePath(String fileName) {
        int dot = fileName.lastIndexOf('.');
        // The dot > 0 test keeps a leading dot as part of the name, so ".apk" gives
        // ".apk-<millis>", and "game" with no dot gives "game-<millis>".
        String base = dot > 0 ? fileName.substring(0, dot) : fileName;
        String ext = dot > 0 ? fileName.substring(dot) : "";
        return base + "-" + System.currentTimeMillis() + ext;
    }

    /**
     * Moves the finished download from src to dest, replacing any file there. The third
     * argument is not used; callers pass null.
     */
    static void verifyFile(String src, String dest, Object unused) throws IOException {
        File from = new File(src);
        File to = new File(dest);
        // renameTo gives false instead of throwing, and whether it replaces an existing target
        // depends on the platform, so the old file goes first.
        to.delete();
        if (!from.renameTo(to)) {
            throw new IOException("cannot move " + src + " to " + dest);
        }
    }

    /**
     * The last path segment of the URL without its query: "http://h/a/game.apk?x=1" gives
     * "game.apk".
     */
    static String getFileName(String url) {
        if (url == null) {
            return null;
        }
        int query = url.indexOf('?');
        String path = query >= 0 ? url.substring(0, query) : url;
        // With no slash, lastIndexOf gives -1, so the whole path is returned; a URL ending in a
        // slash gives "".
        return path.substring(path.lastIndexOf('/') + 1);
    }
}
