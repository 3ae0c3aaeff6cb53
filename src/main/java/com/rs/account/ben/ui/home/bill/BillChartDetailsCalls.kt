package com.rs.account.ben.ui.home.bill

import com.chad.library.adapter.base.BaseQuickAdapter
import com.github.mikephil.charting.charts.LineChart
import com.github.mikephil.charting.components.LimitLine
import com.github.mikephil.charting.components.XAxis
import com.github.mikephil.charting.components.YAxis
import com.github.mikephil.charting.data.LineData
import com.github.mikephil.charting.data.LineDataSet
import com.scwang.smart.refresh.header.ClassicsHeader
import com.scwang.smart.refresh.layout.SmartRefreshLayout

/*
 * Library calls that RRBillChartDetailsActivity and RRBillChartActivityPopup make under these names. Each does
 * what the plain-named call at the same step of RRBillChartActivity.setChart or RRSearchActivity does.
 */

/** Replaces the adapter's rows with [list] (setNewData). */
internal fun <T> BaseQuickAdapter<T, *>.竈簾齇(list: List<T>?) = setNewData(list?.toMutableList())

/** setEnableLastTime */
internal fun ClassicsHeader.鱅爩鼕颱鬚鼕(enabled: Boolean) {
    setEnableLastTime(enabled)
}

/** finishRefresh */
internal fun SmartRefreshLayout.蠶爩竈糴鬚籲鬚() {
    finishRefresh()
}

/** finishLoadMore */
internal fun SmartRefreshLayout.鬚蠶矡糴() {
    finishLoadMore()
}

/** setDrawValues */
internal fun LineDataSet.籲癵矡鱅颱鱅糴(enabled: Boolean) = setDrawValues(enabled)

/** lineWidth */
internal fun LineDataSet.鼕籲簾竈齇蠶鱅竈鱅(width: Float) {
    lineWidth = width
}

/** setCircleColors */
internal fun LineDataSet.癵竈龘籲(colors: List<Int>) = setCircleColors(colors)

/** setCircleColor */
internal fun LineDataSet.龘蠶蠶龘癵矡癵貜竈(color: Int) = setCircleColor(color)

/** setDrawFilled */
internal fun LineDataSet.簾簾糴鬚癵龘(filled: Boolean) = setDrawFilled(filled)

/** highLightColor */
internal fun LineDataSet.鷙鬚蠶(color: Int) {
    highLightColor = color
}

/** setDrawValues */
internal fun LineData.龘鷙(enabled: Boolean) = setDrawValues(enabled)

/** axisMinimum */
internal fun XAxis.簾籲貜鼕癵(min: Float) {
    axisMinimum = min
}

internal fun YAxis.簾籲貜鼕癵(min: Float) {
    axisMinimum = min
}

/** textColor */
internal fun XAxis.鷙龘(color: Int) {
    textColor = color
}

internal fun LimitLine.鷙龘(color: Int) {
    textColor = color
}

/** textSize */
internal fun XAxis.鬚颱(size: Float) {
    textSize = size
}

internal fun LimitLine.鬚颱(size: Float) {
    textSize = size
}

/** setDrawGridLines */
internal fun XAxis.鱅簾颱齇爩齇鷙竈(enabled: Boolean) = setDrawGridLines(enabled)

internal fun YAxis.鱅簾颱齇爩齇鷙竈(enabled: Boolean) = setDrawGridLines(enabled)

/** axisLineColor */
internal fun YAxis.竈鼕鷙蠶爩癵(color: Int) {
    axisLineColor = color
}

/** resetAxisMaximum */
internal fun YAxis.鬚鷙爩爩鱅() = resetAxisMaximum()

/** lineWidth */
internal fun LimitLine.簾齇癵(width: Float) {
    lineWidth = width
}

/** lineColor */
internal fun LimitLine.龘鷙(color: Int) {
    lineColor = color
}

/** animateX */
internal fun LineChart.竈爩(durationMillis: Int) = animateX(durationMillis)
