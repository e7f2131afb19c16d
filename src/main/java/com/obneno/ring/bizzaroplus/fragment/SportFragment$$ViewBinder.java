/*
 * Binds a SportFragment's view fields and click handling to a view hierarchy, and later undoes
 * that binding. bind creates an InnerUnbinder. Its constructor looks up each view by resource id
 * through the Finder, casts it to the field's type and stores it on the target. It also attaches
 * debounced click listeners to the sync icon and the frame, and both forward to target.onClick.
 * The unbinder keeps the target and those two clickable views so that unbind can null every field,
 * detach both listeners and then release the target, and it allows that only once per binding.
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

/**
 * The binding machinery calls this with the fragment and the source to search; source is passed to
 * the Finder untouched.
 */
public class SportFragment$$ViewBinder<T extends SportFragment> implements ViewBinder<T> {
  @Override
  public Unbinder bind(Finder finder, T target, Object source) {
    // Each call returns a fresh unbinder and does all lookups in its constructor, so a required
    // view that cannot be found makes the Finder throw during this call rather than later.
    return new InnerUnbinder<>(target, finder, source);
  }

  /**
   * Holds what unbind needs: the target while bound, and the two views that received click
   * listeners.
   */
  protected static class InnerUnbinder<T extends SportFragment> implements Unbinder {
    /**
     * Non-null while bound; unbind sets it to null, and that is how a second unbind is detected.
     */
    protected T target;

    /**
     * The sync icon's view, kept only so unbind can remove its listener.
     */
    private View view2131230868;

    /**
     * The frame's view, kept for the same reason.
     */
    private View view2131230823;

