// Stand-in for PersianMaterialDateTimePicker (not served by any registry): a GregorianCalendar that also reads and sets the Jalali date.
package com.mohamadamin.persianmaterialdatetimepicker.utils;

import java.util.GregorianCalendar;
import java.util.Locale;

public class PersianCalendar extends GregorianCalendar {

    private int[] persian() {
        int gy = get(YEAR), gm = get(MONTH) + 1, gd = get(DAY_OF_MONTH);
        int[] gdm = {0, 31, 59, 90, 120, 151, 181, 212, 243, 273, 304, 334};
        int gy2 = gm > 2 ? gy + 1 : gy;
        int days = 355666 + 365 * gy + (gy2 + 3) / 4 - (gy2 + 99) / 100 + (gy2 + 399) / 400 + gd + gdm[gm - 1];
        int jy = -1595 + 33 * (days / 12053);
        days %= 12053;
        jy += 4 * (days / 1461);
        days %= 1461;
        if (days > 365) {
            jy += (days - 1) / 365;
            days = (days - 1) % 365;
        }
        if (days < 186)
            return new int[]{jy, 1 + days / 31, 1 + days % 31};
        return new int[]{jy, 7 + (days - 186) / 30, 1 + (days - 186) % 30};
    }

    public int getPersianYear() {
        return persian()[0];
    }

    public int getPersianMonth() {
        return persian()[1];
    }

    public int getPersianDay() {
        return persian()[2];
    }

    public void setPersianDate(int persianYear, int persianMonth, int persianDay) {
        int jy = persianYear + Math.floorDiv(persianMonth, 12) + 1595, jm = Math.floorMod(persianMonth, 12) + 1;
        int days = -355668 + 365 * jy + (jy / 33) * 8 + ((jy % 33) + 3) / 4 + persianDay + (jm < 7 ? (jm - 1) * 31 : (jm - 7) * 30 + 186);
        int gy = 400 * (days / 146097);
        days %= 146097;
        if (days > 36524) {
            gy += 100 * (--days / 36524);
            days %= 36524;
            if (days >= 365)
                days++;
        }
        gy += 4 * (days / 1461);
        days %= 1461;
        if (days > 365) {
            gy += (days - 1) / 365;
            days = (days - 1) % 365;
        }
        set(gy, JANUARY, days + 1);
    }

    public String getPersianShortDate() {
        int[] p = persian();
        return String.format(Locale.US, "%d/%02d/%02d", p[0], p[1], p[2]);
    }
}
