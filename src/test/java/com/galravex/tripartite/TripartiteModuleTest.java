/*
 * Robolectric tests of the tripartite module, which forwards a game's reports to whichever of five
 * ad and analytics SDKs HttpConstant.SDK_TRIPARTITE names. setUp starts the stub server,
 * initialises the statistics SDK and waits for its token, resets the module's grant, sets every
 * SDK key and empties the call lists of GDTAction, Tracking, KsSdk, TikTokSdk and UMENG. A test
 * selects an SDK and starts the module through grant, replays reportAll and often a paid order,
 * and then compares the list that SDK recorded. Purchases are checked against orders made on the
 * server's pay API, so the paid flag set in serverOrder decides whether a purchase gets reported.
 * tearDown clears the grant flag and stops the server.
 */
package com.galravex.tripartite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.util.reflector.Reflector.reflector;
import static testsupport.TestBackend.await;

import android.app.Activity;
import android.content.Context;

import com.galravex.lib.constant.SDKConstant;
import com.galravex.lib.db.pay.PayOrderBean;
import com.galravex.lib.db.pay.PayOrderSql;
import com.galravex.lib.network.net.HttpConstant;
import com.galravex.statistics.InitCallback;
import com.galravex.statistics.SDKConfigure;
import com.galravex.statistics.constant.StatisConstant;
import com.qq.gdt.action.GDTAction;
import com.reyun.tracking.sdk.Tracking;
import com.umeng.analytics.MobclickAgent;
import com.umeng.commonsdk.UMConfigure;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;
import org.robolectric.util.reflector.Static;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;
import java.util.stream.Collectors;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import ks.monitor.sdk.core.GameDurationHelper;
import ks.monitor.sdk.core.KsLog;
import ks.monitor.sdk.core.KsSdk;
import ks.monitor.sdk.event.KsEvent;
import stubserver.PayApi;
import stubserver.StatisticsApi;
import stubserver.StubServer;
import testsupport.TestBackend;
import thirdparty.tiktok.channel.hume.apk.config.ChannelConfig;
import thirdparty.tiktok.report.TikTokSdk;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = TripartiteModuleTest.ShadowMobclickAgent.class)
public class TripartiteModuleTest {
    /** What reached Umeng's MobclickAgent; Umeng then runs it as usual. */
    static final List<String> UMENG = new CopyOnWriteArrayList<>();

    @Implements(MobclickAgent.class)
    public static class ShadowMobclickAgent {
        @Implementation
        protected static void onEvent(Context context, String id, Map<String, String> data) {
            // Copying the data into a TreeMap prints its keys in sorted order, so the expected
            // strings do not depend on map ordering.
            UMENG.add(id + " " + new TreeMap<>(data));
            // reflector with @Direct runs the real MobclickAgent method instead of this shadow, so
            // the call does not loop back here.
            reflector(Umeng.class).onEvent(context, id, data);
        }

        @Implementation
        protected static void onKillProcess(Context context) {
            UMENG.add("onKillProcess");
            reflector(Umeng.class).onKillProcess(context);
        }
    }

    @ForType(MobclickAgent.class)
    interface Umeng {
        @Static @Direct
        void onEvent(Context context, String id, Map<String, String> data);

        @Static @Direct
        void onKillProcess(Context context);
    }

    private Activity game;
    private StubServer server;

    @Before
    public void setUp() throws Exception {
        game = Robolectric.buildActivity(Activity.class).setup().get();
        server = TestBackend.start(game);
        // An array, so the anonymous callback can set it.
        boolean[] started = {false};
        // the SDK's start: the server refuses the module, as it always does
        SDKConfigure.init(game, "2001", "key-2001", "ch7", new InitCallback() {
            public void initSuccess() {
                started[0] = true;
            }

            public void initError(int code, String msg) {
                // Any init error fails setUp outright.
                throw new AssertionError(code + " " + msg);
            }
        });
        // Both must hold; the GDT test later reads statistics records.
        await(() -> started[0] && !StatisConstant.INSTANCE.getStsToken().isEmpty());
        TripartiteSdkManager.INSTANCE.tripartiteSdkInit(0); // as in a new process: an earlier test's grant is gone
        // Keys and channels for all five SDKs. aMissingKeyRefusesTheReports blanks the GDT key,
        // and the Umeng test checks that key verbatim.
        HttpConstant.SDK_GDT_ID = "gdt-id";
        HttpConstant.SDK_GDT_KEY = "gdt-key";
        HttpConstant.SDK_UM_KEY = "5f00000000000000000000aa";
        HttpConstant.SDK_UM_CHANNEL = "um-ch";
        HttpConstant.SDK_KS_KEY = "ks-id";
        HttpConstant.SDK_KS_NAME = "ks-app";
        HttpConstant.SDK_KS_CHANNEL = "ks-ch";
        HttpConstant.SDK_RY_KEY = "ry-key";
        HttpConstant.SDK_RY_CHANNEL = "ry-ch";
        HttpConstant.SDK_JL_KEY = "jl-id";
        HttpConstant.SDK_JL_CHANNEL = "jl-ch";
        // Off by default; only the GDT test turns it on.
        HttpConstant.LAUNCH_MODEL = false;
        // The call lists are static, so each test starts with them empty.
        GDTAction.calls.clear();
        Tracking.calls.clear();
        KsSdk.Holder.instance.reported.clear();
        TikTokSdk.reporter.events.clear();
        UMENG.clear();
    }

