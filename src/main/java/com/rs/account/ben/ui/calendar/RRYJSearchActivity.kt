/*
 * Builds a three-column grid of activity labels grouped into six sections, each led by a title
 * item, and opens RRYJDetailActivity for the label the user taps. Two header tabs only switch a
 * mode value between 1 and 2 and move the visible underline. The grid content stays the same in
 * both modes. The mode is read when an item is clicked, so the last tab tapped decides the "type"
 * extra sent along with the label.
 */
package com.rs.account.ben.ui.calendar

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.bill.adapter.GridAdapter
import com.rs.account.ben.R
import com.rs.account.ben.bean.GridItem
import com.rs.account.ben.ui.base.BaseActivity
import com.rs.account.ben.util.StatusBarUtil

/*
 * 宜忌查询
 */
class RRYJSearchActivity : BaseActivity() {
    /**
     * Flat list handed to GridAdapter: each section's title item comes right before its labels, so
     * the order of the adds below is the order on screen.
     */
    private lateinit var dataList: MutableList<GridItem>
    /**
     * Holds 1 after ll_title_yi is tapped and 2 after ll_title_ji is tapped; it is read only
     * inside the item click callback.
     */
    private var isChoose = 1
    /**
     * A label may appear in more than one list (for example 嫁娶 is in both the hot and marriage
     * lists), and each occurrence becomes its own grid cell.
     */
    private var hotList = listOf("嫁娶", "入宅", "会亲友", "开市", "出行", "订盟", "置产", "盖屋", "祈福")
    private var marriageList = listOf("嫁娶", "纳采", "纳婿", "安床", "问名", "合帐")
    private var lifeList = listOf("会亲友","出行", "扫舍", "入学", "理发", "习艺", "伐木", "栽种", "求医", "探病", "针灸", "移徙")
    private var businessList = listOf("开市", "开仓", "出货财", "赴任", "订盟", "纳财", "立券", "交易", "置产")
    private var architectureList = listOf("盖屋", "入宅", "开渠", "动土", "作灶", "造仓", "作梁", "上梁", "掘井")
    private var sacrificeList = listOf("祭祀", "求嗣", "开光", "祈福", "入殓", "安葬", "安香", "修坟", "行丧")

    override fun setLayoutId(): Int = R.layout.activity_yj_search

    override fun initView(savedInstanceState: Bundle?) {
        StatusBarUtil.setPaddingSmart(this, findViewById<RelativeLayout>(R.id.rl_top))
        findViewById<ImageView>(R.id.iv_back).setOnClickListener {
            finish()
        }
        // These handlers change only isChoose and the underline visibility; they do not rebuild
        // dataList or notify the adapter.
        findViewById<LinearLayout>(R.id.ll_title_ji).setOnClickListener {
            isChoose = 2
            findViewById<View>(R.id.view_ji).visibility = View.VISIBLE
            findViewById<View>(R.id.view_yi).visibility = View.INVISIBLE
        }
        findViewById<LinearLayout>(R.id.ll_title_yi).setOnClickListener {
            isChoose = 1
            findViewById<View>(R.id.view_ji).visibility = View.INVISIBLE
            findViewById<View>(R.id.view_yi).visibility = View.VISIBLE
        }
        // The six sections add 10, 7, 13, 10, 10 and 10 items (one title plus its labels), 60 in
        // total.
        dataList = ArrayList()
        // No SpanSizeLookup is set here, so the number of cells a title item spans is not decided
        // in this file.
        val gridLayoutManager = GridLayoutManager(this, 3)
        findViewById<RecyclerView>(R.id.rv_yj).layoutManager = gridLayoutManager
        val hotTitle = GridItem()
        hotTitle.text = "热门"
        hotTitle.drawableId = R.mipmap.almanac_title_hot
        // Only title items get isTitle and a drawableId; label items keep whatever defaults
        // GridItem has.
        hotTitle.isTitle = true
        dataList.add(hotTitle)
        for (i in 0 until hotList.size) {
            val item = GridItem()
            item.text = hotList[i]
            dataList.add(item)
        }
        val marTitle = GridItem()
        marTitle.text = "婚姻"
        marTitle.drawableId = R.mipmap.almanac_title_marriage
        marTitle.isTitle = true
        dataList.add(marTitle)
        for (i in 0 until marriageList.size) {
            val item = GridItem()
            item.text = marriageList[i]
            dataList.add(item)
        }
        val lifeTitle = GridItem()
        lifeTitle.text = "生活"
        lifeTitle.drawableId = R.mipmap.almanac_title_life
        lifeTitle.isTitle = true
        dataList.add(lifeTitle)
        for (i in 0 until lifeList.size) {
            val item = GridItem()
            item.text = lifeList[i]
            dataList.add(item)
        }
        val businessTitle = GridItem()
        businessTitle.text = "工商"
        businessTitle.drawableId = R.mipmap.almanac_title_business
        businessTitle.isTitle = true
        dataList.add(businessTitle)
        for (i in 0 until businessList.size) {
            val item = GridItem()
            item.text = businessList[i]
            dataList.add(item)
        }
        val architectureTitle = GridItem()
        architectureTitle.text = "建筑"
        architectureTitle.drawableId = R.mipmap.almanac_title_architecture
        architectureTitle.isTitle = true
        dataList.add(architectureTitle)
        for (i in 0 until architectureList.size) {
            val item = GridItem()
            item.text = architectureList[i]
            dataList.add(item)
        }
        val sacrificeTitle = GridItem()
        sacrificeTitle.text = "祭祀"
        sacrificeTitle.drawableId = R.mipmap.almanac_title_sacrifice
        sacrificeTitle.isTitle = true
        dataList.add(sacrificeTitle)
        for (i in 0 until sacrificeList.size) {
            val item = GridItem()
            item.text = sacrificeList[i]
            dataList.add(item)
        }
        // The adapter receives the same list object that was filled above.
        val adapter = GridAdapter(this, dataList)
        adapter.setOnItemClickListener(object : GridAdapter.OnItemClickListener {
            // The callback passes only the label text, so the section the label came from is not
            // sent to the detail screen.
            override fun click(s: String) {
                intent = Intent(this@RRYJSearchActivity, RRYJDetailActivity::class.java)
                // isChoose is read at click time rather than captured when the listener was built,
                // so a later tab change affects the next click.
                intent.putExtra("type", isChoose)
                intent.putExtra("content", s)
                startActivity(intent)
            }
        })
        findViewById<RecyclerView>(R.id.rv_yj).adapter = adapter
    }

    /**
     * Left empty; all setup happens in initView.
     */
    override fun initData() {

    }


}
