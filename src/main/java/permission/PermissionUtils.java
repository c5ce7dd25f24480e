/*
 * Checks which requested runtime permissions are still denied and, if any are, hands the request
 * to a PermissionFragment added to the Activity. The caller fills the public permissions list and
 * then calls request. request falls back to the manifest's declared permissions and asks
 * getPermissionsDeny for the denied subset. It then either calls onGranted directly, or binds the
 * callback to a fresh request code in PermissionFragment's shared static callbacks table before
 * adding the fragment. Overlay and install-package permissions are checked through their own
 * platform APIs rather than checkSelfPermission.
 */
package permission;

import android.Manifest;
import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.util.SparseArray;

import androidx.core.content.PermissionChecker;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Random;

/**
 * 运行时权限检查与请求
 */
public final class PermissionUtils {
    /**
     * Supplies the PackageManager, package name and target SDK for every check in this class.
     */
    public final Context context;
    public String tag = "PermissionsUtils";
    /**
     * When empty, request replaces it with the manifest list, a fixed-size view from
     * Arrays.asList, and that replacement stays for later calls.
     */
    public List<String> permissions = new ArrayList<>();

    public PermissionUtils(final Context context) {
        this.context = context;
    }

    /**
     * Calls back at once when nothing is denied; otherwise adds a PermissionFragment that runs the
     * request. An empty list is replaced by every permission the manifest declares; with none
     * there, nothing is denied and onGranted gets the empty list. The context
     * must be an Activity once a request is needed, because it is cast below.
     */
    public void request(final PermissionCallback callBack) {
        if (permissions == null || permissions.size() == 0) {
            permissions = getManifestPermissionsList(context);
        }
        if (permissions == null || permissions.size() == 0) {
            Log.e(tag, "fun#request 请求的权限不能为空");
            permissions = new ArrayList<>();
        }
        if (context == null) {
            Log.e(tag, "fun#request activity为空");
            return;
        }
        final List<String> permissions_deny = getPermissionsDeny(context, permissions);
        // getPermissionsDeny returns null rather than an empty list when nothing is denied, and it
        // always returns null below Android 6.0. Both checks are therefore needed, and pre-M
        // devices are reported as granted without any check.
        if (permissions_deny == null || permissions_deny.size() == 0) {
            callBack.onGranted(permissions, true);
        } else {
            // These checks only log; a permission missing from the manifest is still passed on to
            // the fragment.
            final List<String> manifestPermissionsList = getManifestPermissionsList(context);
            if (manifestPermissionsList == null || manifestPermissionsList.size() == 0) {
                Log.e(tag, "fun#checkPermissions 权限没有在清单文件注册");
            } else {
                for (final String permission : permissions) {
                    if (!manifestPermissionsList.contains(permission)) {
                        Log.e(tag, "fun#checkPermissions 权限没有在清单文件注册");
                    }
                }
            }
            // The whole requested list goes to the fragment, granted entries included, not just
            // permissions_deny.
            final ArrayList<String> permissionGroup = new ArrayList<>(permissions);
            final Fragment fragment = new PermissionFragment();
            final Bundle args = new Bundle();
            int requestCode;
            SparseArray<PermissionCallback> callbacks;
            // Draws codes 0 to 254 until one is not yet bound in the static table shared by all
            // requests, so a pending request's callback is not overwritten.
            do {
                requestCode = new Random().nextInt(255);
                callbacks = PermissionFragment.callbacks;
            } while (callbacks.get(requestCode) != null);
            args.putInt("request_code", requestCode);
            args.putStringArrayList("permission_group", permissionGroup);
            args.putBoolean("request_constant", false);
            fragment.setArguments(args);
            final Activity activity = ((Activity) (context));
            //请求码和回调绑定
            callbacks.put(fragment.getArguments().getInt("request_code"), callBack);
            activity.getFragmentManager().beginTransaction().add(fragment, context.getClass().getName()).commit();
        }
    }

