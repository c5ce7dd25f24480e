/*
 * A MatchingReader whose onMatch passes each matching line to ShellUtils.matchPlain. That method
 * stores it in matched without logging and returns true, ending the read.
 */
package com.cylara.utils;

import java.io.BufferedReader;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.regex.Pattern;

public class PlainMatchingReader extends ShellUtils.MatchingReader {
    public final ShellUtils shell;

    public PlainMatchingReader(ShellUtils shellUtils, BufferedReader reader, String tag, boolean echo, CountDownLatch latch, List patterns) {
        super(reader, tag, echo, latch, patterns);
        this.shell = shellUtils;
    }

    @Override
    public boolean onMatch(Pattern pattern, String message) {
        return shell.matchPlain(pattern, message);
    }
}
