/*
 * Sends real requests through AbsBaseRequest to a local StubServer and checks what reaches the
 * callback: parsed data on success, code and message on defeat. setUp points HttpConstant.baseURL
 * at the server and routes two paths. Each test sends a request and blocks in Result.await until
 * an answer comes. The static base URL and common headers are reset in tearDown or inside the
 * test.
 */
package com.galravex.lib.network.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.galravex.lib.network.net.bean.ResponseBean;
import com.galravex.login.bean.LoginBean;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.ServerSocket;
import java.util.LinkedHashMap;
import java.util.Map;

import stubserver.StubServer;
import xqg.xqh.xqg.request.LoginV2Request;
import xqg.xqh.xqg.request.UserPlayRequest;

@RunWith(RobolectricTestRunner.class)
public class AbsBaseRequestTest {

    private StubServer server;

    /** Records the one answer of a call. */
    static class Result<T> extends AbsBaseRequest.CallBack<T> {
        T success;
        ResponseBean<?> defeat;

        @Override
        public void onRequestSuccess(T bean) {
            success = bean;
        }

        @Override
        public void onRequestDefeat(ResponseBean defeat) {
            this.defeat = defeat;
        }

        /**
         * Polls for up to 10 s, idling the main looper each round so any answer queued there runs.
         * Fails with "no answer" if neither field was set in time. The first answer ends the wait.
         */
        Result<T> await() throws InterruptedException {
            long end = System.currentTimeMillis() + 10000;
            while (success == null && defeat == null && System.currentTimeMillis() < end) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(10);
            }
            assertTrue("no answer", success != null || defeat != null);
            return this;
        }
    }

    @Before
    public void setUp() throws Exception {
        // Port 0 lets the system pick a free port, and baseUrl holds the one chosen.
        server = StubServer.start(0);
        HttpConstant.baseURL = server.baseUrl();
        server.route("/api/user/v4a/loginv2", req -> {
            // Any password but "pw" gets body code 1001. Otherwise the data echoes the account, as
            // uid "u-" plus account, and echoes the X-Token header as token, so a test can see
            // which header was sent.
            if (!"pw".equals(req.get("password"))) {
                return StubServer.json(1001, "wrong password", null);
            }
            Map<String, Object> data = new LinkedHashMap<>();
            data.put("uid", "u-" + req.get("account"));
            data.put("username", req.get("account"));
            data.put("token", req.header("X-Token"));
            data.put("age_status", 1);
            data.put("is_first_login", true);
            return StubServer.ok(data);
        });
        // A GET echoes its name parameter as data. Any other method gets an HTML body, which
        // cannot be parsed as JSON.
        server.route("/api/user/user_play", req -> "GET".equals(req.method)
                ? StubServer.ok(req.get("name")) : new StubServer.Reply(200, "<html>busy</html>"));
    }

    @After
    public void tearDown() {
        // Common headers are static on HttpRequestHelper and outlive a test, so the token is
        // removed here even if a test fails before removing it.
        HttpRequestHelper.removeHeader("X-Token");
        server.stop();
    }

    private Result<ResponseBean<LoginBean>> login(String password) throws InterruptedException {
        Map<String, Object> params = new LinkedHashMap<>();
        params.put("account", "ann");
        params.put("password", password);
        // The empty braces make an anonymous subclass, so the response type argument stays
        // readable at run time through the generic superclass.
        Result<ResponseBean<LoginBean>> result = new Result<ResponseBean<LoginBean>>() {
        };
        LoginV2Request request = new LoginV2Request();
        request.setCallBack(result);
        request.sendPostRequest(params);
        return result.await();
    }

    @Test
    public void loginAnswerParsedByJsonKeyAndCommonHeaderSentUntilRemoved() throws Exception {
        HttpRequestHelper.addHeader("X-Token", "tok-1");
        LoginBean bean = login("pw").success.getData();
        assertEquals("u-ann", bean.getUid());
        assertEquals("ann", bean.getUserName());
        assertEquals(Integer.valueOf(1), bean.getAgeStatus());
        assertEquals(Boolean.TRUE, bean.is_first_login());
        assertEquals("tok-1", bean.getToken());

        HttpRequestHelper.removeHeader("X-Token");
        // Once removed, the header is no longer sent, so the echoed token is null.
        assertNull(login("pw").success.getData().getToken());
    }

    @Test
    public void bodyCodeOutside2xxReachesDefeatWithCodeAndMsg() throws Exception {
        // "bad" makes the route answer code 1001, which goes to onRequestDefeat and never to
        // success.
        Result<ResponseBean<LoginBean>> result = login("bad");
        assertNull(result.success);
        assertEquals(1001, result.defeat.getCode());
        assertEquals("wrong password", result.defeat.getMsg());
    }

    @Test
    public void unreachableServerGivesMinus1AndUnreadableBodyMinus2() throws Exception {
        Result<ResponseBean<String>> unreadable = new Result<ResponseBean<String>>() {
        };
        UserPlayRequest request = new UserPlayRequest();
        request.setCallBack(unreadable);
        request.sendPostRequest();
        // A POST to user_play gets the HTML reply, and that unparseable body gives code -2.
        assertEquals(-2, unreadable.await().defeat.getCode());

        int closedPort;
        // Binding to port 0 and closing the socket leaves a port with nothing listening. The
        // connection fails, giving -1 with the client's fixed failure message.
        try (ServerSocket socket = new ServerSocket(0)) {
            closedPort = socket.getLocalPort();
        }
        HttpConstant.baseURL = "http://127.0.0.1:" + closedPort + "/";
        Result<ResponseBean<LoginBean>> failed = login("pw");
        assertEquals(-1, failed.defeat.getCode());
        assertEquals("请求失败", failed.defeat.getMsg());
    }

    @Test
    public void getParametersEncodedIntoQuery() throws Exception {
        Result<ResponseBean<String>> result = new Result<ResponseBean<String>>() {
        };
        UserPlayRequest request = new UserPlayRequest();
        request.setCallBack(result);
        Map<String, Object> params = new LinkedHashMap<>();
        // The space, & and = must survive query encoding, since an unencoded & or = would split
        // the value into extra parameters.
        params.put("name", "a b&c=d");
        request.sendGetRequest(params);
        assertEquals("a b&c=d", result.await().success.getData());
        // The client also adds a timestamp parameter to the query it sends.
        assertTrue(server.received.get(0).params.containsKey("timestamp"));
    }

    @Test
    public void settingsFileSetsTheFields() {
        // baseURL is cleared first, so the check can only pass if init sets it again.
        HttpConstant.baseURL = null;
        HttpConstant.init(RuntimeEnvironment.getApplication());
        assertTrue(HttpConstant.baseURL.startsWith("http://"));
        assertTrue(HttpConstant.appraisalUrl.startsWith("http://"));
    }
}
