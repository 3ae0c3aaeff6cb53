package app.calendar.core;

import com.nlf.calendar.Lunar;
import com.nlf.calendar.Solar;

import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * The lunar date and almanac of one moment, read from the cn.6tail lunar library. The moment is
 * taken in the device's time zone (the library's own Date reading assumes UTC+8). Day members
 * describe the whole day; Hour members describe the two-hour period the moment falls in.
 */
public class LunarCalendar {
    /**
     * Fixed at construction: build a new instance for another moment, since nothing here follows
     * the clock.
     */
    private final Lunar lunar;

    public LunarCalendar(Date date) {
        Calendar c = Calendar.getInstance();
        c.setTime(date);
        // Calendar.MONTH is 0-based, hence the +1. Hour, minute and second are passed on so the
        // Hour members find the right two-hour period.
        lunar = Solar.fromYmdHms(c.get(Calendar.YEAR), c.get(Calendar.MONTH) + 1, c.get(Calendar.DAY_OF_MONTH),
                c.get(Calendar.HOUR_OF_DAY), c.get(Calendar.MINUTE), c.get(Calendar.SECOND)).getLunar();
    }

    public static LunarCalendar fromDate(Date date) {
        return new LunarCalendar(date);
    }

    /** Today as {year, month (1-12), day}. */
    public static int[] getToday() {
        // Same device time zone as the constructor, so it agrees with a LunarCalendar built from
        // the current time.
        Calendar c = Calendar.getInstance();
        return new int[]{c.get(Calendar.YEAR), c.get(Calendar.MONTH) + 1, c.get(Calendar.DAY_OF_MONTH)};
    }

    /** The lunar month and day of a Gregorian date, e.g. {"闰二月", "廿五"}. */
    public static String[] solarToLunar(int year, int month, int day) {
        // Built at midnight, so only the date matters here. The month gets "月" appended, unlike
        // getLunarMonthName.
        Lunar l = Solar.fromYmd(year, month, day).getLunar();
        return new String[]{l.getMonthInChinese() + "月", l.getDayInChinese()};
    }

    /**
     * Without the "月" suffix that solarToLunar adds.
     */
    public String getLunarMonthName() { return lunar.getMonthInChinese(); }
    public String getLunarDayName() { return lunar.getDayInChinese(); }
    /** The lunar year as a number. */
    public int getYearNumber() { return lunar.getYear(); }
    public String getYearGanZhi() { return lunar.getYearInGanZhi(); }
    public String getMonthGanZhi() { return lunar.getMonthInGanZhi(); }
    public String getDayGanZhi() { return lunar.getDayInGanZhi(); }
    public String getZodiac() { return lunar.getYearShengXiao(); }
    public String getWeekName() { return lunar.getWeekInChinese(); }
    /** 0 = Sunday .. 6 = Saturday. */
    public int getWeekOfDay() { return lunar.getWeek(); }

    public List<String> getYi() { return lunar.getDayYi(); }
    public List<String> getJi() { return lunar.getDayJi(); }
    public List<String> getJiShenYiQu() { return lunar.getDayJiShen(); }
    public List<String> getXiongShenYiJi() { return lunar.getDayXiongSha(); }
    /** The day's five-element sound (na yin), e.g. 金箔金. */
    public String getWuXing() { return lunar.getDayNaYin(); }
    public String getChongAnimal() { return lunar.getDayChongShengXiao(); }
    public String getShaDirection() { return lunar.getDaySha(); }
    public String getZhiShen() { return lunar.getDayTianShen(); }
    public String getXingXiuStar() { return lunar.getXiu(); }
    public String getXingXiuElement() { return lunar.getZheng(); }
    public String getXingXiuAnimal() { return lunar.getAnimal(); }
    public String getPengZuGan() { return lunar.getPengZuGan(); }
    public String getPengZuZhi() { return lunar.getPengZuZhi(); }
    public String getTaiShen() { return lunar.getDayPositionTai(); }
    public String getJianChu() { return lunar.getZhiXing(); }

    /**
     * Hour members depend on the time passed in. A moment at 00:00 falls in the same period as
     * 23:00 of the day before.
     */
    public String getHourGan() { return lunar.getTimeGan(); }
    /** The earthly branch naming the two-hour period, e.g. 子 for 23:00-00:59. */
    public String getHourZhi() { return lunar.getTimeZhi(); }
    /** "吉" or "凶". */
    public String getHourLuck() { return lunar.getTimeTianShenLuck(); }
    public String getHourChongAnimal() { return lunar.getTimeChongShengXiao(); }
    public String getHourChongZhi() { return lunar.getTimeChong(); }
    public String getHourChongStem() { return lunar.getTimeChongGan(); }
    public String getHourShaDirection() { return lunar.getTimeSha(); }
    public String getCaiShen() { return lunar.getTimePositionCaiDesc(); }
    public String getXiShen() { return lunar.getTimePositionXiDesc(); }
    public String getFuShen() { return lunar.getTimePositionFuDesc(); }
    public String getYangGui() { return lunar.getTimePositionYangGuiDesc(); }
    public List<String> getHourYi() { return lunar.getTimeYi(); }
    public List<String> getHourJi() { return lunar.getTimeJi(); }
}
