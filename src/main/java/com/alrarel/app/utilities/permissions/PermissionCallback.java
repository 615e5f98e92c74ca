/*
 * Callback that receives each requested permission name mapped to whether it was granted.
 */
package com.alrarel.app.utilities.permissions;

import java.util.Map;

public interface PermissionCallback {
    void onPermissionsResult(Map<String, Boolean> permissions);
}
