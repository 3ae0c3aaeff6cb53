package com.rs.account.ben.ui.mine

import android.os.Bundle
import android.view.View
import com.rs.account.ben.R
import com.rs.account.ben.ui.base.BaseActivity

/**
 * The guide RRProtectActivity opens over a system settings screen: tells the user to find the app
 * and turn its switch on; "知道了" or a tap outside the card closes it.
 */
class UsageDialogActivity : BaseActivity() {

    override fun setLayoutId(): Int = R.layout.activity_usage_dialog

    override fun initView(savedInstanceState: Bundle?) {}

    override fun initData() {
        findViewById<View>(R.id.tv_usage_know).setOnClickListener { finish() }
        // fl_usage_root spans the window around the card, so a tap outside the card reaches it.
        findViewById<View>(R.id.fl_usage_root).setOnClickListener { finish() }
    }
}
