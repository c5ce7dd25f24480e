/*
 * STAND-IN: outside code (the ad monitor SDK's APK channel reader) replaced by a small working
 * reader. The channel is the comment of the APK's zip archive (its End of Central Directory
 * record); null when there is none.
 */
package thirdparty.apk.channel.reader;

import java.io.File;
import java.io.IOException;
import java.util.zip.ZipFile;

public final class ApkChannelReader {
    private ApkChannelReader() {
    }

    public static String read(File apk) throws IOException {
        try (ZipFile zip = new ZipFile(apk)) {
            String comment = zip.getComment();
            return comment == null || comment.trim().isEmpty() ? null : comment.trim();
        }
    }
}
