/*
 * Binds each Date in the list to one calendar row. The row shows the year, month, day and weekday
 * from DayInfo, and the lunar month and day, year, month and day names, zodiac and almanac fields
 * from LunarCalendar. Its text colors depend on the day type, and a label gives how far the date
 * lies from today. All work happens in convert, which reads only the bound Date and the current
 * clock, so rows share no state.
 */
package app.bill.adapter

import android.graphics.Color
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.rs.account.ben.R
import com.rs.account.ben.util.DateUtil
import app.calendar.core.DayInfo
import app.calendar.core.LunarCalendar
import java.text.SimpleDateFormat
import java.util.Date

class CalendarDateAdapter : BaseQuickAdapter<Date, BaseViewHolder>(R.layout.massge_item) {

    override fun convert(helper: BaseViewHolder, item: Date) {
        val info = DayInfo.fromDate(item)
        helper.setText(R.id.tv_date1, "${info.year}.${info.month}")
        helper.setText(R.id.tv_date2, "${info.day}")
        helper.setText(R.id.tv_date3, "周${info.getWeekName()}")

        val lunar = LunarCalendar.fromDate(item)
        helper.setText(R.id.tv_date4, "${lunar.lunarMonthName}月${lunar.lunarDayName}")
        helper.setText(R.id.tv_date5, "${lunar.yearGanZhi}年 ${lunar.monthGanZhi}月 ${lunar.dayGanZhi}日【属${lunar.zodiac}】")
        helper.setText(R.id.tv_date6, "值神: ${lunar.zhiShen}  十二神: ${lunar.jianChu}日")
        helper.setText(R.id.tv_date7, "星宿: ${lunar.xingXiuStar}${lunar.xingXiuElement}${lunar.xingXiuAnimal}宿星")

        //内容颜色
        if (info.dayType == 0 || info.dayType == 6){
            // Both branches set all three views, so a recycled row never keeps the previous date's
            // colors. dayType 0 or 6 gets one shared color; any other value gets a second color,
            // with tv_date3 given a third.
            helper.setTextColor(R.id.tv_date1, Color.parseColor("#BE4943"))
            helper.setTextColor(R.id.tv_date2, Color.parseColor("#BE4943"))
            helper.setTextColor(R.id.tv_date3, Color.parseColor("#BE4943"))
        }else{
            helper.setTextColor(R.id.tv_date1, Color.parseColor("#282828"))
            helper.setTextColor(R.id.tv_date2, Color.parseColor("#282828"))
            helper.setTextColor(R.id.tv_date3, Color.parseColor("#989898"))
        }

        // Today is formatted with a yyyy-MM-dd pattern and parsed back with the same pattern, so
        // the start date has no time of day. The SimpleDateFormat is built on every bind and uses
        // the default locale.
        val tSimpleDateFormat = SimpleDateFormat("yyyy-MM-dd")
        val today = DateUtil.toLocaleString(Date(), "yyyy-MM-dd")
        val intervalDaysByDate = DateUtil.getIntervalDaysByDate(tSimpleDateFormat.parse(today), item)
        // Every integer falls into exactly one branch, and each branch sets tv_date8, so recycled
        // rows are always overwritten. For example, an interval of 5 shows "5天后", 1 shows "明天",
        // and a negative interval shows an empty label.
        if (intervalDaysByDate < 0) {
            helper.setText(R.id.tv_date8, "")
        } else if (intervalDaysByDate == 0) {
            helper.setText(R.id.tv_date8, "今天")
        } else if (intervalDaysByDate == 1) {
            helper.setText(R.id.tv_date8, "明天")
        } else if (intervalDaysByDate == 2) {
            helper.setText(R.id.tv_date8, "后天")
        } else if (intervalDaysByDate > 2) {
            helper.setText(R.id.tv_date8, "${intervalDaysByDate}天后")
        }

    }
}
