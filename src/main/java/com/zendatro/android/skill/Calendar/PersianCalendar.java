/*
 * Converts a Jalali date to a GregorianCalendar through the date-picker library's Persian
 * calendar, holding one instance whose date is set first and read afterwards.
 */
package com.zendatro.android.skill.Calendar;

import java.util.Calendar;
import java.util.GregorianCalendar;

public class PersianCalendar {

    private final com.mohamadamin.persianmaterialdatetimepicker.utils.PersianCalendar calendar =
            new com.mohamadamin.persianmaterialdatetimepicker.utils.PersianCalendar();

    public void setPersainCalendarWithJalali(int year, int month, int day) {
        // The caller's month is 1-based while the library's is 0-based, e.g. month 1 is passed as
        // 0.
        calendar.setPersianDate(year, month - 1, day);
    }

    public GregorianCalendar getGregorianCalendar() {
        GregorianCalendar g = new GregorianCalendar();
        // clear drops the current time, so the result is midnight of the converted day.
        g.clear();
        g.set(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
        return g;
    }
}
