/*
 * Runs the game's login entry down each path against the StubServer: stored session, one-click
 * phone login, password, phone code, registration and generated accounts. startLogin calls
 * SDKLoginManager.login with a callback that records success or a failure code into fields. It
 * then builds the AutoLoginActivity that the call started. Later screens are rebuilt from recorded
 * intents and driven by typing and clicking views found by name. Tests wait on those fields, on
 * server records or on dialogs.
 */
package com.galravex.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static testsupport.TestBackend.await;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.util.Base64;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.galravex.lib.SDKContextHolder;
import com.galravex.lib.constant.SDKConstant;
import com.galravex.lib.network.net.HttpRequestHelper;
import com.galravex.lib.util.ProxyUtils;
import com.galravex.login.bean.LoginBean;
import com.galravex.login.callback.ILoginResultCallback;
import com.galravex.login.view.AccountLoginActivity;
import com.galravex.login.view.AutoLoginActivity;
import com.galravex.login.view.PasswordLoginActivity;
import com.galravex.login.view.PhoneLoginActivity;
import com.galravex.login.view.RegisterActivity;
import com.netease.nis.quicklogin.AuthPageActivity;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

import stubserver.StubServer;
import stubserver.UserApi;
import testsupport.TestBackend;

/**
 * The login jobs through their screens, behind the login permission, against the server stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class LoginFlowTest {
    /**
     * Set as the SDK app key in setUp. The box file written on login decrypts with it as its DES
     * key.
     */
    private static final String BOX_KEY = "boxkey-12345";

    private StubServer server;
    private UserApi users;
    private Application app;
    /**
     * Written by the login callback. JUnit makes a new instance for each test, so both start null.
     */
    private LoginBean success;
    private Integer defeatCode;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        SDKContextHolder.setContext(app);
        server = TestBackend.start(app);
        users = UserApi.of(server);
        SDKConstant.INSTANCE.setSDK_APP_KEY(BOX_KEY);
        LoginConstants.USE_LOGIN = 1;
    }

    @After
    public void tearDown() {
        LoginConstants.USE_LOGIN = 0;
        HttpRequestHelper.removeHeader("X-Token");
        server.stop();
    }

    /** The game's entry, as a game calls it; returns the page it opens. */
    private Activity startLogin() {
        Activity game = Robolectric.buildActivity(Activity.class).setup().get();
        SDKLoginManager.login(game, new ILoginResultCallback() {
            @Override
            public void onLoginSuccess(LoginBean bean) {
                success = bean;
            }

            @Override
            public void onLoginDefeat(int code, String msg) {
                defeatCode = code;
            }
        });
        // The entry itself only starts AutoLoginActivity; building it from that intent is what
        // carries the login on.
        return Robolectric.buildActivity(AutoLoginActivity.class, shadowOf(game).getNextStartedActivity()).setup().get();
    }


    private static <T extends View> T view(Activity a, String name) {
        return a.findViewById(ProxyUtils.getControl(a, name));
    }

    private static void type(Activity a, String name, String text) {
        ((TextView) view(a, name)).setText(text);
    }

    /** The next screen started from anywhere (one queue for every context). */
    private Intent nextStarted() throws InterruptedException {
        Intent[] next = new Intent[1];
        await(() -> next[0] != null || (next[0] = shadowOf(app).getNextStartedActivity()) != null);
        return next[0];
    }

    /** The password page the entry opens when no session is stored. */
    private PasswordLoginActivity passwordPage() throws InterruptedException {
        startLogin();
        return Robolectric.buildActivity(PasswordLoginActivity.class, nextStarted()).setup().get();
    }

    /** The page that a link of from opens. */
    private <T extends Activity> T open(Activity from, String link, Class<T> page) throws InterruptedException {
        view(from, link).performClick();
        Intent intent = nextStarted();
        assertEquals(page.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(page, intent).setup().get();
    }

    private void storeSession(String uid, String token) {
        // commit writes synchronously, so the session is in place before startLogin runs.
        app.getSharedPreferences("xqhy_sp_login", Context.MODE_PRIVATE).edit()
                .putString("xqhy_uid", uid).putString("X-Token", token).commit();
    }

    private static String decryptDes(String key, String text) throws Exception {
        // Reverses the box encryption. It uses DES in ECB mode with PKCS5 padding, keyed by the
        // first 8 bytes of the key string, over Base64 text without line breaks, decoded as UTF-8.
        Cipher cipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
        cipher.init(Cipher.DECRYPT_MODE, SecretKeyFactory.getInstance("DES").generateSecret(new DESKeySpec(key.getBytes())));
        return new String(cipher.doFinal(Base64.decode(text, Base64.NO_WRAP)), StandardCharsets.UTF_8);
    }

    @Test
    public void storedValidTokenLogsInWithoutPageAndWritesEncryptedBoxToken() throws Exception {
        UserApi.User alice = users.addUser("alice01", "secret1", "");
        storeSession(alice.uid, (String) users.loginBean(alice, null, false).get("token"));
        File box = new File(Environment.getExternalStorageDirectory(), "galravex/box_login_info");
        // Deleting the file first means exists() can only pass if this login wrote it.
        box.delete();

        Activity auto = startLogin();
        // Waits for both the callback and the file, since either may come first.
        await(() -> success != null && box.exists());

        assertEquals(alice.uid, success.getUid());
        assertNull(shadowOf(app).getNextStartedActivity());
        assertTrue(auto.isFinishing());
        String stored = new String(Files.readAllBytes(box.toPath()), StandardCharsets.UTF_8);
        // The account name is absent from the raw file and appears only after DES decryption with
        // the app key, inside a JSON object with account and certificate.
        assertFalse(stored.contains("alice01"));
        JSONObject token = new JSONObject(decryptDes(BOX_KEY, stored));
        assertEquals("alice01", token.getString("account"));
        assertFalse(token.getString("certificate").isEmpty());
    }

    @Test
    public void staleTokenClearsSessionAndWithOneClickOffOpensPasswordPage() throws Exception {
        // "stale" is not a token the server issued, so the automatic login fails.
        storeSession("100001", "stale");

        startLogin();

        assertEquals(PasswordLoginActivity.class.getName(), nextStarted().getComponent().getClassName());
        // The failed check clears the whole session file and reports no success to the game.
        assertTrue(app.getSharedPreferences("xqhy_sp_login", Context.MODE_PRIVATE).getAll().isEmpty());
        assertNull(success);

        // one-click login switched on without a business id: the password page too
        server.route("/api/user/initYidun", req -> StubServer.ok(java.util.Map.of("switch", 1, "first_show", 1)));
        startLogin();
        assertEquals(PasswordLoginActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void oneClickLoginWithTheDevicesNumber() throws Exception {
        // With yidunBusinessId set, phone-state permission granted, the SIM ready, data on and a
        // line number present, the entry opens the one-click auth page.
        users.yidunBusinessId = "bid-1";
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        TelephonyManager tm = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(tm).setSimState(TelephonyManager.SIM_STATE_READY);
        shadowOf(tm).setDataEnabled(true);
        shadowOf(tm).setLine1Number("13800001111");

        startLogin();
        Activity auth = Robolectric.buildActivity(AuthPageActivity.class, nextStarted()).setup().get();
        ViewGroup page = (ViewGroup) ((ViewGroup) auth.findViewById(android.R.id.content)).getChildAt(0);
        // Clicks the third child of the auth page's root; the login then completes with the
        // device's line number.
        page.getChildAt(2).performClick();
        await(() -> success != null);

        assertEquals("13800001111", success.getMobile());
        // The reported uid is the one the server holds for that number.
        assertEquals(success.getUid(), users.byMobile("13800001111").uid);
    }

    @Test
    public void passwordLoginSavesAccountForTheNextPagesDropDown() throws Exception {
        users.addUser("bob1234", "pass123", "");
        PasswordLoginActivity page = passwordPage();
        // With no saved accounts the drop-down is hidden.
        assertEquals(View.GONE, view(page, "tv_drop_down").getVisibility());
        type(page, "et_account", "bob1234");
        type(page, "et_password", "pass123");
        view(page, "btn_login").performClick();
        await(() -> success != null || defeatCode != null);
        assertEquals("bob1234", success == null ? null : success.getUserName());
        // The account is saved for the drop-down, but sp_account holds no key named password.
        assertFalse(app.getSharedPreferences("sp_account", Context.MODE_PRIVATE).contains("password"));

        PasswordLoginActivity next = Robolectric.setupActivity(PasswordLoginActivity.class);
        assertEquals(View.VISIBLE, view(next, "tv_drop_down").getVisibility());
        ListView list = view(next, "lv_account");
        assertEquals("bob1234", list.getAdapter().getItem(0));
        // Choosing the first account fills the password field with the one used to log in.
        list.performItemClick(null, 0, 0);
        assertEquals("pass123", ((TextView) view(next, "et_password")).getText().toString());
    }

    @Test
    public void wrongPasswordReachesTheGameAsFailure() throws Exception {
        users.addUser("bob1234", "pass123", "");
        PasswordLoginActivity page = passwordPage();
        type(page, "et_account", "bob1234");
        type(page, "et_password", "wrong");
        view(page, "btn_login").performClick();
        await(() -> defeatCode != null);
        // The server's refusal code reaches onLoginDefeat unchanged.
        assertEquals(Integer.valueOf(20003), defeatCode);
        assertNull(success);
    }

    @Test
    public void accountInLogOffIsAskedAndConfirmingRevokesTheLogOff() throws Exception {
        UserApi.User eve = users.addUser("eve1234", "pass123", "");
        // The cancel flag on the server record puts the account in log-off. Login then shows a
        // dialog instead of reporting success.
        eve.cancel = true;
        PasswordLoginActivity page = passwordPage();
        type(page, "et_account", "eve1234");
        type(page, "et_password", "pass123");
        view(page, "btn_login").performClick();
        await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        assertNull(success);

        // Confirming with tv_ok revokes the log-off on the server and completes the login.
        ShadowDialog.getLatestDialog().findViewById(ProxyUtils.getControl(page, "tv_ok")).performClick();
        await(() -> success != null);
        assertFalse(eve.cancel);
    }

    @Test
    public void phoneLoginWithTheCodeFromTheServerAndBadPhonesRefused() throws Exception {
        PhoneLoginActivity page = open(passwordPage(), "tv_phone_login", PhoneLoginActivity.class);
        // Empty and too-short numbers get the same toast before any request is sent. idle runs the
        // posted toast, and no sendSms call reaches the server.
        for (String bad : new String[]{"", "12345"}) {
            type(page, "et_phone", bad);
            view(page, "tv_get_code").performClick();
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(app.getString(ProxyUtils.getString(app, "please_input_phone_number")), ShadowToast.getTextOfLatestToast());
        }
        assertTrue(server.received.stream().noneMatch(req -> req.path.endsWith("/sendSms")));

        type(page, "et_phone", "13900002222");
        view(page, "tv_get_code").performClick();
        await(() -> users.smsCodes.containsKey("13900002222"));
        // The code typed is the one the server recorded for this number.
        type(page, "et_code", users.smsCodes.get("13900002222"));
        view(page, "btn_login").performClick();
        await(() -> success != null);
        assertEquals("13900002222", success.getMobile());
    }

    @Test
    public void registerAndRegisterOfAnAccountInLogOff() throws Exception {
        RegisterActivity page = open(passwordPage(), "tv_register", RegisterActivity.class);
        type(page, "et_account", "carol12");
        type(page, "et_password", "pass123");
        view(page, "btn_register").performClick();
        await(() -> success != null);
        // isReigster is 1 for a newly made account.
        assertEquals(1, success.isReigster());
        assertFalse(app.getSharedPreferences("sp_account", Context.MODE_PRIVATE).contains("password"));
        assertEquals("pass123", users.byName("carol12").password);

        // Registering a name whose account is in log-off shows a dialog with the
        // login_log_off_register text instead of reporting success.
        users.addUser("dave123", "pass123", "").cancel = true;
        RegisterActivity again = Robolectric.setupActivity(RegisterActivity.class);
        type(again, "et_account", "dave123");
        type(again, "et_password", "pass456");
        view(again, "btn_register").performClick();
        await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        TextView msg = ShadowDialog.getLatestDialog().findViewById(ProxyUtils.getControl(again, "tv_msg"));
        assertEquals(again.getString(ProxyUtils.getString(again, "login_log_off_register")), msg.getText().toString());
    }

    @Test
    public void generatedAccountIsRegistered() throws Exception {
        AccountLoginActivity page = open(passwordPage(), "tv_quick_register", AccountLoginActivity.class);
        view(page, "btn_enter_game").performClick();
        await(() -> success != null);

        // The generated name and password arrive as intent extras. The server's record must match
        // both, so entering the game registers exactly those values.
        String name = page.getIntent().getStringExtra("account");
        assertEquals(name, success.getUserName());
        assertEquals(page.getIntent().getStringExtra("password"), users.byName(name).password);
    }
}
