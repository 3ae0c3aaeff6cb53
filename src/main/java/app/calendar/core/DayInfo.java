package app.calendar.core;

import com.nlf.calendar.Solar;

import java.util.Calendar;
import java.util.Date;

/** The Gregorian year, month (1-12), day and weekday of a date in the device's time zone. */
public class DayInfo {
    /**
     * Uses the time zone and locale of the moment it is built; later device changes are not
     * followed.
     */
    private final Calendar calendar = Calendar.getInstance();

    public DayInfo(Date date) {
        calendar.setTime(date);
    }

    public static DayInfo fromDate(Date date) {
        return new DayInfo(date);
    }

    public int getYear() { return calendar.get(Calendar.YEAR); }
    /**
     * Calendar.MONTH is 0-based, so January gives 1.
     */
    public int getMonth() { return calendar.get(Calendar.MONTH) + 1; }
    public int getDay() { return calendar.get(Calendar.DAY_OF_MONTH); }
    /** 0 = Sunday .. 6 = Saturday. */
    public int getDayType() { return calendar.get(Calendar.DAY_OF_WEEK) - 1; }
    /**
     * Goes through year, month and day only, so the time of day never matters.
     */
    public String getWeekName() { return Solar.fromYmd(getYear(), getMonth(), getDay()).getWeekInChinese(); }
}
