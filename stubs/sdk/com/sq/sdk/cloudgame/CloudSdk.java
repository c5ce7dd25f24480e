/*
 * STAND-IN: the cloud game SDK (a host program that streams a cloud phone and renders it), not the
 * real one. It keeps what it is given, answers init, shows the float menu layout it is handed over the
 * activity with the custom view ids wired to onMenuClick, reports reboot progress (-1, then 1) through
 * onMessage and uploads one JPEG of the window for a screenshot notify. No streaming, no rendering.
 */
package com.sq.sdk.cloudgame;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Base64;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Iterator;

public class CloudSdk {
    private static final CloudSdk INSTANCE = new CloudSdk();
    private final Handler main = new Handler(Looper.getMainLooper());

    public SdkConfig sdkConfig;
    public StartConfig startConfig;
    public Bundle lastReboot;
    public Activity activity;
    public View floatIcon;
    public View floatMenu;

    public static CloudSdk getInstance() {
        return INSTANCE;
    }

    /**
     * This stub ignores the activity and every config field except the listener. It always posts
     * onInitSuccess to the main thread, so onInitFail is never called, whatever the config holds.
     */
    public void init(Activity activity, SdkConfig config) {
        sdkConfig = config;
        if (config.initListener != null) {
            main.post(config.initListener::onInitSuccess);
        }
    }

    /** Shows the float icon; a tap on it opens or closes the menu layout that the config names. */
    public void start(Activity activity, StartConfig config) {
        // The real SDK streams and renders a cloud phone; start here does neither. It only adds
        // the float icon and menu to the activity's decor view. The credentials, device, loading
        // and dialog settings are stored but never used.
        stop(activity);
        startConfig = config;
        this.activity = activity;
        FloatUIConfig ui = config.floatUIConfig;
        if (activity == null || ui == null) {
            return;
        }
        ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        ImageView icon = new ImageView(activity);
        icon.setImageResource(ui.floatIconResId);
        FrameLayout.LayoutParams iconLp = new FrameLayout.LayoutParams(-2, -2, Gravity.TOP | Gravity.START);
        if (ui.floatIconLocation != null && ui.floatIconLocation.length == 2) {
            iconLp.leftMargin = ui.floatIconLocation[0];
            iconLp.topMargin = ui.floatIconLocation[1];
        }
        View menu = LayoutInflater.from(activity).inflate(ui.floatMenuLayoutResId, decor, false);
        menu.setVisibility(View.GONE);
        if (ui.customizeViewIds != null) {
            for (int id : ui.customizeViewIds) {
                View v = menu.findViewById(id);
                if (v != null) {
                    v.setOnClickListener(clicked -> config.listener.onMenuClick(activity, clicked));
                }
            }
        }
        icon.setOnClickListener(v -> {
            boolean open = menu.getVisibility() != View.VISIBLE;
            menu.setVisibility(open ? View.VISIBLE : View.GONE);
            if (ui.floatUIEventListener != null) {
                ui.floatUIEventListener.onFloatMenuVisible(open);
            }
        });
        decor.addView(menu, new FrameLayout.LayoutParams(-2, -2, ui.floatMenuGravity));
        decor.addView(icon, iconLp);
        floatIcon = icon;
        floatMenu = menu;
        if (ui.isAutoOpenFloatWindow) {
            menu.setVisibility(View.VISIBLE);
        }
    }

    public void stop(Context context) {
        for (View v : new View[]{floatIcon, floatMenu}) {
            if (v != null && v.getParent() instanceof ViewGroup) {
                ((ViewGroup) v.getParent()).removeView(v);
            }
        }
        floatIcon = null;
        floatMenu = null;
    }

    public void fini() {
        stop(null);
        startConfig = null;
        sdkConfig = null;
        activity = null;
    }

    /** The device restarts at once: progress -1 (started), then 1 (done). */
    public void reboot(Bundle extra) {
        lastReboot = extra;
        ICloudSdkListener listener = startConfig == null ? null : startConfig.listener;
        if (listener == null) {
            return;
        }
        // No reboot takes place here. The two progress messages are posted to the main thread
        // straight away, with code 0.
        for (int status : new int[]{-1, 1}) {
            String msg = "{\"action\":\"onMessage\",\"message\":{\"action\":\"reboot_progress\",\"status\":" + status + "}}";
            main.post(() -> listener.onMessage(0, msg));
        }
    }

    /** Uploads one JPEG of the activity window to the given URL with the given method and headers. */
    public void notifyScreenshot(Bundle extra, ScreenshotCallback callback) {
        View root = activity == null ? null : activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, root == null ? 1 : root.getWidth()),
                Math.max(1, root == null ? 1 : root.getHeight()), Bitmap.Config.ARGB_8888);
        if (root != null) {
            root.draw(new Canvas(bitmap));
        }
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, extra.getBoolean("compress") ? 60 : 100, jpeg);
        new Thread(() -> {
            int code;
            String msg;
            try {
                HttpURLConnection c = (HttpURLConnection) new URL(extra.getString("screenshot_callback_url")).openConnection();
                c.setRequestMethod(String.valueOf(extra.getString("method", "put")).toUpperCase());
                c.setDoOutput(true);
                String headers = extra.getString("headers");
                if (headers != null) {
                    JSONObject h = new JSONObject(new String(Base64.decode(headers, Base64.NO_WRAP)));
                    for (Iterator<String> it = h.keys(); it.hasNext(); ) {
                        String k = it.next();
                        c.setRequestProperty(k, h.getString(k));
                    }
                }
                try (OutputStream out = c.getOutputStream()) {
                    out.write(jpeg.toByteArray());
                }
                code = c.getResponseCode();
                msg = c.getResponseMessage();
            } catch (Exception e) {
                code = -1;
                msg = String.valueOf(e);
            }
            int finalCode = code;
            String finalMsg = msg;
            main.post(() -> callback.onResult(finalCode, finalMsg));
        }).start();
    }
}
