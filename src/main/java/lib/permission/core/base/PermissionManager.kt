package lib.permission.core.base

import android.content.pm.PackageManager
import androidx.core.content.ContextCompat
import com.rs.account.ben.app.RRMyApplication
import lib.permission.core.base.callback.PermissionCallback
import lib.permission.core.base.common.Permission

/**
 * Answers a permission request from the app's current grants (application context): all granted gives
 * [PermissionCallback.onAllPermissionOk], otherwise [PermissionCallback.onPermissionDenied] with the
 * missing ones. It opens no system request dialog; the caller sends the user to the settings instead.
 */
class PermissionManager private constructor() {

    fun requestPermissions(permissions: Array<Permission>, callback: PermissionCallback) {
        // filter keeps the request order, so denied lists the missing permissions in the order
        // they were asked.
        val denied = permissions.filter {
            ContextCompat.checkSelfPermission(RRMyApplication.CONTEXT, it.name) != PackageManager.PERMISSION_GRANTED
        }
        // An empty request counts as all granted: onAllPermissionOk gets the empty array.
        if (denied.isEmpty()) callback.onAllPermissionOk(permissions) else callback.onPermissionDenied(denied.toTypedArray())
    }

    companion object {
        /**
         * One shared instance; the class has no fields, so callers share no state through it.
         */
        private val instance = PermissionManager()

        @JvmStatic
        fun getInstance(): PermissionManager = instance
    }
}
