// Stand-in for RxPermissions 2's RxPermissions: only the members this app calls. requestEach emits, on subscribe,
// one Permission per name with its current state (ContextCompat.checkSelfPermission), and for a denied one whether
// the activity should show a rationale. It does not open the system request dialog: a permission counts as
// granted once the platform (or a test, through ShadowApplication) has granted it.
package com.tbruyelle.rxpermissions2

import android.content.pm.PackageManager
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentActivity
import io.reactivex.Observable

class RxPermissions(private val activity: FragmentActivity) {
    /**
     * RxPermissions shows the request dialog for denied permissions; this only reads state.
     */
    fun requestEach(vararg permissions: String): Observable<Permission> =
        Observable.fromIterable(permissions.toList()).map { name ->
            val granted = ContextCompat.checkSelfPermission(activity, name) == PackageManager.PERMISSION_GRANTED
            Permission(name, granted, !granted && ActivityCompat.shouldShowRequestPermissionRationale(activity, name))
        }
}
