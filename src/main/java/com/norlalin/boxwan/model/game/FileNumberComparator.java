/*
 * Orders files by the integer value of their names, so a file named 10 sorts after 9 instead of
 * before it as in text order; a name that isn't a decimal integer makes Integer.valueOf throw.
 */
package com.norlalin.boxwan.model.game;

import java.io.File;
import java.util.Comparator;

class FileNumberComparator implements Comparator {
    FileNumberComparator() {
    }

    public int compareFileNames(File fileA, File fileB) {
        int numberA = Integer.valueOf(fileA.getName()).intValue();
        int numberB = Integer.valueOf(fileB.getName()).intValue();
        return numberA > numberB?1:(numberA == numberB?0:-1);
    }

    @Override
    public int compare(Object first, Object second) {
        return this.compareFileNames((File)first, (File)second);
    }
}
