// Stand-in for the calendar library's CalendarView: a month grid or a week row of days.
package com.haibin.calendarview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * app:calendar_show_mode "week" shows one Monday-to-Sunday row, anything else a six-row month
 * grid starting on the Monday on or before the 1st. app:week_bar_view names a WeekBar subclass
 * with a (Context) constructor, shown above the days. A horizontal swipe of at least one column
 * pages by a week or a month; a tap selects a day. With app:calendar_cancel_select "true" a tap on
 * the selected day clears the selection (reported as null).
 */
public class CalendarView extends LinearLayout {

    public interface OnDateSelectedListener {
        void onDateSelected(Calendar calendar, boolean isClick);
    }

    public interface OnMonthChangeListener {
        void onMonthChange(int year, int month);
    }

    public interface OnWeekChangeListener {
        void onWeekChange(Calendar weekStart, Calendar weekEnd, int index);
    }

    private static final String NS = "http://schemas.android.com/apk/res-auto";

    private final boolean mWeekMode;
    private final boolean mCancelSelect;
    private final int mRows;
    private WeekBar mWeekBar;
    private final DaysView mDaysView;
    /** Monday of the shown week, or the 1st of the shown month. */
    private java.util.Calendar mPage;
    private List<Calendar> mDays;
    private Calendar mSelected;
    private final Map<Calendar, Calendar> mSchemes = new HashMap<>();
    private OnDateSelectedListener mDateListener;
    private OnMonthChangeListener mMonthListener;
    private OnWeekChangeListener mWeekListener;
    private boolean mInitialReported;

    /**
     * The library's CalendarView is a FrameLayout that pages its months and weeks itself. This
     * stub is a LinearLayout holding an optional week bar and one DaysView.
     */
    public CalendarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        // The library names its modes only_week_view, only_month_view and both_month_week_view.
        // Here only the literal "week" gives the one-row mode.
        mWeekMode = "week".equals(attrs.getAttributeValue(NS, "calendar_show_mode"));
        mRows = mWeekMode ? 1 : 6;
        mCancelSelect = "true".equals(attrs.getAttributeValue(NS, "calendar_cancel_select"));

        java.util.Calendar now = java.util.Calendar.getInstance();
        mSelected = day(now.get(java.util.Calendar.YEAR), now.get(java.util.Calendar.MONTH) + 1,
                now.get(java.util.Calendar.DAY_OF_MONTH));
        mPage = pageOf(mSelected);
        mDays = daysOf(mPage);

