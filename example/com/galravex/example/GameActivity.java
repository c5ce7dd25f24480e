package com.galravex.example;

import android.app.Activity;
import android.os.Bundle;

import com.galravex.login.SDKLoginManager;
import com.galravex.login.bean.LoginBean;
import com.galravex.login.callback.ILoginResultCallback;
import com.galravex.statistics.InitCallback;
import com.galravex.statistics.SDKConfigure;

/**
 * The example game: its one screen calls the SDK's entries as a game does and says what the SDK
 * answers. ExampleGameRun starts it under Robolectric.
 */
public class GameActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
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

    static void say(String line) {
        System.out.println("[game] " + line);
    }
}
