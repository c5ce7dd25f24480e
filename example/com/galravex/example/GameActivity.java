/*
 * Draws a column of four buttons built in code with no layout resource, starts the SDK's init in
 * onCreate, and asks for login only from the init success callback, so login never runs before
 * init succeeds. Each button calls one SDK entry: role reports, the account center, an order and
 * payment, or the cloud phone init. onResume and onPause forward the lifecycle to the attribution
 * manager. Every SDK answer is printed to standard output with the "[game]" prefix.
 */
package com.galravex.example;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.galravex.login.SDKLoginManager;
import com.galravex.login.bean.LoginBean;
import com.galravex.login.callback.ILoginResultCallback;
import com.galravex.pay.GMPayManager;
import com.galravex.pay.bean.PayBean;
import com.galravex.pay.callback.IPaySuccessCallback;
import com.galravex.statistics.InitCallback;
import com.galravex.statistics.SDKConfigure;
import com.galravex.telribex.SDKTelriBexManager;
import com.galravex.telribex.callback.TelriBexInitCallback;
import com.galravex.tripartite.TripartiteSdkManager;

import org.json.JSONObject;

/**
 * The example game: it starts the SDK and the login, and its buttons call the SDK's other entries as
 * a game does; it says what the SDK answers. ExampleGameRun starts it under Robolectric.
 */
public class GameActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout screen = new LinearLayout(this);
        screen.setOrientation(LinearLayout.VERTICAL);
        // ExampleGameRun taps the column's children in this order, so adding or reordering buttons
        // changes the run's sequence.
        button(screen, "创建角色", v -> createRole());
        button(screen, "账号中心", v -> SDKLoginManager.showAccountCenter(this));
        button(screen, "充值 6 元", v -> pay());
        button(screen, "云手机", v -> cloudPhone());
        // The LinearLayout must be the single child of the content view, because ExampleGameRun
        // finds the buttons as its first child.
        setContentView(screen);
        // "1001" is the same game id the pay order carries below.
        SDKConfigure.init(this, "1001", "game-key-1001", "1", new InitCallback() {
            @Override
            public void initSuccess() {
                say("SDK init: success");
                // An init error leaves the player logged out, and nothing retries.
                login();
            }

            @Override
            public void initError(int code, String msg) {
                say("SDK init: error " + code + " " + msg);
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        TripartiteSdkManager.onResume(this);
    }

    @Override
    protected void onPause() {
        // Forwarded before super.onPause, the reverse of onResume, which forwards after
        // super.onResume.
        TripartiteSdkManager.onPause(this);
        super.onPause();
    }

    /** The ad attribution reports of a new role. */
    void createRole() {
        // The role id and name match the role fields set on the pay order.
        TripartiteSdkManager.onCreateRole("r42", "勇者");
        // 12 matches the order's role_level of "12".
        TripartiteSdkManager.onUpdateLevel(12);
        // An empty JSON object, so the event is sent with no parameters.
        TripartiteSdkManager.onCustomEvents("first_battle", new JSONObject());
    }

    void login() {
        SDKLoginManager.login(this, new ILoginResultCallback() {
            @Override
            public void onLoginSuccess(LoginBean bean) {
                say("login: success uid " + bean.getUid());
            }

            @Override
            public void onLoginDefeat(int code, String msg) {
                say("login: defeat " + code + " " + msg);
            }
        });
    }

    /** An order of the player's role, as the game's shop makes it. */
    void pay() {
        PayBean order = new PayBean();
        order.setGame_id("1001");
        order.setServer_id("s1");
        order.setServer_name("一区");
        order.setRole_id("r42");
        order.setRole_name("勇者");
        order.setRole_level("12");
        // The current time in milliseconds makes each tap's trade number differ from the previous
        // one.
        order.setTrade_no("game-order-" + System.currentTimeMillis());
        order.setPrice("6");
        order.setProps_name("60 钻石");
        order.setProdid("diamond60");
        // Reported before the pay call; the amount here is the int 600 while the order's price is
        // the string "6".
        TripartiteSdkManager.onOrderSubmit("diamond", "60 钻石", "diamond60", 600);
        // The callback has separate order and payment outcomes, a success and an error for each;
        // every one is only printed.
        GMPayManager.getPayGame(this, order, new IPaySuccessCallback() {
            @Override
            public void orderResultSuccess(String order, int payType) {
                say("pay: order " + order + " placed, pay type " + payType);
            }

            @Override
            public void orderResultError(String error) {
                say("pay: order error " + error);
            }

            @Override
            public void payResultSuccess(int payType, String order) {
                say("pay: paid " + order + ", pay type " + payType);
            }

            @Override
            public void payResultError(String error) {
                say("pay: error " + error);
            }
        });
    }

    /** The cloud phone with the game's own channel identity (channel type 1: by JWT). */
    void cloudPhone() {
        // Each tap calls init again with the same player identity.
        SDKTelriBexManager.INSTANCE.init(this, "player-1", "jwt-player-1", "1", 1, new TelriBexInitCallback() {
            @Override
            public void initSuccess() {
                say("cloud phone init: success");
            }

            @Override
            public void initError(int code, String msg) {
                say("cloud phone init: error " + code + " " + msg);
            }

            @Override
            public void payment(String payment) {
                say("cloud phone payment: " + payment);
            }
        });
    }

    /**
     * Adds the button at the end of the column.
     */
    private void button(LinearLayout screen, String text, View.OnClickListener onClick) {
        Button button = new Button(this);
        button.setText(text);
        button.setOnClickListener(onClick);
        screen.addView(button);
    }

    /**
     * The "[game]" prefix keeps these lines apart from the runner's "[run]" lines.
     */
    static void say(String line) {
        System.out.println("[game] " + line);
    }
}
