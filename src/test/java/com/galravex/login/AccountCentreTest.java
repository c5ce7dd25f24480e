/*
 * Drives the account centre and its sub-screens. Each test writes a logged-in session straight
 * into storage, starts a screen with Robolectric, and types into and presses views found by name.
 * It then waits for the StubServer's user record, the stored preferences or a toast to change.
 * Screens opened by a press are rebuilt from the intent the application recorded, so their extras
 * arrive as in a real start. LoginConstants.USE_LOGIN is switched on in setUp, and tearDown
 * switches it off and clears the X-Token header.
 */
package com.galravex.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static testsupport.TestBackend.await;

import android.app.Activity;
import android.app.Application;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.galravex.lib.SDKContextHolder;
import com.galravex.lib.network.net.AbsBaseRequest;
import com.galravex.lib.network.net.HttpConstant;
import com.galravex.lib.network.net.HttpRequestHelper;
import com.galravex.lib.network.net.bean.ResponseBean;
import com.galravex.lib.util.ProxyUtils;
import com.galravex.login.bean.LoginBean;
import com.galravex.login.view.AccountActivity;
import com.galravex.login.view.AccountLogOffActivity;
import com.galravex.login.view.BindPhoneActivity;
import com.galravex.login.view.ChangePassWordActivity;
import com.galravex.login.view.ChangePasswordVerificationPhone;
import com.galravex.login.view.ChangePhoneActivity;
import com.galravex.login.view.ChangephoneVerifitionActivity;
import com.galravex.login.view.InvoiceHelperActivity;
import com.galravex.login.view.LogOutPutActivity;
import com.galravex.login.view.MoreActivity;
import com.galravex.login.view.RealNameActivity;
import com.galravex.login.view.UserAgreementActivity;
import com.galravex.login.view.VerifitionActivity;
import com.galravex.security.view.WebViewActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.LinkedHashMap;
import java.util.Map;

import sdk.login.core.storage.LoginStorage;
import stubserver.StubServer;
import stubserver.UserApi;
import testsupport.TestBackend;
import xqg.xqh.xqg.request.LoginV2Request;

