// Stand-in for RxPermissions 2's Permission: only the members this app calls. The state of one permission.
package com.tbruyelle.rxpermissions2

/**
 * Unlike RxPermissions' Permission, this defines no equals, hashCode or toString.
 */
class Permission(
    @JvmField val name: String,
    @JvmField val granted: Boolean,
    @JvmField val shouldShowRequestPermissionRationale: Boolean
)
