/*
 * Fragment showing three mortgage input pages in a ViewPager, switched either by a three-button
 * RadioGroup tab bar or by swiping. The page views are inflated once in initView, kept in mViews
 * and served by an inline PagerAdapter, so what the user types stays in place across swipes. Tab
 * clicks move the pager, and page changes call back into the same updateMortgageRadio* methods,
 * which restyle the tabs and move the indicator drawable under the selected one. Each page's
 * repayment-mode group writes its own way field, and each calculate button validates its page's
 * EditTexts before it builds a Mortgage and opens JYMortgageResultActivity.
 */
package com.rs.account.ben.ui.mortgage

import android.graphics.Typeface
import android.graphics.drawable.Drawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.Toast
import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.ViewPager
import com.rs.account.ben.R
import com.rs.account.ben.bean.Mortgage
import com.rs.account.ben.ui.base.BaseFragment
import com.rs.account.ben.util.CheckNum
import com.rs.account.ben.util.RxUtils
import com.rs.account.ben.util.StatusBarUtil
import org.jetbrains.anko.sdk27.coroutines.onCheckedChange

class JYMortgageFragment : BaseFragment() {
    /**
     * Page views in pager order: indexes 0, 1 and 2 match radio one, two and three and the
     * currentItem values used in both listeners.
     */
    private val mViews: MutableList<View> = ArrayList<View>()
    private var mAdapter: PagerAdapter? = null
    /**
     * Indicator placed under the selected tab; it stays null until initView loads it, and while it
     * is null the selected tab shows no indicator.
     */
    private var drawable: Drawable? = null
    /**
     * Repayment mode sent with page one's Mortgage. It starts at the same label the radio_way_01
     * choice writes, so a page whose group was never touched still sends that first mode; way2 and
     * way3 do the same for pages two and three.
     */
    private var way1 = "等额本息"
    private var way2 = "等额本息"
    private var way3 = "等额本息"
    
    /**
     * Opens the result screen from the host activity; each calculate button reaches this only
     * after every check on its page has passed.
     */
    private fun toActivityResult(mortgage: Mortgage) {
        JYMortgageResultActivity.actionStart(requireActivity(), mortgage)
    }


    /**
     * Marks tab one checked and restyles all three buttons: selected color and bold for tab one,
     * normal color and weight for the others, and the indicator only on tab one. It is called from
     * both the tab listener and onPageSelected; setting isChecked on a button that is already
     * checked does not make the RadioGroup fire again, which stops those two paths from calling
     * each other forever.
     */
    private fun updateMortgageRadioOne() {
        requireView().findViewById<RadioButton>(R.id.mortgage_radio_one).isSelected = true
        requireView().findViewById<RadioButton>(R.id.mortgage_radio_one).isChecked = true
        requireView().findViewById<RadioButton>(R.id.mortgage_radio_one).setTextColor(requireActivity().getColor(R.color.mortgage_tab_selected))
        requireView().findViewById<RadioButton>(R.id.mortgage_radio_two).setTextColor(requireActivity().getColor(R.color.mortgage_tab_normal))
        requireView().findViewById<RadioButton>(R.id.mortgage_radio_three).setTextColor(requireActivity().getColor(R.color.mortgage_tab_normal))
        requireView().findViewById<RadioButton>(R.id.mortgage_radio_one).setTypeface(null, Typeface.BOLD)
        requireView().findViewById<RadioButton>(R.id.mortgage_radio_two).setTypeface(null, Typeface.NORMAL)
        requireView().findViewById<RadioButton>(R.id.mortgage_radio_three).setTypeface(null, Typeface.NORMAL)
        // setCompoundDrawables draws the drawable at its own bounds, which is why initView sets
        // them; the fourth slot puts the indicator below the text.
        requireView().findViewById<RadioButton>(R.id.mortgage_radio_one).setCompoundDrawables(
            null,
            null,
            null,
            drawable
        )
        requireView().findViewById<RadioButton>(R.id.mortgage_radio_two).setCompoundDrawables(
            null,
            null,
            null,
            null
        )
        requireView().findViewById<RadioButton>(R.id.mortgage_radio_three).setCompoundDrawables(
            null,
            null,
            null,
            null
        )
    }

