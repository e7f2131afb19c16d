/*
 * Binds SleepFragment's annotated view fields for Butter Knife. bind creates an InnerUnbinder
 * whose constructor finds each required view in source by resource ID and stores it in the
 * fragment. It also attaches debounced click listeners to the frame and sync views, and both
 * forward to the fragment's onClick. unbind reverses this by nulling every bound field and
 * detaching both listeners, and it may run only once per binding.
 */
package com.obneno.ring.bizzaroplus.fragment;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.dinuscxj.progressbar.CircleProgressBar;
import com.obneno.ring.bizzaroplus.R;

public class SleepFragment$$ViewBinder<T extends SleepFragment> implements ViewBinder<T> {
  @Override
  public Unbinder bind(final Finder finder, final T target, Object source) {
    // Each bind call creates its own unbinder, and that unbinder does all view lookups in its
    // constructor. The caller must keep the returned Unbinder and call unbind once, when the
    // fragment's view is torn down.
    return new InnerUnbinder<>(target, finder, source);
  }

  protected static class InnerUnbinder<T extends SleepFragment> implements Unbinder {
    protected T target;

    /**
     * The raw view is kept only so unbind can detach its click listener; the typed field on the
     * target is nulled separately.
     */
    private View ivSyncView;

    /**
     * Same role as ivSyncView, for the frame container.
     */
    private View frameView;

