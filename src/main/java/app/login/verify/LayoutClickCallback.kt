/*
 * Empty click handler for the SDK's custom button-row view; the row's children handle their own
 * clicks.
 */
package app.login.verify

import android.content.Context
import android.view.View

import cn.jiguang.verifysdk.api.JVerifyUIClickCallback

object LayoutClickCallback : JVerifyUIClickCallback {
    override fun onClicked(context: Context?, view: View?) { }
}
