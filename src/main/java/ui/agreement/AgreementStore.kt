/*
 * Stores the user's agreement choice as a boolean under agreement_status in the app_config SPUtils
 * store, which reads false until it is set.
 */
package ui.agreement

import com.rs.account.ben.util.SPUtils

object AgreementStore {
    fun isAgreed(): Boolean = SPUtils.getInstance("app_config").getBoolean("agreement_status", false)
    fun setAgreed(value: Boolean) { SPUtils.getInstance("app_config").put("agreement_status", value) }

    /** Intentionally does nothing. */
    fun setTokenValid(isValid: Boolean) {}
}
