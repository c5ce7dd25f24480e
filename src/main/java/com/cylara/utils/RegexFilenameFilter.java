/*
 * Accepts a directory entry only when its whole name matches the regex; String.matches compiles
 * the pattern on every call.
 */
package com.cylara.utils;

import java.io.File;
import java.io.FilenameFilter;

//用于文件名正则匹配
public final class RegexFilenameFilter implements FilenameFilter {
    public final String regex;

    public RegexFilenameFilter(String regex) {
        this.regex = regex;
    }

    @Override
    public boolean accept(File dir, String name) {
        return name.matches(this.regex);
    }
}
