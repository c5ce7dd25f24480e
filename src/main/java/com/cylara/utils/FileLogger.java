package com.cylara.utils;

import android.os.Message;
import android.os.SystemClock;
import android.util.Base64;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.crypto.Cipher;

public class FileLogger implements Runnable {

    /**
     * Writes each message string to a file, optionally encrypted. Once the rotation interval has
     * passed, it starts a new timestamped file.
     */
    public static class RotatingWriter extends FileLogger {
        public long messageCount;

        public RotatingWriter(Cipher cipher, String filename) {
            // Mode 1 with an interval of 0 means a single file and no rotation.
            this(cipher, filename, 1, 0L);
        }

        public RotatingWriter(Cipher cipher, String filename, int mode, long rotateLogsMs) {
            super("FileLogger", cipher, filename, mode, rotateLogsMs);
        }

        public boolean handleMessage(Message message) {
            try {
                // The stream opens lazily. A failed open leaves it null, and the open is retried
                // on the next message.
                if (output == null) {
                    output = openStream();
                }
                if (output != null) {
                    byte[] b = ((String) message.obj).getBytes();
                    if (cipher == null) {
                        output.write(b);
                    } else {
                        // Each message is encrypted on its own and Base64-encoded without line
                        // breaks. A separator follows so records can be split apart; plain text
                        // gets no separator.
                        b = cipher.doFinal(b);
                        b = Base64.encode(b, Base64.NO_WRAP);
                        output.write(b);
                        output.write(separatorBytes());
                    }
                    // Rotation is checked after the write, so the message that crosses the
                    // deadline lands in the old file.
                    if (rotateIntervalMs > 0 && nextRotateTime > 0 && SystemClock.uptimeMillis() >= nextRotateTime) {
                        IoUtils.close(output);
                        output = openStream();
                    }
                    this.messageCount++;
                    // Flushes on every 16th message, so up to 15 messages may sit unflushed.
                    if ((this.messageCount & 15) == 0) {
                        this.messageCount = 0;
                        output.flush();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                // On any error the stream is dropped, and the next message reopens it.
                IoUtils.close(output);
                output = null;
            }
            return true;
        }

        private OutputStream openStream() {
            OutputStream outputStream = null;
            try {
                if (rotateIntervalMs <= 0) {
                    outputStream = new FileOutputStream(new File(logDir, fileName));
                } else {
                    prepareRotation();

                    // The name must contain a dot. "app.log" becomes "app_MM-dd_HH-mm-ss.log", and
                    // any text after a second dot is dropped.
                    String[] parts = fileName.split("\\.");
                    SimpleDateFormat StimeFormat = new SimpleDateFormat("MM-dd_HH-mm-ss");
                    String time = StimeFormat.format(new Date());
                    outputStream = new FileOutputStream(new File(logDir, parts[0] + "_" + time + "." + parts[1]));
                }
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
            // The deadline uses uptime, so time spent in deep sleep does not count.
            if (rotateIntervalMs > 0)
                nextRotateTime = SystemClock.uptimeMillis() + rotateIntervalMs;
            return outputStream;
        }
    }
}
