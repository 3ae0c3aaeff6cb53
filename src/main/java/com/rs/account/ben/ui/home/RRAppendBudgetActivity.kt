/*
 * Lets the user pick an expense category from a multi-line radio group and returns it to the
 * screen that launched this activity. When a button is checked, the listener maps its id to a
 * category label, stores the label in billName, puts it in the launching intent as the "billName"
 * extra, sets result code 0x64 and closes.
 */
package com.rs.account.ben.ui.home

import android.os.Bundle
import android.widget.ImageView
import android.widget.RelativeLayout
import com.rs.account.ben.R
import com.rs.account.ben.ui.base.BaseActivity
import com.rs.account.ben.util.StatusBarUtil
import com.rs.account.ben.view.MultiLineRadioGroup

/**
 * 选择支出类型并返回给调用方
 */
class RRAppendBudgetActivity : BaseActivity() {
    /**
     * 记账类型
     */
    var billName = ""

    override fun initData() {
        // The back button finishes without calling setResult in this file, so the caller gets no
        // billName from this path.
        findViewById<ImageView>(R.id.iv_back).setOnClickListener {
            finish()
        }
        // The listener finishes the activity on the first check, so each launch returns at most
        // one selection.
        findViewById<MultiLineRadioGroup>(R.id.mrg_expend).setOnCheckedChangeListener { group, checkedId ->
            billName = when (checkedId) {
                R.id.rb_expend_work -> "办公"
                R.id.rb_expend_pet -> "宠物"
                R.id.rb_expend_eat -> "餐饮"
                R.id.rb_expend_gift -> "礼金"
                R.id.rb_expend_other -> "其他"
                R.id.rb_expend_clothes -> "服饰"
                R.id.rb_expend_goods -> "购物"
                R.id.rb_expend_children -> "孩子"
                R.id.rb_expend_live -> "居家"
                R.id.rb_expend_traffic -> "交通"
                R.id.rb_expend_donate -> "捐赠"
                R.id.rb_expend_express -> "快递"
                R.id.rb_expend_snack -> "零食"
                R.id.rb_expend_present -> "礼物"
                R.id.rb_expend_travel -> "旅行"
                R.id.rb_expend_makeup -> "美容"
                R.id.rb_expend_car -> "汽车"
                R.id.rb_expend_friends -> "亲友"
                R.id.rb_expend_daily -> "日用"
                R.id.rb_expend_vegetable -> "蔬菜"
                R.id.rb_expend_fruit -> "水果"
                R.id.rb_expend_book -> "书籍"
                R.id.rb_expend_social -> "社交"
                R.id.rb_expend_digital -> "数码"
                R.id.rb_expend_communication -> "通讯"
                R.id.rb_expend_repair -> "维修"
                R.id.rb_expend_study -> "学习"
                R.id.rb_expend_sport -> "运动"
                R.id.rb_expend_medical -> "医疗"
                R.id.rb_expend_drinking -> "烟酒"
                R.id.rb_expend_recreation -> "娱乐"
                R.id.rb_expend_older -> "长辈"
                R.id.rb_expend_house -> "住房"
                else -> ""
            }
            // This reuses the activity's own launching intent as the result data, so any extras
            // the caller put in it come back alongside billName.
            intent.putExtra("billName", billName)
            // Callers must check for 0x64 (100), not RESULT_OK (-1), before reading the extra.
            setResult(0x64, intent)
            finish()
        }
    }

    override fun setLayoutId(): Int {
        return R.layout.activity_append_budget
    }
    override fun initView(savedInstanceState: Bundle?) {
        val titleLayout = findViewById<RelativeLayout>(R.id.rl_title)
        StatusBarUtil.setPaddingSmart(this, titleLayout)
    }

}
