/*
 * Binds the views of a UserInfoFragment. bind hands the work to InnerUnbinder, whose constructor
 * looks up each view by resource id in the source, stores it into the fragment's fields and
 * attaches click listeners that forward to the fragment's onClick. The unbinder keeps its own
 * reference to every view that got a listener, so unbind can detach those listeners and null the
 * fragment's fields. Each unbinder binds once in its constructor and may be unbound only once,
 * because a second unbind finds target cleared and throws.
 */
package com.obneno.ring.bizzaroplus.fragment;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.obneno.ring.bizzaroplus.R;

import de.hdodenhof.circleimageview.CircleImageView;

/**
 * Holds no state, so each bind call builds a fresh InnerUnbinder and all per-binding state lives
 * there.
 */
public class UserInfoFragment$$ViewBinder<T extends UserInfoFragment> implements ViewBinder<T> {
  @Override
  public Unbinder bind(final Finder finder, final T target, Object source) {
    return new InnerUnbinder<>(target, finder, source);
  }

  /**
   * Represents one binding: the target fragment plus the views whose click listeners must be
   * removed when the binding ends.
   */
  protected static class InnerUnbinder<T extends UserInfoFragment> implements Unbinder {
    /**
     * Non-null while bound. unbind sets it to null and relies on that to reject a second call.
     */
    protected T target;

    /**
     * References to the twelve views that received click listeners, kept so unbind can detach
     * them. rlSleep and ll_back appear only here because the fragment has no field for them.
     */
    private View ivHeadView;
    private View tvNameView;
    private View rlAgeView;
    private View rlSexView;
    private View rlHeightView;
    private View rlWeightView;
    private View rlTargetView;
    private View rlUnitView;
    private View rlLongsitView;
    private View tvExitView;
    private View rlSleepView;
    private View llBackView;

