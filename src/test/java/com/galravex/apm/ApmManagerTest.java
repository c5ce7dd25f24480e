/*
 * Robolectric tests for ApmManager's crash and network reporting against a local stub server. Each
 * test starts from exit, then preInit, with the stub's log list cleared. A test then crashes a
 * game thread or sends SDK requests, calls init, and polls ApmApi.logs for events. The crash tests
 * cover uploading the crash file to storage, the crash event's fields, deleting the file
 * afterwards, and deleting it unsent when init's last argument is 0. The network tests cover
 * buffering failed requests before init, dropping successes and blacklisted paths, and fetching a
 * new token after expiry.
 */
package com.galravex.apm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.util.Base64;

import com.galravex.apm.crash.xcrash.XCrash;
import com.galravex.lib.SDKContextHolder;
import com.galravex.lib.constant.SDKConstant;
import com.galravex.lib.db.track.TrackLogSql;
import com.galravex.lib.network.net.AbsBaseRequest;
import com.galravex.lib.network.net.HttpRequestHelper;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import apm.internal.core.common.InitStatus;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import stubserver.ApmApi;
import stubserver.StubServer;
import testsupport.TestBackend;

@RunWith(RobolectricTestRunner.class)
public class ApmManagerTest {
    private StubServer server;

    @Before
    public void setUp() throws Exception {
        SDKContextHolder.setContext(RuntimeEnvironment.getApplication());
        // The two routes give one endpoint that always fails with HTTP 500 and one that echoes the
        // level parameter.
        server = TestBackend.start(RuntimeEnvironment.getApplication());
        server.route("/api/game/fail", req -> new StubServer.Reply(500, "{\"code\":500,\"msg\":\"down\"}"));
        server.route("/api/game/ok", req -> StubServer.ok(req.get("level")));
        // Calling exit before preInit means a manager initialised by an earlier test does not
        // carry over.
        ApmManager.exit();
        ApmApi.logs.clear();
        ApmManager.preInit();
    }

    @After
    public void tearDown() {
        // The header added by one test and the event listener factory on the shared client are
        // cleared, because HttpRequestHelper's state outlives a test.
        HttpRequestHelper.removeHeader("X-Token");
        HttpRequestHelper.mHttpClient.setEventListenerFactory(null);
        ApmManager.exit();
        server.stop();
    }

    @Test
    public void crashIsWrittenThenUploadedAndReportedAtNextInit() throws Exception {
        Thread game = new Thread(() -> {
            throw new IllegalStateException("boom");
        });
        game.start();
        // Joining makes sure the thread's crash has been fully handled before the directory is
        // listed.
        game.join();
        File[] files = new File(XCrash.getLogDir()).listFiles((dir, name) -> name.endsWith(".java.crash"));
        assertEquals(1, files.length);

        // The last argument, 1, lets crashes be sent; the test that passes 0 expects them deleted
        // unsent.
        ApmManager.init(1, 100, 1);
        JsonObject crash = await(() -> log("crash"));
        String url = crash.getAsJsonObject("event_content").get("log_url").getAsString();
        // The storage key is everything after "/oss/" (5 characters); for example,
        // ".../oss/a/b.java.crash" gives "a/b.java.crash", which must end with the crash file's
        // name.
        String key = url.substring(url.indexOf("/oss/") + 5);
        assertTrue(key.endsWith("/" + files[0].getName()));
        assertTrue(new String(ApmApi.objects.get(key), StandardCharsets.UTF_8).contains("java stacktrace:\njava.lang.IllegalStateException: boom"));
        JsonObject content = crash.getAsJsonObject("event_content");
        assertEquals("java", content.get("type").getAsString());
        assertEquals("java.lang.IllegalStateException", content.get("brief_title").getAsString());
        // brief_content begins with the exception message, then the first stack frame, in this
        // test class, joined by \r\n.
        assertTrue(content.get("brief_content").getAsString().startsWith("boom\r\nat com.galravex.apm.ApmManagerTest"));
        // The file is removed only after the report is sent, so the test waits until it no longer
        // exists.
        await(() -> files[0].exists() ? null : true);
    }

    @Test
    public void errorCrashesAndFilesWithoutACrashTypeAreReportedToo() throws Exception {
        Thread game = new Thread(() -> {
            throw new OutOfMemoryError("heap");
        });
        game.start();
        game.join();
        // A native crash file is written by hand; its content names no exception type, so its
        // brief_title is expected to be empty.
        Files.write(new File(XCrash.getLogDir(), "tombstone_00000000000000000001_1__game.native.crash").toPath(),
                "Crash time: 'now'\n\nbacktrace:\n#00 pc 0001\n".getBytes(StandardCharsets.UTF_8));

        ApmManager.init(1, 100, 1);
        // Both files must be reported: the OutOfMemoryError, which is an Error rather than an
        // Exception, and the hand-written native file.
        await(() -> logs("crash").size() == 2 ? true : null);
        List<String> titles = new ArrayList<>();
        for (JsonObject crash : logs("crash")) {
            titles.add(crash.getAsJsonObject("event_content").get("brief_title").getAsString());
        }
        assertTrue(titles.toString(), titles.containsAll(Arrays.asList("java.lang.OutOfMemoryError", "")));
    }

    @Test
    public void withoutCrashPermissionCrashFilesAreDeletedUnsent() throws Exception {
        Thread game = new Thread(() -> {
            throw new IllegalStateException("boom");
        });
        game.start();
        game.join();
        File file = new File(XCrash.getLogDir()).listFiles()[0];

        ApmManager.init(1, 100, 0);
        await(() -> file.exists() ? null : true);
        assertTrue(ApmApi.objects.keySet().stream().noneMatch(k -> k.endsWith(file.getName())));
        // With crash sending off, no request whose path contains upolicy reaches the stub.
        assertTrue(server.received.stream().noneMatch(r -> r.path.contains("upolicy")));
    }

