/*
 * Sets FeedbackActivity's etFeedback to the view with id et_feedback when ButterKnife binds it,
 * and fails if that view is absent.
 */
package com.evvotec.rili.activity;

import android.view.View;

import butterknife.ButterKnife;

import com.evvotec.rili.R;

public class FeedbackActivity$$ViewBinder<T extends FeedbackActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.et_feedback, "field 'etFeedback'");
    target.etFeedback = finder.castView(view, R.id.et_feedback, "field 'etFeedback'");
  }

  @Override public void unbind(T target) {
    // Clears the reference on unbind so that the target no longer holds the view.
    target.etFeedback = null;
  }
}
