/*
 * Empty click handler for the SDK's custom "other ways" text view on the auth page.
 */
package app.login.verify

import android.content.Context
import android.view.View

import cn.jiguang.verifysdk.api.JVerifyUIClickCallback

object CustomViewClickCallback : JVerifyUIClickCallback {
    override fun onClicked(context: Context, view: View?) { }
}
