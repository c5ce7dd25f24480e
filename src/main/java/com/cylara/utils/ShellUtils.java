/*
 * Helpers for draining a BufferedReader on a Runnable. ReaderTask runs readLoop, then counts down
 * an optional latch, so a thread in awaitLatch learns the reader has finished. CollectingReader
 * appends every line to a caller-supplied StringBuilder. MatchingReader tests each line against
 * patterns and stops once onMatch returns true. Its subclasses route matches to this instance's
 * matchLogged or matchPlain, which store the line in matched. The class also holds static helpers:
 * hex encoding, an empty check, byte shifting, system property lookup through reflection, and
 * random strings.
 */
package com.cylara.utils;

import java.io.BufferedReader;
import java.io.IOException;
import java.nio.charset.Charset;
import java.util.List;
import java.util.Random;
import java.util.concurrent.CountDownLatch;
import java.util.regex.Pattern;

/**
 * Shell 相关工具类
 */
public final class ShellUtils {

    /**
     * Each byte gives two lowercase digits, high nibble first; the byte -1 gives "ff".
     */
    public static String toHex(byte[] bytes) {
        StringBuilder ret = new StringBuilder((bytes.length << 1) + 4);
        for (int i = 0; i < bytes.length; i++) {
            // >> on a negative byte sign-extends, and the mask keeps only the four bits that were
            // shifted down.
            ret.append(HEX_DIGITS[(bytes[i] >> 4) & 0x0f]);
            ret.append(HEX_DIGITS[bytes[i] & 0x0f]);
        }
        return ret.toString();
    }
    public static final String[] HEX_DIGITS = new String[]{"0", "1", "2", "3", "4", "5", "6", "7", "8", "9", "a", "b", "c", "d", "e", "f"};

    /**
     * Shared, unseeded source for randomString.
     */
    public static Random random = new Random();

    public static boolean isEmpty(String str) {
        // The literal text "null" also counts as empty.
        return str == null ||  str.length() == 0 || str.equals("null");
    }

    /**
     * 奇数位字节加 32，偶数位字节加 24，然后转为字符串（会修改传入的数组）
     */
    public static String decodeBytes(byte[] b) {
        // Addition wraps in byte range: {10, 10} becomes {34, 42}, and 120 at an even index
        // becomes -112.
        for (int i = 0; i < b.length; i++) {
            if ((i & 1) == 1)
                b[i] += 32;
            else
                b[i] += 24;
        }
        return new String(b);
    }

