/*
 * Drives the pay flow end to end under Robolectric: GMPayManager.getPayGame records a start of
 * PayActivity on a plain game Activity, the test builds that screen from the intent, taps a pay
 * type and waits for the outcome against a StubServer from TestBackend. Every IPaySuccessCallback
 * call lands as a string in the Game recorder. Tests then assert on the order and form of those
 * callbacks, the rows in PayOrderSql, the requests in server.received and the static
 * PayApi.ORDERS. setUp starts the server, sets the SDK context and inits the pay module before it
 * builds the game Activity.
 */
package com.galravex.pay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.galravex.lib.SDKContextHolder;
import com.galravex.lib.db.pay.PayOrderSql;
import com.galravex.pay.bean.PayBean;
import com.galravex.pay.callback.IPaySuccessCallback;
import com.galravex.pay.wechat.WechatPayWebActivity;
import com.galravex.sdk.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.time.Duration;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import stubserver.PayApi;
import stubserver.StubServer;
import testsupport.TestBackend;

@RunWith(RobolectricTestRunner.class)
public class PayTest {

    /** The game's callback: every call in order. */
    static class Game implements IPaySuccessCallback {
        /**
         * Copy-on-write, so iterating in order() or in the asserts never throws
         * ConcurrentModificationException, even if a callback appends at the same moment.
         */
        final List<String> calls = new CopyOnWriteArrayList<>();

        @Override
        public void orderResultSuccess(String order, int payType) {
            // Stored as "order <no> <type>"; order() finds this entry by its "order " prefix.
            calls.add("order " + order + " " + payType);
        }

        @Override
        public void orderResultError(String error) {
            calls.add("orderError " + error);
        }

        @Override
        public void payResultSuccess(int payType, String order) {
            // The arguments arrive type first but are recorded order first, so payResultSuccess(3,
            // "P-paid") becomes "paid P-paid 3", the string the order status test waits for.
            calls.add("paid " + order + " " + payType);
        }

        @Override
        public void payResultError(String error) {
            calls.add("payError " + error);
        }

        /**
         * Returns the order number of the first "order " entry, or null while none has arrived,
         * which is why tests await cb.order() != null. An "orderError ..." entry does not match,
         * because the prefix includes the space.
         */
        String order() {
            for (String call : calls) {
                if (call.startsWith("order ")) {
                    // Token 1 of "order P-1 3" split on spaces is "P-1".
                    return call.split(" ")[1];
                }
            }
            return null;
        }
    }

