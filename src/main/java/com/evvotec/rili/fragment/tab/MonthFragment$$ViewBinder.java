/*
 * Binds each of MonthFragment's thirteen view fields to its view in the fragment's layout and
 * sends clicks on the wait, complete and setting views to onViewClicked. unbind sets the same
 * fields back to null once the layout is gone.
 */
package com.evvotec.rili.fragment.tab;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.evvotec.rili.R;

public class MonthFragment$$ViewBinder<T extends com.evvotec.rili.fragment.tab.MonthFragment> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.tv_wait, "field 'tvWait' and method 'onViewClicked'");
    target.tvWait = finder.castView(view, R.id.tv_wait, "field 'tvWait'");
    // All three click listeners forward the clicked view to the one onViewClicked, which branches
    // on the view id. The debouncing base class drops repeat clicks that arrive in quick
    // succession.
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
    // From here on the views are stored in fields only, with no click handling attached.
    view = finder.findRequiredView(source, R.id.rl_schedule_state, "field 'rlScheduleState'");
    target.rlScheduleState = finder.castView(view, R.id.rl_schedule_state, "field 'rlScheduleState'");
    view = finder.findRequiredView(source, R.id.calendarView_month, "field 'calendarViewMonth'");
    target.calendarViewMonth = finder.castView(view, R.id.calendarView_month, "field 'calendarViewMonth'");
    view = finder.findRequiredView(source, R.id.calendarLayout_month, "field 'calendarLayoutMonth'");
    target.calendarLayoutMonth = finder.castView(view, R.id.calendarLayout_month, "field 'calendarLayoutMonth'");
    view = finder.findRequiredView(source, R.id.rl_drag, "field 'rlDrag'");
    target.rlDrag = finder.castView(view, R.id.rl_drag, "field 'rlDrag'");
    view = finder.findRequiredView(source, R.id.iv_drag_line, "field 'iv_drag_line'");
    target.iv_drag_line = finder.castView(view, R.id.iv_drag_line, "field 'iv_drag_line'");
    view = finder.findRequiredView(source, R.id.lv_schedule_month, "field 'lvScheduleMonth'");
    target.lvScheduleMonth = finder.castView(view, R.id.lv_schedule_month, "field 'lvScheduleMonth'");
    view = finder.findRequiredView(source, R.id.dl_month, "field 'dlMonth'");
    target.dlMonth = finder.castView(view, R.id.dl_month, "field 'dlMonth'");
    view = finder.findRequiredView(source, R.id.ll_content, "field 'llContent'");
    target.llContent = finder.castView(view, R.id.ll_content, "field 'llContent'");
    view = finder.findRequiredView(source, R.id.view_no_data_page, "field 'viewNoDataPage'");
    target.viewNoDataPage = finder.castView(view, R.id.view_no_data_page, "field 'viewNoDataPage'");
    // progress_bar is declared as a plain View, so the found view is stored without a castView
    // narrowing.
    view = finder.findRequiredView(source, R.id.progress_bar, "field 'progress_bar'");
    target.progress_bar = view;
  }

  @Override
  public void unbind(T target) {
    target.tvWait = null;
    target.tvComplete = null;
    target.ivSetting = null;
    target.rlScheduleState = null;
    target.calendarViewMonth = null;
    target.calendarLayoutMonth = null;
    target.rlDrag = null;
    target.iv_drag_line = null;
    target.lvScheduleMonth = null;
    target.dlMonth = null;
    target.llContent = null;
    target.viewNoDataPage = null;
    target.progress_bar = null;
  }
}