    /**
     * Same restyling as updateMortgageRadioOne, with tab three as the selected one and the
     * indicator moved under it.
     */
    private fun updateMortgageRadioThree() {
        requireView().findViewById<RadioButton>(R.id.mortgage_radio_three).isSelected = true
        requireView().findViewById<RadioButton>(R.id.mortgage_radio_three).isChecked = true
        requireView().findViewById<RadioButton>(R.id.mortgage_radio_one).setTextColor(requireActivity().getColor(R.color.mortgage_tab_normal))
        requireView().findViewById<RadioButton>(R.id.mortgage_radio_two).setTextColor(requireActivity().getColor(R.color.mortgage_tab_normal))
        requireView().findViewById<RadioButton>(R.id.mortgage_radio_three).setTextColor(requireActivity().getColor(R.color.mortgage_tab_selected))
        requireView().findViewById<RadioButton>(R.id.mortgage_radio_one).setTypeface(null, Typeface.NORMAL)
        requireView().findViewById<RadioButton>(R.id.mortgage_radio_two).setTypeface(null, Typeface.NORMAL)
        requireView().findViewById<RadioButton>(R.id.mortgage_radio_three).setTypeface(
            null,
            Typeface.BOLD
        )
        requireView().findViewById<RadioButton>(R.id.mortgage_radio_one).setCompoundDrawables(
            null,
            null,
            null,
            null
        )
        requireView().findViewById<RadioButton>(R.id.mortgage_radio_two).setCompoundDrawables(
            null,
            null,
            null,
            null
        )
        requireView().findViewById<RadioButton>(R.id.mortgage_radio_three).setCompoundDrawables(
            null,
            null,
            null,
            drawable
        )
    }

    /**
     * Same restyling as updateMortgageRadioOne, with tab two as the selected one and the indicator
     * moved under it.
     */
    private fun updateMortgageRadioTwo() {
        requireView().findViewById<RadioButton>(R.id.mortgage_radio_two).isSelected = true
        requireView().findViewById<RadioButton>(R.id.mortgage_radio_two).isChecked = true
        requireView().findViewById<RadioButton>(R.id.mortgage_radio_one).setTextColor(requireActivity().getColor(R.color.mortgage_tab_normal))
        requireView().findViewById<RadioButton>(R.id.mortgage_radio_two).setTextColor(requireActivity().getColor(R.color.mortgage_tab_selected))
        requireView().findViewById<RadioButton>(R.id.mortgage_radio_three).setTextColor(requireActivity().getColor(R.color.mortgage_tab_normal))
        requireView().findViewById<RadioButton>(R.id.mortgage_radio_one).setTypeface(null, Typeface.NORMAL)
        requireView().findViewById<RadioButton>(R.id.mortgage_radio_two).setTypeface(null, Typeface.BOLD)
        requireView().findViewById<RadioButton>(R.id.mortgage_radio_three).setTypeface(
            null,
            Typeface.NORMAL
        )
        requireView().findViewById<RadioButton>(R.id.mortgage_radio_one).setCompoundDrawables(
            null,
            null,
            null,
            null
        )
        requireView().findViewById<RadioButton>(R.id.mortgage_radio_two).setCompoundDrawables(
            null,
            null,
            null,
            drawable
        )
        requireView().findViewById<RadioButton>(R.id.mortgage_radio_three).setCompoundDrawables(
            null,
            null,
            null,
            null
        )
    }

    /**
     * Puts the pager on the first page, the one that tab one stands for.
     */
    override fun initData() {
        requireView().findViewById<ViewPager>(R.id.viewPager).currentItem = 0
    }

