/*
 * Connects a TomorrowFragment's layout views to its fields and routes clicks back to it. bind
 * looks up each required view by id in source, casts it and stores it on the target, and hooks the
 * three clickable views (tv_wait, tv_complete, iv_setting) to the one onViewClicked method. unbind
 * clears the same nine fields. The fragment's null checks on tvWait, viewNoDataPage and
 * progress_bar depend on unbind having run.
 */
package com.evvotec.rili.fragment.tab;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.evvotec.rili.R;

public class TomorrowFragment$$ViewBinder<T extends TomorrowFragment> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    // One local variable is reused for every lookup, so each listener must be attached before view
    // is reassigned.
    View view;
    // findRequiredView throws if the id is absent from source, and the quoted text names the field
    // in that error.
    view = finder.findRequiredView(source, R.id.tv_wait, "field 'tvWait' and method 'onViewClicked'");
    target.tvWait = finder.castView(view, R.id.tv_wait, "field 'tvWait'");
    // The debouncing listener ignores further clicks until the current one has been handled, so a
    // double tap does not run onViewClicked twice.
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
    view = finder.findRequiredView(source, R.id.progress_bar, "field 'progress_bar'");
    // progress_bar is declared as a plain View, so no cast is needed.
    target.progress_bar = view;
  }

  @Override
  public void unbind(T target) {
    // Clearing the fields stops the fragment from holding views after its view is destroyed.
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
