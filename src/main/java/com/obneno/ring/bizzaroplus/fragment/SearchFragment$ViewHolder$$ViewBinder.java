/*
 * Butter Knife binder for one list row of SearchFragment. It fills the row holder's name, address
 * and status text views from the row's view and nulls them on unbind. No listeners are set, so
 * unbind only has fields to clear.
 */
package com.obneno.ring.bizzaroplus.fragment;

import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.obneno.ring.bizzaroplus.R;

public class SearchFragment$ViewHolder$$ViewBinder<T extends SearchFragment.ViewHolder> implements ViewBinder<T> {
  @Override
  public Unbinder bind(Finder finder, T target, Object source) {
    return new InnerUnbinder<>(target, finder, source);
  }

  protected static class InnerUnbinder<T extends SearchFragment.ViewHolder> implements Unbinder {
    protected T target;

    protected InnerUnbinder(T target, Finder finder, Object source) {
      this.target = target;

      // source is the row's view. A missing id or a view that is not a TextView throws here, when
      // the holder is bound.
      target.deviceName = finder.findRequiredViewAsType(source, R.id.device_name, "field 'deviceName'", TextView.class);
      target.deviceAddress = finder.findRequiredViewAsType(source, R.id.device_address, "field 'deviceAddress'", TextView.class);
      target.tv_status = finder.findRequiredViewAsType(source, R.id.tv_status, "field 'tv_status'", TextView.class);
    }

    @Override
    public void unbind() {
      T target = this.target;
      // A second unbind throws instead of passing silently.
      if (target == null) throw new IllegalStateException("Bindings already cleared.");

      target.deviceName = null;
      target.deviceAddress = null;
      target.tv_status = null;

      this.target = null;
    }
  }
}
