package com.galravex.lib.network.net;

import android.content.Context;
import android.util.Log;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.InputStreamReader;
import java.io.Reader;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.util.Map;

/**
 * The SDK's settings: server addresses, ids and keys. {@link #init(Context)} reads them from the
 * settings file in the assets, a flat JSON object whose keys are the names of these fields.
 */
public class HttpConstant {

    public static final String CONFIG_FILE = "gm_sdk_config.json";

    // servers
    public static String baseURL;
    public static String baseURL_pay;
    public static String baseURL_union_pay;
    public static String appraisalUrl;
    public static String apmUrl;
    public static String INVOICE_H5_URL;

    // the SDK's own agreement pages, shown when the server names none (SDK_*)
    public static String user_privacy;
    public static String user_resign_privacy;
    public static String children_privacy;
    public static String third_list_privacy;
    public static String SDK_USER_PRIVACY;
    public static String SDK_RESIGN_PRIVACY;
    public static String SDK_CHILDREN_PRIVACY;
    public static String SDK_SHARE_LIST;

    // the game
    public static String SDK_APPID;
    public static String SDK_GAME_ID;
    public static String SDK_CHANNEL_ID;
    public static String SDK_PARAMS_SIGN;
    public static String SDK_PACK_NAME;

    // one-click login
    public static String YIDUN_KEY;
    public static int SWITCH;

    // ad attribution: SDK_TRIPARTITE names the one ad SDK in use, one of the *_TRIPARTITE ids
    public static String SDK_TRIPARTITE;
    public static String GAT_TRIPARTITE = "gdt";
    public static String UMENG_TRIPARTITE = "umeng";
    public static String MONITOR_TRIPARTITE = "kuaishou";
    public static String TRACKING_TRIPARTITE = "reyun";
    public static String TIKTOK_TRIPARTITE = "tiktok";
    public static boolean LAUNCH_MODEL;
    public static String SDK_GDT_ID;
    public static String SDK_GDT_KEY;
    public static String SDK_UM_KEY;
    public static String SDK_UM_CHANNEL;
    public static String SDK_KS_KEY;
    public static String SDK_KS_NAME;
    public static String SDK_KS_CHANNEL;
    public static String SDK_RY_KEY;
    public static String SDK_RY_CHANNEL;
    public static String SDK_JL_KEY;
    public static String SDK_JL_CHANNEL;
    public static String SDK_PROMOTE_INFO;
    public static String SDK_PROMOTE_KS;
    public static String SDK_AD_CHANNEL;

    /**
     * Sets each field named in the settings file to its value. Fields the file leaves out keep
     * their values; an unreadable file or a key that names no field is logged and ends the load.
     */
    public static void init(Context context) {
        try (Reader reader = new InputStreamReader(context.getAssets().open(CONFIG_FILE), StandardCharsets.UTF_8)) {
            JsonObject settings = JsonParser.parseReader(reader).getAsJsonObject();
            for (Map.Entry<String, JsonElement> entry : settings.entrySet()) {
                Field field = HttpConstant.class.getField(entry.getKey());
                JsonElement value = entry.getValue();
                if (field.getType() == int.class) {
                    field.setInt(null, value.getAsInt());
                } else if (field.getType() == boolean.class) {
                    field.setBoolean(null, value.getAsBoolean());
                } else {
                    field.set(null, value.isJsonNull() ? null : value.getAsString());
                }
            }
        } catch (Exception e) {
            Log.e("HttpConstant", "can't read " + CONFIG_FILE, e);
        }
    }
}
