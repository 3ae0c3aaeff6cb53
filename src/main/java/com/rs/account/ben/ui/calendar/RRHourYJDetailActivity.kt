/*
 * Shows a vertical list of TimeParameterBean items under a top bar with a back button. A caller
 * uses actionStart, which stores the list in the companion field and then starts the activity.
 * initData reads that field and hands it to a TimeParameterAdapter2 attached to the rcv_hour
 * RecyclerView.
 */
package com.rs.account.ben.ui.calendar

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.ImageView
import android.widget.RelativeLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.bill.adapter.TimeParameterAdapter2
import com.rs.account.ben.R
import com.rs.account.ben.bean.TimeParameterBean
import com.rs.account.ben.ui.base.BaseActivity
import com.rs.account.ben.util.StatusBarUtil

class RRHourYJDetailActivity : BaseActivity() {

    companion object {
       /**
        * The value outlives the activity and holds whatever the latest actionStart call passed,
        * including null.
        */
       var mData: ArrayList<TimeParameterBean>?=null
        // The list is handed over through this static field, not through the intent
        fun actionStart(context: Context, mData: ArrayList<TimeParameterBean>?) {
            val intent = Intent(context, RRHourYJDetailActivity::class.java)
            Companion.mData = mData
            context.startActivity(intent)
        }
    }

    override fun setLayoutId(): Int {
        return R.layout.activity_time_parameter
    }

    override fun initView(savedInstanceState: Bundle?) {
        StatusBarUtil.setPaddingSmart(this, findViewById<RelativeLayout>(R.id.rl_top))
        findViewById<ImageView>(R.id.iv_back).setOnClickListener {
            finish()
        }
    }
    override fun initData() {
        // If the layout has no rcv_hour view, the method returns before an adapter is created, so
        // no list is shown.
        if (findViewById<RecyclerView>(R.id.rcv_hour) == null){
            return
        }
        val adapter = TimeParameterAdapter2()

        findViewById<RecyclerView>(R.id.rcv_hour).layoutManager = LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)
        findViewById<RecyclerView>(R.id.rcv_hour).adapter = adapter

        // mData resolves to the companion field, so the list comes from the most recent
        // actionStart call.
        adapter.setNewData(mData)


    }

}
