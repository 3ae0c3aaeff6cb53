/*
 * Runs a paged bill search as the user types and shows the results in a list that can be pulled to
 * refresh or scrolled to load more. Each query goes through getData, which calls the Retrofit
 * search service in a coroutine on the main thread. getData turns each returned bill into one
 * header entry, followed by one entry per account book, and stores them in listData. The
 * keystroke, refresh, load-more and return-from-details paths all set page, isRefresh and
 * isMoreLoa before calling getData. getData reads those fields to decide whether to clear the list
 * and which indicator to close.
 */
package com.rs.account.ben.ui.home

import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.rs.account.ben.R
import com.rs.account.ben.api.RRApiResult
import com.rs.account.ben.api.RRRetrofitClient
import com.rs.account.ben.bean.RRSearchBillBean
import com.rs.account.ben.ui.base.BaseActivity
import com.rs.account.ben.ui.home.bill.RRBillDetailsActivity
import com.rs.account.ben.util.StatusBarUtil
import com.rs.account.ben.util.isInternetAvailable
import app.bill.adapter.SearchBillAdapter
import app.login.verify.LoginHelper
import kotlinx.android.synthetic.main.activity_search.*
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

class RRSearchActivity : BaseActivity() {
    var searchJob: Job? = null
    /**
     * The adapter is given this same list object, so getData changes it in place and then notifies
     * the adapter instead of replacing it.
     */
    var listData = mutableListOf<RRSearchSection>()
    var jDSearchBillAapter: SearchBillAdapter? = null
    /**
     * Starts at 1 and is reset to 1 by every fresh search, incremented before each load-more
     * request, and decremented again when a load-more request fails or cannot be sent.
     */
    var page = 1
    var pageSize = 15
    /**
     * The two flags are always set as a pair, so one is true and the other false. getData uses
     * them to choose between clearing and appending, and to know which indicator to finish.
     */
    var isRefresh = true
    var isMoreLoa = false

    override fun setLayoutId(): Int {
        return R.layout.activity_search
    }

    override fun initView(savedInstanceState: Bundle?) {
        StatusBarUtil.setPaddingSmart(this, ll_top)
        StatusBarUtil.darkMode(this,true)
        xrv_bill_data.layoutManager = LinearLayoutManager(this).apply {
            orientation = RecyclerView.VERTICAL
        }
        class_heaer.setEnableLastTime(false)
        jDSearchBillAapter = SearchBillAdapter(listData)
        xrv_bill_data.adapter = jDSearchBillAapter
        jDSearchBillAapter!!.addHeaderView(
            LayoutInflater.from(this).inflate(
                R.layout.item_search_header, null
            )
        )

    }


