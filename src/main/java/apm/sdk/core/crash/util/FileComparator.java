package apm.sdk.core.crash.util;

import java.io.File;
import java.util.Comparator;

/**
 * Oldest first: crash file names start with tombstone_ and the zero-padded crash time.
 */
public class FileComparator implements Comparator<File> {
    @Override
    public int compare(File a, File b) {
        return a.getName().compareTo(b.getName());
    }
}
