/*
 * Tests two ShellUtils reader runnables against real sh processes. The collecting reader gathers
 * every output line and then counts down its latch. The matching reader stops at the first line a
 * pattern matches, stores that line in the shell's matched field and leaves the remaining output
 * unread.
 */
package com.cylara.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.Collections;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.regex.Pattern;

import org.junit.Test;

public class ShellUtilsTest {
    private static BufferedReader run(String script) throws Exception {
        // A POSIX sh is needed on the test machine; only stdout is read.
        Process p = new ProcessBuilder("sh", "-c", script).start();
        return new BufferedReader(new InputStreamReader(p.getInputStream()));
    }

    @Test
    public void collectingReaderGathersEveryLine() throws Exception {
        CountDownLatch latch = new CountDownLatch(1);
        StringBuilder out = new StringBuilder();
        new Thread(new ShellUtils.CollectingReader(run("echo one; echo two"), "out", false, latch, out)).start();
        // The latch reaching zero within ten seconds shows that the reader reached the end of the
        // stream.
        assertTrue(latch.await(10, TimeUnit.SECONDS));
        assertEquals("one\ntwo\n", out.toString());
    }

    @Test
    public void matchingReaderStopsAtFirstMatch() throws Exception {
        ShellUtils shell = new ShellUtils();
        // "xb0" contains a match but is not the one recorded, so the pattern has to match the
        // whole line.
        BufferedReader reader = run("echo xb0; echo b1; echo b2");
        CountDownLatch latch = new CountDownLatch(1);
        new PlainMatchingReader(shell, reader, "out", false, latch,
                Collections.singletonList(Pattern.compile("b\\d"))).run();
        assertEquals(0, latch.getCount());
        assertEquals("b1", shell.matched);
        // The next line can still be read, which shows the reader consumed nothing past the
        // matching line.
        assertEquals("b2", reader.readLine());
    }
}
