/*
 * STAND-IN: the union pay plugin (a billing service), not the real one. It would hand the order to
 * the pay app; here no pay app takes it, so the order stays unpaid and the SDK learns so by asking
 * its server.
 */
package sdk.union.pay.plugin;

import android.content.Context;
import android.util.Log;

public final class AppPayManager {

    private static AppPayManager instance;

    private final Context context;

    private AppPayManager(Context context) {
        this.context = context.getApplicationContext();
    }

    public static synchronized AppPayManager getInstance(Context context) {
        if (instance == null) {
            instance = new AppPayManager(context);
        }
        return instance;
    }

    /** Returns whether the order was handed on; the stand-in hands on nothing. */
    public boolean pay(AppPayRequest request) {
        if (request == null || request.orderString == null || request.orderString.isEmpty()) {
            Log.e("AppPayManager", "no order to pay");
            return false;
        }
        Log.d("AppPayManager", context.getPackageName() + ": order on channel " + request.channelCode + " left unpaid");
        return false;
    }
}