/**
 * The account centre and its screens (J8-J14), behind the login permission, against the server
 * stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountCentreTest {
    private StubServer server;
    private UserApi users;
    private Application app;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        SDKContextHolder.setContext(app);
        // TestBackend starts the server for this application. UserApi.of exposes its user records
        // and SMS codes, which tests read and change directly.
        server = TestBackend.start(app);
        users = UserApi.of(server);
        // With 0 the entry points refuse, as the first test shows, so every test starts with the
        // permission on.
        LoginConstants.USE_LOGIN = 1;
    }

    @After
    public void tearDown() {
        LoginConstants.USE_LOGIN = 0;
        HttpRequestHelper.removeHeader("X-Token");
        server.stop();
    }

    /** A stand-in account, logged in as a login stores it. */
    private UserApi.User login(String name, String phone) {
        // Every account made here has password "secret1", which the change-password test uses as
        // the old password.
        UserApi.User u = users.addUser(name, "secret1", phone);
        Map<String, Object> bean = users.loginBean(u, null, false);
        // Saving the session through LoginStorage skips the login screens. The token comes from
        // the server's login bean for this user, so later requests carry a token the server
        // issued.
        LoginStorage.INSTANCE.saveLoginInfo(u.uid, (String) bean.get("token"), name, phone, u.ageStatus, null);
        return u;
    }

    private SharedPreferences prefs() {
        // The preferences file holding the stored session; tests read uid, phone, age status and
        // token from it.
        return app.getSharedPreferences("xqhy_sp_login", Context.MODE_PRIVATE);
    }


    private static <T extends View> T view(Activity a, String name) {
        return a.findViewById(ProxyUtils.getControl(a, name));
    }

    private static String text(Activity a, String name) {
        return ((TextView) view(a, name)).getText().toString();
    }

    private static void type(Activity a, String name, String text) {
        ((TextView) view(a, name)).setText(text);
    }

    /**
     * Static, so the spacing also holds from one test to the next in the same JVM.
     */
    private static long lastPress;

    /** Presses a view; the SDK drops presses within 500 ms of the last one. */
    private static void press(Activity a, String name) throws InterruptedException {
        // Waits until 510 ms after the last press, 10 ms past the SDK's window. For example, a
        // last press at 1000 and now 1200 gives a 310 ms sleep; a negative wait clamps to 0.
        Thread.sleep(Math.max(0, lastPress + 510 - System.currentTimeMillis()));
        lastPress = System.currentTimeMillis();
        view(a, name).performClick();
    }

    private Intent nextStarted() throws InterruptedException {
        Intent[] next = new Intent[1];
        // getNextStartedActivity takes the intent off the queue, so it is kept in the array.
        // Without that, a later poll would find nothing and the wait would not end.
        await(() -> next[0] != null || (next[0] = shadowOf(app).getNextStartedActivity()) != null);
        return next[0];
    }

    /** The screen that pressing link on from opens. */
    private <T extends Activity> T open(Activity from, String link, Class<T> page) throws InterruptedException {
        press(from, link);
        Intent intent = nextStarted();
        // Checking the component first makes a wrong screen fail with its class name rather than
        // being built.
        assertEquals(page.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(page, intent).setup().get();
    }

    private <T extends Activity> T start(Class<T> page) {
        return Robolectric.buildActivity(page).setup().get();
    }

    /** Asks the stand-in for a code to phone, as the screen's link does, and returns it. */
    private String code(Activity a, String link, String phone) throws InterruptedException {
        // Dropping the old code first means the wait ends only on a code sent by this press.
        users.smsCodes.remove(phone);
        press(a, link);
        await(() -> users.smsCodes.containsKey(phone));
        return users.smsCodes.get(phone);
    }

    private void awaitToast(String text) throws InterruptedException {
        await(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void centreShowsCopiesAndSwitchesAccount() throws Exception {
        UserApi.User u = login("player01", "");
        Activity game = start(Activity.class);
        LoginConstants.USE_LOGIN = 0;
        SDKLoginManager.showAccountCenter(game);
        // With the permission off, the centre is refused with a toast and no screen is started.
        awaitToast("权限不足");
        assertNull(shadowOf(game).getNextStartedActivity());

        LoginConstants.USE_LOGIN = 1;
        SDKLoginManager.showAccountCenter(game);
        // The centre is rebuilt from the intent that showAccountCenter started.
        AccountActivity a = Robolectric.buildActivity(AccountActivity.class, nextStarted()).setup().get();
        assertEquals("player01", text(a, "tv_account"));
        assertEquals("UID:" + u.uid, text(a, "tv_uid"));
        press(a, "tv_copy");
        ClipboardManager clipboard = (ClipboardManager) a.getSystemService(Context.CLIPBOARD_SERVICE);
        // The clipboard holds both lines, account then UID, joined by a newline.
        assertEquals("账号:player01\nUID:" + u.uid, clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        press(a, "tv_switch_account");
        assertTrue(a.isFinishing());
        // Switching account finishes the centre and clears the stored uid.
        assertEquals("", prefs().getString("xqhy_uid", ""));
    }

    @Test
    public void bindPhoneRefusesWrongCodeThenRowTurnsToChange() throws Exception {
        UserApi.User u = login("player02", "");
        AccountActivity a = start(AccountActivity.class);
        assertEquals("绑定手机号", text(a, "tv_change_bind_phone"));
        BindPhoneActivity b = open(a, "tv_change_bind_phone", BindPhoneActivity.class);
        type(b, "edit_phone", "13800000002");
        String code = code(b, "tv_getcode", "13800000002");
        // The wrong code always differs from the real one: 222222 if the server sent 111111, else
        // 111111.
        type(b, "edit_code", code.equals("111111") ? "222222" : "111111");
        press(b, "btn_submit");
        awaitToast("验证码错误");
        // A refused code leaves the server record's phone empty.
        assertEquals("", u.mobile);

        type(b, "edit_code", code);
        press(b, "btn_submit");
        await(b::isFinishing);
        assertEquals("13800000002", u.mobile);
        // Success updates both the server record and the stored phone. A freshly started centre
        // then offers a change, which opens the verification screen instead of binding.
        assertEquals("13800000002", prefs().getString("xqhy_phone", ""));
        AccountActivity again = start(AccountActivity.class);
        assertEquals("更换手机号", text(again, "tv_change_bind_phone"));
        open(again, "tv_change_bind_phone", ChangephoneVerifitionActivity.class);
    }

    @Test
    public void changesBoundPhone() throws Exception {
        UserApi.User u = login("player03", "13800000003");
        ChangephoneVerifitionActivity v = start(ChangephoneVerifitionActivity.class);
        // The current phone is shown masked, keeping its first three and last four digits.
        assertEquals("发送验证码至138****0003", text(v, "current_phone"));
        type(v, "edit_code", code(v, "tv_getcode", "13800000003"));
        ChangePhoneActivity c = open(v, "btn_next", ChangePhoneActivity.class);
        type(c, "edit_new_phone", "13900000003");
        type(c, "edit_code", code(c, "tv_getcode", "13900000003"));
        press(c, "btn_submit");
        // Submitting the new phone finishes both the new-phone screen and the verification screen
        // behind it.
        await(() -> c.isFinishing() && v.isFinishing());
        assertEquals("13900000003", u.mobile);
        assertEquals("13900000003", prefs().getString("xqhy_phone", ""));
    }

    @Test
    public void changesPasswordWithoutPhone() throws Exception {
        UserApi.User u = login("player04", "");
        // With no bound phone the password row opens the old-password screen. In the next test,
        // with a bound phone, the same row opens the phone verification screen.
        ChangePassWordActivity c = open(start(AccountActivity.class), "tv_change_password", ChangePassWordActivity.class);
        type(c, "edit_old_password", "wrong11");
        type(c, "edit_new_password", "newpass4");
        press(c, "btn_submit");
        // The old password is checked against "secret1" from login, and a wrong one is refused
        // with a toast.
        awaitToast("原密码错误");
        type(c, "edit_old_password", "secret1");
        press(c, "btn_submit");
        await(c::isFinishing);
        assertEquals("newpass4", u.password);
    }

    @Test
    public void forgottenPasswordByUsernameAndCodeThenLogin() throws Exception {
        UserApi.User u = login("player05", "13800000005");
        ChangePasswordVerificationPhone p =
                open(start(AccountActivity.class), "tv_change_password", ChangePasswordVerificationPhone.class);
        type(p, "edit_username", "nobody");
        press(p, "btn_next");
        awaitToast("账号不存在");
        // Failures are also appended to SDKLoginManager.logList, with the code and the parameters
        // sent.
        assertTrue(SDKLoginManager.logList.contains("change error code=20010 msg={username=nobody}"));
        type(p, "edit_username", "player05");
        VerifitionActivity v = open(p, "btn_next", VerifitionActivity.class);
        assertTrue(SDKLoginManager.logList.contains("change success uid=" + u.uid));
        assertEquals("发送验证码至138****0005", text(v, "current_phone"));
        // On this screen the new password goes into the field named edit_new_phone.
        type(v, "edit_new_phone", "newpass5");
        type(v, "edit_new_phone_code", code(v, "tv_new_phone_getcode", "13800000005"));
        press(v, "btn_change_phone_submit");

        ResponseBean<?>[] answer = new ResponseBean<?>[1];
        // Once the server holds the new password, a login with it is sent from inside the poll.
        // The poll repeats until the answer arrives, proving the changed password works.
        await(() -> {
            if (answer[0] == null && "newpass5".equals(users.byName("player05").password)) {
                LoginV2Request request = new LoginV2Request();
                request.setCallBack(new AbsBaseRequest.CallBack<ResponseBean<LoginBean>>() {
                    @Override
                    public void onRequestSuccess(ResponseBean<LoginBean> bean) {
                        answer[0] = bean;
                    }
                });
                Map<String, Object> params = new LinkedHashMap<>();
                params.put("username", "player05");
                params.put("password", "newpass5");
                request.sendPostRequest(params);
            }
            return answer[0] != null;
        });
        assertEquals("player05", ((LoginBean) answer[0].getData()).getUserName());
        // Setting the password logs a line that starts with the success code.
        assertTrue(SDKLoginManager.logList.stream().anyMatch(line -> line.startsWith("set success code=200")));

        // a refusal without data still reaches the player and the game
        server.route("/api/user/forgetPasswordV3", req -> StubServer.json(500, "系统繁忙", null));
        press(p, "btn_next");
        awaitToast("系统繁忙");
        // With no data in the refusal, the log line carries the message itself, unlike the 20010
        // line above, which showed the parameters sent.
        assertTrue(SDKLoginManager.logList.contains("change error code=500 msg=系统繁忙"));
    }

    @Test
    public void realNameRowFollowsStoredAgeStatus() throws Exception {
        UserApi.User u = login("player06", "");
        AccountActivity a = start(AccountActivity.class);
        RealNameActivity r = open(a, "tv_real_name", RealNameActivity.class);
        type(r, "edit_real_name", "张三");
        // The two id numbers differ only in the last character; the first is refused and the
        // second accepted.
        type(r, "edit_id_card", "110105194912310021");
        press(r, "btn_submit");
        awaitToast("姓名或身份证号不正确");
        type(r, "edit_id_card", "11010519491231002X");
        press(r, "btn_submit");
        await(r::isFinishing);
        assertEquals(1, u.ageStatus);
        // Success sets age status 1 on the server and in storage. The centre row then answers with
        // a toast instead of opening the screen again.
        assertEquals(1, prefs().getInt("xqhy_age_status", 0));
        press(a, "tv_real_name");
        awaitToast("您已完成实名认证");
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void logOffCheckCodesThroughTheGameThenLogOff() throws Exception {
        UserApi.User u = login("player07", "");
        MoreActivity m = start(MoreActivity.class);
        int[] answer = {0};
        int[] exits = {0};
        // The SDK asks the game through clickAccountLogOffCallback, and the game answers through
        // setAccountLogOffCheck. Here the answer is whatever answer[0] holds at the time of the
        // press.
        SDKLoginManager.clickAccountLogOffCallback = () -> SDKLoginManager.setAccountLogOffCheck(answer[0]);
        SDKLoginManager.exitGameRequestLogOffCallback = () -> exits[0]++;

        answer[0] = -1;
        press(m, "tv_accountLogOff");
        // Answer -1 gives an error toast.
        awaitToast("检查账号注销异常，请稍后重试");
        answer[0] = 1;
        press(m, "tv_accountLogOff");
        // Answer 1 shows a dialog with the str_account_logOffNot_transaction text. This message
        // view is read again for answer 2, so that check holds only if the same dialog view gets
        // the new text.
        TextView message = ShadowDialog.getLatestDialog().findViewById(ProxyUtils.getControl(app, "tv_msg"));
        assertEquals(app.getString(ProxyUtils.getString(app, "str_account_logOffNot_transaction")), message.getText().toString());
        ShadowDialog.getLatestDialog().findViewById(ProxyUtils.getControl(app, "tv_ok")).performClick();
        answer[0] = 2;
        SDKLoginManager.isPlaying = true;
        // Answer 2 with isPlaying set shows the str_account_logOff_amount_toast text. Its OK
        // button calls exitGameRequestLogOffCallback once and starts no screen.
        press(m, "tv_accountLogOff");
        assertEquals(app.getString(ProxyUtils.getString(app, "str_account_logOff_amount_toast")), message.getText().toString());
        ShadowDialog.getLatestDialog().findViewById(ProxyUtils.getControl(app, "tv_ok")).performClick();
        assertEquals(1, exits[0]);
        assertNull(shadowOf(app).getNextStartedActivity());

        answer[0] = 0;
        SDKLoginManager.isPlaying = false;
        // Answer 0 with the game not playing opens the log-off screen for the stored account.
        AccountLogOffActivity off = open(m, "tv_accountLogOff", AccountLogOffActivity.class);
        assertEquals("player07", text(off, "tv_account"));
        press(off, "btn_log_off");
        await(() -> u.cancel && off.isFinishing());
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("注销申请已提交"));
        assertEquals("", prefs().getString("X-Token", ""));
        // Logging off marks the server record cancelled, clears the stored token and drops the
        // user's token on the server.
        assertFalse(users.tokens.containsValue(u.uid));
    }

    @Test
    public void invoicePageWithAndWithoutItsUrl() throws Exception {
        MoreActivity m = start(MoreActivity.class);
        String url = HttpConstant.INVOICE_H5_URL;
        // The URL is saved and set to null so the page's missing-URL path runs; it is put back
        // before the second press.
        HttpConstant.INVOICE_H5_URL = null;
        press(m, "invoiceHelperTv");
        awaitToast("未获取到发票助手URL,请稍后再试");
        assertNull(shadowOf(app).getNextStartedActivity());
        HttpConstant.INVOICE_H5_URL = url;
        InvoiceHelperActivity page = open(m, "invoiceHelperTv", InvoiceHelperActivity.class);
        // The invoice screen loads that URL into its web_invoice WebView.
        assertEquals(url, shadowOf((WebView) view(page, "web_invoice")).getLastLoadedUrl());
    }

    @Test
    public void agreementLinksOpenTheirPages() throws Exception {
        Activity game = start(Activity.class);
        SDKLoginManager.showUserAgreement(game);
        UserAgreementActivity a = Robolectric.buildActivity(UserAgreementActivity.class, nextStarted()).setup().get();
        // Each row pairs a link's view name with the HttpConstant URL that its WebViewActivity
        // must load; none may be null.
        String[][] links = {{"userAgreementTv", HttpConstant.user_resign_privacy},
                {"privacyAgreementTv", HttpConstant.user_privacy},
                {"childPrivacyAgreementTv", HttpConstant.children_privacy},
                {"thirdPrivacyAgreementTv", HttpConstant.third_list_privacy}};
        for (String[] link : links) {
            assertNotNull(link[1]);
            WebViewActivity page = open(a, link[0], WebViewActivity.class);
            assertEquals(link[1], shadowOf((WebView) view(page, "webView")).getLastLoadedUrl());
        }
        // With SDK_USER_PRIVACY set, the privacy link passes that URL as the "url" extra. It is
        // reset to "" afterwards because HttpConstant fields are static.
        HttpConstant.SDK_USER_PRIVACY = server.baseUrl() + "h5/game_privacy";
        press(a, "privacyAgreementTv");
        assertEquals(HttpConstant.SDK_USER_PRIVACY, nextStarted().getStringExtra("url"));
        HttpConstant.SDK_USER_PRIVACY = "";
    }

    @Test
    public void logViewerListsLogList() throws Exception {
        // logout appends "logout" to logList, which the last-entry check below relies on.
        SDKLoginManager.logout();
        Activity game = start(Activity.class);
        SDKLoginManager.showLog(game);
        LogOutPutActivity page = Robolectric.buildActivity(LogOutPutActivity.class, nextStarted()).setup().get();
        RecyclerView list = view(page, "rv_log_look");
        // A RecyclerView makes child views only once measured and laid out, so a fixed 600 by 1200
        // size is given before getChildAt(0) is read.
        list.measure(View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1200, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 600, 1200);
        assertEquals(SDKLoginManager.logList.size(), list.getAdapter().getItemCount());
        int last = SDKLoginManager.logList.size() - 1;
        assertEquals("logout", SDKLoginManager.logList.get(last));
        assertEquals(SDKLoginManager.logList.get(0), ((TextView) list.getChildAt(0)).getText().toString());
    }
}