    @After
    public void tearDown() {
        // what the next tests would otherwise inherit: the grant
        SDKConstant.INSTANCE.setIS_INIT_TRIPARTITE(false);
        server.stop();
    }


    /** Selects the ad SDK and starts the module behind its permission. */
    private void grant(String sdk) {
        // The second argument is the permission: 1 here, while
        // withoutThePermissionNothingReachesAnySdk passes 0.
        HttpConstant.SDK_TRIPARTITE = sdk;
        new TripartiteModuleService().tripartiteModuleInit(game, 1);
    }

    /** Every report a game makes but the purchase. */
    private void reportAll() throws Exception {
        // The expected lists follow this order. Register and login use different users, u7 and u8,
        // so the Umeng test can tell which user a later payment carries.
        TripartiteSdkManager.onRegister("phone", "u7");
        TripartiteSdkManager.onLogin("phone", "u8");
        TripartiteSdkManager.onCreateRole("r1", "Knight");
        TripartiteSdkManager.onUpdateLevel(12);
        TripartiteSdkManager.onCustomEvents("open_chest", new JSONObject().put("chest", "gold"));
        TripartiteSdkManager.onOrderSubmit("gem", "60 gems", "gem60", 6);
        TripartiteSdkManager.onResume(game);
        TripartiteSdkManager.onPause(game);
        TripartiteSdkManager.onExit();
    }

