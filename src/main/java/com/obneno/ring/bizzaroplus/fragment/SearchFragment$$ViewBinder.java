/*
 * Butter Knife binder for SearchFragment. It fills eleven view fields from the layout and wires
 * the left title text to the fragment's no-argument onClick(). Only that text view gets a
 * listener, so InnerUnbinder keeps just that view. unbind nulls every bound field and detaches the
 * listener, and throws if run a second time.
 */
package com.obneno.ring.bizzaroplus.fragment;

import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.kyleduo.switchbutton.SwitchButton;
import com.obneno.ring.bizzaroplus.R;

public class SearchFragment$$ViewBinder<T extends SearchFragment> implements ViewBinder<T> {
  @Override
  public Unbinder bind(Finder finder, T target, Object source) {
    return new InnerUnbinder<>(target, finder, source);
  }

  protected static class InnerUnbinder<T extends SearchFragment> implements Unbinder {
    protected T target;

    private View tvLeftView;

    protected InnerUnbinder(final T target, Finder finder, Object source) {
      this.target = target;

      View view;
      // tv_left is both a field and a click target, so the view is looked up once, cast for the
      // field and kept for the listener.
      view = finder.findRequiredView(source, R.id.tv_left, "field 'tvLeft' and method 'onClick'");
      // castView throws if the view at tv_left is not of the field's declared type.
      target.tvLeft = finder.castView(view, R.id.tv_left, "field 'tvLeft'");
      tvLeftView = view;
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View p0) {
          // The fragment's handler takes no view, so the clicked view p0 is dropped.
          target.onClick();
        }
      });
      // Each lookup throws if its id is missing or its view has another type, and the message
      // names the field.
      target.ivLeft = finder.findRequiredViewAsType(source, R.id.iv_left, "field 'ivLeft'", ImageView.class);
      target.tvTitle = finder.findRequiredViewAsType(source, R.id.tv_title, "field 'tvTitle'", TextView.class);
      target.iv_center = finder.findRequiredViewAsType(source, R.id.iv_center, "field 'iv_center'", ImageView.class);
      target.recyclerView = finder.findRequiredViewAsType(source, R.id.recyclerView, "field 'recyclerView'", RecyclerView.class);
      // Field names and ids differ here (refreshLayout at R.id.refresh, rl_auto at
      // R.id.rl_auto_connect), so renaming either one means updating these lines.
      target.refreshLayout = finder.findRequiredViewAsType(source, R.id.refresh, "field 'refreshLayout'", SwipeRefreshLayout.class);
      target.rl_auto = finder.findRequiredViewAsType(source, R.id.rl_auto_connect, "field 'rl_auto'", RelativeLayout.class);
      target.sb_auto = finder.findRequiredViewAsType(source, R.id.sb_auto, "field 'sb_auto'", SwitchButton.class);
      target.tv_Version = finder.findRequiredViewAsType(source, R.id.tv_Version, "field 'tv_Version'", TextView.class);
      target.iv_battery = finder.findRequiredViewAsType(source, R.id.iv_battery, "field 'iv_battery'", ImageView.class);
      target.tv_BatteryState = finder.findRequiredViewAsType(source, R.id.tv_BatteryState, "field 'tv_BatteryState'", TextView.class);
    }

    @Override
    public void unbind() {
      T target = this.target;
      // target is nulled at the end of unbind, so this check is what stops a second call.
      if (target == null) throw new IllegalStateException("Bindings already cleared.");

      target.tvLeft = null;
      target.ivLeft = null;
      target.tvTitle = null;
      target.iv_center = null;
      target.recyclerView = null;
      target.refreshLayout = null;
      target.rl_auto = null;
      target.sb_auto = null;
      target.tv_Version = null;
      target.iv_battery = null;
      target.tv_BatteryState = null;

      // Detaching the listener drops the anonymous class's reference to the fragment.
      tvLeftView.setOnClickListener(null);
      tvLeftView = null;

      this.target = null;
    }
  }
}
