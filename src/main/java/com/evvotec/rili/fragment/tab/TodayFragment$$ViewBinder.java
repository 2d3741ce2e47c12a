/*
 * Wires TodayFragment's view fields to views found by id in a source, and clears them again. bind
 * looks up each required view through the Finder and casts it to the field's type. For the three
 * clickable views it also attaches a debouncing listener that forwards to target.onViewClicked.
 * unbind sets every field back to null, so bind must run before any field is read and unbind ends
 * that period.
 */
package com.evvotec.rili.fragment.tab;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.evvotec.rili.R;

public class TodayFragment$$ViewBinder<T extends TodayFragment>
    implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // The description string is what the Finder reports when the id is missing; a required lookup
    // fails instead of handing back null.
    view = finder.findRequiredView(source, R.id.tv_wait, "field 'tvWait' and method 'onViewClicked'");
    target.tvWait = finder.castView(view, R.id.tv_wait, "field 'tvWait'");
    // The debouncing listener drops clicks that arrive while an earlier click is still being
    // dispatched, so a quick double tap reaches onViewClicked once.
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
    view = finder.findRequiredView(source, R.id.tv_select_time, "field 'tvSelectTime'");
    target.tvSelectTime = finder.castView(view, R.id.tv_select_time, "field 'tvSelectTime'");
    view = finder.findRequiredView(source, R.id.lv_schedule, "field 'lvSchedule'");
    target.lvSchedule = finder.castView(view, R.id.lv_schedule, "field 'lvSchedule'");
    view = finder.findRequiredView(source, R.id.ll_content, "field 'llContent'");
    target.llContent = finder.castView(view, R.id.ll_content, "field 'llContent'");
    view = finder.findRequiredView(source, R.id.view_no_data_page, "field 'viewNoDataPage'");
    target.viewNoDataPage = finder.castView(view, R.id.view_no_data_page, "field 'viewNoDataPage'");
    // progress_bar is declared as a plain View, so the found view is stored without a cast.
    view = finder.findRequiredView(source, R.id.progress_bar, "field 'progress_bar'");
    target.progress_bar = view;
  }

  @Override
  public void unbind(T target) {
    // Clearing the fields lets the fragment's null checks on tvWait, viewNoDataPage and
    // progress_bar tell that its view is gone.
    target.tvWait = null;
    target.tvComplete = null;
    target.ivSetting = null;
    target.rlScheduleState = null;
    target.tvSelectTime = null;
    target.lvSchedule = null;
    target.llContent = null;
    target.viewNoDataPage = null;
    target.progress_bar = null;
  }
}
