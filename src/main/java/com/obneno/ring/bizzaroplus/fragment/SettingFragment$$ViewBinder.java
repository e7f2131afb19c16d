/*
 * Butter Knife binder for SettingFragment. It fills the title field and wires eight rows to the
 * fragment's onClick(View). Ids and views sit in parallel arrays, with clickViews[i] holding the
 * view for CLICK_IDS[i], so unbind can detach every listener in one loop.
 */
package com.obneno.ring.bizzaroplus.fragment;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.obneno.ring.bizzaroplus.R;

public class SettingFragment$$ViewBinder<T extends SettingFragment> implements ViewBinder<T> {
  @Override
  public Unbinder bind(Finder finder, T target, Object source) {
    return new InnerUnbinder<>(target, finder, source);
  }

  protected static class InnerUnbinder<T extends SettingFragment> implements Unbinder {
    private static final int[] CLICK_IDS = {R.id.ll_back, R.id.rl_device, R.id.rl_profile, R.id.rl_notify,
        R.id.rl_display, R.id.rl_third_party, R.id.rl_restore, R.id.rl_firmware};

    protected T target;

    /**
     * Sized from CLICK_IDS so the two arrays stay in step.
     */
    private View[] clickViews = new View[CLICK_IDS.length];

    protected InnerUnbinder(final T target, Finder finder, Object source) {
      this.target = target;

      target.tvTitle = finder.findRequiredViewAsType(source, R.id.tv_title, "field 'tvTitle'", TextView.class);
      // Every row calls the same onClick, which picks the screen by view id.
      for (int i = 0; i < CLICK_IDS.length; i++) {
        clickViews[i] = finder.findRequiredView(source, CLICK_IDS[i], "method 'onClick'");
        clickViews[i].setOnClickListener(new DebouncingOnClickListener() {
          @Override
          public void doClick(View p0) {
            target.onClick(p0);
          }
        });
      }
    }

    @Override
    public void unbind() {
      T target = this.target;
      if (target == null) throw new IllegalStateException("Bindings already cleared.");

      target.tvTitle = null;

      for (View view : clickViews) {
        view.setOnClickListener(null);
      }
      // Nulled after the loop. A later unbind is stopped by the target check before it reaches
      // this array.
      clickViews = null;

      this.target = null;
    }
  }
}
