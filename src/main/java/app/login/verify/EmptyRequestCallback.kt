/*
 * No-op result callback, passed when dismissing the auth page after a WeChat login.
 */
package app.login.verify

import cn.jiguang.verifysdk.api.RequestCallback

object EmptyRequestCallback : RequestCallback<String> {
    override fun onResult(code: Int, content: String?) { }
}
