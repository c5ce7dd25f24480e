package com.cylara.utils;

import java.io.Closeable;

public final class IoUtils {
    /**
     * Closes quietly; null and a failing close are ignored.
     */
    public static void close(Closeable closeable) {
        if (closeable == null) {
            return;
        }
        try {
            closeable.close();
        } catch (Exception ignored) {
        }
    }
}
