package com.rs.account.ben.ui.calendar

import android.view.View
import com.chad.library.adapter.base.BaseQuickAdapter

// The adapter calls of this package, under the names the screens use.

/** Removes the header views. */
fun BaseQuickAdapter<*, *>.鱅簾颱齇爩齇鷙竈() = removeAllHeaderView()

/** Adds a header view above the rows. */
fun BaseQuickAdapter<*, *>.籲蠶鱅矡(view: View) = addHeaderView(view)

/** Replaces the rows with the list. */
fun <T> BaseQuickAdapter<T, *>.竈簾齇(list: MutableList<T>?) = setList(list)
