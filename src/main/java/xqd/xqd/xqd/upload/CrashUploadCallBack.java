/*
 * Once a crash file has been uploaded, builds and reports a "crash" event for it. onRequestSuccess
 * parses the file with CrashFileParser and takes a short title and content from the section that
 * matches its crash type. It sends these together with a log_url built from the policy endpoint
 * and the upload key. A failed upload is only logged, so no event is sent for it.
 */
package xqd.xqd.xqd.upload;

import android.text.TextUtils;

import com.galravex.apm.ReportDataManager;
import com.galravex.apm.bean.AlyPolicy;
import com.galravex.lib.network.net.AbsBaseRequest;
import com.galravex.lib.network.net.bean.ResponseBean;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.StringReader;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import apm.sdk.core.common.ApmLogger;
import apm.sdk.core.crash.util.CrashFileParser;

public class CrashUploadCallBack extends AbsBaseRequest.CallBack<ResponseBean<Object>> {

    public final File file;
    public final AlyPolicy policy;
    public final String logSuffix;

    /**
     * The owner argument is not kept; only the file, policy and key are needed to build the event.
     */
    public CrashUploadCallBack(ApmInitializer owner, File file, AlyPolicy policy, String logSuffix) {
        this.file = file;
        this.policy = policy;
        this.logSuffix = logSuffix;
    }

    @Override
    public void onRequestDefeat(ResponseBean response) {
        super.onRequestDefeat(response);
        ApmLogger.log("uploadCrashFile,onRequestDefeat,data=" + response);
    }

    @Override
    public void onRequestSuccess(ResponseBean<Object> response) {
        super.onRequestSuccess(response);
        ApmLogger.log("uploadCrashFile,onRequestSuccess,data=" + response);
        Map<String, String> extraInfo = new HashMap<>();
        // If the file is gone or parsing throws IOException, extraInfo stays empty and the event
        // carries only log_url.
        if (file != null && file.exists() && file.isFile()) {
            Map<String, String> crashInfo = null;
            try {
                crashInfo = CrashFileParser.parse(file);
            } catch (IOException e) {
                e.printStackTrace();
            }
            if (crashInfo != null) {
                String crashType = crashInfo.get("Crash type");
                // The raw type is stored even when it is null, so "type" is a key whenever parsing
                // returned a map.
                extraInfo.put("type", crashType);
                Map<String, String> log;
                // A file without a crash type takes the default branch.
                switch (crashType == null ? "" : crashType) {
                    // reader and line are declared in this case and reused by the later cases,
                    // each of which assigns them before reading.
                    case "native":
                        log = new HashMap<>();
                        // A native crash uses "signal" as the title and the first backtrace line,
                        // trimmed, as the content; with no backtrace the content stays an empty
                        // string.
                        log.put("brief_title", crashInfo.get("signal"));
                        BufferedReader reader = null;
                        String line = "";
                        try {
                            String backtrace = crashInfo.get("backtrace");
                            if (backtrace != null) {
                                reader = new BufferedReader(new StringReader(backtrace));
                                line = reader.readLine();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        } finally {
                            if (reader != null) {
                                try {
                                    reader.close();
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                        if (line != null) {
                            line = line.trim();
                        }
                        log.put("brief_content", line);
                        break;
                    case "anr":
                        log = new HashMap<>();
                        reader = null;
                        String reason = "";
                        String mainThreadLockInfo = "";
                        try {
                            String allThreads = crashInfo.get("other threads");
                            if (allThreads != null) {
                                reader = new BufferedReader(new StringReader(allThreads));
                                boolean isMainThread = false;
                                // A thread header such as "\"main\" prio=5 tid=1 Blocked" starts a
                                // block, and group 1 is the quoted name. The main-thread flag
                                // stays as set until the next header line.
                                Pattern pattern = Pattern.compile("\\\"(.*)\\\".*(prio=\\d*).*(tid=\\d*).*");
                                while ((line = reader.readLine()) != null) {
                                    Matcher matcher = pattern.matcher(line);
                                    if (matcher.find()) {
                                        isMainThread = "main".equals(matcher.group(1));
                                    }
                                    if (isMainThread) {
                                        // Inside the main thread's block, the first line starting
                                        // with two spaces and "- locked" ends the scan: the line
                                        // after it is skipped, and the next one, trimmed, becomes
                                        // the content.
                                        if (line.startsWith("  - locked")) {
                                            //查找主线程锁行
                                            reader.readLine();
                                            line = reader.readLine();
                                            if (line != null) {
                                                line = line.trim();
                                                mainThreadLockInfo = line;
                                            }
                                            break;
                                        }
                                    }
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        } finally {
                            if (reader != null) {
                                try {
                                    reader.close();
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                            }
                        }

                        // For anr the title stays an empty string.
                        log.put("brief_title", reason);
                        log.put("brief_content", mainThreadLockInfo);
                        break;
                    case "java":
                        log = new HashMap<>();
                        reader = null;
                        reason = "";
                        String stacktrace = "";
                        try {
                            String javaStr = crashInfo.get("java stacktrace");
                            if (javaStr != null) {
                                reader = new BufferedReader(new StringReader(javaStr));
                                // The first line is taken as the reason and the second as the
                                // content, until the regex refines them.
                                line = reader.readLine();
                                reason = line;
                                stacktrace = reader.readLine();
                                if (line != null) {
                                    // Group 1 is the non-space run ending in Exception, Error,
                                    // Truncation, Warning, Violation or Failure, and group 3 is
                                    // the text after an optional colon. For example,
                                    // "java.lang.IllegalStateException: boom" followed by "\tat
                                    // a.B.c(B.java:10)" gives the title
                                    // "java.lang.IllegalStateException" and the content "boom",
                                    // CRLF, "at a.B.c(B.java:10)". With no message, the second
                                    // line is kept untrimmed.
                                    String regex = "(\\S*(?:Exception|Error|Truncation|Warning|Violation|Failure))(:?\\s*)(.*)";
                                    Matcher matcher = Pattern.compile(regex).matcher(line);
                                    if (matcher.find()) {
                                        reason = matcher.group(1);
                                        String groupStk = matcher.group(3);
                                        if (!TextUtils.isEmpty(groupStk)) {
                                            if (stacktrace != null) {
                                                stacktrace = stacktrace.trim();
                                            }
                                            stacktrace = groupStk + "\r\n" + stacktrace;
                                        }
                                    }
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        } finally {
                            if (reader != null) {
                                try {
                                    reader.close();
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                            }
                        }

                        log.put("brief_title", reason);
                        log.put("brief_content", stacktrace);
                        break;

                    default:
                        // An unknown or missing type still gets empty title and content keys.
                        log = new HashMap<>();
                        log.put("brief_title", "");
                        log.put("brief_content", "");
                        break;
                }
                extraInfo.putAll(log);
            }
        }


        Map<String, Object> crashInfo = new LinkedHashMap<>();
        // The endpoint and key are joined with no separator added, e.g. "E/" and "k" give "E/k".
        String crash_url = policy.getEndpoint() + logSuffix;
        crashInfo.put("log_url", crash_url);
        crashInfo.putAll(extraInfo);
        // CrashReportListener receives this callback and the event map.
        ReportDataManager.get().reportSingleData("crash", crashInfo, new CrashReportListener(this, crashInfo));
    }
}
