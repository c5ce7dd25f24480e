package lib.ui.dialog.util;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;

import com.galravex.lib.util.ProxyUtils;

/**
 * A centred dialog in the SDK's CustomDialog style around a given view; a tap outside does not
 * close it.
 */
public class DialogUtil {

    public static Dialog createDialog(Context context, View view) {
        Dialog dialog = new Dialog(context, ProxyUtils.getStyle(context, "CustomDialog"));
        dialog.setContentView(view);
        if (dialog.getWindow() != null) {
            dialog.getWindow().setGravity(Gravity.CENTER);
            dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
            dialog.getWindow().setWindowAnimations(ProxyUtils.getStyle(context, "basicDialogAnim"));
        }
        dialog.setCanceledOnTouchOutside(false);
        return dialog;
    }
}
