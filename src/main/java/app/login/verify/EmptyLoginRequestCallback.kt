/*
 * No-op result callback, passed when dismissing the auth page after a one-tap login.
 */
package app.login.verify

import cn.jiguang.verifysdk.api.RequestCallback

object EmptyLoginRequestCallback : RequestCallback<String> {
    override fun onResult(code: Int, content: String?) { }
}
