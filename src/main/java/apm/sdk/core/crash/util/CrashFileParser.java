package apm.sdk.core.crash.util;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Reads a crash file as XCrash writes it: each "Key: 'value'" line gives key to value; a line
 * "name:" (lower case) opens a section such as "java stacktrace", "backtrace" or "other threads"
 * that runs to the next section or the end, trailing blank lines dropped.
 */
public class CrashFileParser {
    private static final Pattern HEADER = Pattern.compile("^([^:']+): '(.*)'$");
    private static final Pattern SECTION = Pattern.compile("^([a-z][a-z ]*):$");

    public static Map<String, String> parse(File file) throws IOException {
        Map<String, String> map = new HashMap<>();
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream(file), StandardCharsets.UTF_8))) {
            String section = null;
            StringBuilder body = new StringBuilder();
            String line;
            while ((line = reader.readLine()) != null) {
                Matcher matcher = SECTION.matcher(line);
                if (matcher.matches()) {
                    if (section != null) {
                        map.put(section, body.toString().trim());
                    }
                    section = matcher.group(1);
                    body.setLength(0);
                } else if (section != null) {
                    body.append(line).append('\n');
                } else if ((matcher = HEADER.matcher(line)).matches()) {
                    map.put(matcher.group(1), matcher.group(2));
                }
            }
            if (section != null) {
                map.put(section, body.toString().trim());
            }
        }
        return map;
    }
}