    /** An order of 6 made on the server; only a test may mark one paid. */
    private String serverOrder(boolean paid) throws Exception {
        // The server answers with the order number in data.order_no. The price of 6 shows up as
        // 600 in GDT's purchase call and as 6 in Umeng's, Kuaishou's and TikTok's.
        HttpURLConnection c = (HttpURLConnection) new URL(server.baseUrl() + "api/pay/orderCreate?game_id=1001"
                + "&role_id=r1&server_id=s1&price=6&pay_way=1&props_name=60+gems&prodid=gem60").openConnection();
        c.setRequestMethod("POST");
        try (InputStream in = c.getInputStream()) {
            String no = new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8))
                    .getJSONObject("data").getString("order_no");
            // PayApi.ORDERS is the server's order table. The paid flag decides the answer the SDK
            // gets when it confirms the order.
            PayApi.ORDERS.get(no).paid = paid;
            return no;
        }
    }

    /** The game's onPay after a paid order: the server confirms it and its purchase is reported. */
    private String pay(BooleanSupplier reported) throws Exception {
        String order = serverOrder(true);
        // Reporting is asynchronous, so the caller's condition is awaited.
        TripartiteSdkManager.onPay("gem", "60 gems", "gem60", order, "alipay", 6);
        await(reported);
        return order;
    }

    /**
     * With LAUNCH_MODEL on, GDT gets ten calls and the statistics server gets one gdtEvent_ record
     * per report kind.
     */
    @Test
    public void gdtGetsEveryReportAndTheDebugEventsGoToStatistics() throws Exception {
        HttpConstant.LAUNCH_MODEL = true;
        grant(HttpConstant.GAT_TRIPARTITE);
        reportAll();
        // Ten calls: init and a START_APP action at start, one call each for register, login,
        // role, level, custom event and checkout, START_APP again from onResume, and the purchase.
        // onPause and onExit add none.
        pay(() -> GDTAction.calls.size() == 10);
        assertEquals(Arrays.asList("init(gdt-id, gdt-key)", "logAction(START_APP)", "onRegister(phone, true)",
                "onLogin(phone, true)", "onCreateRole(Knight)", "onUpdateLevel(12)",
                "logAction(open_chest, {\"chest\":\"gold\"})", "onCheckout(gem, 60 gems, gem60, 1, false, , CNY, true)",
                "logAction(START_APP)", "onPurchase(, 60 gems, gem60, 1, 1, CNY, 600, true)"), GDTAction.calls);
        StatisticsApi api = StatisticsApi.of(server);
        List<String> debug = Arrays.asList("gdtEvent_Init", "gdtEvent_onRegister", "gdtEvent_onLogin",
                "gdtEvent_onCreateRole", "gdtEvent_onUpdateLevel", "gdtEvent_onCustomEvents", "gdtEvent_onCheckout",
                "gdtEvent_onResume", "gdtEvent_onPurchase");
        await(() -> api.events.stream().map(e -> e.get("event_name")).collect(Collectors.toSet()).containsAll(debug));
    }

    @Test
    public void umengGetsEveryReportWithTheUserOfTheLastLogin() throws Exception {
        // Six entries. Register and login carry their own users, and both payment events carry u8,
        // the last login. onExit becomes onKillProcess. The submit event's orderid is the product
        // id gem60, while the finish event's is the server's order number.
        grant(HttpConstant.UMENG_TRIPARTITE);
        assertTrue(UMConfigure.getInitStatus());
        assertEquals("5f00000000000000000000aa", UMConfigure.sAppkey);
        assertEquals("um-ch", UMConfigure.sChannel);
        reportAll();
        String order = pay(() -> UMENG.size() == 6);
        assertEquals(Arrays.asList("__register {userid=u7}", "__login {userid=u8}", "__create_role {role=Knight}",
                "__submit_payment {amount=6, item=60 gems, orderid=gem60, userid=u8}", "onKillProcess",
                "__finish_payment {amount=6, item=60 gems, orderid=" + order + ", userid=u8}"), UMENG);
    }

    @Test
    public void kuaishouGetsEveryReportAndStaysUnder3sAreDropped() throws Exception {
        // Eight events: active at start, then register, role, level, custom action, order submit,
        // one duration and the payment. Login and onExit add none.
        grant(HttpConstant.MONITOR_TRIPARTITE);
        KsSdk ks = KsSdk.Holder.instance;
        assertEquals(Arrays.asList("ks-id", "ks-app", "ks-ch", "com.galravex.sdk"),
                Arrays.asList(ks.appId, ks.appName, ks.channel, ks.packageName));
        reportAll(); // its pause comes right after the resume: dropped
        TripartiteSdkManager.onResume(game.getApplication()); // no activity: skipped
        TripartiteSdkManager.onPause(game.getApplication());
        // Backdating this page's start by 4 s takes the next pause over the 3 s floor, so one
        // duration of at least 4000 ms is reported.
        GameDurationHelper.pageStartTimes.put(game.getClass().getName(), System.currentTimeMillis() - 4000);
        TripartiteSdkManager.onPause(game);
        pay(() -> ks.reported.size() == 8);
        List<String> types = new ArrayList<>();
        for (KsEvent e : ks.reported) {
            types.add(e.type);
        }
        assertEquals(Arrays.asList("EVENT_ACTIVE", "EVENT_REGISTER", "EVENT_GAME_CREATE_ROLE", "EVENT_GAME_UPGRADE_ROLE",
                "EVENT_KEY_PATH_OPTIMIZATION", "EVENT_ORDER_SUBMIT", "EVENT_GAME_REPORT_DURATION", "EVENT_PAY"), types);
        assertEquals("Knight", ks.reported.get(2).roleName);
        assertEquals(12, ks.reported.get(3).level);
        assertEquals("open_chest", ks.reported.get(4).actionName);
        assertEquals(6.0, ks.reported.get(5).amount, 0);
        assertTrue(ks.reported.get(6).duration >= 4000);
        assertEquals(6.0, ks.reported.get(7).amount, 0);
    }

    @Test
    public void reyunGetsEveryReport() throws Exception {
        // No purchase here. The order call uses the product id and 6.0 as a double, and role,
        // level, resume and pause produce no Tracking call.
        grant(HttpConstant.TRACKING_TRIPARTITE);
        reportAll();
        assertEquals(Arrays.asList("init(ry-key, ry-ch)", "register(u7)", "login(u8)", "event(open_chest, {chest=gold})",
                "order(gem60, CNY, 6.0)", "exit()"), Tracking.calls);
    }

    @Test
    public void tiktokGetsEveryReport() throws Exception {
        // Seven entries: init, then one per report. The custom event has no type suffix, and the
        // purchase carries the amount 6 from onPay.
        grant(HttpConstant.TIKTOK_TRIPARTITE);
        reportAll();
        pay(() -> TikTokSdk.reporter.events.size() == 7);
        assertEquals(Arrays.asList("init(jl-id, jl-ch, true)",
                "register {\"method\":\"phone\",\"is_success\":\"yes\"} type=1",
                "log_in {\"method\":\"phone\",\"is_success\":\"yes\"} type=1",
                "create_gamerole {\"gamerole_id\":\"r1\"} type=1", "update_level {\"level\":12} type=1",
                "open_chest {\"chest\":\"gold\"}",
                "purchase {\"content_type\":\"\",\"content_name\":\"60 gems\",\"content_id\":\"gem60\",\"content_num\":1,"
                        + "\"payment_channel\":\"1\",\"currency\":\"CNY\",\"is_success\":\"yes\",\"currency_amount\":6} type=1"),
                TikTokSdk.reporter.events);
    }

    @Test
    public void aMissingKeyRefusesTheReports() throws Exception {
        // With a blank key nothing reaches GDT, not even the init call.
        HttpConstant.SDK_GDT_KEY = "";
        grant(HttpConstant.GAT_TRIPARTITE);
        reportAll();
        assertEquals(Collections.emptyList(), GDTAction.calls);
    }

    @Test
    public void withoutThePermissionNothingReachesAnySdk() throws Exception {
        // Permission 0 for each SDK, even followed by a direct TripartiteSdkManager.init, must
        // leave every call list empty.
        for (String sdk : new String[]{"gdt", "umeng", "kuaishou", "reyun", "tiktok"}) {
            HttpConstant.SDK_TRIPARTITE = sdk;
            new TripartiteModuleService().tripartiteModuleInit(game, 0);
            TripartiteSdkManager.init(game, true);
            reportAll();
        }
        assertEquals(Collections.emptyList(), GDTAction.calls);
        assertEquals(Collections.emptyList(), UMENG);
        assertEquals(Collections.emptyList(), KsSdk.Holder.instance.reported);
        assertEquals(Collections.emptyList(), Tracking.calls);
        assertEquals(Collections.emptyList(), TikTokSdk.reporter.events);
    }

    @Test
    public void preInitTakesTheHumeAndApkChannelsFromTheApk() throws Exception {
        // A minimal APK zip holding a hume channel JSON entry and a zip comment; sourceDir is then
        // pointed at it.
        File apk = new File(game.getCacheDir(), "game.apk");
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(apk))) {
            zip.putNextEntry(new ZipEntry("META-INF/hume_channel.json"));
            zip.write("{\"hume_channel_id\":\"hume-42\"}".getBytes(StandardCharsets.UTF_8));
            zip.closeEntry();
            zip.setComment("ks-77");
        }
        game.getApplicationInfo().sourceDir = apk.getPath();
        // Both flags are cleared before pre-init, since the asserted values can come only from
        // this file.
        ChannelConfig.loaded = false;
        KsLog.channelLoaded = false;
        new TripartiteModuleService().tripartitePreLInit(game);
        // The hume id lands in SDK_PROMOTE_INFO. The zip comment fills both SDK_PROMOTE_KS and
        // SDK_AD_CHANNEL.
        assertEquals("hume-42", HttpConstant.SDK_PROMOTE_INFO);
        assertEquals("ks-77", HttpConstant.SDK_PROMOTE_KS);
        assertEquals("ks-77", HttpConstant.SDK_AD_CHANNEL);
    }

    @Test
    public void storedOrdersAreCheckedAtInit() throws Exception {
        // Four stored orders: paid today, unpaid today, two days old, and P-DEC paid at 6.5.
        // Starting GDT checks them, the await expects two purchase calls with amount 600, and
        // afterwards only the unpaid order remains in the table.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
        String now = format.format(new Date());
        String paid = serverOrder(true);
        String unpaid = serverOrder(false);
        PayOrderSql.INSTANCE.insert(paid, now, "gem60", "6");
        PayOrderSql.INSTANCE.insert(unpaid, now, "gem60", "6");
        // Two days back: 2 × 86400000 ms.
        PayOrderSql.INSTANCE.insert("P-OLD", format.format(new Date(System.currentTimeMillis() - 2 * 86400000L)), "gem60", "6");
        // paid at 6.5: its push data gives the amount as a decimal
        PayApi.ORDERS.put("P-DEC", new PayApi.Order("P-DEC", 1, "6.5", Map.of("props_name", "60 gems", "prodid", "gem60")));
        PayApi.ORDERS.get("P-DEC").paid = true;
        PayOrderSql.INSTANCE.insert("P-DEC", now, "gem60", "6.5");
        grant(HttpConstant.GAT_TRIPARTITE);
        await(() -> GDTAction.calls.stream().filter("onPurchase(, 60 gems, gem60, 1, 1, CNY, 600, true)"::equals).count() == 2);
        List<String> left = new ArrayList<>();
        for (PayOrderBean row : PayOrderSql.INSTANCE.query()) {
            left.add(row.getOrder());
        }
        assertEquals(Collections.singletonList(unpaid), left);
    }
}
