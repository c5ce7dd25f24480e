/*
 * Checks the first-run consent flow of the security module under Robolectric. While no consent is
 * stored, securityModuleInit on a game Activity starts PrivacyDialogActivity; agreeing stores "1"
 * under the privacy key and moves on to PermissionDialogActivity, and refusing closes the game.
 * Consent lives in GMSPUtils, and setUp blanks both keys so each test runs as a first start.
 * HttpConstant.init supplies the page URLs, and tearDown clears the one static URL a test
 * overrides. The last two tests cover the phone-state permission request and BaseDialogHolder on
 * their own.
 */
package com.galravex.security;

import static android.Manifest.permission.READ_PHONE_STATE;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.provider.Settings;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.KeyEvent;
import android.webkit.WebView;
import android.widget.TextView;

import com.galravex.lib.network.net.HttpConstant;
import com.galravex.lib.util.deviceutils.GMSPUtils;
import com.galravex.security.view.BaseDialogHolder;
import com.galravex.security.view.PermissionDialogActivity;
import com.galravex.security.view.PrivacyDialogActivity;
import com.galravex.security.view.WebViewActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class SDKSecurityManagerTest {
    /**
     * Built with the test instance, before setUp runs, so it already exists for HttpConstant.init
     * and GMSPUtils.getInstance.
     */
    private final Activity game = Robolectric.buildActivity(Activity.class).setup().get();
    private GMSPUtils sp;

    @Before
    public void setUp() {
        HttpConstant.init(game);
        sp = GMSPUtils.getInstance(game);
        // Blanking both keys drops any stored agreement, so init opens the privacy dialog again.
        sp.put(SDKSecurityConstant.INSTANCE.getSP_PRIVACY_KEY(), "");
        sp.put(SDKSecurityConstant.INSTANCE.getSP_PERMISSION_KEY(), "");
    }

    @After
    public void tearDown() {
        HttpConstant.SDK_USER_PRIVACY = "";
    }

    /** The SDK's init opens the privacy dialog; returns it. */
    private PrivacyDialogActivity initOpensPrivacyDialog() {
        // Only the start is recorded; the dialog is built from that intent so that its views can
        // be used.
        new SecurityModuleService().securityModuleInit(game);
        Intent next = shadowOf(game).getNextStartedActivity();
        assertEquals(PrivacyDialogActivity.class.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(PrivacyDialogActivity.class, next).setup().get();
    }

    @Test
    public void eachLinkOpensItsPageFromTheSettingOrTheDefault() {
        // A set SDK_USER_PRIVACY takes the place of that link's default page, while the other
        // links keep theirs.
        HttpConstant.SDK_USER_PRIVACY = "http://127.0.0.1:1/game_user_privacy";
        PrivacyDialogActivity privacy = initOpensPrivacyDialog();
        TextView content = privacy.findViewById(R.id.tv_content);
        Spanned text = (Spanned) content.getText();
        Map<String, String> opened = new HashMap<>();
        // Each link is clicked in turn, the WebViewActivity it starts is built, and the URL its
        // WebView loaded is keyed by the link's text; the page's close button must then finish it.
        for (ClickableSpan span : text.getSpans(0, text.length(), ClickableSpan.class)) {
            span.onClick(content);
            Intent web = shadowOf(privacy).getNextStartedActivity();
            WebViewActivity page = Robolectric.buildActivity(WebViewActivity.class, web).setup().get();
            WebView webView = page.findViewById(R.id.webView);
            opened.put(text.subSequence(text.getSpanStart(span), text.getSpanEnd(span)).toString(),
                    shadowOf(webView).getLastLoadedUrl());
            page.findViewById(R.id.tv_close).performClick();
            assertTrue(page.isFinishing());
        }
        Map<String, String> expected = new HashMap<>();
        expected.put("《第三方信息共享清单》", HttpConstant.third_list_privacy);
        expected.put("《儿童隐私保护协议》", HttpConstant.children_privacy);
        expected.put("《用户隐私协议》", HttpConstant.SDK_USER_PRIVACY);
        expected.put("《用户注册协议》", HttpConstant.user_resign_privacy);
        // The map must hold exactly these four links, so an added or missing link fails here.
        assertEquals(expected, opened);
        // Pins one default page built from the address HttpConstant.init sets.
        assertEquals("http://127.0.0.1:8080/h5/children_privacy", HttpConstant.children_privacy);
    }

    @Test
    public void agreeStoresConsentAndOpensThePermissionDialogOnce() {
        PrivacyDialogActivity privacy = initOpensPrivacyDialog();
        privacy.findViewById(R.id.bt_agree).performClick();
        // Agreeing stores "1", finishes the dialog and starts the permission dialog.
        assertEquals("1", sp.getString(SDKSecurityConstant.INSTANCE.getSP_PRIVACY_KEY(), ""));
        assertTrue(privacy.isFinishing());
        assertEquals(PermissionDialogActivity.class.getName(),
                shadowOf(privacy).getNextStartedActivity().getComponent().getClassName());
        // the next start opens neither dialog and has the device id at once
        Settings.Secure.putString(game.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3");
        new SecurityModuleService().securityModuleInit(game);
        // With "1" stored, init starts no dialog and the device id equals ANDROID_ID at once.
        assertNull(shadowOf(game).getNextStartedActivity());
        assertEquals("a1b2c3", new SecurityModuleService().getSMDeviceId());
    }

    @Test
    public void backIsSwallowedAndRefusalStoresNothingAndClosesTheGame() {
        PrivacyDialogActivity privacy = initOpensPrivacyDialog();
        // Both halves of a back press are sent, and the dialog must stay open.
        privacy.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        privacy.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertFalse(privacy.isFinishing());

        // Refusing finishes both the dialog and the game Activity, stores no "1" and starts
        // nothing.
        privacy.findViewById(R.id.bt_refuse).performClick();
        assertTrue(privacy.isFinishing());
        assertTrue(game.isFinishing());
        assertNotEquals("1", sp.getString(SDKSecurityConstant.INSTANCE.getSP_PRIVACY_KEY(), ""));
        assertNull(shadowOf(privacy).getNextStartedActivity());
    }

    @Test
    public void permissionDialogAsksForPhoneStateAndFinishesOnGrantAndDenial() {
        // The same checks run once for a grant and once for a denial; the dialog finishes either
        // way.
        for (int answer : new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_DENIED}) {
            PermissionDialogActivity dialog = Robolectric.buildActivity(PermissionDialogActivity.class).setup().get();
            // The request is posted, so the looper must run before it can be read.
            shadowOf(Looper.getMainLooper()).idle();
            ShadowActivity shadow = shadowOf(dialog);
            // Robolectric records a permission request as a start for result whose extra lists the
            // names asked for; only READ_PHONE_STATE is expected.
            Intent asked = shadow.getNextStartedActivityForResult().intent;
            assertArrayEquals(new String[]{READ_PHONE_STATE},
                    asked.getStringArrayExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES"));
            assertFalse(dialog.isFinishing());
            // Feeds back a result in the form the system returns for a permission request.
            shadow.receiveResult(asked, Activity.RESULT_OK, new Intent()
                    .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", new String[]{READ_PHONE_STATE})
                    .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", new int[]{answer}));
            assertTrue(dialog.isFinishing());
        }
    }

    @Test
    public void dialogHolderShowsItsTextAndAnswersOkAndCancel() {
        List<Boolean> answers = new ArrayList<>();
        BaseDialogHolder holder = new BaseDialogHolder(game);
        // The callback gets true for OK and false for cancel, in that order, as the final check
        // shows.
        holder.setDialogHolderCallback(answers::add);
        // Message first, title second, as the two text checks show.
        holder.show("账号存在风险", "安全提示");
        assertTrue(holder.getDialog().isShowing());
        assertEquals("安全提示", ((TextView) holder.getDialog().findViewById(R.id.titleTv)).getText().toString());
        assertEquals("账号存在风险", ((TextView) holder.getDialog().findViewById(R.id.tv_msg)).getText().toString());
        holder.getDialog().findViewById(R.id.tv_ok).performClick();
        // Either button closes the dialog.
        assertFalse(holder.getDialog().isShowing());
        holder.show("x", "y");
        holder.getDialog().findViewById(R.id.tv_cancel).performClick();
        assertFalse(holder.getDialog().isShowing());
        assertEquals(List.of(true, false), answers);
    }
}
