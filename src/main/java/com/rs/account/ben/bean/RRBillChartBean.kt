/*
 * Holds bill statistics for one bill type over a start and end date: totals as strings, amounts
 * per time slot, and each category's share of the total.
 */
package com.rs.account.ben.bean

class RRBillChartBean {
        var averageAmount: String? = null
        var billType: Int? = null
        var endDate: String? = null
        var startDate: String? = null
        var statisticsDataList: List<StatisticsDataList>? = null
        var totalAmount: String? = null
        var typeStatisticsList: List<TypeStatisticsList>? = null

        class StatisticsDataList {
            var index: String? = null
            var indexEndDate: String? = null
            var indexStartDate: String? = null
            /**
             * Defaults to an empty string rather than null, so readers get text without a null
             * check.
             */
            var statisticsAmount: String = ""
        }

        class TypeStatisticsList {
            var billName: String? = null
            var percentage: String? = null
            var ratio: Double? = null
            var totalAmount: String? = null
        }
    }