    protected InnerUnbinder(final T target, Finder finder, Object source) {
      this.target = target;

      // Scratch reference reused for the two views that need both a field and a click listener.
      View view;
      target.tvTime = finder.findRequiredViewAsType(source, R.id.tv_time, "field 'tvTime'", TextView.class);
      // This uses findRequiredView and then castView rather than findRequiredViewAsType, because
      // the raw view is needed afterwards to attach the listener. The description names both the
      // field and the method for the error message.
      view = finder.findRequiredView(source, R.id.iv_sync, "field 'ivSync' and method 'onClick'");
      target.ivSync = finder.castView(view, R.id.iv_sync, "field 'ivSync'");
      view2131230868 = view;
      // The debouncing listener ignores a repeat tap that comes before its posted re-enable runs,
      // so a quick double tap reaches onClick once.
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View p0) {
          // Both clickable views call the same method, and SportFragment.onClick tells them apart
          // by view id.
          target.onClick(p0);
        }
      });
      target.tvSportLevel = finder.findRequiredViewAsType(source, R.id.tv_level, "field 'tvSportLevel'", TextView.class);
      target.ivLocation = finder.findRequiredViewAsType(source, R.id.iv_center_left, "field 'ivLocation'", ImageView.class);
      target.tvWeekDistance = finder.findRequiredViewAsType(source, R.id.tv_center_left, "field 'tvWeekDistance'", TextView.class);
      target.ivStep = finder.findRequiredViewAsType(source, R.id.iv_center_right, "field 'ivStep'", ImageView.class);
      target.tvWeekSteps = finder.findRequiredViewAsType(source, R.id.tv_center_right, "field 'tvWeekSteps'", TextView.class);
      target.ivKm = finder.findRequiredViewAsType(source, R.id.iv_bottom_left, "field 'ivKm'", ImageView.class);
      target.tvDistance = finder.findRequiredViewAsType(source, R.id.tv_bottom_left_num, "field 'tvDistance'", TextView.class);
      target.tvDistanceDes = finder.findRequiredViewAsType(source, R.id.tv_bottom_bottom_des, "field 'tvDistanceDes'", TextView.class);
      target.ivEnergy = finder.findRequiredViewAsType(source, R.id.iv_bottom_center, "field 'ivEnergy'", ImageView.class);
      target.tvCalorie = finder.findRequiredViewAsType(source, R.id.tv_bottom_center_num, "field 'tvCalorie'", TextView.class);
      target.tvEnergyDes = finder.findRequiredViewAsType(source, R.id.tv_bottom_center_des, "field 'tvEnergyDes'", TextView.class);
      target.ivLevel = finder.findRequiredViewAsType(source, R.id.iv_bottom_right, "field 'ivLevel'", ImageView.class);
      target.tvLevel = finder.findRequiredViewAsType(source, R.id.tv_bottom_right_num, "field 'tvLevel'", TextView.class);
      target.tvLevelDes = finder.findRequiredViewAsType(source, R.id.tv_bottom_right_des, "field 'tvLevelDes'", TextView.class);
      target.ivBottomFlag = finder.findRequiredViewAsType(source, R.id.iv_bottom_flag, "field 'ivBottomFlag'", ImageView.class);
      target.tvBottomDes = finder.findRequiredViewAsType(source, R.id.tv_bottom_des, "field 'tvBottomDes'", TextView.class);
      target.tvSteps = finder.findRequiredViewAsType(source, R.id.tv_count, "field 'tvSteps'", TextView.class);
      target.tvCountDes = finder.findRequiredViewAsType(source, R.id.tv_count_des, "field 'tvCountDes'", TextView.class);
      target.ivCount = finder.findRequiredViewAsType(source, R.id.iv_count, "field 'ivCount'", ImageView.class);
      target.progressBarSmall = finder.findRequiredViewAsType(source, R.id.progressBar_small, "field 'progressBarSmall'", CircleProgressBar.class);
      target.progressBarLarge = finder.findRequiredViewAsType(source, R.id.circleProgressBar_large, "field 'progressBarLarge'", CircleProgressBar.class);
      target.llBottom = finder.findRequiredViewAsType(source, R.id.ll_bottom, "field 'llBottom'", LinearLayout.class);
      target.llWarning = finder.findRequiredViewAsType(source, R.id.ll_wanring, "field 'llWarning'", LinearLayout.class);
      // This is the second view bound to both a field and onClick, and it is handled the same way
      // as ivSync above.
      view = finder.findRequiredView(source, R.id.frame, "field 'frame' and method 'onClick'");
      target.frame = finder.castView(view, R.id.frame, "field 'frame'");
      view2131230823 = view;
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View p0) {
          target.onClick(p0);
        }
      });
      target.tvUnit = finder.findRequiredViewAsType(source, R.id.tv_bottom_left_num_unit, "field 'tvUnit'", TextView.class);
      target.recyclerView = finder.findRequiredViewAsType(source, R.id.recyclerView, "field 'recyclerView'", RecyclerView.class);
    }

    @Override
    public void unbind() {
      // Copied to a local so that the null check and the clearing use one reference.
      T target = this.target;
      // unbind is one-shot: a second call finds target null and throws.
      if (target == null) throw new IllegalStateException("Bindings already cleared.");

      // Every bound field is cleared, so the fragment holds no view references after unbinding.
      target.tvTime = null;
      target.ivSync = null;
      target.tvSportLevel = null;
      target.ivLocation = null;
      target.tvWeekDistance = null;
      target.ivStep = null;
      target.tvWeekSteps = null;
      target.ivKm = null;
      target.tvDistance = null;
      target.tvDistanceDes = null;
      target.ivEnergy = null;
      target.tvCalorie = null;
      target.tvEnergyDes = null;
      target.ivLevel = null;
      target.tvLevel = null;
      target.tvLevelDes = null;
      target.ivBottomFlag = null;
      target.tvBottomDes = null;
      target.tvSteps = null;
      target.tvCountDes = null;
      target.ivCount = null;
      target.progressBarSmall = null;
      target.progressBarLarge = null;
      target.llBottom = null;
      target.llWarning = null;
      target.frame = null;
      target.tvUnit = null;
      target.recyclerView = null;

      // Listeners are detached before the references are dropped, so these views no longer call
      // back into the fragment.
      view2131230868.setOnClickListener(null);
      view2131230868 = null;
      view2131230823.setOnClickListener(null);
      view2131230823 = null;

      // Cleared last, which marks the binding as released for the check at the top.
      this.target = null;
    }
  }
}
