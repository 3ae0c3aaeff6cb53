package lib.permission.core.base.common

/** A runtime permission by its manifest name, e.g. "android.permission.READ_EXTERNAL_STORAGE". */
class Permission(val name: String)

/**
 * build("a", "b") gives two Permissions in that order; no names give an empty array.
 */
object PermissionHelper {
    /** The permissions named, in order. */
    @JvmStatic
    fun build(vararg names: String): Array<Permission> = Array(names.size) { Permission(names[it]) }
}