    /**
     * 遍历申请的权限，判断哪些是没有被授权的
     *
     * @param context    上下文
     * @param permission 要申请的权限组
     * @return 没有被授予的权限组
     */
    private List<String> getPermissionsDeny(final Context context, final List<String> permission) {
        Boolean judge;
        List<String> permissionsDeny = null;
        boolean is_version_m = true;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            is_version_m = true;
        } else {
            is_version_m = false;
        }
        // Below Android 6.0 the loop is skipped and null is returned, since permissions there are
        // granted at install time.
        if (is_version_m) {
            for (String per : permission) {
                //判断是否为安装权限和悬浮窗权限
                if (per.equals(Manifest.permission.REQUEST_INSTALL_PACKAGES)) {
                    // Before Android 8.0 judge stays true, so the install permission counts as
                    // granted. From 8.0 on, canRequestPackageInstalls decides; a targetSdkVersion
                    // below 26 only produces a log line.
                    judge = true;
                    //建议：8.0+需要适配，app需要先将targetSDKVersion提高到至少26(8.0+)
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        if (context.getApplicationInfo().targetSdkVersion < Build.VERSION_CODES.O) {
                            Log.e(tag, "fun#isHasInstallPermission targetSdkVersion 必须是26或更多");
                        }
                        judge = context.getPackageManager().canRequestPackageInstalls();
                    }
                    if (!judge) {
                        // The list is created lazily, which is why the method returns null when no
                        // permission is denied.
                        if (permissionsDeny == null) {
                            permissionsDeny = new ArrayList<>();
                        }
                        permissionsDeny.add(per);
                    }
                } else if (per.equals(Manifest.permission.SYSTEM_ALERT_WINDOW)) {
                    // The inner M check always holds inside this branch, so
                    // Settings.canDrawOverlays alone decides the overlay permission.
                    judge = true;
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        if (context.getApplicationInfo().targetSdkVersion < Build.VERSION_CODES.M) {
                            Log.e(tag, "fun#isHasOverlaysPermission targetSdkVersion 必须是23或更多");
                        }
                        judge = Settings.canDrawOverlays(context);
                    }
                    if (!judge) {
                        if (permissionsDeny == null) {
                            permissionsDeny = new ArrayList<>();
                        }
                        permissionsDeny.add(per);
                    }
                } else {
                    int checkSelfPermission;
                    // Apps targeting below 23 go through PermissionChecker, which also reports
                    // app-op denials; the others use the platform's checkSelfPermission. Both
                    // plain and app-op denial count as denied.
                    if (context.getApplicationInfo().targetSdkVersion < Build.VERSION_CODES.M) {
                        checkSelfPermission = PermissionChecker.checkSelfPermission(context, per);
                    } else {
                        checkSelfPermission = context.checkSelfPermission(per);
                    }
                    if (checkSelfPermission == PermissionChecker.PERMISSION_DENIED ||
                            checkSelfPermission == PermissionChecker.PERMISSION_DENIED_APP_OP) {
                        if (permissionsDeny == null) {
                            permissionsDeny = new ArrayList<>();
                        }
                        permissionsDeny.add(per);
                    }
                }
            }
        }
        return permissionsDeny;
    }

    /**
     * 获得清单文件中的权限
     *
     * @param context 上下文
     * @return 权限组
     */
    private static List<String> getManifestPermissionsList(final Context context) {
        final PackageManager packageManager = context.getPackageManager();
        String packageName = context.getPackageName();
        int flags = PackageManager.GET_PERMISSIONS;
        PackageInfo packageInfo = null;
        List<String> requestedPermissionsList = null;
        // Any failure becomes null. This includes an unknown package, or a manifest with no
        // permissions, where requestedPermissions is null and Arrays.asList throws.
        try {
            packageInfo = packageManager.getPackageInfo(packageName, flags);
            requestedPermissionsList = Arrays.asList(packageInfo.requestedPermissions);
        } catch (Exception e) {
            requestedPermissionsList = null;
        }
        return requestedPermissionsList;
    }

}
