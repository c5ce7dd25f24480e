package com.galravex.lib.util.deviceutils;

import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;

/**
 * The box login token on shared storage, where the game box app reads it.
 */
public class GMSDCardUtils {
    private static final String LOGIN_INFO_DIR = "galravex";
    private static final String LOGIN_INFO_FILE = "box_login_info";

    private static File getLoginInfoFile() {
        return new File(new File(Environment.getExternalStorageDirectory(), LOGIN_INFO_DIR), LOGIN_INFO_FILE);
    }

    /** Replaces the stored login info with {@code text}; false when storage can't be written. */
    public static boolean saveLoginInfoToLocal(String text) {
        File file = getLoginInfoFile();
        File dir = file.getParentFile();
        if (dir != null && !dir.exists() && !dir.mkdirs()) {
            return false;
        }
        try (FileOutputStream out = new FileOutputStream(file, false)) {
            out.write(text.getBytes(StandardCharsets.UTF_8));
            return true;
        } catch (Exception e) {
            Log.e("GMSDCardUtils", "saveLoginInfoToLocal: " + e.getMessage());
            return false;
        }
    }
}
