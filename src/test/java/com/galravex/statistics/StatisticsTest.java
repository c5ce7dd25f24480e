/*
 * Tests the statistics module against a StubServer. init() runs SDKConfigure.init and blocks until
 * initSuccess has been counted and a fresh token is set. Events and logins sent through
 * StatisManager are then read back from the server's StatisticsApi view. The last test stops the
 * server to show that an unsent event is kept in StatisticsSql, then sent on the next init and
 * deleted locally.
 */
package com.galravex.statistics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static testsupport.TestBackend.await;

import android.app.Activity;

import com.galravex.lib.GMSDKUtil;
import com.galravex.lib.SDKContextHolder;
import com.galravex.lib.constant.SDKConstant;
import com.galravex.lib.db.statistics.StatisticsSql;
import com.galravex.lib.network.net.HttpConstant;
import com.galravex.statistics.constant.StatisConstant;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;
import java.util.Map;

import stubserver.StatisticsApi;
import stubserver.StubServer;
import testsupport.TestBackend;

@RunWith(RobolectricTestRunner.class)
public class StatisticsTest {

    private Activity game;
    private StubServer server;
    /**
     * Counts initSuccess calls across init() runs in one test, so a second init waits for a new
     * call and not an old one.
     */
    private int inits;

    @Before
    public void setUp() throws Exception {
        game = Robolectric.buildActivity(Activity.class).setup().get();
        server = TestBackend.start(game);
    }

    @After
    public void tearDown() {
        server.stop();
    }


    private void init() throws InterruptedException {
        int before = inits;
        // Cleared first so that the await below sees the token set by this init, not one left from
        // before.
        StatisConstant.INSTANCE.setStsToken("");
        SDKConfigure.init(game, "2001", "key-2001", "ch7", new InitCallback() {
            @Override
            public void initSuccess() {
                inits++;
            }

            @Override
            public void initError(int code, String msg) {
                // Any init error fails the test with its code and message.
                throw new AssertionError(code + " " + msg);
            }
        });
        await(() -> inits > before && !StatisConstant.INSTANCE.getStsToken().isEmpty());
    }

    @Test
    public void initRegistersTheAppAndTheRefusedModulesStayOff() throws Exception {
        init();
        // init keeps the given Activity as SDK context and registers channel ch7 for app 2001.
        assertSame(game, SDKContextHolder.getContext());
        assertEquals("com.galravex.sdk", HttpConstant.SDK_PACK_NAME);
        assertEquals("ch7", GMSDKUtil.getInitParameter("2001").getChannel());
        assertTrue(server.received.stream().anyMatch(r -> r.path.equals("/api/v1/app/init") && "2001".equals(r.get("appid"))));
        // The pay and tripartite modules stay uninitialised after init.
        assertFalse(SDKConstant.INSTANCE.getIS_INIT_PAY());
        assertFalse(SDKConstant.INSTANCE.getIS_INIT_TRIPARTITE());
    }

    @Test
    public void eventsAndLoginsReachTheServerWithTheCommonFields() throws Exception {
        init();
        StatisManager.setOnEvent("role_up", Collections.singletonMap("level", (Object) "12"));
        StatisManager.setLogin("u42");
        StatisticsApi api = StatisticsApi.of(server);
        await(() -> api.events.size() == 1 && api.logins.size() == 1);

        Map<String, String> event = api.events.get(0);
        assertEquals("role_up", event.get("event_name"));
        // Properties arrive as JSON text, so the check looks for the "level":"12" pair inside it.
        assertTrue(event.get("properties").contains("\"level\":\"12\""));
        assertEquals("2001", event.get("appid"));
        assertEquals("ch7", event.get("channel"));
        assertEquals("1.3.7", event.get("sdk_ver"));
        assertTrue(event.get("device").contains("\"os\":\"android\""));
        assertEquals("u42", api.logins.get(0).get("uid"));
    }

    @Test
    public void anEventNotSentIsKeptAndSentAtTheNextInit() throws Exception {
        init();
        // With the server down the event is not sent but saved locally, and the await waits for
        // that row.
        server.stop();
        StatisManager.setOnEvent("offline", Collections.singletonMap("k", (Object) "v"));
        await(() -> StatisticsSql.INSTANCE.query().size() == 1);

        // A fresh server and a second init send the saved event and empty the table.
        server = TestBackend.start(game);
        init();
        StatisticsApi api = StatisticsApi.of(server);
        await(() -> api.events.size() == 1);
        assertEquals("offline", api.events.get(0).get("event_name"));
        assertEquals("2001", api.events.get(0).get("appid"));
        assertTrue(StatisticsSql.INSTANCE.query().isEmpty());
    }
}
