/*
 * Shows a full-width list of strings anchored at the bottom, and reports the tapped index through
 * OnSelectListener. onCreate sets the content and window attributes, then calls initViews.
 * initViews picks the header style from type, loads items into a BillNameAdapter and makes an item
 * tap report its position and then dismiss. A tap on the root view also dismisses, but it makes no
 * selection.
 */
package app.dialog

import android.app.Activity
import android.app.Dialog
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.bill.adapter.BillNameAdapter
import com.rs.account.ben.R

class SelectDialog : Dialog, View.OnClickListener {

    private val activity: Activity

    private val items: List<String>

    private var selectListener: OnSelectListener? = null

    /**
     * A type of 0 shows the view_type divider and the cancel text, and 1 hides both. Any other
     * value leaves the layout's own visibility.
     */
    private val type: Int

    constructor(activity: Activity, items: List<String>, type: Int = 0) : super(activity, R.style.dialogbase) {
        this.activity = activity
        this.items = items
        this.type = type
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_select)
        setCanceledOnTouchOutside(true)
        setCancelable(true)
        // Assumes a window exists once the dialog is being created.
        val window = window!!
        val lp = window.attributes
        lp.gravity = Gravity.BOTTOM//决定dialog的显示位置
        lp.width = ViewGroup.LayoutParams.MATCH_PARENT
        lp.height = ViewGroup.LayoutParams.WRAP_CONTENT
        // A window with this flag does not take key input focus.
        window.setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE)
        initViews()
    }

    override fun onClick(v: View) {
        dismiss()
    }

    interface OnSelectListener {
        fun onSelect(position: Int)
    }

    fun setSelectListener(selectListener: OnSelectListener) {
        this.selectListener = selectListener
    }

    private fun initViews() {
        when (type) {
            0 -> {
                findViewById<View>(R.id.view_type).visibility = View.VISIBLE
                findViewById<TextView>(R.id.tv_cancel).visibility = View.VISIBLE
            }
            1 -> {
                findViewById<View>(R.id.view_type).visibility = View.GONE
                findViewById<TextView>(R.id.tv_cancel).visibility = View.GONE
            }
        }
        // onClick only dismisses, so a tap on rl_root that no child consumes closes the dialog
        // without calling onSelect.
        findViewById<View>(R.id.rl_root).setOnClickListener(this)
        findViewById<RecyclerView>(R.id.rcv_cly).layoutManager = LinearLayoutManager(activity)
        val billNameAdapter = BillNameAdapter()
        findViewById<RecyclerView>(R.id.rcv_cly).adapter = billNameAdapter
        billNameAdapter.setNewInstance(items as MutableList<String>)
        billNameAdapter.setOnItemClickListener {
            baseQuickAdapter, view, position ->
            selectListener?.onSelect(position)
            dismiss()
        }
    }
}