    override fun initData() {
        // With an empty search box no request is made, so the refresh indicator is closed right
        // away.
        refresh.setOnRefreshListener {
            isRefresh = true
            isMoreLoa = false
            page = 1
            if (et_search.text.toString().length > 0) {
                getData(et_search.text.toString())
            } else {
                refresh.finishRefresh()
            }

        }
        refresh.setOnLoadMoreListener {
            isRefresh = false
            isMoreLoa = true
            // The page moves forward before the request. If the request fails, getData moves it
            // back.
            page++
            if (et_search.text.toString().length > 0) {
                getData(et_search.text.toString())
            } else {
                refresh.finishLoadMore()
            }

        }
        jDSearchBillAapter!!.setOnItemClickListener { aapter, view, position ->
            when (view.id) {
                R.id.ll_bill_detail -> {
                    // Only rows with ll_bill_detail are handled here, and the entry at that
                    // position is assumed to be an account-book entry whose userAccountBook is
                    // non-null.
                    val userAccountBook =
                        listData.get(position).userAccountBook!!

                    val intent = Intent(this, RRBillDetailsActivity::class.java)
                    intent.putExtra("billId", userAccountBook.id)
                    intent.putExtra("billTypeName", userAccountBook.billTypeName)
                    intent.putExtra("billName", userAccountBook.billName)
                    intent.putExtra("billAmount", userAccountBook.billAmount.toString())
                    intent.putExtra("billDate", userAccountBook.billDate)
                    intent.putExtra("remarks", userAccountBook.remarks)
                    // Request code 100 is the one onActivityResult checks to reload the search.
                    startActivityForResult(intent, 100)

                }
            }
        }

        tv_cancel.setOnClickListener {
            finish()
        }
        et_search.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {

            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                val keyword = s.toString().trim()
                // Each keystroke with non-blank text starts a new search from the first page.
                if (keyword.length > 0) {
                    page = 1
                    isRefresh = true
                    isMoreLoa = false
                    getData(keyword)
                } else {
                    // The flags are left as they are, so finishing the indicators here closes
                    // whichever one the last search used.
                    listData.clear()
                    jDSearchBillAapter!!.setNewData(listData);
                    jDSearchBillAapter!!.notifyDataSetChanged()
                    if (isRefresh) {
                        refresh.finishRefresh()
                    }
                    if (isMoreLoa) {
                        refresh.finishLoadMore()
                    }
                }

            }

        })

    }

    /**
     * Sends the current page, pageSize and keyword as pageNum, pageSize and likeName. For example,
     * after two load-mores from a fresh search it asks for pageNum 3 with pageSize 15.
     */
    fun getData(likeName: String) {
        val map = hashMapOf<String, Any>()
        map["pageNum"] = page
        map["pageSize"] = pageSize
        map["likeName"] = likeName
        if (isInternetAvailable()) {
            // Only one job is kept in searchJob: a new search cancels the previous one, so an older
            // answer can't land after a newer one.
            searchJob?.cancel()
            // The scope is not bound to the activity, which is why onDestroy cancels searchJob.
            // Running on Dispatchers.Main lets the result update views directly.
            searchJob = CoroutineScope(Dispatchers.Main).launch {
                try {
                    val apiService =
                        RRRetrofitClient(1).service

                    val result: RRApiResult<List<RRSearchBillBean>> =
                        apiService.getSearchBill(map)
                    // The indicators are closed before the code is checked, so every answer, good
                    // or bad, stops the spinner.
                    if (isRefresh) {
                        refresh.finishRefresh()
                    }
                    if (isMoreLoa) {
                        refresh.finishLoadMore()
                    }

                    if (result.code == 200) {
                        val searchBills = result.data
                        // A refresh replaces the list, and a load-more appends to it.
                        if (isRefresh) {
                            listData.clear()
                        }
                        if (searchBills.size > 0) {
                            searchBills.forEach {
                                // A bill with two account books adds three entries: its header
                                // first, then one entry for each book.
                                val rrSearchSection = RRSearchSection(true, it)
                                listData.add(rrSearchSection)
                                // userAccountBooks must be non-null. An empty list leaves only the
                                // header entry.
                                if (it.userAccountBooks!!.isEmpty()) {

                                } else {
                                    it.userAccountBooks!!.forEach {
                                        val rrSearchSection = RRSearchSection(it)
                                        listData.add(rrSearchSection)
                                    }
                                }
                            }
                        }
                        // The adapter is notified even when nothing came back, so a cleared list
                        // is shown as empty.
                        jDSearchBillAapter!!.notifyDataSetChanged()
                    } else if (LoginHelper.isLoginRequiredError(result.code, result.message)) {
                        // A login-required answer ends the session instead of showing the message.
                        LoginHelper.logout(this@RRSearchActivity)
                    } else {
                        // A failed load-more asks for the same page next time.
                        if (isMoreLoa) page--
                        LoginHelper.showToast(result.message)
                    }
                } catch (e: Exception) {
                    dismissProgressDialog()
                    // A search replaced by a newer one ends quietly; any other failure closes the
                    // indicator and lets the next load-more ask for the same page.
                    if (e !is CancellationException) {
                        LoginHelper.showToast(e.toString())
                        if (isRefresh) refresh.finishRefresh()
                        if (isMoreLoa) { refresh.finishLoadMore(); page-- }
                    }
                }
            }
        } else {
            // With no connection no request is sent, and the indicator and page are handled the
            // same way as for a failed request.
            dismissProgressDialog()
            LoginHelper.showToast("网络连接失败")
            if (isRefresh) refresh.finishRefresh()
            if (isMoreLoa) { refresh.finishLoadMore(); page-- }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // The search reloads whenever the details screen returns with request code 100, whatever
        // its result code is.
        super.onActivityResult(requestCode, resultCode, data)
        // Reload the current search after returning from the bill details screen
        if (requestCode == 100) {
            // The reload starts again from the first page.
            if (et_search.text.toString().length > 0) {
                page = 1
                isRefresh = true
                isMoreLoa = false
                getData(et_search.text.toString())
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Stops a running search so it can't touch this screen's views after the activity is
        // destroyed.
        searchJob?.cancel()
    }
}
