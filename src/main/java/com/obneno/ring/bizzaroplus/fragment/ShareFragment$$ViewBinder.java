/*
 * Binds the share fragment's layout views into its fields and connects seven share buttons to its
 * onClick method. bind does nothing itself: it builds an InnerUnbinder whose constructor looks up
 * every view, assigns it to the fragment and attaches a debounced click listener to each button.
 * The unbinder keeps the fragment and the seven buttons so that unbind can later null the
 * fragment's view fields and detach the listeners. bind must run before the fragment touches any
 * of these fields, and unbind may run only once.
 */
package com.obneno.ring.bizzaroplus.fragment;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.dinuscxj.progressbar.CircleProgressBar;
import com.obneno.ring.bizzaroplus.R;

public class ShareFragment$$ViewBinder<T extends ShareFragment> implements ViewBinder<T> {
  /**
   * All lookups and listener wiring happen inside the InnerUnbinder constructor, so the returned
   * object already holds everything unbind needs.
   */
  @Override public Unbinder bind(Finder finder, T target, Object source) {
    return new InnerUnbinder<>(target, finder, source);
  }

  /**
   * Holds the bound fragment and the seven clickable views, because unbind needs them to undo the
   * bindings.
   */
  protected static class InnerUnbinder<T extends ShareFragment> implements Unbinder {
    /**
     * Set to null by unbind, and that null is what marks the bindings as already cleared.
     */
    protected T target;

    /**
     * This field and the six below it keep the share buttons only so that unbind can remove their
     * listeners, since the fragment has no fields for these views.
     */
    private View view2131230897;

    private View view2131230902;

    private View view2131230903;

    private View view2131230905;

    private View view2131230895;

    private View view2131230899;

    private View view2131230906;

