package apm.sdk.core.crash.util;

import java.io.File;
import java.io.FileFilter;

/**
 * Accepts the files whose names end with one of the suffixes, such as ".java.crash".
 */
public class CrashFileFilter implements FileFilter {
    private final String[] suffixes;

    public CrashFileFilter(String[] suffixes) {
        this.suffixes = suffixes;
    }

    @Override
    public boolean accept(File file) {
        if (file.isFile()) {
            for (String suffix : suffixes) {
                if (file.getName().endsWith(suffix)) {
                    return true;
                }
            }
        }
        return false;
    }
}
