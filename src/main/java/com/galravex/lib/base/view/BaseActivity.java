package com.galravex.lib.base.view;

import android.app.Activity;
import android.os.Bundle;
import android.view.Window;

import com.galravex.lib.util.ProxyUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * The SDK's screens: no title bar, a dimmed see-through window (setWindowBg), and one list of the
 * open screens so a finished login can close them all (clearAllActivity).
 */
public class BaseActivity extends Activity {
    private static final List<Activity> ACTIVITIES = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        ACTIVITIES.add(this);
    }

    @Override
    protected void onDestroy() {
        ACTIVITIES.remove(this);
        super.onDestroy();
    }

    public void setWindowBg() {
        int color = ProxyUtils.getColor(this, "xqhy_window_bg");
        if (color != 0) {
            getWindow().setBackgroundDrawableResource(color);
        }
    }

    public static void clearAllActivity() {
        for (Activity activity : new ArrayList<>(ACTIVITIES)) {
            if (!activity.isFinishing()) {
                activity.finish();
            }
        }
        ACTIVITIES.clear();
    }
}
