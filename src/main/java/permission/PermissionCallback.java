/*
 * Receives the outcome of a permission request: denied permissions, or granted ones.
 */
package permission;

import java.util.List;

public interface PermissionCallback {

    void onDenied(List<String> permissions, boolean do_not_ask);

    void onGranted(List<String> permissions, boolean is_all_granted);
}