        String barClass = attrs.getAttributeValue(NS, "week_bar_view");
        if (barClass != null) {
            try {
                mWeekBar = (WeekBar) Class.forName(barClass, true, context.getClassLoader())
                        .getConstructor(Context.class).newInstance(context);
            } catch (Exception e) {
                throw new IllegalStateException("week_bar_view " + barClass, e);
            }
            addView(mWeekBar, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
            mWeekBar.onDateSelected(mSelected, false);
        }
        mDaysView = new DaysView(context);
        addView(mDaysView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    /**
     * The first listener set is told of the current selection (today unless changed) once.
     */
    public void setOnDateSelectedListener(OnDateSelectedListener listener) {
        mDateListener = listener;
        if (listener != null && !mInitialReported) {
            mInitialReported = true;
            if (mSelected != null) {
                listener.onDateSelected(mSelected, false);
            }
        }
    }

    public void setOnMonthChangeListener(OnMonthChangeListener listener) {
        mMonthListener = listener;
    }

    public void setOnWeekChangeListener(OnWeekChangeListener listener) {
        mWeekListener = listener;
    }

    /**
     * Marks each given day with its scheme: "width,height,radius" in pixels draws that rounded
     * rectangle in schemeColor below the number, any other text a small dot.
     */
    public void setSchemeDate(List<Calendar> schemeDates) {
        for (Calendar c : schemeDates) {
            mSchemes.put(c, c);
        }
        mDaysView.invalidate();
    }

    public void clearSchemeDate() {
        mSchemes.clear();
        mDaysView.invalidate();
    }

    /**
     * Shows the day's week or month and selects the day (reported with isClick false).
     */
    public void scrollToCalendar(int year, int month, int day) {
        select(day(year, month, day), false);
    }

    private void select(Calendar day, boolean isClick) {
        mSelected = day;
        java.util.Calendar page = pageOf(day);
        if (!page.equals(mPage)) {
            setPage(page);
        }
        mDaysView.invalidate();
        if (mWeekBar != null) {
            mWeekBar.onDateSelected(day, isClick);
        }
        if (mDateListener != null) {
            mDateListener.onDateSelected(day, isClick);
        }
    }

    private void onDayTapped(Calendar day) {
        if (mCancelSelect && day.equals(mSelected)) {
            mSelected = null;
            mDaysView.invalidate();
            if (mDateListener != null) {
                mDateListener.onDateSelected(null, true);
            }
        } else {
            select(day, true);
        }
    }

    private void setPage(java.util.Calendar page) {
        mPage = page;
        mDays = daysOf(page);
        mDaysView.invalidate();
        if (mWeekMode) {
            if (mWeekListener != null) {
                Calendar start = mDays.get(0);
                mWeekListener.onWeekChange(start, mDays.get(6),
                        Util.getWeekFromCalendarBetweenYearAndYear(start, 1971, 1) - 1);
            }
        } else if (mMonthListener != null) {
            mMonthListener.onMonthChange(page.get(java.util.Calendar.YEAR), page.get(java.util.Calendar.MONTH) + 1);
        }
    }

    /** The page dir (-1 or 1) pages away from page. */
    private java.util.Calendar shift(java.util.Calendar page, int dir) {
        java.util.Calendar c = (java.util.Calendar) page.clone();
        if (mWeekMode) {
            c.add(java.util.Calendar.DAY_OF_MONTH, 7 * dir);
        } else {
            c.add(java.util.Calendar.MONTH, dir);
        }
        return c;
    }

    private java.util.Calendar pageOf(Calendar day) {
        java.util.Calendar c = new GregorianCalendar(day.getYear(), day.getMonth() - 1, day.getDay());
        if (mWeekMode) {
            c.add(java.util.Calendar.DAY_OF_MONTH, -daysFromMonday(c));
        } else {
            c.set(java.util.Calendar.DAY_OF_MONTH, 1);
        }
        return c;
    }

    /** The 7 (week) or 42 (month) days shown for page. */
    private List<Calendar> daysOf(java.util.Calendar page) {
        java.util.Calendar c = (java.util.Calendar) page.clone();
        c.add(java.util.Calendar.DAY_OF_MONTH, -daysFromMonday(c));
        List<Calendar> days = new ArrayList<>();
        for (int i = 0; i < mRows * 7; i++) {
            days.add(day(c.get(java.util.Calendar.YEAR), c.get(java.util.Calendar.MONTH) + 1,
                    c.get(java.util.Calendar.DAY_OF_MONTH)));
            c.add(java.util.Calendar.DAY_OF_MONTH, 1);
        }
        return days;
    }

    /**
     * Weeks always start on Monday here. The library starts them on Sunday unless week_start_with
     * says otherwise, and this stub ignores that attribute.
     */
    private static int daysFromMonday(java.util.Calendar c) {
        return (c.get(java.util.Calendar.DAY_OF_WEEK) + 5) % 7;
    }

    private static Calendar day(int year, int month, int dayOfMonth) {
        Calendar day = new Calendar();
        day.setYear(year);
        day.setMonth(month);
        day.setDay(dayOfMonth);
        java.util.Calendar now = java.util.Calendar.getInstance();
        day.setCurrentDay(year == now.get(java.util.Calendar.YEAR)
                && month == now.get(java.util.Calendar.MONTH) + 1
                && dayOfMonth == now.get(java.util.Calendar.DAY_OF_MONTH));
        return day;
    }

    /**
     * Draws the days in 7 equal columns and mRows equal rows of its own size, and takes the taps
     * and swipes.
     */
    private class DaysView extends View {

        private final float mDensity;
        private final int mTouchSlop;
        private final Paint mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final Paint mFillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final RectF mRect = new RectF();
        private float mDownX, mDownY;
        private float mDragX;
        private boolean mDragging;

        DaysView(Context context) {
            super(context);
            mDensity = getResources().getDisplayMetrics().density;
            mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
            mTextPaint.setTextAlign(Paint.Align.CENTER);
            mTextPaint.setTextSize(15 * getResources().getDisplayMetrics().scaledDensity);
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            int width = getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec);
            int height = resolveSize((int) (44 * mDensity) * mRows, heightMeasureSpec);
            setMeasuredDimension(width, height);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            drawPage(canvas, mPage, mDays, mDragX);
            if (mDragX != 0) {
                int dir = mDragX < 0 ? 1 : -1;
                java.util.Calendar next = shift(mPage, dir);
                drawPage(canvas, next, daysOf(next), mDragX + dir * getWidth());
            }
        }

        /**
         * The library hands drawing to the MonthView and WeekView subclasses named by
         * app:month_view and app:week_view. This stub ignores those attributes and draws the
         * numbers, the selection circle and the schemes itself in fixed colours.
         */
        private void drawPage(Canvas canvas, java.util.Calendar page, List<Calendar> days, float offsetX) {
            float cellW = getWidth() / 7f;
            float cellH = getHeight() / (float) mRows;
            float radius = Math.min(cellW, cellH) * 0.4f;
            int month = page.get(java.util.Calendar.MONTH) + 1;
            for (int i = 0; i < days.size(); i++) {
                Calendar day = days.get(i);
                float cx = offsetX + (i % 7 + 0.5f) * cellW;
                float cy = (i / 7 + 0.45f) * cellH;
                boolean selected = day.equals(mSelected);
                if (selected) {
                    mFillPaint.setColor(Color.parseColor("#E2723D"));
                    canvas.drawCircle(cx, cy, radius, mFillPaint);
                }
                int color;
                if (selected) {
                    color = Color.WHITE;
                } else if (day.isCurrentDay()) {
                    color = Color.parseColor("#ED001D");
                } else if (!mWeekMode && day.getMonth() != month) {
                    color = Color.parseColor("#B4B4B4");
                } else {
                    color = Color.parseColor("#333333");
                }
                mTextPaint.setColor(color);
                mTextPaint.setTypeface(day.isCurrentDay() ? Typeface.DEFAULT_BOLD : Typeface.DEFAULT);
                Paint.FontMetrics fm = mTextPaint.getFontMetrics();
                canvas.drawText(String.valueOf(day.getDay()), cx, cy - (fm.ascent + fm.descent) / 2, mTextPaint);

                Calendar scheme = mSchemes.get(day);
                if (scheme != null) {
                    drawScheme(canvas, scheme, cx, cy + radius + 2 * mDensity);
                }
            }
        }

        /** The marker centred on cx, its top at top. */
        private void drawScheme(Canvas canvas, Calendar scheme, float cx, float top) {
            float w = 4 * mDensity, h = 4 * mDensity, r = 2 * mDensity;
            try {
                String[] parts = scheme.getScheme().split(",");
                w = Float.parseFloat(parts[0]);
                h = Float.parseFloat(parts[1]);
                r = Float.parseFloat(parts[2]);
            } catch (RuntimeException ignored) {
                // not "width,height,radius": the default dot
            }
            mFillPaint.setColor(scheme.getSchemeColor());
            mRect.set(cx - w / 2, top, cx + w / 2, top + h);
            canvas.drawRoundRect(mRect, r, r, mFillPaint);
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            float dx = event.getX() - mDownX;
            float dy = event.getY() - mDownY;
            switch (event.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    mDownX = event.getX();
                    mDownY = event.getY();
                    mDragging = false;
                    return true;
                case MotionEvent.ACTION_MOVE:
                    if (!mDragging && Math.abs(dx) > mTouchSlop && Math.abs(dx) > Math.abs(dy)) {
                        mDragging = true;
                        getParent().requestDisallowInterceptTouchEvent(true);
                    }
                    if (mDragging) {
                        mDragX = dx;
                        invalidate();
                    }
                    return true;
                case MotionEvent.ACTION_UP:
                    mDragging = false;
                    mDragX = 0;
                    invalidate();
                    if (Math.abs(dx) > Math.abs(dy) && Math.abs(dx) >= getWidth() / 7f) {
                        setPage(shift(mPage, dx < 0 ? 1 : -1));
                    } else if (Math.abs(dx) <= mTouchSlop && Math.abs(dy) <= mTouchSlop) {
                        int col = Math.min(6, Math.max(0, (int) (event.getX() * 7 / getWidth())));
                        int row = Math.min(mRows - 1, Math.max(0, (int) (event.getY() * mRows / getHeight())));
                        onDayTapped(mDays.get(row * 7 + col));
                    }
                    return true;
                case MotionEvent.ACTION_CANCEL:
                    mDragging = false;
                    mDragX = 0;
                    invalidate();
                    return true;
            }
            return super.onTouchEvent(event);
        }
    }
}
