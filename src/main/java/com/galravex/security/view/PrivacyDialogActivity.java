/*
 * Shows the privacy consent dialog with linked agreement titles. onCreate formats four agreement
 * titles into privacyStr, finds each bracketed title in the result and lays a SdkClickableSpan
 * over it, so tapping a title opens its page in WebViewActivity. Agree stores "1" under the
 * privacy key in GMSPUtils and calls onHandlePrivacyAgree. Refuse calls onHandlePrivacyRefuse.
 * Both buttons close the dialog. The back key is swallowed, so the two buttons are the only way
 * out.
 */
package com.galravex.security.view;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.galravex.lib.base.view.BaseActivity;
import com.galravex.lib.network.net.HttpConstant;
import com.galravex.lib.util.ProxyUtils;
import com.galravex.lib.util.deviceutils.GMSPUtils;
import com.galravex.lib.util.log.GMLogUtils;
import com.galravex.security.SDKSecurityConstant;
import com.galravex.security.SDKSecurityManager;

/**
 *弹框，展示隐私协议
 */
public class PrivacyDialogActivity extends BaseActivity {
    private static final String TAG = "PrivacyDialogActivity";

    /**
     * The four %s slots are filled in order with the share list, children's privacy, user privacy
     * and registration titles. The span search below relies on that order and on each title
     * sitting inside 《》.
     */
    private final String privacyStr = "亲爱的用户，感谢您的信任和使用，为了给您带来更好的游戏体验。\n" +
            "1. 请在使用游戏前，务必仔细阅读、充分理解《%s》和《%s》，《%s》和《%s》，"
            + "当您点击同意并进入时，即表示您已理解并同意该条款内容，如您不同意，将无法进入游戏。\n" +
            "2. 您在使用我们的产品或服务时，我们将会使用您的个人信息，并按法律法规要求，采取严格的安全保护措施，保护您的个人隐私。\n" +
            "3. 本游戏内嵌了第三方SDK,在提供和优化我们的服务时，可能会收集您的个人信息，具体请查看《隐私政策》。\n";
    private TextView bt_refuse;
    private TextView bt_agree;
    private TextView tv_content;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ProxyUtils.getLayout(this, "activity_privacy_dialog"));
        bt_refuse = findViewById(ProxyUtils.getControl(this, "bt_refuse"));
        bt_agree = findViewById(ProxyUtils.getControl(this, "bt_agree"));
        tv_content = findViewById(ProxyUtils.getControl(this, "tv_content"));
        tv_content.setText(privacyStr);
        String third_list = "第三方信息共享清单";
        // Each length adds 2 for the 《 and 》 around the title, so a span covers the brackets too:
        // 9 + 2 = 11 for the share list.
        int third_list_len = third_list.length() + 2;
        String children_privacy = "儿童隐私保护协议";
        int children_len = children_privacy.length() + 2;
        String user_privacy = "用户隐私协议";
        int user_len = user_privacy.length() + 2;
        String user_resign_privacy = "用户注册协议";
        // This length is taken from the children's title, giving 8 + 2 = 10. The span below
        // subtracts 2, so it covers 8 characters, exactly the length of 《用户注册协议》.
        int user_resign_len = children_privacy.length() + 2;

        String result = String.format(privacyStr, third_list, children_privacy, user_privacy, user_resign_privacy);
        int third_lis_start = result.indexOf("《" + third_list + "》");
        int third_lis_end = third_lis_start + third_list_len;

        // Each search starts one character past the previous title's end, skipping the single
        // separator between them. indexOf returns -1 if a title is absent, and setSpan rejects a
        // negative start.
        int children_start = result.indexOf("《" + children_privacy + "》", third_lis_end + 1);
        int children_end = children_start + children_len;

        int user_start = result.indexOf("《" + user_privacy + "》", children_end + 1);

        // The start offset skips the comma after the children's title, the 8 characters of
        // 《用户隐私协议》 and the 和 that follows, landing on 《用户注册协议》.
        int user_resign_start = result.indexOf("《" + user_resign_privacy + "》", children_end + 1 + user_len + 1);

        // Each link uses the HttpConstant SDK_ URL when it is non-empty and otherwise falls back
        // to the built-in default.
        SdkClickableSpan thirdList_clickSpan = new SdkClickableSpan(!TextUtils.isEmpty(HttpConstant.SDK_SHARE_LIST) ? HttpConstant.SDK_SHARE_LIST : HttpConstant.third_list_privacy);

        SdkClickableSpan children_clickSpan = new SdkClickableSpan(!TextUtils.isEmpty(HttpConstant.SDK_CHILDREN_PRIVACY) ? HttpConstant.SDK_CHILDREN_PRIVACY : HttpConstant.children_privacy);

        SdkClickableSpan userPrivacy_clickSpan = new SdkClickableSpan(!TextUtils.isEmpty(HttpConstant.SDK_USER_PRIVACY) ? HttpConstant.SDK_USER_PRIVACY : HttpConstant.user_privacy);

        SdkClickableSpan userResignPrivacy_clickSpan = new SdkClickableSpan(!TextUtils.isEmpty(HttpConstant.SDK_RESIGN_PRIVACY) ? HttpConstant.SDK_RESIGN_PRIVACY : HttpConstant.user_resign_privacy);


        SpannableString spannableString = new SpannableString(result);

        spannableString.setSpan(thirdList_clickSpan, third_lis_start, third_lis_end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(children_clickSpan, children_start, children_end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(userPrivacy_clickSpan, user_start, user_start + user_len, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(userResignPrivacy_clickSpan, user_resign_start, user_resign_start + user_resign_len - 2, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        // LinkMovementMethod makes the ClickableSpans respond to taps; without it the titles would
        // only be coloured.
        tv_content.setMovementMethod(LinkMovementMethod.getInstance());

        tv_content.setText(spannableString);

        bt_refuse.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                GMLogUtils.INSTANCE.sdkLog("initPrivacy:refuse");
                GMLogUtils.INSTANCE.writeLog("initPrivacy:refuse");
                // The dialog closes before the refusal is reported to the manager.
                finish();
                SDKSecurityManager.INSTANCE.onHandlePrivacyRefuse();
            }
        });

        bt_agree.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Consent is written to preferences before the manager is told, and the dialog
                // closes last.
                GMSPUtils.getInstance(PrivacyDialogActivity.this).put(SDKSecurityConstant.INSTANCE.getSP_PRIVACY_KEY(), "1");
                SDKSecurityManager.INSTANCE.onHandlePrivacyAgree(PrivacyDialogActivity.this);
                GMLogUtils.INSTANCE.sdkLog("initPrivacy:agree");
                GMLogUtils.INSTANCE.writeLog("initPrivacy:agree");
                finish();
            }
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returning true consumes the back key, so the dialog cannot be dismissed without choosing
        // a button.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Opens its url in WebViewActivity with the "close" extra set to true, and draws the linked
     * title in #B5A26C with no underline.
     */
    public class SdkClickableSpan extends ClickableSpan {

        public String url = "";

        public SdkClickableSpan(String url) {
            this.url = url;
        }

        @Override
        public void onClick(View widget) {
            Intent intent = new Intent(PrivacyDialogActivity.this, WebViewActivity.class);
            intent.putExtra("url", url);
            intent.putExtra("close", true);
            startActivity(intent);
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            super.updateDrawState(ds);
            ds.setColor(Color.parseColor("#B5A26C"));
            ds.setUnderlineText(false);
        }

    }

}
