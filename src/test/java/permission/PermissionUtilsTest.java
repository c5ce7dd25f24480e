/*
 * Runs PermissionUtils.request on a Robolectric activity and records each callback as one line of
 * text in events, so each test compares the exact sequence. A permission already granted, or an
 * empty list in an app that declares none, reaches onGranted with all true. A permission not held
 * is asked for through a started activity whose result the test injects, and the denial reaches
 * onDenied with doNotAsk true.
 */
package permission;

import static android.Manifest.permission.READ_PHONE_STATE;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class PermissionUtilsTest {
    /**
     * JUnit makes a new test instance for each test, so each test gets a fresh activity and an
     * empty events list.
     */
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    private final List<String> events = new ArrayList<>();

    private void request(String... permissions) {
        PermissionUtils utils = new PermissionUtils(activity);
        utils.permissions = new ArrayList<>(Arrays.asList(permissions));
        utils.request(new PermissionCallback() {
            public void onDenied(List<String> permissions, boolean doNotAsk) {
                events.add("denied " + permissions + " " + doNotAsk);
            }

            public void onGranted(List<String> permissions, boolean all) {
                events.add("granted " + permissions + " " + all);
            }
        });
    }

    @Test
    public void grantedPermissionReachesOnGranted() {
        shadowOf(activity.getApplication()).grantPermissions(READ_PHONE_STATE);
        request(READ_PHONE_STATE);
        assertEquals(Collections.singletonList("granted [" + READ_PHONE_STATE + "] true"), events);
    }

    @Test
    public void nothingToAskInAnAppThatDeclaresNoneIsGranted() {
        // A null requestedPermissions makes the app declare no permissions at all.
        shadowOf(activity.getPackageManager()).getInternalMutablePackageInfo(activity.getPackageName()).requestedPermissions = null;
        request();
        assertEquals(Collections.singletonList("granted [] true"), events);
    }

    @Test
    public void deniedPermissionIsAskedForAndReachesOnDenied() {
        request(READ_PHONE_STATE);
        // Idling the main looper runs the posted request, which starts the system's permission
        // activity.
        shadowOf(Looper.getMainLooper()).idle();
        ShadowActivity shadow = shadowOf(activity);
        Intent asked = shadow.getNextStartedActivityForResult().intent;
        // the system's answer: the user denied it
        shadow.receiveResult(asked, Activity.RESULT_OK, new Intent()
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", new String[]{READ_PHONE_STATE})
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", new int[]{PackageManager.PERMISSION_DENIED}));
        assertEquals(Collections.singletonList("denied [" + READ_PHONE_STATE + "] true"), events);
        // Once answered, the callback is removed, so PermissionFragment holds none.
        assertEquals(0, PermissionFragment.callbacks.size());
    }
}