    protected InnerUnbinder(final T target, Finder finder, Object source) {
      this.target = target;

      View view;
      // findRequiredViewAsType finds the id inside source and casts the view to the given class.
      // The quoted text names the field in the error that is raised when the view is absent or of
      // a different type.
      target.rlCenter = finder.findRequiredViewAsType(source, R.id.rlCenter, "field 'rlCenter'", RelativeLayout.class);
      // The field name and the id differ here: the fragment's progressBar field gets the view with
      // id progressBar_small.
      target.progressBar = finder.findRequiredViewAsType(source, R.id.progressBar_small, "field 'progressBar'", CircleProgressBar.class);
      target.pbCenter = finder.findRequiredViewAsType(source, R.id.pbCenter, "field 'pbCenter'", CircleProgressBar.class);
      target.tv_count = finder.findRequiredViewAsType(source, R.id.tv_count, "field 'tv_count'", TextView.class);
      target.tvTarget = finder.findRequiredViewAsType(source, R.id.tv_target, "field 'tvTarget'", TextView.class);
      target.tv_title = finder.findRequiredViewAsType(source, R.id.tv_title, "field 'tv_title'", TextView.class);
      target.tvLeft = finder.findRequiredViewAsType(source, R.id.tv_left, "field 'tvLeft'", TextView.class);
      target.ll_back = finder.findRequiredViewAsType(source, R.id.ll_back, "field 'll_back'", LinearLayout.class);
      target.tvBottomLeftNum = finder.findRequiredViewAsType(source, R.id.tv_bottom_left_num, "field 'tvBottomLeftNum'", TextView.class);
      target.tv_bottom_bottom_des = finder.findRequiredViewAsType(source, R.id.tv_bottom_bottom_des, "field 'tv_bottom_bottom_des'", TextView.class);
      target.tv_bottom_left_num_unit = finder.findRequiredViewAsType(source, R.id.tv_bottom_left_num_unit, "field 'tv_bottom_left_num_unit'", TextView.class);
      target.tv_bottom_center_num = finder.findRequiredViewAsType(source, R.id.tv_bottom_center_num, "field 'tv_bottom_center_num'", TextView.class);
      target.tv_bottom_center_des = finder.findRequiredViewAsType(source, R.id.tv_bottom_center_des, "field 'tv_bottom_center_des'", TextView.class);
      target.tv_bottom_right_num = finder.findRequiredViewAsType(source, R.id.tv_bottom_right_num, "field 'tv_bottom_right_num'", TextView.class);
      target.tv_bottom_right_des = finder.findRequiredViewAsType(source, R.id.tv_bottom_right_des, "field 'tv_bottom_right_des'", TextView.class);
      target.ivLeft = finder.findRequiredViewAsType(source, R.id.iv_left, "field 'ivLeft'", ImageView.class);
      target.iv_bottom_center = finder.findRequiredViewAsType(source, R.id.iv_bottom_center, "field 'iv_bottom_center'", ImageView.class);
      target.ivBottomLeft = finder.findRequiredViewAsType(source, R.id.iv_bottom_left, "field 'ivBottomLeft'", ImageView.class);
      target.iv_bottom_right = finder.findRequiredViewAsType(source, R.id.iv_bottom_right, "field 'iv_bottom_right'", ImageView.class);
      target.ivSleep = finder.findRequiredViewAsType(source, R.id.ivSleep, "field 'ivSleep'", ImageView.class);
      target.ivHeart = finder.findRequiredViewAsType(source, R.id.ivHeart, "field 'ivHeart'", ImageView.class);
      target.ivRun = finder.findRequiredViewAsType(source, R.id.ivRun, "field 'ivRun'", ImageView.class);
      target.llRight = finder.findRequiredViewAsType(source, R.id.llRight, "field 'llRight'", LinearLayout.class);
      target.ll_bottom = finder.findRequiredViewAsType(source, R.id.ll_bottom, "field 'll_bottom'", LinearLayout.class);
      // The single local view is reused for each button. Each button is stored in its own field
      // before its listener is attached, so unbind can reach it later.
      view = finder.findRequiredView(source, R.id.ll_qq, "method 'onClick'");
      view2131230897 = view;
      // DebouncingOnClickListener merges rapid repeated taps into one doClick call. Every button
      // routes to the same target.onClick, which picks a platform by the id of the clicked view.
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View p0) {
          target.onClick(p0);
        }
      });
      view = finder.findRequiredView(source, R.id.ll_wechat, "method 'onClick'");
      view2131230902 = view;
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View p0) {
          target.onClick(p0);
        }
      });
      view = finder.findRequiredView(source, R.id.ll_wechat_circle, "method 'onClick'");
      view2131230903 = view;
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View p0) {
          target.onClick(p0);
        }
      });
      view = finder.findRequiredView(source, R.id.ll_weibo, "method 'onClick'");
      view2131230905 = view;
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View p0) {
          target.onClick(p0);
        }
      });
      view = finder.findRequiredView(source, R.id.ll_fb, "method 'onClick'");
      view2131230895 = view;
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View p0) {
          target.onClick(p0);
        }
      });
      view = finder.findRequiredView(source, R.id.ll_twitter, "method 'onClick'");
      view2131230899 = view;
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View p0) {
          target.onClick(p0);
        }
      });
      view = finder.findRequiredView(source, R.id.ll_whatsapp, "method 'onClick'");
      view2131230906 = view;
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View p0) {
          target.onClick(p0);
        }
      });
    }

    @Override
    public void unbind() {
      // The fragment is copied into a local before the check. A second call finds null and throws,
      // so unbind must run exactly once for each bind.
      T target = this.target;
      if (target == null) throw new IllegalStateException("Bindings already cleared.");

      // Nulling the view fields stops the fragment from holding on to views after the unbind.
      target.rlCenter = null;
      target.progressBar = null;
      target.pbCenter = null;
      target.tv_count = null;
      target.tvTarget = null;
      target.tv_title = null;
      target.tvLeft = null;
      target.ll_back = null;
      target.tvBottomLeftNum = null;
      target.tv_bottom_bottom_des = null;
      target.tv_bottom_left_num_unit = null;
      target.tv_bottom_center_num = null;
      target.tv_bottom_center_des = null;
      target.tv_bottom_right_num = null;
      target.tv_bottom_right_des = null;
      target.ivLeft = null;
      target.iv_bottom_center = null;
      target.ivBottomLeft = null;
      target.iv_bottom_right = null;
      target.ivSleep = null;
      target.ivHeart = null;
      target.ivRun = null;
      target.llRight = null;
      target.ll_bottom = null;

      // Each listener captures the fragment, so it is detached from its button before the button
      // reference is dropped.
      view2131230897.setOnClickListener(null);
      view2131230897 = null;
      view2131230902.setOnClickListener(null);
      view2131230902 = null;
      view2131230903.setOnClickListener(null);
      view2131230903 = null;
      view2131230905.setOnClickListener(null);
      view2131230905 = null;
      view2131230895.setOnClickListener(null);
      view2131230895 = null;
      view2131230899.setOnClickListener(null);
      view2131230899 = null;
      view2131230906.setOnClickListener(null);
      view2131230906 = null;

      // Cleared last, which makes any later unbind call throw.
      this.target = null;
    }
  }
}
