/*
 * Shows a dialog with two wheel pickers, one for the source language and one for the target
 * language, and reports the chosen pair through OnSelectContentListener. viewCreated runs
 * initView, which fills both wheels from the translations list, keeps fromIndex and toIndex in
 * step with each wheel's selection, and wires the cancel, close and confirm controls. The listener
 * must be set through setOnSelectButtonListener or the listener field before confirm is tapped;
 * otherwise confirm only dismisses the dialog.
 */
package com.rs.account.ben.ui.translate

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import app.dialog.PlainDialog
import com.rs.account.ben.R
import com.rs.account.ben.util.StyleUtils

class TranslationDialog(val mContext: FragmentActivity) : PlainDialog() {
    var listener: OnSelectContentListener? = null
    var fromData = mutableListOf<TranslationBean>()
    var toData = mutableListOf<TranslationBean>()
    /**
     * Both indices start at 1. In fromData that is the auto-detect entry. In toData, which has
     * that entry removed, it is English. They change only when a wheel reports a selection.
     */
    var fromIndex = 1
    var toIndex = 1

    interface OnSelectContentListener {
        fun sure(fromLabel: String, toLabel: String, fromContent: String, toContent: String)
    }

    /**
     * The list is built anew on each read. The blank entries at both ends leave the languages at
     * indices 1 to 20, with auto-detect at index 1.
     */
    private val translations: List<TranslationBean>
        get() {
            val list: MutableList<TranslationBean> = ArrayList()
            list.add(TranslationBean("", ""))
            list.add(TranslationBean("自动检测", "auto"))
            list.add(TranslationBean("英语", "en"))
            list.add(TranslationBean("中文", "zh"))
            list.add(TranslationBean("日语", "jp"))
            list.add(TranslationBean("韩语", "kor"))
            list.add(TranslationBean("葡萄牙语", "pt"))
            list.add(TranslationBean("法语", "fra"))
            list.add(TranslationBean("德语", "de"))
            list.add(TranslationBean("意大利语", "it"))
            list.add(TranslationBean("西班牙", "spa"))
            list.add(TranslationBean("俄语", "ru"))
            list.add(TranslationBean("荷兰语", "nl"))
            list.add(TranslationBean("马来语", "may"))
            list.add(TranslationBean("瑞典语", "swe"))
            list.add(TranslationBean("印尼语", "id"))
            list.add(TranslationBean("波兰语", "pl"))
            list.add(TranslationBean("罗马尼亚语", "rom"))
            list.add(TranslationBean("土耳其语", "tr"))
            list.add(TranslationBean("希腊语", "el"))
            list.add(TranslationBean("匈牙利语", "hu"))
            list.add(TranslationBean("", ""))
            return list
        }

    override val layoutId: Int
        get() = R.layout.dialog_translation

    override fun viewCreated(view: View, savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        initView()
    }

    private fun initView() {
        // Fresh lists replace any earlier ones, so running initView again does not append a second
        // copy of the languages.
        fromData = ArrayList()
        toData = ArrayList()
        val data = translations
        requireView().findViewById<WheelView<TranslationBean>>(R.id.ry_form).setSelectedTextColor(StyleUtils.getTextColor(mContext))
        fromData.addAll(data)
        requireView().findViewById<WheelView<TranslationBean>>(R.id.ry_form).setItems(fromData)
        requireView().findViewById<WheelView<TranslationBean>>(R.id.ry_to).setSelectedTextColor(StyleUtils.getTextColor(mContext))
        toData.addAll(data)
        // The target list has no auto-detect entry
        toData.removeAt(1)
        requireView().findViewById<WheelView<TranslationBean>>(R.id.ry_to).setItems(toData)
        // Each wheel's listener stores the selected index. The confirm handler later uses that
        // index on the same list the wheel was given.
        requireView().findViewById<WheelView<TranslationBean>>(R.id.ry_form).onWheelViewListener = object : WheelView.OnWheelViewListener() {
            override fun onSelected(selectedIndex: Int, item: String?) {
                fromIndex = selectedIndex
            }
        }
        requireView().findViewById<WheelView<TranslationBean>>(R.id.ry_to).onWheelViewListener = object : WheelView.OnWheelViewListener() {
            override fun onSelected(selectedIndex: Int, item: String?) {
                toIndex = selectedIndex
            }
        }
        requireView().findViewById<TextView>(R.id.tv_cancle).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                dismiss()
            }
        })
        requireView().findViewById<ImageView>(R.id.iv_down).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                dismiss()
            }
        })
        requireView().findViewById<TextView>(R.id.tv_confirm).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                if (null != listener) {
                    // The listener gets the lable and content of the entry at each stored index.
                    // The dialog is dismissed whether or not the listener ran.
                    if (fromData.size > 0 && toData.size > 0) {
                        listener!!.sure(fromData[fromIndex].lable, toData[toIndex].lable, fromData[fromIndex].content, toData[toIndex].content)
                    }
                }
                dismiss()
            }
        })
    }

    fun setOnSelectButtonListener(listener: OnSelectContentListener?) {
        this.listener = listener
    }
}
