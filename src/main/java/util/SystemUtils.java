/*
 * Holds device identifiers in static fields and fetches the IMEI through TelephonyManager on
 * demand, caching it so the lookup runs only while the stored value is empty.
 */
package util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Process;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import org.json.JSONArray;

import util.log.LogUtils;

public class SystemUtils {

    public static JSONArray cachedJsonArray;

    public static String bluetoothAddress;
    public static String macAddress;
    public static String serialNumber;

    public static String imei = "";
    public static String subscriberId = "";
    public static String androidId;

    /**
     * Queries only with a context, an empty cache and READ_PHONE_STATE granted to this process. A
     * failure is logged and leaves the cache as it was; a null context returns the stored value
     * without normalising it.
     */
    public static String getImei(Context ctx) {
        if (ctx != null && TextUtils.isEmpty(imei)) {
            try {
                if (ctx.checkPermission("android.permission.READ_PHONE_STATE",
                        Process.myPid(), Process.myUid()) == PackageManager.PERMISSION_GRANTED) {
                    imei = ((TelephonyManager)ctx.getApplicationContext().getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
                }
            } catch (Exception e) {
                LogUtils.warn("SystemUtils","getImei exception:" + e.toString());
            }
            return nullToEmpty(imei);
        }
        return imei;
    }

    public static String nullToEmpty(String s) {
        return !TextUtils.isEmpty(s) ? s : "";
    }
}
