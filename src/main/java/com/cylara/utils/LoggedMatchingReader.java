/*
 * A MatchingReader whose onMatch passes each matching line to ShellUtils.matchLogged. That method
 * logs the line, stores it in matched and returns true, which ends the read loop.
 */
package com.cylara.utils;

import java.io.BufferedReader;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.regex.Pattern;

public class LoggedMatchingReader extends ShellUtils.MatchingReader {
    public LoggedMatchingReader(ShellUtils shellUtils, BufferedReader reader, String tag, boolean echo, CountDownLatch latch, List patterns) {
        super(reader, tag, echo, latch, patterns);
        this.shell = shellUtils;
    }

    public final ShellUtils shell;

    @Override
    public boolean onMatch(Pattern pattern, String message) {
        return shell.matchLogged(pattern, message);
    }
}