    @Test
    public void failedSdkRequestsAreBufferedBeforeInitAndReportedAfter() throws Exception {
        HttpRequestHelper.addHeader("X-Token", "t-42");
        call("/api/game/fail", "1");
        call("/api/game/ok", "2");
        // Before init, both the failing call and the succeeding call are buffered in TrackLogSql,
        // so two rows are awaited.
        await(() -> TrackLogSql.INSTANCE.query().size() == 2 ? true : null);

        ApmManager.init(1, 100, 1);
        JsonObject replayed = await(() -> log("http_request"));
        assertEquals(500, replayed.getAsJsonObject("event_content").get("status_code").getAsInt());
        // After init, only the 500 is replayed, and the buffer is emptied once that replay is
        // done.
        await(() -> TrackLogSql.INSTANCE.query().isEmpty() ? true : null);

        call("/api/game/ok", "3");
        call("/api/game/fail", "4");
        // Live calls now report directly; the success at level 3 is dropped, so the second
        // http_request event is the new failure.
        JsonObject failed = await(() -> logs("http_request").size() == 2 ? logs("http_request").get(1) : null);
        JsonObject content = failed.getAsJsonObject("event_content");
        assertEquals(500, content.get("status_code").getAsInt());
        assertTrue(content.get("url").getAsString().endsWith("/api/game/fail"));
        // request_body is Base64 without line wrapping and holds the JSON parameters that call
        // sends.
        String body = new String(Base64.decode(content.get("request_body").getAsString(), Base64.NO_WRAP), StandardCharsets.UTF_8);
        assertTrue(body, body.contains("\"level\":\"4\""));
        assertTrue(content.get("request_header").getAsString().contains("t-42"));
        Thread.sleep(300);
        // Waiting and then draining the main looper gives any late report time to arrive before
        // the count is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, logs("http_request").size());
        assertFalse(logs("http_request").toString().contains("/api/game/ok"));
    }

    @Test
    public void gameOkHttpCallsAreWatchedButNotTheBlacklistedOnes() throws Exception {
        ApmManager.init(1, 100, 1);
        await(() -> ApmManager.initStatus() == InitStatus.DONE ? true : null);
        // A client built outside the SDK is watched by attaching the listener factory that
        // ApmManager returns.
        OkHttpClient client = new OkHttpClient.Builder().eventListenerFactory(ApmManager.getOkHttpListener()).build();
        // The first three paths contain blacklisted parts; only "missing", a 404 from the stub,
        // may be reported.
        for (String path : new String[]{"oss.aliyuncs.com/a", "api/v1/app/stsToken/b", "api/v1/app/upolicy/c", "missing"}) {
            client.newCall(new Request.Builder().url(server.baseUrl() + path).build()).execute().close();
        }
        JsonObject missing = await(() -> log("http_request"));
        assertEquals(404, missing.getAsJsonObject("event_content").get("status_code").getAsInt());
        assertEquals("GET", missing.getAsJsonObject("event_content").get("method").getAsString());
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, logs("http_request").size());
        assertTrue(logs("http_request").get(0).toString().contains("/missing"));
    }

    @Test
    public void unauthorizedLogStoreFetchesANewToken() throws Exception {
        ApmManager.init(1, 100, 1);
        await(() -> ApmManager.initStatus() == InitStatus.DONE ? true : null);
        // After the tokens expire, the next log write should lead to a second stsToken request.
        ApmApi.expireTokens();

        call("/api/game/fail", "5");
        await(() -> ApmApi.tokens.containsKey(SDKConstant.INSTANCE.getALIYUN_SECURITY_TOKEN()) ? true : null);
        // One stsToken request comes from init and one comes after the expiry, giving exactly two.
        assertEquals(2, server.received.stream().filter(r -> r.path.endsWith("/stsToken")).count());
        call("/api/game/fail", "6");
        await(() -> logs("http_request").toString().contains("/api/game/fail") ? true : null);
    }

    /**
     * An anonymous AbsBaseRequest pointed at the stub, which posts {"level": level} as JSON with
     * an empty callback.
     */
    private void call(String path, String level) {
        AbsBaseRequest request = new AbsBaseRequest() {
            @Override
            public String setBaseUrl() {
                return server.baseUrl();
            }

            @Override
            public String setUrl() {
                return path;
            }
        };
        Map<String, Object> params = new LinkedHashMap<>();
        params.put("level", level);
        request.setCallBack(new AbsBaseRequest.CallBack<Object>());
        request.sendPostJsonRequest(params);
    }

    /**
     * Keeps, in arrival order, the stub's logs whose event_type equals the given type.
     */
    private static List<JsonObject> logs(String type) {
        List<JsonObject> found = new ArrayList<>();
        for (JsonObject log : ApmApi.logs) {
            if (type.equals(log.get("event_type").getAsString())) {
                found.add(log);
            }
        }
        return found;
    }

    private static JsonObject log(String type) {
        List<JsonObject> found = logs(type);
        return found.isEmpty() ? null : found.get(0);
    }

    /**
     * Polls until the condition returns non-null or ten seconds pass, draining the main looper
     * each round so main-thread posts run. Conditions return null to mean not yet, as in size() ==
     * 2 ? true : null. Still null at the deadline fails the test with "timed out".
     */
    private static <T> T await(Callable<T> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        T value;
        while ((value = condition.call()) == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertNotNull("timed out", value);
        return value;
    }
}
