/*
 * STAND-IN: the NowPay payment plugin (a billing service), not the real one. It takes the order
 * string from the SDK's server and answers on the main thread; no payment is ever made, so every
 * order is answered unpaid.
 */
package nowpay.plugin;

import android.app.Activity;
import android.app.Dialog;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

public final class NowPayPlugin {

    /** Result codes: PAID "00", FAILED "01", UNPAID "02" (the payer left without paying). */
    public static final String PAID = "00";
    public static final String FAILED = "01";
    public static final String UNPAID = "02";

    /** Receives the result of {@link #pay}. */
    public interface ResultReceiver {
        void onPayResult(String code, String msg);
    }

    private static final NowPayPlugin INSTANCE = new NowPayPlugin();

    private Activity activity;
    private Dialog loading;
    private int miniProgramEnv = -1;
    private ResultReceiver receiver;

    public static NowPayPlugin getInstance() {
        return INSTANCE;
    }

    public NowPayPlugin init(Activity activity) {
        this.activity = activity;
        return this;
    }

    public NowPayPlugin setCustomLoading(Dialog loading) {
        this.loading = loading;
        return this;
    }

    /** Pay through the WeChat mini program (0 = release) instead of the app. */
    public NowPayPlugin setMiniProgramEnv(int env) {
        this.miniProgramEnv = env;
        return this;
    }

    public NowPayPlugin setCallResultReceiver(ResultReceiver receiver) {
        this.receiver = receiver;
        return this;
    }

    public void pay(String orderInfo) {
        final ResultReceiver to = receiver;
        if (activity == null || to == null) {
            Log.e("NowPayPlugin", "pay before init or without a result receiver");
            return;
        }
        final boolean hasOrder = orderInfo != null && !orderInfo.isEmpty();
        Log.d("NowPayPlugin", "pay " + orderInfo + (miniProgramEnv >= 0 ? " in mini program env " + miniProgramEnv : ""));
        if (loading != null) {
            loading.show();
        }
        new Handler(Looper.getMainLooper()).post(() -> {
            if (loading != null) {
                loading.dismiss();
            }
            if (hasOrder) {
                to.onPayResult(UNPAID, "unpaid");
            } else {
                to.onPayResult(FAILED, "no order");
            }
        });
    }

    public void onActivityDestroy() {
        activity = null;
        loading = null;
        receiver = null;
        miniProgramEnv = -1;
    }
}
