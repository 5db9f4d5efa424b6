// Stand-in for PersianMaterialDateTimePicker (not served by any registry): a dialog picking a Jalali year, month (0-11) and day.
package com.mohamadamin.persianmaterialdatetimepicker.date;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

import com.mohamadamin.persianmaterialdatetimepicker.utils.PersianCalendar;

/**
 * Unlike the library's calendar-style dialog, this stub shows a plain AlertDialog with three
 * number pickers, with days limited by month and leap year.
 */
public class DatePickerDialog extends DialogFragment {
    private static final String[] MONTHS = {"فروردین", "اردیبهشت", "خرداد", "تیر", "مرداد", "شهریور",
            "مهر", "آبان", "آذر", "دی", "بهمن", "اسفند"};
    private OnDateSetListener listener;
    private int year, month, day, minYear = 1300, maxYear = 1500;
    private NumberPicker yearPicker, monthPicker, dayPicker;

    public interface OnDateSetListener {
        void onDateSet(DatePickerDialog view, int year, int monthOfYear, int dayOfMonth);
    }

    public static DatePickerDialog newInstance(OnDateSetListener listener, int year, int monthOfYear, int dayOfMonth) {
        DatePickerDialog dialog = new DatePickerDialog();
        dialog.listener = listener;
        dialog.year = year;
        dialog.month = monthOfYear;
        dialog.day = dayOfMonth;
        return dialog;
    }

    public void setYearRange(int startYear, int endYear) {
        minYear = startYear;
        maxYear = endYear;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        LinearLayout layout = new LinearLayout(getActivity());
        yearPicker = addPicker(layout, minYear, maxYear, year);
        monthPicker = addPicker(layout, 0, 11, month);
        monthPicker.setDisplayedValues(MONTHS);
        dayPicker = addPicker(layout, 1, 31, day);
        NumberPicker.OnValueChangeListener limitDays = new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                int m = monthPicker.getValue();
                PersianCalendar leap = new PersianCalendar();
                leap.setPersianDate(yearPicker.getValue(), 11, 30);
                dayPicker.setMaxValue(m < 6 ? 31 : m < 11 || leap.getPersianMonth() == 12 ? 30 : 29);
            }
        };
        yearPicker.setOnValueChangedListener(limitDays);
        monthPicker.setOnValueChangedListener(limitDays);
        limitDays.onValueChange(monthPicker, 0, 0);
        return new AlertDialog.Builder(getActivity())
                .setView(layout)
                .setPositiveButton("تایید", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int which) {
                        pick(yearPicker.getValue(), monthPicker.getValue(), dayPicker.getValue());
                    }
                })
                .setNegativeButton("انصراف", null)
                .create();
    }

    private NumberPicker addPicker(LinearLayout layout, int min, int max, int value) {
        NumberPicker picker = new NumberPicker(getActivity());
        picker.setMinValue(min);
        picker.setMaxValue(max);
        picker.setValue(Math.max(min, Math.min(max, value)));
        layout.addView(picker, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        return picker;
    }

    public void pick(int year, int monthOfYear, int dayOfMonth) {
        this.year = year;
        month = monthOfYear;
        day = dayOfMonth;
        if (listener != null)
            listener.onDateSet(this, year, monthOfYear, dayOfMonth);
        if (isAdded())
            dismiss();
    }
}
