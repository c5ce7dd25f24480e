/*
 * Robolectric tests for FileLogger.RotatingWriter that call handleMessage directly instead of
 * posting to a looper. They check three things: plain messages are appended unchanged, each record
 * is written as Base64 ciphertext on its own line when a Cipher is given, and a second timestamped
 * file is started once the interval has passed.
 */
package com.cylara.utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.os.Message;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSystemClock;

@RunWith(RobolectricTestRunner.class)
public class FileLoggerTest {
    @Rule public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Each message text goes in as the Message's obj, and handleMessage is called synchronously,
     * so no Handler or looper is involved.
     */
    private static void write(FileLogger.RotatingWriter writer, String... messages) {
        for (String m : messages) {
            writer.handleMessage(Message.obtain(null, 0, m));
        }
    }

    private static String read(File f) throws Exception {
        return new String(Files.readAllBytes(f.toPath()));
    }

    @Test
    public void writesPlainText() throws Exception {
        File log = new File(tmp.getRoot(), "logs/app.log");
        // A null cipher means plain text, and the logs subfolder does not exist yet, so the writer
        // has to create it for the file to appear.
        FileLogger.RotatingWriter writer = new FileLogger.RotatingWriter(null, log.getPath());
        write(writer, "one\n", "two\n", "three\n");
        writer.run();
        // No separator is added between records; the newlines come only from the messages
        // themselves.
        assertEquals("one\ntwo\nthree\n", read(log));
    }

    @Test
    public void encryptsEachRecord() throws Exception {
        // A 16-byte key gives AES-128, and ECB with PKCS5 padding encrypts each record on its own,
        // so each can be decrypted alone.
        SecretKeySpec key = new SecretKeySpec("0123456789abcdef".getBytes(), "AES");
        Cipher enc = Cipher.getInstance("AES/ECB/PKCS5Padding");
        enc.init(Cipher.ENCRYPT_MODE, key);
        File log = new File(tmp.getRoot(), "secret.log");
        write(new FileLogger.RotatingWriter(enc, log.getPath()), "alpha", "beta", "gamma");

        Cipher dec = Cipher.getInstance("AES/ECB/PKCS5Padding");
        dec.init(Cipher.DECRYPT_MODE, key);
        // Records are split on newline, so every Base64 line must be unwrapped; for example,
        // "alpha" (5 bytes) pads to one 16-byte block, which is 24 Base64 characters.
        String[] records = read(log).split("\n");
        String[] plain = new String[records.length];
        for (int i = 0; i < records.length; i++) {
            plain[i] = new String(dec.doFinal(Base64.getDecoder().decode(records[i])));
        }
        assertArrayEquals(new String[]{"alpha", "beta", "gamma"}, plain);
    }

    @Test
    public void startsNewTimestampedFileAfterInterval() throws Exception {
        FileLogger.RotatingWriter writer =
                new FileLogger.RotatingWriter(null, new File(tmp.getRoot(), "app.log").getPath(), 5, 1000);
        write(writer, "1");
        ShadowSystemClock.advanceBy(Duration.ofMillis(1000));
        Thread.sleep(1100); // the next name's timestamp is a second later
        write(writer, "2", "3");

        // Both files sit directly in the temp root, and because the digits are fixed-width,
        // sorting by name puts the earlier timestamp first.
        File[] files = tmp.getRoot().listFiles();
        Arrays.sort(files);
        // Every file must match the timestamped pattern, so the plain base name app.log is never
        // created.
        assertEquals(2, files.length);
        for (File f : files) {
            assertEquals(true, f.getName().matches("app_\\d\\d-\\d\\d_\\d\\d-\\d\\d-\\d\\d\\.log"));
        }
        // the message that crosses the deadline still lands in the old file
        assertEquals("12", read(files[0]));
        // With no separator, "1" and "2" join as "12" in the old file, leaving only "3" for the
        // new one.
        assertEquals("3", read(files[1]));
    }
}
