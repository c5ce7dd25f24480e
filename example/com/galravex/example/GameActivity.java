package com.galravex.example;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.galravex.login.SDKLoginManager;
import com.galravex.login.bean.LoginBean;
import com.galravex.login.callback.ILoginResultCallback;
import com.galravex.statistics.InitCallback;
import com.galravex.statistics.SDKConfigure;
import com.galravex.telribex.SDKTelriBexManager;
import com.galravex.telribex.callback.TelriBexInitCallback;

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
        button(screen, "云手机", v -> cloudPhone());
        setContentView(screen);
        SDKConfigure.init(this, "1001", "game-key-1001", "1", new InitCallback() {
            @Override
            public void initSuccess() {
                say("SDK init: success");
                login();
            }

            @Override
            public void initError(int code, String msg) {
                say("SDK init: error " + code + " " + msg);
            }
        });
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

    /** The cloud phone with the game's own channel identity (channel type 1: by JWT). */
    void cloudPhone() {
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

    private void button(LinearLayout screen, String text, View.OnClickListener onClick) {
        Button button = new Button(this);
        button.setText(text);
        button.setOnClickListener(onClick);
        screen.addView(button);
    }

    static void say(String line) {
        System.out.println("[game] " + line);
    }
}