    protected InnerUnbinder(final T target, Finder finder, Object source) {
      this.target = target;

      // findRequiredViewAsType throws when the id is absent from source or the view is not of the
      // given class, and the quoted description names the field in that error. A layout missing
      // any of these ids therefore fails at bind time instead of leaving a null field.
      target.ivLeft = finder.findRequiredViewAsType(source, R.id.iv_left, "field 'ivLeft'", ImageView.class);
      target.tvTitle = finder.findRequiredViewAsType(source, R.id.tv_title, "field 'tvTitle'", TextView.class);
      target.rlBackground = finder.findRequiredViewAsType(source, R.id.rl_background, "field 'rlBackground'", RelativeLayout.class);
      // A view that both fills a field and takes a click is fetched once as a plain View and then
      // cast, so the same instance gets the field and the listener. The description names both for
      // the error message.
      View view = finder.findRequiredView(source, R.id.iv_head, "field 'ivHead' and method 'onClick'");
      target.ivHead = (CircleImageView) finder.castView(view, R.id.iv_head, "field 'ivHead'");
      ivHeadView = view;
      // DebouncingOnClickListener ignores further clicks on any debounced view until the main
      // thread has processed the current one. Every listener here forwards to the same
      // target.onClick, which switches on the view id.
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View p0) {
          target.onClick(p0);
        }
      });
      view = finder.findRequiredView(source, R.id.tv_name, "field 'tvName' and method 'onClick'");
      target.tvName = (TextView) finder.castView(view, R.id.tv_name, "field 'tvName'");
      tvNameView = view;
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View p0) {
          target.onClick(p0);
        }
      });
      // Display-only text views get no listener, so they have no matching reference field in this
      // class.
      target.tvSex = finder.findRequiredViewAsType(source, R.id.tv_sex, "field 'tvSex'", TextView.class);
      target.tvAge = finder.findRequiredViewAsType(source, R.id.tv_age, "field 'tvAge'", TextView.class);
      target.tvHeight = finder.findRequiredViewAsType(source, R.id.tv_height, "field 'tvHeight'", TextView.class);
      target.tvWeight = finder.findRequiredViewAsType(source, R.id.tv_weight, "field 'tvWeight'", TextView.class);
      target.tvTarget = finder.findRequiredViewAsType(source, R.id.tv_target, "field 'tvTarget'", TextView.class);
      target.tvUnit = finder.findRequiredViewAsType(source, R.id.tv_unit, "field 'tvUnit'", TextView.class);
      target.tvSleep = finder.findRequiredViewAsType(source, R.id.tv_sleep, "field 'tvSleep'", TextView.class);
      view = finder.findRequiredView(source, R.id.rl_age, "field 'rlAge' and method 'onClick'");
      target.rlAge = (RelativeLayout) finder.castView(view, R.id.rl_age, "field 'rlAge'");
      rlAgeView = view;
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View p0) {
          target.onClick(p0);
        }
      });
      view = finder.findRequiredView(source, R.id.rl_sex, "field 'rlSex' and method 'onClick'");
      target.rlSex = (RelativeLayout) finder.castView(view, R.id.rl_sex, "field 'rlSex'");
      rlSexView = view;
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View p0) {
          target.onClick(p0);
        }
      });
      view = finder.findRequiredView(source, R.id.rl_height, "field 'rlHeight' and method 'onClick'");
      target.rlHeight = (RelativeLayout) finder.castView(view, R.id.rl_height, "field 'rlHeight'");
      rlHeightView = view;
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View p0) {
          target.onClick(p0);
        }
      });
      view = finder.findRequiredView(source, R.id.rl_weight, "field 'rlWeight' and method 'onClick'");
      target.rlWeight = (RelativeLayout) finder.castView(view, R.id.rl_weight, "field 'rlWeight'");
      rlWeightView = view;
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View p0) {
          target.onClick(p0);
        }
      });
      view = finder.findRequiredView(source, R.id.rl_target, "field 'rlTarget' and method 'onClick'");
      target.rlTarget = (RelativeLayout) finder.castView(view, R.id.rl_target, "field 'rlTarget'");
      rlTargetView = view;
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View p0) {
          target.onClick(p0);
        }
      });
      view = finder.findRequiredView(source, R.id.rl_unit, "field 'rlUnit' and method 'onClick'");
      target.rlUnit = (RelativeLayout) finder.castView(view, R.id.rl_unit, "field 'rlUnit'");
      rlUnitView = view;
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View p0) {
          target.onClick(p0);
        }
      });
      view = finder.findRequiredView(source, R.id.rlLongsit, "field 'rlLongsit' and method 'onClick'");
      target.rlLongsit = (RelativeLayout) finder.castView(view, R.id.rlLongsit, "field 'rlLongsit'");
      rlLongsitView = view;
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View p0) {
          target.onClick(p0);
        }
      });
      view = finder.findRequiredView(source, R.id.tv_exit, "field 'tvExit' and method 'onClick'");
      target.tvExit = (TextView) finder.castView(view, R.id.tv_exit, "field 'tvExit'");
      tvExitView = view;
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View p0) {
          target.onClick(p0);
        }
      });
      target.tv_left = finder.findRequiredViewAsType(source, R.id.tv_left, "field 'tv_left'", TextView.class);
      target.tvLongsit = finder.findRequiredViewAsType(source, R.id.tvLongsit, "field 'tvLongsit'", TextView.class);
      // rlSleep and ll_back only need a click handler. Nothing is stored on the target, which is
      // why the description names just the method.
      view = finder.findRequiredView(source, R.id.rlSleep, "method 'onClick'");
      rlSleepView = view;
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View p0) {
          target.onClick(p0);
        }
      });
      view = finder.findRequiredView(source, R.id.ll_back, "method 'onClick'");
      llBackView = view;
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
      // Turns a repeated unbind into a clear error instead of failing later on the already nulled
      // view references.
      if (target == null) throw new IllegalStateException("Bindings already cleared.");

      // Nulling the fragment's fields drops its hold on the old view hierarchy while the fragment
      // instance itself lives on.
      target.ivLeft = null;
      target.tvTitle = null;
      target.rlBackground = null;
      target.ivHead = null;
      target.tvName = null;
      target.tvSex = null;
      target.tvAge = null;
      target.tvHeight = null;
      target.tvWeight = null;
      target.tvTarget = null;
      target.tvUnit = null;
      target.tvSleep = null;
      target.rlAge = null;
      target.rlSex = null;
      target.rlHeight = null;
      target.rlWeight = null;
      target.rlTarget = null;
      target.rlUnit = null;
      target.rlLongsit = null;
      target.tvExit = null;
      target.tv_left = null;
      target.tvLongsit = null;

      // Each listener is detached before its reference is dropped. Every anonymous listener holds
      // the target, so a view that outlives this binding would otherwise keep the fragment
      // reachable.
      ivHeadView.setOnClickListener(null);
      ivHeadView = null;
      tvNameView.setOnClickListener(null);
      tvNameView = null;
      rlAgeView.setOnClickListener(null);
      rlAgeView = null;
      rlSexView.setOnClickListener(null);
      rlSexView = null;
      rlHeightView.setOnClickListener(null);
      rlHeightView = null;
      rlWeightView.setOnClickListener(null);
      rlWeightView = null;
      rlTargetView.setOnClickListener(null);
      rlTargetView = null;
      rlUnitView.setOnClickListener(null);
      rlUnitView = null;
      rlLongsitView.setOnClickListener(null);
      rlLongsitView = null;
      tvExitView.setOnClickListener(null);
      tvExitView = null;
      rlSleepView.setOnClickListener(null);
      rlSleepView = null;
      llBackView.setOnClickListener(null);
      llBackView = null;

      // Cleared last, so the null check at the top makes any later unbind throw.
      this.target = null;
    }
  }
}
