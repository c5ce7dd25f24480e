/*
 * Writes String messages carried in Android Message objects to a log file, either as raw bytes or
 * as one cipher output per message, Base64-encoded and ended by a newline.
 * RotatingWriter.handleMessage opens the stream lazily on the first message and writes to it. When
 * rotateIntervalMs is above 0 and the uptime deadline in nextRotateTime has passed, it closes the
 * stream and calls openStream again. openStream trims old timestamped files through
 * prepareRotation before creating a new one. output is shared between handleMessage, openStream
 * and run, which flushes whatever stream is open.
 */
package com.cylara.utils;

import android.os.Message;
import android.os.SystemClock;
import android.util.Base64;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.regex.Pattern;

import javax.crypto.Cipher;

public class FileLogger implements Runnable {
    /**
     * Tag for error lines from failed deletions and flushes.
     */
    public final String tag;
    /**
     * When null, messages are written as raw bytes with no separator between them.
     */
    public final Cipher cipher;
    /**
     * Parent folder of the absolute path, created in the constructor and listed by
     * prepareRotation.
     */
    public final File logDir;
    public final String fileName;
    /**
     * How many timestamped files of this logger are kept, the new one included; 0 keeps all.
     */
    public final int maxFiles;
    /**
     * 0 or below means one fixed file; above 0, a new timestamped file starts once this many
     * uptime milliseconds have passed since the last open.
     */
    public final long rotateIntervalMs;
    /**
     * Null until the first message, and again after any failure in handleMessage, which makes the
     * next message try to reopen.
     */
    public OutputStream output;
    /**
     * Uptime in milliseconds set by openStream only when rotation is on; it stays 0 before the
     * first open.
     */
    public long nextRotateTime;

    /**
     * filename is the log file's path; its folder is made here. With a rotation interval above 0
     * each file gets a timestamp in its name.
     */
    public FileLogger(String tag, Cipher cipher, String filename, int maxFiles, long rotateIntervalMs) {
        // Making the path absolute gives getParentFile a folder even for a bare name such as
        // "app.log".
        File file = new File(filename).getAbsoluteFile();
        this.tag = tag;
        this.cipher = cipher;
        this.logDir = file.getParentFile();
        this.fileName = file.getName();
        this.maxFiles = maxFiles;
        this.rotateIntervalMs = rotateIntervalMs;
        // The result is ignored; if the folder cannot be made, opening a stream fails later and
        // openStream returns null.
        logDir.mkdirs();
    }

    /**
     * Ends each encrypted record; Base64 holds no line break.
     */
    public byte[] separatorBytes() {
        return "\n".getBytes();
    }

    /**
     * Before a new timestamped file opens, deletes the oldest ones so that at most maxFiles remain
     * with it.
     */
    public void prepareRotation() {
        // The name is expected to hold one dot: "app.log" gives base "app" and extension "log".
        String[] parts = fileName.split("\\.");
        // Matches the names openStream builds: base, underscore, MM-dd, underscore, HH-mm-ss, dot,
        // extension. The base and extension are quoted so they match literally.
        File[] files = logDir.listFiles(new RegexFilenameFilter(Pattern.quote(parts[0] + "_")
                + "\\d{2}-\\d{2}_\\d{2}-\\d{2}-\\d{2}" + Pattern.quote("." + parts[1])));
        // listFiles gives null when logDir is not a readable folder; maxFiles of 0 or less keeps
        // every file.
        if (files == null || maxFiles <= 0) {
            return;
        }
        // Newest first, so indices from maxFiles-1 on are the oldest. With maxFiles 3 and five
        // files, indices 2, 3 and 4 go, and two files remain beside the new one.
        Arrays.sort(files, new NewestFirstComparator());
        for (int i = maxFiles - 1; i < files.length; i++) {
            // A failed delete is logged, and the loop goes on to the next file.
            if (!files[i].delete()) {
                Log.error(tag, "cannot delete " + files[i]);
            }
        }
    }

    /**
     * Flushes the open file; handleMessage flushes only on every 16th message.
     */
    @Override
    public void run() {
        try {
            if (output != null) {
                output.flush();
            }
        } catch (IOException e) {
            Log.error(tag, e.toString());
        }
    }

    /**
     * Adds lazy opening, time-based rotation and a flush on every 16th message.
     */
    public static class RotatingWriter extends FileLogger {
        /**
         * Counts messages since the last periodic flush; it is reset to 0 at 16.
         */
        public long messageCount;

        public RotatingWriter(Cipher cipher, String filename) {
            // maxFiles 1 with an interval of 0 means a single file and no rotation.
            this(cipher, filename, 1, 0L);
        }

        public RotatingWriter(Cipher cipher, String filename, int maxFiles, long rotateIntervalMs) {
            super("FileLogger", cipher, filename, maxFiles, rotateIntervalMs);
        }

        /**
         * message.obj must be a String. A cast failure, like any write or cipher error, is caught,
         * closes the stream and leaves output null. The method returns true in every case.
         */
        public boolean handleMessage(Message message) {
            try {
                if (output == null) {
                    output = openStream();
                }
                if (output != null) {
                    byte[] b = ((String) message.obj).getBytes();
                    if (cipher == null) {
                        output.write(b);
                    } else {
                        // doFinal per message makes each record a complete cipher output and
                        // resets the cipher for the next one.
                        b = cipher.doFinal(b);
                        b = Base64.encode(b, Base64.NO_WRAP);
                        output.write(b);
                        output.write(separatorBytes());
                    }
                    // The check runs after the write, so the message that finds the deadline
                    // passed still goes to the old file.
                    if (rotateIntervalMs > 0 && nextRotateTime > 0 && SystemClock.uptimeMillis() >= nextRotateTime) {
                        IoUtils.close(output);
                        output = openStream();
                    }
                    this.messageCount++;
                    // Masking with 15 tests count % 16 == 0, so a flush happens on the 16th, 32nd
                    // and later messages.
                    if ((this.messageCount & 15) == 0) {
                        this.messageCount = 0;
                        output.flush();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                IoUtils.close(output);
                output = null;
            }
            return true;
        }

        private OutputStream openStream() {
            OutputStream outputStream = null;
            try {
                if (rotateIntervalMs <= 0) {
                    // A FileOutputStream opened without append truncates the file, so each reopen,
                    // including one after a failure, starts it empty.
                    outputStream = new FileOutputStream(new File(logDir, fileName));
                } else {
                    prepareRotation();

                    String[] parts = fileName.split("\\.");
                    // The timestamp has one-second resolution, so two opens within the same second
                    // write to the same name.
                    SimpleDateFormat StimeFormat = new SimpleDateFormat("MM-dd_HH-mm-ss");
                    String time = StimeFormat.format(new Date());
                    outputStream = new FileOutputStream(new File(logDir, parts[0] + "_" + time + "." + parts[1]));
                }
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
            // The deadline counts from this open in uptime, which the platform clock does not
            // advance during deep sleep.
            if (rotateIntervalMs > 0)
                nextRotateTime = SystemClock.uptimeMillis() + rotateIntervalMs;
            return outputStream;
        }
    }
}