    // 不声明受检异常，直接原样抛出
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // Through erasure the cast is unchecked, so a checked exception leaves without a throws
        // clause. Callers write "throw sneakyThrow(e)" so the compiler sees the statement end, and
        // the return value is never produced.
        throw (T) thrown;
    }

    public abstract static class ReaderTask implements Runnable {
        public final BufferedReader reader;
        public final CountDownLatch latch;
        public final boolean isEcho;
        public final String tag;

        public ReaderTask(BufferedReader reader, String tag, boolean echo, CountDownLatch latch) {
            this.reader = reader;
            this.tag = tag;
            this.isEcho = echo;
            this.latch = latch;
        }

        /**
         * Blocks until every reader sharing the latch has counted down. An interruption is
         * rethrown unchecked, and the thread's interrupt flag is already cleared by then.
         */
        public void awaitLatch() {
            try {
                if (latch != null) {
                    latch.await();
                }
            } catch (InterruptedException e) {
                throw sneakyThrow(e);
            }
        }

        @Override
        public void run() {
            // Exceptions from readLoop, including IOExceptions rethrown by sneakyThrow, are logged
            // here, so the countDown below still runs.
            try {
                readLoop();
            } catch (Exception e) {
                Log.error("Shell", e.toString());
                e.printStackTrace();
            }
            // Runs after a normal end, a match or a caught exception, so awaitLatch does not hang
            // on those paths.
            if (latch != null) {
                latch.countDown();
            }
        }

        public abstract void readLoop();
    }


    public static class CollectingReader extends ReaderTask {
        /**
         * Filled from the reader's thread; StringBuilder is not synchronized, so it is read safely
         * only after awaitLatch returns.
         */
        public final StringBuilder data;

        public CollectingReader(BufferedReader reader, String tag, boolean echo, CountDownLatch latch, StringBuilder out) {
            super(reader, tag, echo, latch);
            this.data = out;
        }

        @Override
        public void readLoop() {
            // The non-null start value lets the loop begin; readLine returns null at end of
            // stream. Every kept line, the last one too, gets "\n" after it.
            String tmp = "";
            if (isEcho) {
                while (tmp != null) {
                    try {
                        tmp = reader.readLine();
                        if (tmp != null) {
                            data.append(tmp).append("\n");
                            Log.info("Shell", "[" + tag + "] " + tmp);
                        }
                    } catch (IOException e) {
                        throw sneakyThrow(e);
                    }
                }
            } else {
                while (tmp != null) {
                    try {
                        tmp = reader.readLine();
                        if (tmp != null) {
                            data.append(tmp).append("\n");
                        }
                    } catch (IOException e) {
                        throw sneakyThrow(e);
                    }
                }
            }
        }
    }

    public static class MatchingReader extends ReaderTask {

        /**
         * Tried in list order against the whole line, since matches() needs a full match.
         */
        public final List<Pattern> patterns;

        public MatchingReader(BufferedReader reader, String tag, boolean echo, CountDownLatch latch, List<Pattern> patterns) {
            super(reader, tag, echo, latch);
            this.patterns = patterns;
        }

        @Override
        public void readLoop() {
            // With echo on, only lines that match some pattern are logged, once per matching
            // pattern.
            String tmp = "";
            if (isEcho) {
                while (tmp != null) {
                    try {
                        tmp = reader.readLine();
                        if (tmp != null) {
                            // When onMatch returns false, later patterns are still tried on the
                            // same line, and reading goes on.
                            for (Pattern pattern : patterns) {
                                if (pattern.matcher(tmp).matches()) {
                                    Log.info("Shell", "[" + tag + "] " + tmp);
                                    if (onMatch(pattern, tmp)) {
                                        return;
                                    }
                                }
                            }
                        }
                    } catch (IOException e) {
                        throw sneakyThrow(e);
                    }
                }
            } else {
                while (tmp != null) {
                    try {
                        tmp = reader.readLine();
                        if (tmp != null) {
                            for (Pattern pattern : patterns) {
                                if (pattern.matcher(tmp).matches()) {
                                    if (onMatch(pattern, tmp)) {
                                        return;
                                    }
                                }
                            }
                        }
                    } catch (IOException e) {
                        throw sneakyThrow(e);
                    }
                }
            }
        }

        /**
         * The base version throws, so any match without an override ends the read through the
         * exception path in run.
         */
        public boolean onMatch(Pattern pattern, String message) {
            throw new NullPointerException();
        }
    }

    /**
     * The line that ended a matching read, or null while none has.
     */
    public volatile String matched;

    /**
     * Called by LoggedMatchingReader: logs the match, keeps the line and ends the read.
     */
    public boolean matchLogged(Pattern pattern, String message) {
        Log.info("Shell", "matched " + pattern.pattern() + ": " + message);
        return matchPlain(pattern, message);
    }

    /**
     * Called by PlainMatchingReader: keeps the line and ends the read.
     */
    public boolean matchPlain(Pattern pattern, String message) {
        matched = message;
        return true;
    }

    /**
     * Calls android.os.SystemProperties.get(key, defaultValue) through reflection. Any failure
     * returns the empty string, not defaultValue.
     */
    public static String getProperty(String key, String defaultValue) {
        try {
            final String SYSTEM_PROPERTY = "android.os.SystemProperties";
            return (String) ReflectUtils.invoke(ReflectUtils.findClass(SYSTEM_PROPERTY), "get", new Object[]{key, defaultValue});
        } catch (Throwable e) {
            return "";
        }
    }

    public static String getProperty(String key) {
        return getProperty(key, "");
    }

    /**
     * Draws length characters from 62 letters and digits; a length of 0 or less gives "".
     */
    public static String randomString(int length) {
        String base = "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789";
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < length; i++) {
            int number = random.nextInt(base.length());
            sb.append(base.charAt(number));
        }
        return sb.toString();
    }

    static {
        // The encoder and decoder are discarded; the only effect is resolving the UTF-8 charset
        // when the class loads.
        Charset.forName("UTF-8").newEncoder();
        Charset.forName("UTF-8").newDecoder();
    }
}
