/*
 * Checks a permission for this process's pid and uid through MainActivity's stored context, which
 * is null until MainActivity.onCreate runs.
 */
package com.elnotro.math;

import android.content.pm.PackageManager;
import android.os.Process;

public class PermissionUtils {

    // 应用是否已获得该权限
    public static boolean checkPermission(String permission) {
        return MainActivity.GetContext().checkPermission(permission, Process.myPid(), Process.myUid())
                == PackageManager.PERMISSION_GRANTED;
    }
}
