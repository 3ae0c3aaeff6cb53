/*
 * Shows a vertical list of finance articles. On every resume the list is loaded from the JSON
 * string stored in MMKV under "findlist". If nothing is stored, the four built-in entries are
 * saved first and then shown. Tapping an item opens RRFindDetailActivity with the bean at that
 * position, but only when the login check passes; otherwise a toast is shown.
 */
package com.rs.account.ben.ui.find

import android.view.View
import android.widget.RelativeLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.bill.adapter.FindAdapter
import app.login.verify.LoginHelper
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.listener.OnItemClickListener
import com.google.gson.Gson
import com.rs.account.ben.R
import com.rs.account.ben.bean.RRFindBean
import com.rs.account.ben.ui.base.BaseFragment
import com.rs.account.ben.util.MmkvUtil
import com.rs.account.ben.util.ObjectUtils
import com.rs.account.ben.util.StatusBarUtil

/*
 * 发现
 */
class RRFindFragment : BaseFragment() {
    /**
     * Seed data used only while "findlist" is empty; once a stored string exists, onResume
     * replaces this list with the parsed copy.
     */
    private var mData = arrayListOf(
        RRFindBean(0, "理财的10个小知识点", "每天读点理财常识，知识积累越来越多", 12, 0, "2022-05-07 08:25:52"),
        RRFindBean(1, "怎样才能学好理财知识", "书籍是快速了解理财的途径之一", 16, 0, "2022-05-09 10:20:52"),
        RRFindBean(2, "个人日常理财知识大全", "超实用的存钱方法！", 18, 0, "2022-05-09 09:20:33"),
        RRFindBean(3, "新手理财入门基础知识", "安全是收益的先决条件", 11, 0, "2022-06-02 08:17:09")
    )
    private var findAdapter: FindAdapter? = null

    /**
     * Returns the raw stored JSON string; onResume calls it twice, once to test it and once to
     * parse it.
     */
    private fun load(): String = MmkvUtil.getString("findlist")

    /**
     * Serializes the whole current mData under the same key that load reads.
     */
    private fun save() {
        MmkvUtil.set("findlist", Gson().toJson(mData))
    }

    override fun setLayoutResId(): Int = R.layout.fragment_find

    override fun initView() {
        StatusBarUtil.setPaddingSmart(
            requireActivity(),
            requireView().findViewById<RelativeLayout>(R.id.rl_find_top)
        )
        // The adapter starts with no data; items are supplied in onResume, and findAdapter!! there
        // depends on this having run first.
        findAdapter = FindAdapter()
        requireView().findViewById<RecyclerView>(R.id.rcv_find).layoutManager =
            LinearLayoutManager(requireContext(), LinearLayoutManager.VERTICAL, false)
        requireView().findViewById<RecyclerView>(R.id.rcv_find).adapter = findAdapter
    }

    override fun initData() {

    }

    override fun onResume() {
        super.onResume()
        if (ObjectUtils.isNotEmpty(load())) {
            // Gson builds an ArrayList for a List target, which is what makes the cast succeed.
            mData = Gson().fromJson<List<RRFindBean>>(load(), FindBeanListType().getType()) as ArrayList<RRFindBean>
            // mData and the adapter share the same list, so position in the click handler indexes
            // the list being shown.
            findAdapter!!.setNewInstance(mData)
        } else {
            save()
            findAdapter?.setNewInstance(mData)
        }
        // The listener is set again on every resume, replacing the previous one.
        findAdapter?.setOnItemClickListener(object : OnItemClickListener {
            override fun onItemClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
                if (LoginHelper.checkLogin(requireActivity(), 1))
                    RRFindDetailActivity.actionStart(requireActivity(), mData[position])
                else LoginHelper.showToast("请先登录")
            }
        })
    }
}