    override fun initView() {
        StatusBarUtil.setPaddingSmart(requireContext(), requireView().findViewById<LinearLayout>(R.id.rl_mortgage_top))
        //深色
        StatusBarUtil.darkMode(requireActivity(), true)
        // Loaded with no theme.
        drawable = resources.getDrawable(R.drawable.mortgage_indicator, null)
        if (drawable != null) {
            // Without bounds the drawable would have zero size and setCompoundDrawables would show
            // nothing, so it is given its minimum width and height.
            drawable!!.setBounds(0, 0, drawable?.minimumWidth!!, drawable?.minimumHeight!!)
        }
        // Tab click handler using Anko's coroutine listener: it moves the pager first, then
        // restyles. When the page actually changes, the pager also fires onPageSelected, which
        // restyles again for the same index; ids other than the three tabs are ignored.
        requireView().findViewById<RadioGroup>(R.id.mortgage_radio_group).onCheckedChange { _, id ->
            when (id) {
                R.id.mortgage_radio_one -> {
                    requireView().findViewById<ViewPager>(R.id.viewPager).currentItem = 0
                    updateMortgageRadioOne()
                }
                R.id.mortgage_radio_two -> {
                    requireView().findViewById<ViewPager>(R.id.viewPager).currentItem = 1
                    updateMortgageRadioTwo()
                }
                R.id.mortgage_radio_three -> {
                    requireView().findViewById<ViewPager>(R.id.viewPager).currentItem = 2
                    updateMortgageRadioThree()
                }
            }
        }

        // The pages are inflated with no parent, so the layout_ attributes on each page's root are
        // not applied here; the adapter attaches the views to the pager later.
        val inflater = LayoutInflater.from(requireContext())
        val tab01: View = inflater.inflate(R.layout.mortgage_page_one, null)
        val tab02: View = inflater.inflate(R.layout.mortgage_page_two, null)
        val tab03: View = inflater.inflate(R.layout.mortgage_page_three, null)

        (tab01.findViewById(R.id.rb_way) as RadioGroup).setOnCheckedChangeListener { _, checkedId ->
            when (checkedId) {
                // Every page has its own rb_way group with the same child ids, so these three
                // listeners differ only in which way field they set; a checked id other than the
                // two choices leaves the field unchanged.
                R.id.radio_way_01 -> way1 = "等额本息"
                R.id.radio_way_02 -> way1 = "等额本金"
            }
        }

        (tab02.findViewById(R.id.rb_way) as RadioGroup).setOnCheckedChangeListener { _, checkedId ->
            when (checkedId) {
                R.id.radio_way_01 -> way2 = "等额本息"
                R.id.radio_way_02 -> way2 = "等额本金"
            }
        }

        (tab03.findViewById(R.id.rb_way) as RadioGroup).setOnCheckedChangeListener { _, checkedId ->
            when (checkedId) {
                R.id.radio_way_01 -> way3 = "等额本息"
                R.id.radio_way_02 -> way3 = "等额本金"
            }
        }

        // Page one calculate. Each check shows one toast and returns, in the order empty fields,
        // number format, amount range, year cap, so only the first failure is reported.
        RxUtils.doubleClick(tab01.findViewById(R.id.bt_start_1),object : RxUtils.OnEvent {
            override fun onEventClick() {
                // 点击事件
                val etMoney = tab01.findViewById(R.id.et_mor_amount) as EditText
                val et_mortgage_interest_01 = tab01.findViewById(R.id.et_mor_rate) as EditText
                val et_mortgage_year_01 = tab01.findViewById(R.id.et_mor_time) as EditText
                if (etMoney.text.toString().isEmpty()) {
                    Toast.makeText(requireContext(),"请输入贷款金额！",Toast.LENGTH_SHORT).show()
                    return
                }
                if (et_mortgage_interest_01.text.toString().isEmpty()) {
                    Toast.makeText(requireContext(),"请输入利率！",Toast.LENGTH_SHORT).show()
                    return
                }
                // A year of exactly "0" counts as missing, the same as an empty field.
                if (et_mortgage_year_01.text.toString().isEmpty() || et_mortgage_year_01.text.toString() == "0") {
                    Toast.makeText(requireContext(),"请输入贷款年限！",Toast.LENGTH_SHORT).show()
                    return
                }
                if (!CheckNum.isNumber(etMoney.text.toString()) ||
                    !CheckNum.isNumber(et_mortgage_interest_01.text.toString()) ||
                    !CheckNum.isNumber(et_mortgage_year_01.text.toString())) {
                    Toast.makeText(requireContext(),"输入的数字不合法！",Toast.LENGTH_SHORT).show()
                    return
                }
                // Amounts are compared as typed, in the ten-thousand unit the toasts name. Page
                // one accepts 1 to 9999 inclusive, so 10000 is rejected here and 0.5 by the next
                // check.
                if (etMoney.text.toString().toDouble() > 9999) {
                    Toast.makeText(requireContext(),"贷款金额最高为9999w元！",Toast.LENGTH_SHORT).show()
                    return
                }
                if (etMoney.text.toString().toDouble() < 1) {
                    Toast.makeText(requireContext(),"贷款金额最低为1w元！",Toast.LENGTH_SHORT).show()
                    return
                }
                // Only the upper bound is checked here because "0" was rejected above; 30 passes
                // and 31 is stopped.
                val yearInt = et_mortgage_year_01.text.toString().toInt()
                if (yearInt > 30) {
                    Toast.makeText(requireContext(),"贷款期限最高为30年！",Toast.LENGTH_SHORT).show()
                    return
                }
                // Fields go to Mortgage as their raw strings. Page one fills the second and third
                // arguments and passes null in the fourth and fifth, the slots that page two
                // fills.
                val mortgage = Mortgage(way1,etMoney.text.toString(), et_mortgage_interest_01.text.toString(), null, null,  et_mortgage_year_01.text.toString())
                toActivityResult(mortgage)
            }
        })
        // Page two calculate: the same sequence as page one on this page's own field ids, but the
        // amount range is 1 to 100.
        RxUtils.doubleClick(tab02.findViewById(R.id.bt_start_2),object : RxUtils.OnEvent {
            override fun onEventClick() {
                // 点击事件
                val etMoney = tab02.findViewById(R.id.et_mor_provident_fund_amount) as EditText
                val et_mortgage_interest_02 = tab02.findViewById(R.id.et_mor_provident_fund_rate) as EditText
                val et_mortgage_year_02 = tab02.findViewById(R.id.et_mor_provident_fund_time) as EditText
                if (etMoney.text.toString().isEmpty()) {
                    Toast.makeText(requireContext(),"请输入贷款金额！",Toast.LENGTH_SHORT).show()
                    return
                }
                if (et_mortgage_interest_02.text.toString().isEmpty()) {
                    Toast.makeText(requireContext(),"请输入利率！",Toast.LENGTH_SHORT).show()
                    return
                }
                if (et_mortgage_year_02.text.toString().isEmpty() || et_mortgage_year_02.text.toString() == "0") {
                    Toast.makeText(requireContext(),"请输入贷款年限！",Toast.LENGTH_SHORT).show()
                    return
                }

                if (!CheckNum.isNumber(etMoney.text.toString()) ||
                    !CheckNum.isNumber(et_mortgage_interest_02.text.toString()) ||
                    !CheckNum.isNumber(et_mortgage_year_02.text.toString())) {
                    Toast.makeText(requireContext(),"输入的数字不合法！",Toast.LENGTH_SHORT).show()
                    return
                }
                // For example, 150 fails here, while 100 and 1 both pass.
                if (etMoney.text.toString().toDouble() > 100) {
                    Toast.makeText(requireContext(),"公积金贷款金额最高为100w元！",Toast.LENGTH_SHORT).show()
                    return
                }
                if (etMoney.text.toString().toDouble() < 1) {
                    Toast.makeText(requireContext(),"公积金贷款金额最低为1w元！",Toast.LENGTH_SHORT).show()
                    return
                }
                if (et_mortgage_year_02.text.toString().toInt() > 30) {
                    Toast.makeText(requireContext(),"贷款期限最高为30年！",Toast.LENGTH_SHORT).show()
                    return
                }
                // Mirror of page one's call: nulls in the second and third slots, this page's
                // amount and rate in the fourth and fifth.
                val mortgage = Mortgage(way2, null, null, etMoney.text.toString(), et_mortgage_interest_02.text.toString(), et_mortgage_year_02.text.toString())
                toActivityResult(mortgage)
            }
        })
        // Page three calculate checks both loan parts. All five fields must be non-empty and
        // numeric; then the first amount is held to 1..9999, the second to 1..100, and the shared
        // term to at most 30.
        RxUtils.doubleClick(tab03.findViewById(R.id.bt_start_3),object : RxUtils.OnEvent {
            override fun onEventClick() {
                // 点击事件
                val etCommercialMoney = tab03.findViewById(R.id.et_mor_bus_amount) as EditText
                val etCommercialInterest = tab03.findViewById(R.id.et_mor_bus_rate) as EditText
                val etAccumulationMoney = tab03.findViewById(R.id.et_mor_fund_amount) as EditText
                val etAccumulationInterest = tab03.findViewById(R.id.et_mor_fund_rate) as EditText
                val tv_mortgage_year_03 = tab03.findViewById(R.id.et_mor_com_time) as EditText
                if (etCommercialMoney.text.toString().isEmpty()) {
                    Toast.makeText(requireContext(),"请输入商业贷款金额！",Toast.LENGTH_SHORT).show()
                    return
                }
                if (etCommercialInterest.text.toString().isEmpty()) {
                    Toast.makeText(requireContext(),"请输入商业贷款利率！",Toast.LENGTH_SHORT).show()
                    return
                }
                if (etAccumulationMoney.text.toString().isEmpty()) {
                    Toast.makeText(requireContext(),"请输入公积金贷款金额！",Toast.LENGTH_SHORT).show()
                    return
                }
                if (etAccumulationInterest.text.toString().isEmpty()) {
                    Toast.makeText(requireContext(),"请输入公积金贷款利率！",Toast.LENGTH_SHORT).show()
                    return
                }
                if (tv_mortgage_year_03.text.toString().isEmpty() || tv_mortgage_year_03.text.toString() == "0") {
                    Toast.makeText(requireContext(),"请输入贷款年限！",Toast.LENGTH_SHORT).show()
                    return
                }

                if (!CheckNum.isNumber(etCommercialMoney.text.toString()) ||
                    !CheckNum.isNumber(etCommercialInterest.text.toString()) ||
                    !CheckNum.isNumber(etAccumulationMoney.text.toString()) ||
                    !CheckNum.isNumber(etAccumulationInterest.text.toString()) ||
                    !CheckNum.isNumber(tv_mortgage_year_03.text.toString())) {
                    Toast.makeText(requireContext(),"输入的数字不合法！",Toast.LENGTH_SHORT).show()
                    return
                }
                if (etCommercialMoney.text.toString().toDouble() > 9999) {
                    Toast.makeText(requireContext(),"商业贷款金额最高为9999w元！",Toast.LENGTH_SHORT).show()
                    return
                }
                if (etCommercialMoney.text.toString().toDouble() < 1) {
                    Toast.makeText(requireContext(),"商业贷款金额最低为1w元！",Toast.LENGTH_SHORT).show()
                    return
                }
                if (etAccumulationMoney.text.toString().toDouble() > 100) {
                    Toast.makeText(requireContext(),"公积金贷款金额最高为100w元！",Toast.LENGTH_SHORT).show()
                    return
                }
                if (etAccumulationMoney.text.toString().toDouble() < 1) {
                    Toast.makeText(requireContext(),"公积金贷款金额最低为1w元！",Toast.LENGTH_SHORT).show()
                    return
                }
                if (tv_mortgage_year_03.text.toString().toInt() > 30) {
                    Toast.makeText(requireContext(),"贷款期限最多30年！",Toast.LENGTH_SHORT).show()
                    return
                }
                // All five strings are filled here, so this is the only page that sends a Mortgage
                // with no null arguments.
                val mortgage = Mortgage(way3,etCommercialMoney.text.toString(), etCommercialInterest.text.toString(), etAccumulationMoney.text.toString(), etAccumulationInterest.text.toString(), tv_mortgage_year_03.text.toString())
                toActivityResult(mortgage)
            }
        })
        // The order of these adds fixes the page indexes; the when blocks in the tab and page
        // listeners depend on 0, 1 and 2 meaning one, two and three.
        mViews.add(tab01)
        mViews.add(tab02)
        mViews.add(tab03)
        // Adapter over the fixed views. instantiateItem attaches the stored view and returns the
        // view itself as the page key, so isViewFromObject can compare by equality, and
        // destroyItem only detaches it. The views are never recreated, so typed text and radio
        // choices stay when the user swipes away and back.
        mAdapter = object : PagerAdapter() {
            // 移除 position 位置的界面
            override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {
                container.removeView(mViews[position])
            }

            // 获取当前界面数
            override fun getCount(): Int {
                return mViews.size
            }

            // 初始化 position 位置的界面
            override fun instantiateItem(container: ViewGroup, position: Int): Any {
                // 添加当前界面，并返回该界面
                val view: View = mViews[position]
                container.addView(view)
                return view
            }

            // 判断滑动的界面是否为需要的界面
            override fun isViewFromObject(view: View, `object`: Any): Boolean {
                return view == `object`
            }
        }
        requireView().findViewById<ViewPager>(R.id.viewPager).adapter = mAdapter
        // Keeps the tabs in step with the pager after a swipe or a tab click; only onPageSelected
        // does any work.
        requireView().findViewById<ViewPager>(R.id.viewPager).setOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            /**
             * 页面滚动时调用的方法
             * 第一个参数是页卡的索引号，
             * 第二个参数是页面偏移的百分比，
             * 第三个参数是页面偏移的像素位置
             */
            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {}

            // 页面选择时调用的方法
            override fun onPageSelected(position: Int) {
                when (requireView().findViewById<ViewPager>(R.id.viewPager).currentItem) {
                    // Restyling checks the matching radio button, which fires the tab listener.
                    // That listener sets currentItem to the page already shown, so the pager does
                    // not move again.
                    0 -> updateMortgageRadioOne()
                    1 -> updateMortgageRadioTwo()
                    2 -> updateMortgageRadioThree()
                }
            }

            // 页面状态改变时的调用方法
            override fun onPageScrollStateChanged(state: Int) {}
        })
    }

    /**
     * Returns the layout whose views (viewPager, mortgage_radio_group, rl_mortgage_top and the
     * three radio buttons) every requireView lookup in this class expects to find.
     */
    override fun setLayoutResId(): Int = R.layout.fragment_mortgage
}
