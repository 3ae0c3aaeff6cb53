/*
 * Runs the first screen of a two-screen account logout flow: the user must tick an agreement
 * checkbox before Next opens RRLogoutAccount2Activity for a result. The checkbox state sets the
 * Next button's background and text color, and an agreement link opens a web page through
 * RRWebHelper. When the second screen returns result code 1000, this screen passes that code back
 * to its own caller and closes.
 */
package com.rs.account.ben.ui.home.user

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.CheckBox
import android.widget.CompoundButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import com.rs.account.ben.R
import com.rs.account.ben.ui.base.BaseActivity
import com.rs.account.ben.ui.wb.RRWebHelper
import com.rs.account.ben.util.RxUtils
import com.rs.account.ben.util.StatusBarUtil
import app.login.verify.LoginHelper
import helpers.common.common.TextColorHelper
import helpers.common.common.ViewBackgroundHelper

class RRLogoutAccount1Activity: BaseActivity() {

    override fun initView(savedInstanceState: Bundle?) {
        // Pads the title bar so its content sits below the status bar.
        StatusBarUtil.setPaddingSmart(this, findViewById<RelativeLayout>(R.id.rl_title))
        StatusBarUtil.darkMode(this, true)
    }

    override fun setLayoutId(): Int {
        return R.layout.activity_logout_account1
    }

    override fun initData() {
        // Closing here sets no result, so the caller never sees code 1000 from this path.
        findViewById<ImageView>(R.id.iv_back).setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View) {
                finish()
            }
        })

        findViewById<LinearLayout>(R.id.ll_select_agree).setOnClickListener(object : View.OnClickListener{override fun onClick(v: View){
            // The whole row toggles the checkbox. Setting isChecked here also fires the change
            // listener below, which applies the same style again, so both paths end with the same
            // look.
            if (findViewById<CheckBox>(R.id.cb_select_agree).isChecked) {
                findViewById<CheckBox>(R.id.cb_select_agree).isChecked = !findViewById<CheckBox>(R.id.cb_select_agree).isChecked
                ViewBackgroundHelper.setBackground(findViewById<TextView>(R.id.tv_next), resources.getDrawable(R.drawable.btn_next_disabled))
                TextColorHelper.setTextColor(findViewById<TextView>(R.id.tv_next), resources.getColor(R.color.text_gray))
            }
            else {
                findViewById<CheckBox>(R.id.cb_select_agree).isChecked = !findViewById<CheckBox>(R.id.cb_select_agree).isChecked
                ViewBackgroundHelper.setBackground(findViewById<TextView>(R.id.tv_next), resources.getDrawable(R.drawable.btn_next_enabled))
                TextColorHelper.setTextColor(findViewById<TextView>(R.id.tv_next), resources.getColor(R.color.accent))
            }}})

        // Kept in sync with the row click above. Checked uses the btn_next_enabled/accent pair and
        // unchecked uses the btn_next_disabled/text_gray pair.
        findViewById<CheckBox>(R.id.cb_select_agree).setOnCheckedChangeListener(object : CompoundButton.OnCheckedChangeListener{override fun onCheckedChanged(buttonView: CompoundButton?, isChecked: Boolean){
            // This also runs when the checkbox itself is tapped, so the Next button's style
            // follows the checked state however it changed.
            if (isChecked) {
                ViewBackgroundHelper.setBackground(findViewById<TextView>(R.id.tv_next), resources.getDrawable(R.drawable.btn_next_enabled))
                TextColorHelper.setTextColor(findViewById<TextView>(R.id.tv_next), resources.getColor(R.color.accent))
            }
            else {
                ViewBackgroundHelper.setBackground(findViewById<TextView>(R.id.tv_next), resources.getDrawable(R.drawable.btn_next_disabled))
                TextColorHelper.setTextColor(findViewById<TextView>(R.id.tv_next), resources.getColor(R.color.text_gray))
            }}})

        RxUtils.doubleClick(findViewById<TextView>(R.id.tv_next), object : RxUtils.OnEvent{override fun onEventClick(){
            // Next proceeds only when the box is ticked; otherwise a toast asks the user to read
            // and agree to the logout agreement first.
            if (findViewById<CheckBox>(R.id.cb_select_agree).isChecked) {
                // onActivityResult checks only the result code, not this request code of 1000.
                startActivityForResult(Intent(this@RRLogoutAccount1Activity, RRLogoutAccount2Activity::class.java), 1000)
            }
            else LoginHelper.showToast("请先阅读并同意注销协议")}})

        RxUtils.doubleClick(findViewById<TextView>(R.id.tv_agreement), object : RxUtils.OnEvent{override fun onEventClick(){
            RRWebHelper.showWeb(this@RRLogoutAccount1Activity, "https://h5.accounts.example/agreement/app/logoff.html", "注销协议", 3)
        }})
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Pass the finished logout step back to the caller
        if (resultCode == 1000) {
            // The data sent back is the intent that started this screen. Any other result code,
            // such as backing out of step two, leaves this screen open.
            setResult(1000, intent)
            finish()
        }
    }

}
