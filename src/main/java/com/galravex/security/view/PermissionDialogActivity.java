/*
 * Asks for runtime permissions behind a small explanatory layout and then reports to
 * SDKSecurityManager that the requests are done. onCreate picks the path by API level: from
 * Android 11 (API 30) only READ_PHONE_STATE is requested, while below that the storage pair is
 * requested first and either answer chains into the phone-state request. The phone-state step ends
 * the chain: its callbacks hide its layout, call onHandleAfterRequestPermission and finish the
 * activity. Each request uses a fresh PermissionUtils bound to this activity, and its permissions
 * list is filled before request is called.
 */
package com.galravex.security.view;

import android.Manifest;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import com.galravex.lib.base.view.BaseActivity;
import com.galravex.lib.util.ProxyUtils;
import com.galravex.security.SDKSecurityManager;

import java.util.Arrays;
import java.util.List;

import permission.PermissionCallback;
import permission.PermissionUtils;

public class PermissionDialogActivity extends BaseActivity {
    private static final String TAG = "PermissionDialog";
    private LinearLayout rootLinearLayout;
    private LinearLayout SDCardPermissionLayout;
    private LinearLayout readPhoneStatePermissionLayout;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ProxyUtils.getLayout(this, "activity_permission_dialog"));
        rootLinearLayout = findViewById(ProxyUtils.getControl(this, "rootLinearLayout"));
        SDCardPermissionLayout = findViewById(ProxyUtils.getControl(this, "SDCardPermissionLayout"));
        readPhoneStatePermissionLayout = findViewById(ProxyUtils.getControl(this, "readPhoneStatePermissionLayout"));

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            //11及以上版本只申请读取手机状态权限
            initReadPhoneStatePermission();
        } else {
            initReadWriteSDCardPermission();
        }
    }


    /**
     * 读取手机权限
     */
    private void initReadPhoneStatePermission() {
        try {
            // The layout explaining phone-state access stays visible while the system prompt is up
            // and is hidden again in the callbacks.
            readPhoneStatePermissionLayout.setVisibility(View.VISIBLE);
            PermissionUtils permissionUtils = new PermissionUtils(this);
            String[] permissions = {Manifest.permission.READ_PHONE_STATE};
            permissionUtils.permissions.addAll(Arrays.asList(permissions));
            permissionUtils.request(new PermissionCallback() {
                        @Override
                        public void onGranted(List<String> permissionsGranted, boolean allGranted) {
                            // Only a full grant hides the layout and calls the manager here; a
                            // partial grant just closes the activity.
                            if (allGranted) {
                                readPhoneStatePermissionLayout.setVisibility(View.GONE);
                                SDKSecurityManager.INSTANCE.onHandleAfterRequestPermission();
                            }
                            PermissionDialogActivity.this.finish();
                        }

                        @Override
                        public void onDenied(List<String> permissionsDenied, boolean anyForceDenied) {
                            // A denial takes the same route as a full grant: hide the layout,
                            // notify the manager, then close.
                            PermissionDialogActivity.this.readPhoneStatePermissionLayout.setVisibility(View.GONE);
                            SDKSecurityManager.INSTANCE.onHandleAfterRequestPermission();
                            PermissionDialogActivity.this.finish();
                        }
                    });
        } catch (Exception e) {
            // If building or sending the request throws, the manager is still notified, but the
            // activity is not finished on this path.
            SDKSecurityManager.INSTANCE.onHandleAfterRequestPermission();
            e.printStackTrace();
        }
    }

    /**
     * 读写权限
     */
    private void initReadWriteSDCardPermission() {
        try {
            PermissionUtils permissionUtils = new PermissionUtils(this);
            // READ and WRITE external storage go out in one request, so a single callback answers
            // both.
            String[] permissions = {Manifest.permission.READ_EXTERNAL_STORAGE,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE};
            permissionUtils.permissions.addAll(Arrays.asList(permissions));
            permissionUtils.request(new PermissionCallback() {
                        @Override
                        public void onGranted(List<String> permissionsGranted, boolean allGranted) {
                            // A storage refusal does not stop the flow: both callbacks hide the
                            // storage layout and move on to the phone-state request, which is
                            // where the activity closes. When onGranted reports allGranted false,
                            // this callback does nothing.
                            if (allGranted) {
                                PermissionDialogActivity.this.SDCardPermissionLayout.setVisibility(View.GONE);
                                PermissionDialogActivity.this.initReadPhoneStatePermission();
                            }
                        }


                        @Override
                        public void onDenied(List<String> permissionsDenied, boolean anyForceDenied) {
                            PermissionDialogActivity.this.SDCardPermissionLayout.setVisibility(View.GONE);
                            PermissionDialogActivity.this.initReadPhoneStatePermission();
                        }
                    });
        } catch (Exception e) {
            SDKSecurityManager.INSTANCE.onHandleAfterRequestPermission();
            e.printStackTrace();
        }

    }

}
