/*
 * Looks up each view that WeekFragment uses in the layout by id and stores it in the fragment's
 * matching field. Three of those views also get debounced click handlers that all call the one
 * onViewClicked method. unbind nulls every field again, so the fragment holds no views after its
 * view is destroyed.
 */
package com.evvotec.rili.fragment.tab;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.evvotec.rili.R;

/**
 * Bound for WeekFragment subtypes so the same code fills the fields for any subclass target.
 */
public class WeekFragment$$ViewBinder<T extends WeekFragment> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView reports the quoted description when the id is absent, so the text names
    // both the field and the click method that needed it.
    view = finder.findRequiredView(source, R.id.tv_wait, "field 'tvWait' and method 'onViewClicked'");
    target.tvWait = finder.castView(view, R.id.tv_wait, "field 'tvWait'");
    // The debouncing listener drops clicks that come right after one it has just passed on, so a
    // quick double tap does not run onViewClicked twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.tv_complete, "field 'tvComplete' and method 'onViewClicked'");
    target.tvComplete = finder.castView(view, R.id.tv_complete, "field 'tvComplete'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.iv_setting, "field 'ivSetting' and method 'onViewClicked'");
    target.ivSetting = finder.castView(view, R.id.iv_setting, "field 'ivSetting'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.rl_schedule_state, "field 'rlScheduleState'");
    target.rlScheduleState = finder.castView(view, R.id.rl_schedule_state, "field 'rlScheduleState'");
    view = finder.findRequiredView(source, R.id.calendarView, "field 'calendarView'");
    target.calendarView = finder.castView(view, R.id.calendarView, "field 'calendarView'");
    view = finder.findRequiredView(source, R.id.calendarLayout, "field 'calendarLayout'");
    target.calendarLayout = finder.castView(view, R.id.calendarLayout, "field 'calendarLayout'");
    view = finder.findRequiredView(source, R.id.lv_schedule, "field 'lvSchedule'");
    target.lvSchedule = finder.castView(view, R.id.lv_schedule, "field 'lvSchedule'");
    view = finder.findRequiredView(source, R.id.ll_content, "field 'llContent'");
    target.llContent = finder.castView(view, R.id.ll_content, "field 'llContent'");
    view = finder.findRequiredView(source, R.id.view_no_data_page, "field 'viewNoDataPage'");
    target.viewNoDataPage = finder.castView(view, R.id.view_no_data_page, "field 'viewNoDataPage'");
    // progress_bar is declared as a plain View, so the found view is stored directly without
    // castView.
    view = finder.findRequiredView(source, R.id.progress_bar, "field 'progress_bar'");
    target.progress_bar = view;
  }

  @Override
  public void unbind(T target) {
    // Once these are null, WeekFragment's changeData and progress handlers see null and return
    // early.
    target.tvWait = null;
    target.tvComplete = null;
    target.ivSetting = null;
    target.rlScheduleState = null;
    target.calendarView = null;
    target.calendarLayout = null;
    target.lvSchedule = null;
    target.llContent = null;
    target.viewNoDataPage = null;
    target.progress_bar = null;
  }
}
