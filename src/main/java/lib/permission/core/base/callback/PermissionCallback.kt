package lib.permission.core.base.callback

import lib.permission.core.base.common.Permission

/** The outcome of [lib.permission.core.base.PermissionManager.requestPermissions]. */
interface PermissionCallback {
    /** Some permissions are not granted: [deniedPermission] lists them. */
    fun onPermissionDenied(deniedPermission: Array<Permission>)

    /** Every requested permission is granted. */
    fun onAllPermissionOk(allPermission: Array<Permission>)
}