    private StubServer server;
    private Application app;
    private Activity game;
    private final Game cb = new Game();

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        server = TestBackend.start(app);
        SDKContextHolder.setContext(app);
        // The second argument 1 leaves pay permission on; the first test shows that onPayInit(0)
        // instead makes getPayGame show the no-permission toast.
        new PayModuleService().payModuleInit(app, 1);
        // getPayGame needs an Activity to start PayActivity from; Robolectric only records that
        // start, so tests read it back with getNextStartedActivity.
        game = Robolectric.buildActivity(Activity.class).setup().get();
        // the Alipay SDK refuses a payment within seconds of the clock's start as a repeated one
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
    }

    @After
    public void tearDown() {
        // Each test starts its own server in setUp, so each stops it here.
        server.stop();
    }

    /**
     * Every field is non-empty so that getPayGame opens the screen; the first test blanks
     * role_name to show that it then does not.
     */
    private static PayBean bean() {
        PayBean bean = new PayBean();
        bean.setGame_id("1001");
        bean.setServer_id("s1");
        bean.setServer_name("One");
        bean.setRole_id("r1");
        bean.setRole_name("Ann");
        bean.setPrice("6");
        bean.setProps_name("60 gems");
        bean.setProdid("gems60");
        return bean;
    }

    /** Runs posted work, moving the clock on, until cond holds (10 s at most). */
    private static void await(BooleanSupplier cond) throws InterruptedException {
        // The limit is wall-clock time, while each pass advances the main looper by 100 ms of fake
        // time and sleeps 10 ms for real, so posted UI work runs and any other threads get real
        // time to progress. Example: a countdown that must fall by 5 s needs about 50 passes.
        long end = System.currentTimeMillis() + 10000;
        while (!cond.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(10);
        }
        // Checks once more after the loop, so a condition still false at the deadline fails the
        // test with "timed out" instead of returning quietly.
        assertTrue("timed out", cond.getAsBoolean());
    }

    /** The pay screen as the game opens it, once its pay types have arrived. */
    private ActivityController<PayActivity> openPayScreen() throws InterruptedException {
        GMPayManager.getPayGame(game, bean(), cb);
        // Nothing is launched under Robolectric; the start is read back here and must name
        // PayActivity.
        Intent intent = shadowOf(game).getNextStartedActivity();
        assertEquals(PayActivity.class.getName(), intent.getComponent().getClassName());
        ActivityController<PayActivity> controller = Robolectric.buildActivity(PayActivity.class, intent).setup();
        RecyclerView list = controller.get().findViewById(R.id.game_pay_rcy);
        // The list fills once the pay types come back from the stub server; six rows means all six
        // have arrived, and the list must then be visible.
        await(() -> list.getChildCount() == 6);
        assertEquals(View.VISIBLE, list.getVisibility());
        return controller;
    }

    /** Clicks after the pay screens' shared 500 ms click guard. */
    private static void click(View view) throws InterruptedException {
        // A real sleep rather than idleFor, so 600 ms pass on the wall clock, 100 ms more than the
        // guard.
        Thread.sleep(600);
        // performClick returns true only when the view has a click listener, so this also checks
        // that the icon is live.
        assertTrue(view.performClick());
    }

    /** Clicks the pay type at this place of the stand-in's list (1, 2, 12, 5, 22, 24). */
    private static void clickListed(PayActivity pay, int index) throws InterruptedException {
        RecyclerView list = pay.findViewById(R.id.game_pay_rcy);
        // Index 3 is type 5 and index 4 is type 22, as the NowPay and UnionPay test confirms
        // through the recorded pay type and PayApi.ORDERS.
        click(list.getChildAt(index).findViewById(R.id.img_pay_icon));
    }

    private static boolean stored(String order) {
        // Scans every row in the local order table for this order number.
        return PayOrderSql.INSTANCE.query().stream().anyMatch(stored -> stored.getOrder().equals(order));
    }

    private void installApp(String packageName) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        // Registering the package with the shadow package manager makes it look installed to the
        // code under test.
        shadowOf(app.getPackageManager()).installPackage(info);
    }

    private long postbacks(String order) {
        // Counts the status requests the stub server got for this order, matched on the order_no
        // parameter.
        return server.received.stream()
                .filter(r -> r.path.equals("/api/pay/postback") && order.equals(r.get("order_no"))).count();
    }

    @Test
    public void withoutPermissionOrWithAnEmptyFieldNoScreenOpens() {
        // With onPayInit(0), getPayGame only shows the no-permission toast and starts nothing.
        GMPayManager.INSTANCE.onPayInit(0);
        GMPayManager.getPayGame(game, bean(), cb);
        // The toast is checked only after the main looper has run its posted work.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(app.getString(R.string.xqhy_pay_no_payment_permission), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(game).getNextStartedActivity());

        // With permission restored, the single empty field, role_name, is now what keeps the
        // screen from opening.
        new PayModuleService().payModuleInit(app, 1);
        PayBean noRole = bean();
        noRole.setRole_name("");
        GMPayManager.getPayGame(game, noRole, cb);
        assertNull(shadowOf(game).getNextStartedActivity());
    }

    @Test
    public void alipayOrderIsStoredToldAndItsUnpaidEndReachesTheGame() throws Exception {
        PayActivity pay = openPayScreen().get();
        click(pay.findViewById(R.id.iv_pay_ali));
        // a second tap while the order is on its way places none
        click(pay.findViewById(R.id.iv_pay_ali));
        await(() -> cb.order() != null);
        assertTrue(ShadowToast.showedToast(app.getString(R.string.xqhy_pay_payment_wait_moment)));
        String order = cb.order();
        // The first callback names the order with pay type 1, the type of the Alipay icon.
        assertEquals("order " + order + " 1", cb.calls.get(0));
        // One orderCreate request despite two taps shows that the second tap was dropped.
        assertEquals(1, server.received.stream().filter(r -> r.path.equals("/api/pay/orderCreate")).count());
        // Bean fields reach the server as request parameters.
        assertEquals("r1", PayApi.ORDERS.get(order).params.get("role_id"));
        // The order is saved locally before the payment is tried.
        assertTrue(stored(order));

        // the Alipay SDK finds no Alipay to pay with
        await(() -> cb.calls.size() == 2);
        assertTrue(cb.calls.get(1).startsWith("payError "));
        // After the payment error the saved order is deleted again and the screen finishes.
        assertFalse(stored(order));
        assertTrue(pay.isFinishing());
    }

    @Test
    public void wechatH5PageLoadsWithTheRefererHost() throws Exception {
        installApp("com.tencent.mm");
        PayActivity pay = openPayScreen().get();
        // The WeChat icon is tapped only after qt_pay; the flow asserted below starts from that
        // state.
        click(pay.findViewById(R.id.qt_pay));
        click(pay.findViewById(R.id.iv_pay_wxchat));
        await(() -> cb.order() != null);
        String order = cb.order();
        assertTrue(stored(order));

        // The next start from the pay screen must be WechatPayWebActivity, which is built here
        // from its intent.
        Intent page = shadowOf(pay).getNextStartedActivity();
        assertEquals(WechatPayWebActivity.class.getName(), page.getComponent().getClassName());
        WechatPayWebActivity web = Robolectric.buildActivity(WechatPayWebActivity.class, page).setup().get();
        // The WebView must be the first child of the content frame, that is, the page's content
        // view itself.
        assertSame(web.webView, ((ViewGroup) web.findViewById(android.R.id.content)).getChildAt(0));
        ShadowWebView shadow = shadowOf(web.webView);
        // The page loads the stub server's h5pay path with the order number; for order P-1 that is
        // baseUrl + "h5pay?order_no=P-1".
        assertEquals(server.baseUrl() + "h5pay?order_no=" + order, shadow.getLastLoadedUrl());
        assertEquals("http://127.0.0.1", shadow.getLastAdditionalHttpHeaders().get("Referer"));
    }

    @Test
    public void nowPayAndUnionPayOrdersAreAnsweredUnpaid() throws Exception {
        PayActivity pay = openPayScreen().get();
        // Index 3 is pay type 5; its order comes back unpaid at once, the local row is removed and
        // the screen finishes.
        clickListed(pay, 3);
        await(() -> cb.calls.size() == 2);
        String order = cb.order();
        assertEquals("order " + order + " 5", cb.calls.get(0));
        assertEquals("payError unpaid", cb.calls.get(1));
        assertFalse(stored(order));
        assertTrue(pay.isFinishing());

        // union pay through the Alipay mini program: the order is asked for once the payer is back
        installApp(app.getString(R.string.xqhy_pay_alipay_package));
        cb.calls.clear();
        ActivityController<PayActivity> controller = openPayScreen();
        clickListed(controller.get(), 4);
        await(() -> cb.order() != null);
        String union = cb.order();
        // Index 4 creates the order with pay way 22 on the server.
        assertEquals(22, PayApi.ORDERS.get(union).payWay);
        // Pausing and resuming the screen is what leads to the status requests counted below.
        controller.pause().resume();
        await(() -> cb.calls.size() == 2);
        assertEquals("payError " + app.getString(R.string.xqhy_pay_fail), cb.calls.get(1));
        // Exactly three status requests are sent for this order before the fail callback.
        assertEquals(3, postbacks(union));
        assertTrue(controller.get().isFinishing());
    }

    @Test
    public void aStillPendingOrderStopsTheSpinnerSoThePageCloses() throws Exception {
        installApp(app.getString(R.string.xqhy_pay_alipay_package));
        // The status endpoint now answers "wait" to every request, so the order never settles.
        server.route("/api/pay/postback", req -> StubServer.ok(java.util.Map.of("status", "wait")));
        ActivityController<PayActivity> controller = openPayScreen();
        clickListed(controller.get(), 4);
        await(() -> cb.order() != null);
        controller.pause().resume();
        View loading = controller.get().findViewById(R.id.pay_loading_view);
        // Right after resume, the loading view is animating.
        assertNotNull(loading.getAnimation());
        // One "wait" answer is enough to stop the animation, after which the back button must
        // close the page.
        await(() -> postbacks(cb.order()) == 1 && loading.getAnimation() == null);
        click(controller.get().findViewById(R.id.back));
        assertTrue(controller.get().isFinishing());
    }

    @Test
    public void onAnEmulatorTheQrCodeScreenCountsDownPollsAndExpires() throws Exception {
        // With this build fingerprint, tapping the Alipay icon opens PayCodeActivity and finishes
        // the pay screen, unlike the Alipay SDK path in the earlier test.
        ShadowBuild.setFingerprint("generic/sdk_gphone_x86/generic_x86:11");
        // A static read by the stub server; 25 s expires after about 250 await passes of 100 ms.
        PayApi.codeExpirySeconds = 25;
        PayActivity pay = openPayScreen().get();
        click(pay.findViewById(R.id.iv_pay_ali));
        Intent intent = shadowOf(pay).getNextStartedActivity();
        assertEquals(PayCodeActivity.class.getName(), intent.getComponent().getClassName());
        assertTrue(pay.isFinishing());

        PayCodeActivity code = Robolectric.buildActivity(PayCodeActivity.class, intent).setup().get();
        await(() -> cb.order() != null);
        String order = cb.order();
        // The order placed from the code screen carries pay type 3.
        assertEquals("order " + order + " 3", cb.calls.get(0));
        assertTrue(stored(order));
        ImageView image = code.findViewById(R.id.img_pay_code);
        // The code image is a bitmap 128 pixels wide.
        assertEquals(128, ((BitmapDrawable) image.getDrawable()).getBitmap().getWidth());
        TextView countdown = code.findViewById(R.id.tv_countdown);
        // The countdown shows whole seconds with an "s" suffix, and it must reach 20s on its way
        // down from the 25 s expiry.
        await(() -> countdown.getText().toString().equals("20s"));

        // The code screen polls the order status while the code is shown.
        await(() -> postbacks(order) >= 1);
        TextView expired = code.findViewById(R.id.tv_pay_code_expired);
        assertEquals(View.GONE, expired.getVisibility());
        // At expiry the expired label appears and the countdown reads 0s.
        await(() -> expired.getVisibility() == View.VISIBLE);
        assertEquals("0s", countdown.getText().toString());
        // Puts back the shared static value that other tests' orders read.
        PayApi.codeExpirySeconds = 300;
    }

    @Test
    public void queryOrderStatusTellsPaidAndUnpaidOrders() throws Exception {
        // cb reaches the manager through getPayGame; the PayActivity it would start is never built
        // in this test.
        GMPayManager.getPayGame(game, bean(), cb);
        for (String no : new String[] {"P-paid", "P-unpaid"}) {
            // Each order is seeded both on the stub server and in the local table.
            PayApi.ORDERS.put(no, new PayApi.Order(no, 3, "6", java.util.Collections.emptyMap()));
            PayOrderSql.INSTANCE.insert(no, "2024-01-01 12:00:00", "gems60", "6");
        }
        PayApi.ORDERS.get("P-paid").paid = true;
        Activity paidScreen = Robolectric.buildActivity(Activity.class).setup().get();

        // A paid order calls payResultSuccess, removes the local row and finishes the Activity
        // passed in.
        GMPayManager.INSTANCE.queryOrderStatus(paidScreen, "P-paid", 3);
        await(() -> cb.calls.contains("paid P-paid 3"));
        assertFalse(stored("P-paid"));
        assertTrue(paidScreen.isFinishing());

        // An unpaid order reports the fail string and leaves both the local row and the server
        // order in place.
        GMPayManager.INSTANCE.queryOrderStatus(game, "P-unpaid", 3);
        await(() -> cb.calls.size() == 2);
        assertEquals("payError " + app.getString(R.string.xqhy_pay_fail), cb.calls.get(1));
        assertTrue(stored("P-unpaid"));
        assertNotNull(PayApi.ORDERS.get("P-unpaid"));
    }
}