    protected InnerUnbinder(T target, Finder finder, Object source) {
      this.target = target;

      View view;
      // findRequiredViewAsType finds the view by ID inside source and casts it. If the ID is
      // absent or the view has the wrong type, it raises an error that names the quoted field, so
      // a mismatched layout fails at bind time.
      target.tvTime = finder.findRequiredViewAsType(source, R.id.tv_time, "field 'tvTime'", TextView.class);
      // Views that carry a click handler are first looked up as a plain View. The same object is
      // then cast into the field and also kept, so its listener can be attached now and detached
      // in unbind.
      view = finder.findRequiredView(source, R.id.iv_sync, "field 'ivSync' and method 'onClick'");
      target.ivSync = (ImageView) finder.castView(view, R.id.iv_sync, "field 'ivSync'");
      ivSyncView = view;
      // DebouncingOnClickListener drops rapid repeat clicks before calling doClick. Both clickable
      // views route to the one target.onClick, which tells them apart by view ID.
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View p0) {
          target.onClick(p0);
        }
      });
      target.pbLarge = finder.findRequiredViewAsType(source, R.id.circleProgressBar_large, "field 'pbLarge'", CircleProgressBar.class);
      target.pbSmall = finder.findRequiredViewAsType(source, R.id.progressBar_small, "field 'pbSmall'", CircleProgressBar.class);
      target.ivCount = finder.findRequiredViewAsType(source, R.id.iv_count, "field 'ivCount'", ImageView.class);
      target.tvCount = finder.findRequiredViewAsType(source, R.id.tv_count, "field 'tvCount'", TextView.class);
      target.tvCountDes = finder.findRequiredViewAsType(source, R.id.tv_count_des, "field 'tvCountDes'", TextView.class);
      target.tvLevel = finder.findRequiredViewAsType(source, R.id.tv_level, "field 'tvLevel'", TextView.class);
      target.ivSleepCount = finder.findRequiredViewAsType(source, R.id.iv_center_left, "field 'ivSleepCount'", ImageView.class);
      target.tvSleepCount = finder.findRequiredViewAsType(source, R.id.tv_center_left, "field 'tvSleepCount'", TextView.class);
      target.ivSleepQuality = finder.findRequiredViewAsType(source, R.id.iv_center_right, "field 'ivSleepQuality'", ImageView.class);
      target.tvSleepQuality = finder.findRequiredViewAsType(source, R.id.tv_center_right, "field 'tvSleepQuality'", TextView.class);
      target.ivDeepSleep = finder.findRequiredViewAsType(source, R.id.iv_bottom_left, "field 'ivDeepSleep'", ImageView.class);
      target.tvDeepSleep = finder.findRequiredViewAsType(source, R.id.tv_bottom_left_num, "field 'tvDeepSleep'", TextView.class);
      target.tvDeepSleepDes = finder.findRequiredViewAsType(source, R.id.tv_bottom_bottom_des, "field 'tvDeepSleepDes'", TextView.class);
      target.ivLowSleep = finder.findRequiredViewAsType(source, R.id.iv_bottom_center, "field 'ivLowSleep'", ImageView.class);
      target.tvLowSleep = finder.findRequiredViewAsType(source, R.id.tv_bottom_center_num, "field 'tvLowSleep'", TextView.class);
      target.tvLowSleepDes = finder.findRequiredViewAsType(source, R.id.tv_bottom_center_des, "field 'tvLowSleepDes'", TextView.class);
      target.ivAwake = finder.findRequiredViewAsType(source, R.id.iv_bottom_right, "field 'ivAwake'", ImageView.class);
      target.tvAwakeNum = finder.findRequiredViewAsType(source, R.id.tv_bottom_right_num, "field 'tvAwakeNum'", TextView.class);
      target.tvAwakeDes = finder.findRequiredViewAsType(source, R.id.tv_bottom_right_des, "field 'tvAwakeDes'", TextView.class);
      target.ivBottomFlag = finder.findRequiredViewAsType(source, R.id.iv_bottom_flag, "field 'ivBottomFlag'", ImageView.class);
      target.tvBottomDes = finder.findRequiredViewAsType(source, R.id.tv_bottom_des, "field 'tvBottomDes'", TextView.class);
      target.llBottom = finder.findRequiredViewAsType(source, R.id.ll_bottom, "field 'llBottom'", LinearLayout.class);
      target.llWarning = finder.findRequiredViewAsType(source, R.id.ll_wanring, "field 'llWarning'", LinearLayout.class);
      view = finder.findRequiredView(source, R.id.frame, "field 'frame' and method 'onClick'");
      target.frame = (FrameLayout) finder.castView(view, R.id.frame, "field 'frame'");
      frameView = view;
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View p0) {
          target.onClick(p0);
        }
      });
      target.recyclerView = finder.findRequiredViewAsType(source, R.id.recyclerView, "field 'recyclerView'", RecyclerView.class);
    }

    @Override
    public void unbind() {
      T target = this.target;
      // Bindings can be cleared only once: target is set to null at the end of the first call, so
      // a second unbind throws here.
      if (target == null) throw new IllegalStateException("Bindings already cleared.");

      // Once these fields are nulled, the fragment no longer holds its views. Fragment code that
      // runs later, such as an animation callback, has to check these fields for null.
      target.tvTime = null;
      target.ivSync = null;
      target.pbLarge = null;
      target.pbSmall = null;
      target.ivCount = null;
      target.tvCount = null;
      target.tvCountDes = null;
      target.tvLevel = null;
      target.ivSleepCount = null;
      target.tvSleepCount = null;
      target.ivSleepQuality = null;
      target.tvSleepQuality = null;
      target.ivDeepSleep = null;
      target.tvDeepSleep = null;
      target.tvDeepSleepDes = null;
      target.ivLowSleep = null;
      target.tvLowSleep = null;
      target.tvLowSleepDes = null;
      target.ivAwake = null;
      target.tvAwakeNum = null;
      target.tvAwakeDes = null;
      target.ivBottomFlag = null;
      target.tvBottomDes = null;
      target.llBottom = null;
      target.llWarning = null;
      target.frame = null;
      target.recyclerView = null;

      // Removing the listeners stops the anonymous listeners, which hold target, from tying the
      // fragment to these views.
      ivSyncView.setOnClickListener(null);
      ivSyncView = null;
      frameView.setOnClickListener(null);
      frameView = null;

      this.target = null;
    }
  }
}
