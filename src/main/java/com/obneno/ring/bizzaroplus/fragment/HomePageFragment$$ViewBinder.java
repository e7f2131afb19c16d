/*
 * Butter Knife binder for HomePageFragment. It fills the viewPager field and sends clicks on the
 * settings and share icons to the fragment's single onClick(View), passing the clicked view so the
 * handler can switch on its id. InnerUnbinder keeps both clicked views so that unbind can detach
 * their listeners and null the field.
 */
package com.obneno.ring.bizzaroplus.fragment;

import android.support.v4.view.ViewPager;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.obneno.ring.bizzaroplus.R;

public class HomePageFragment$$ViewBinder<T extends HomePageFragment> implements ViewBinder<T> {
  @Override
  public Unbinder bind(Finder finder, T target, Object source) {
    return new InnerUnbinder<>(target, finder, source);
  }

  protected static class InnerUnbinder<T extends HomePageFragment> implements Unbinder {
    protected T target;

    private View settingView;

    private View shareView;

    protected InnerUnbinder(final T target, Finder finder, Object source) {
      this.target = target;

      View view;
      // findRequired* throws if the id is missing from source, so the layout must hold all three
      // views.
      target.viewPager = finder.findRequiredViewAsType(source, R.id.viewPager, "field 'viewPager'", ViewPager.class);
      view = finder.findRequiredView(source, R.id.iv_setting, "method 'onClick'");
      settingView = view;
      // DebouncingOnClickListener ignores repeat clicks that arrive before the next frame.
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View p0) {
          target.onClick(p0);
        }
      });
      view = finder.findRequiredView(source, R.id.iv_share, "method 'onClick'");
      shareView = view;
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
      // A second unbind is rejected with an exception rather than ignored.
      if (target == null) throw new IllegalStateException("Bindings already cleared.");

      target.viewPager = null;

      settingView.setOnClickListener(null);
      settingView = null;
      shareView.setOnClickListener(null);
      shareView = null;

      this.target = null;
    }
  }
}
