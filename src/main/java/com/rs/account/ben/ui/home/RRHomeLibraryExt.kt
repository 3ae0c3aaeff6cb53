package com.rs.account.ben.ui.home

import com.chad.library.adapter.base.BaseQuickAdapter
import com.scwang.smart.refresh.header.ClassicsHeader
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.yanzhenjie.recyclerview.SwipeMenu
import com.yanzhenjie.recyclerview.SwipeMenuBridge
import com.yanzhenjie.recyclerview.SwipeMenuItem

/*
 * Library members that RRHomeFragment calls under other names, each mapped to the library call
 * made at the same step elsewhere (RRSearchActivity, RRClockActivity) or named by its use.
 */

// refresh layout: the finish pair after every reload, the drag and trigger rates and header/footer
// heights set in initView, and the switches turned off while the slide-in animation plays
fun SmartRefreshLayout.鬚蠶矡糴() { finishRefresh() }
fun SmartRefreshLayout.蠶爩竈糴鬚籲鬚() { finishLoadMore() }
fun SmartRefreshLayout.糴籲貜鱅鱅竈蠶(enabled: Boolean) { setEnableAutoLoadMore(enabled) }
fun SmartRefreshLayout.簾籲貜鼕癵(dp: Float) { setHeaderHeight(dp) }
fun SmartRefreshLayout.齇籲鱅蠶籲竈鬚颱癵(dp: Float) { setFooterHeight(dp) }
fun SmartRefreshLayout.癵鱅籲糴糴鷙蠶(rate: Float) { setHeaderMaxDragRate(rate) }
fun SmartRefreshLayout.鬚鷙爩爩鱅(rate: Float) { setFooterMaxDragRate(rate) }
fun SmartRefreshLayout.鬚癵鼕蠶(rate: Float) { setHeaderTriggerRate(rate) }
fun SmartRefreshLayout.竈鼕鷙蠶爩癵(rate: Float) { setFooterTriggerRate(rate) }
fun SmartRefreshLayout.竈爩癵籲(enabled: Boolean) { setEnableRefresh(enabled) }
fun SmartRefreshLayout.颱齇蠶爩貜鬚(enabled: Boolean) { setEnableLoadMore(enabled) }

fun ClassicsHeader.鱅爩鼕颱鬚鼕(enabled: Boolean) { setEnableLastTime(enabled) }

// swipe menu "删除" button: background, text colour, width and height (-1 = match parent)
fun SwipeMenuItem.鬚蠶矡糴(color: Int): SwipeMenuItem = setBackgroundColor(color)
fun SwipeMenuItem.貜鬚鷙(color: Int): SwipeMenuItem = setTextColor(color)
fun SwipeMenuItem.鷙蠶龘籲龘矡鼕齇(width: Int): SwipeMenuItem = setWidth(width)
fun SwipeMenuItem.爩颱(height: Int): SwipeMenuItem = setHeight(height)
fun SwipeMenu.蠶鱅鼕(item: SwipeMenuItem) { addMenuItem(item) }
fun SwipeMenuBridge.蠶鱅鼕() { closeMenu() }

// the adapter takes the given list instance as its data (the fragment keeps clearing that instance)
fun <T> BaseQuickAdapter<T, *>.竈簾齇(list: MutableList<T>?) { setNewInstance(list) }
