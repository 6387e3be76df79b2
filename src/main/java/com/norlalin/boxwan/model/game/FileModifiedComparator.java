/*
 * Orders File objects by last-modified time, oldest first, for sorting APIs that take a raw
 * Comparator.
 */
package com.norlalin.boxwan.model.game;

import java.io.File;
import java.util.Comparator;

public class FileModifiedComparator implements Comparator {
    public int compareModified(File file1, File file2){
        // The sign of the difference becomes -1, 0 or 1; for example, times 5000 and 3000 give
        // 2000 and return 1.
        long impl = file1.lastModified() - file2.lastModified();
        if (impl > 0) {
            return 1;
        } else if (impl == 0) {
            return 0;
        } else {
            return -1;
        }
    }

    @Override
    public int compare(Object object1, Object object2) {
        File file1 = (File) object1;
        File file2 = (File) object2;
        return compareModified(file1, file2);
    }
}
