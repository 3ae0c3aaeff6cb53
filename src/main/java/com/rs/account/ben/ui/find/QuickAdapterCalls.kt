package com.rs.account.ben.ui.find

import com.chad.library.adapter.base.BaseQuickAdapter

/** Hands [list] itself to the adapter as its data (BRVAH setNewInstance): later edits of the list are what the rows show. */
@Suppress("UNCHECKED_CAST")
fun <T> BaseQuickAdapter<T, *>.竈簾齇(list: List<T>?) = setNewInstance(list as MutableList<T>?)

/** Replaces the adapter's rows with a copy of [list] (BRVAH setList). */
fun <T> BaseQuickAdapter<T, *>.癵鱅籲糴糴鷙蠶(list: Collection<T>?) = setList(list)
