package com.galravex.apm.crash.xcrash;

import android.content.Context;
import android.os.Build;
import android.os.Process;

import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.Locale;

import apm.sdk.core.crash.util.CrashFileFilter;
import apm.sdk.core.crash.util.FileComparator;

/**
 * The SDK's own crash catcher. An uncaught Java exception is written as a crash file
 * (tombstone_TIME_VERSION__PROCESS.java.crash) in the log folder, in the form CrashFileParser
 * reads: "Key: 'value'" header lines, then sections ("java stacktrace:") each running to the next
 * section. Native and ANR capture need a device: their options are kept and do nothing here.
 */
public final class XCrash {

    /**
     * Called after a crash file is written, with its path.
     */
    public interface ICrashCallback {
        void onCrash(String logPath, String emergency) throws Exception;
    }

    /**
     * Init options.
     */
    public static class InitParameters {
        // app version, log folder, delay before old files are cleaned up (ms)
        public String appVersion;
        public String logDir;
        public int logFileMaintainDelayMs;
        // java crash: enabled, callback, max files kept, max threads dumped, rethrow, dump all threads
        public boolean enableJavaCrashHandler;
        public ICrashCallback javaCallback;
        public int javaLogCountMax;
        public int javaDumpAllThreadsCountMax;
        public boolean javaRethrow;
        public boolean javaDumpAllThreads;
        // native crash: enabled, callback, max files kept, max threads dumped, rethrow, dump all threads
        public boolean enableNativeCrashHandler;
        public ICrashCallback nativeCallback;
        public int nativeLogCountMax;
        public int nativeDumpAllThreadsCountMax;
        public boolean nativeRethrow;
        public boolean nativeDumpAllThreads;
        // ANR: enabled, fast callback, callback, max files kept, rethrow, dump all threads
        public boolean enableAnrHandler;
        public ICrashCallback anrFastCallback;
        public ICrashCallback anrCallback;
        public int anrLogCountMax;
        public boolean anrRethrow;
        public boolean anrDumpAllThreads;
    }

    private static String logDir;
    private static InitParameters options;
    private static String processName;
    private static long startTime;

    private XCrash() {
    }

    public static synchronized void init(Context context, InitParameters opts) {
        options = opts;
        logDir = options.logDir != null ? options.logDir : new File(context.getFilesDir(), "tombstones").getAbsolutePath();
        new File(logDir).mkdirs();
        processName = context.getPackageName();
        startTime = System.currentTimeMillis();
        Thread.UncaughtExceptionHandler current = Thread.getDefaultUncaughtExceptionHandler();
        if (options.enableJavaCrashHandler && !(current instanceof JavaCrashHandler)) {
            Thread.setDefaultUncaughtExceptionHandler(new JavaCrashHandler(current));
        }
    }

    public static String getLogDir() {
        return logDir;
    }

    private static String writeJavaCrash(Thread thread, Throwable throwable) throws Exception {
        long now = System.currentTimeMillis();
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ", Locale.US);
        StringWriter stack = new StringWriter();
        throwable.printStackTrace(new PrintWriter(stack));
        String content = "*** *** *** *** *** *** *** *** *** *** *** *** *** *** *** ***\n"
                + "Crash type: 'java'\n"
                + "Start time: '" + format.format(new Date(startTime)) + "'\n"
                + "Crash time: '" + format.format(new Date(now)) + "'\n"
                + "App version: '" + options.appVersion + "'\n"
                + "OS version: '" + Build.VERSION.RELEASE + "'\n"
                + "API level: '" + Build.VERSION.SDK_INT + "'\n"
                + "Model: '" + Build.MODEL + "'\n"
                + "Process: '" + processName + "'\n"
                + "Thread: '" + thread.getName() + "'\n"
                + "\njava stacktrace:\n" + stack.toString().trim() + "\n";
        File dir = new File(logDir);
        dir.mkdirs();
        File file = new File(dir, String.format(Locale.US, "tombstone_%020d_%s__%s.java.crash", now, options.appVersion, processName));
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(content.getBytes(StandardCharsets.UTF_8));
        }
        // keep the newest javaLogCountMax files
        File[] files = dir.listFiles(new CrashFileFilter(new String[]{".java.crash"}));
        if (files != null && files.length > options.javaLogCountMax) {
            Arrays.sort(files, new FileComparator());
            for (int i = 0; i < files.length - options.javaLogCountMax; i++) {
                files[i].delete();
            }
        }
        return file.getAbsolutePath();
    }

    private static final class JavaCrashHandler implements Thread.UncaughtExceptionHandler {
        private final Thread.UncaughtExceptionHandler previous;

        JavaCrashHandler(Thread.UncaughtExceptionHandler previous) {
            this.previous = previous;
        }

        @Override
        public void uncaughtException(Thread thread, Throwable throwable) {
            String path = null;
            try {
                path = writeJavaCrash(thread, throwable);
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (options.javaCallback != null) {
                try {
                    options.javaCallback.onCrash(path, null);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            if (options.javaRethrow && previous != null) {
                previous.uncaughtException(thread, throwable);
            } else {
                Process.killProcess(Process.myPid());
            }
        }
    }
}
