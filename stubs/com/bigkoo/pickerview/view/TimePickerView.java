// Stand-in for the picker library's TimePickerView: a bottom dialog of date and time wheels.
package com.bigkoo.pickerview.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.bigkoo.pickerview.listener.OnTimeSelectChangeListener;
import com.bigkoo.pickerview.listener.OnTimeSelectListener;

import java.util.Calendar;

/**
 * One NumberPicker per shown column, tagged "year", "month" (1-12), "day", "hour", "minute",
 * "second". The day is kept inside the range; hidden columns keep the given date's values.
 * "确定" dismisses and reports the time read from the wheels; "取消" only dismisses.
 */
public class TimePickerView extends Dialog {

    private static final String[] TAGS = {"year", "month", "day", "hour", "minute", "second"};
    private static final int[] FIELDS = {Calendar.YEAR, Calendar.MONTH, Calendar.DAY_OF_MONTH,
            Calendar.HOUR_OF_DAY, Calendar.MINUTE, Calendar.SECOND};

    private final NumberPicker[] mPickers = new NumberPicker[6];
    private final Calendar mBase;
    private final Calendar mStart;
    private final Calendar mEnd;
    private final OnTimeSelectChangeListener mChangeListener;

    /**
     * Unlike the picker library, whose TimePickerView is built from a PickerOptions object and is
     * not a Dialog, this stub takes every option as its own argument and is an android.app.Dialog
     * placed at the bottom of the window.
     */
    public TimePickerView(Context context, boolean[] type, Calendar date, Calendar start, Calendar end,
                          final OnTimeSelectListener selectListener, OnTimeSelectChangeListener changeListener) {
        super(context);
        mStart = start;
        mEnd = end;
        mChangeListener = changeListener;
        mBase = (Calendar) (date != null ? date : Calendar.getInstance()).clone();
        clamp(mBase);

        float density = context.getResources().getDisplayMetrics().density;
        int padding = (int) (16 * density);
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(Color.WHITE);

        LinearLayout bar = new LinearLayout(context);
        TextView cancel = new TextView(context);
        cancel.setText("取消");
        cancel.setPadding(padding, padding, padding, padding);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        TextView confirm = new TextView(context);
        confirm.setText("确定");
        confirm.setTextColor(Color.parseColor("#E2723D"));
        confirm.setPadding(padding, padding, padding, padding);
        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if (selectListener != null) {
                    selectListener.onTimeSelect(current().getTime(), v);
                }
            }
        });
        bar.addView(cancel);
        bar.addView(new View(context), new LinearLayout.LayoutParams(0, 1, 1));
        bar.addView(confirm);
        root.addView(bar);

        LinearLayout wheels = new LinearLayout(context);
        NumberPicker.OnValueChangeListener onChange = new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                Calendar c = current();
                showValues(c);
                if (mChangeListener != null) {
                    mChangeListener.onTimeSelectChanged(c.getTime());
                }
            }
        };
        for (int i = 0; i < 6; i++) {
            if (i < type.length && type[i]) {
                NumberPicker p = new NumberPicker(context);
                p.setTag(TAGS[i]);
                p.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
                wheels.addView(p, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
                mPickers[i] = p;
            }
        }
        setRanges();
        showValues(mBase);
        for (NumberPicker p : mPickers) {
            if (p != null) {
                p.setOnValueChangedListener(onChange);
            }
        }
        root.addView(wheels);

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(root);
        getWindow().setGravity(Gravity.BOTTOM);
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    private void setRanges() {
        int year = mBase.get(Calendar.YEAR);
        int[] min = {mStart != null ? mStart.get(Calendar.YEAR) : year - 100, 1, 1, 0, 0, 0};
        int[] max = {mEnd != null ? mEnd.get(Calendar.YEAR) : year + 100, 12, 31, 23, 59, 59};
        for (int i = 0; i < 6; i++) {
            if (mPickers[i] != null) {
                mPickers[i].setMinValue(min[i]);
                mPickers[i].setMaxValue(max[i]);
            }
        }
        if (mPickers[0] != null) {
            mPickers[0].setWrapSelectorWheel(false);
        }
    }

    /** Puts c on the wheels; the day wheel ends at the last day of c's month. */
    private void showValues(Calendar c) {
        if (mPickers[2] != null) {
            mPickers[2].setMaxValue(c.getActualMaximum(Calendar.DAY_OF_MONTH));
        }
        for (int i = 0; i < 6; i++) {
            if (mPickers[i] != null) {
                mPickers[i].setValue(c.get(FIELDS[i]) + (i == 1 ? 1 : 0));
            }
        }
    }

    /** The given date with the shown columns read from the wheels, kept inside the range. */
    private Calendar current() {
        Calendar c = (Calendar) mBase.clone();
        int day = mPickers[2] != null ? mPickers[2].getValue() : c.get(Calendar.DAY_OF_MONTH);
        // the day goes last, so that 31 in a shorter month becomes its last day
        c.set(Calendar.DAY_OF_MONTH, 1);
        if (mPickers[0] != null) {
            c.set(Calendar.YEAR, mPickers[0].getValue());
        }
        if (mPickers[1] != null) {
            c.set(Calendar.MONTH, mPickers[1].getValue() - 1);
        }
        c.set(Calendar.DAY_OF_MONTH, Math.min(day, c.getActualMaximum(Calendar.DAY_OF_MONTH)));
        for (int i = 3; i < 6; i++) {
            if (mPickers[i] != null) {
                c.set(FIELDS[i], mPickers[i].getValue());
            }
        }
        clamp(c);
        return c;
    }

    /**
     * The range limits the days only: on its first and last day every time of day can be picked,
     * which is why the callers check the picked time themselves.
     */
    private void clamp(Calendar c) {
        if (mStart != null && dayOf(c) < dayOf(mStart)) {
            c.setTimeInMillis(mStart.getTimeInMillis());
        }
        if (mEnd != null && dayOf(c) > dayOf(mEnd)) {
            c.setTimeInMillis(mEnd.getTimeInMillis());
        }
    }

    private static int dayOf(Calendar c) {
        return c.get(Calendar.YEAR) * 10000 + c.get(Calendar.MONTH) * 100 + c.get(Calendar.DAY_OF_MONTH);
    }
}
