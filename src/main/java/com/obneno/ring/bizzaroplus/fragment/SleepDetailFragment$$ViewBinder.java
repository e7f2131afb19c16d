/*
 * Butter Knife binder for SleepDetailFragment. It fills the title, bar chart and totals fields and
 * sends clicks on the back row to onClick(View). The back row is the only view with a listener, so
 * it is the one view InnerUnbinder keeps. unbind nulls the three fields, detaches that listener
 * and throws if called twice.
 */
package com.obneno.ring.bizzaroplus.fragment;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.github.mikephil.charting.charts.BarChart;
import com.obneno.ring.bizzaroplus.R;

public class SleepDetailFragment$$ViewBinder<T extends SleepDetailFragment> implements ViewBinder<T> {
  @Override
  public Unbinder bind(Finder finder, T target, Object source) {
    return new InnerUnbinder<>(target, finder, source);
  }

  protected static class InnerUnbinder<T extends SleepDetailFragment> implements Unbinder {
    protected T target;

    private View llBackView;

    protected InnerUnbinder(final T target, Finder finder, Object source) {
      this.target = target;

      View view;
      target.tvTitle = finder.findRequiredViewAsType(source, R.id.tv_title, "field 'tvTitle'", TextView.class);
      target.barChart = finder.findRequiredViewAsType(source, R.id.bar_chart, "field 'barChart'", BarChart.class);
      // The field is named tvTotals but reads R.id.tv_sleep_totals, so renaming either one means
      // updating this line.
      target.tvTotals = finder.findRequiredViewAsType(source, R.id.tv_sleep_totals, "field 'tvTotals'", TextView.class);
      view = finder.findRequiredView(source, R.id.ll_back, "method 'onClick'");
      llBackView = view;
      // Debounced, so repeat taps arriving before the next frame are ignored.
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View p0) {
          target.onClick(p0);
        }
      });
    }

    @Override
    public void unbind() {
      T target = this.target;
      // Rejects a second unbind, since target is nulled at the end of the first.
      if (target == null) throw new IllegalStateException("Bindings already cleared.");

      target.tvTitle = null;
      target.barChart = null;
      target.tvTotals = null;

      llBackView.setOnClickListener(null);
      llBackView = null;

      this.target = null;
    }
  }
}
