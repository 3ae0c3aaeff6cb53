package com.rs.account.ben.ui.home

import android.view.View
import app.bill.adapter.ClockTimeAdapter
import com.rs.account.ben.bean.RRClockBean
import com.yanzhenjie.recyclerview.SwipeRecyclerView

// Members RRClockActivity calls under these names, as its own-package extensions.

/** Shows [list] as the reminder rows (copied in and redrawn, also when it is the list already shown). */
internal fun ClockTimeAdapter.糴鬚簾鷙鷙鬚簾(list: ArrayList<RRClockBean>) = setList(list)

/** Puts [view] above the rows as the list header. */
internal fun SwipeRecyclerView.鬚鬚鷙貜籲(view: View) = addHeaderView(view)
