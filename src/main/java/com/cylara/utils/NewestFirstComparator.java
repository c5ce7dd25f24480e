/*
 * Orders files by last-modified time, newest first, for prepareRotation's deletion by position.
 */
package com.cylara.utils;

import java.io.File;
import java.util.Comparator;

public final class NewestFirstComparator implements Comparator<File> {
    @Override
    public int compare(File lhs, File rhs) {
        return Long.compare(rhs.lastModified(), lhs.lastModified());
    }
}
