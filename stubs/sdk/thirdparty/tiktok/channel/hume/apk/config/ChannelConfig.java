/*
 * STAND-IN: outside code (the hume channel config reader) replaced by a small working reader.
 * load() reads the JSON channel config (e.g. {"hume_channel_id":"..."}) from the entry
 * META-INF/hume_channel.json of the installed APK file; readConfig() gives it, or "" when the APK
 * holds none.
 */
package thirdparty.tiktok.channel.hume.apk.config;

import android.content.Context;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public final class ChannelConfig {
    static final String ENTRY = "META-INF/hume_channel.json";
    public static boolean loaded;
    private static String config = "";

    private ChannelConfig() {
    }

    public static void load(Context context) {
        config = "";
        try (ZipFile zip = new ZipFile(context.getApplicationInfo().sourceDir)) {
            ZipEntry entry = zip.getEntry(ENTRY);
            if (entry != null) {
                try (InputStream in = zip.getInputStream(entry)) {
                    ByteArrayOutputStream out = new ByteArrayOutputStream();
                    byte[] buf = new byte[4096];
                    for (int n; (n = in.read(buf)) > 0; ) {
                        out.write(buf, 0, n);
                    }
                    config = out.toString(StandardCharsets.UTF_8.name());
                }
            }
        } catch (IOException e) {
            Log.e("ChannelConfig", "read " + ENTRY + " failed", e);
        }
    }

    public static String readConfig(Context context) {
        return config;
    }
}
