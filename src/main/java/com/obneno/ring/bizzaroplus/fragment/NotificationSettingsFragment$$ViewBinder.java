/*
 * Binds the views of NotificationSettingsFragment's layout into the fragment's fields and routes
 * clicks on the back control to its onClick. bind does all the lookups at once in the
 * InnerUnbinder constructor. The unbinder keeps the target and the back view so that unbind can
 * clear the same fields and detach the same listener, and it can run only once per bind.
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

import com.kyleduo.switchbutton.SwitchButton;
import com.obneno.ring.bizzaroplus.R;

/**
 * Generic over T, so subclasses of the fragment reuse these bindings through the target's
 * package-visible fields.
 */
public class NotificationSettingsFragment$$ViewBinder<T extends NotificationSettingsFragment> implements ViewBinder<T> {
  @Override
  public Unbinder bind(Finder finder, T target, Object source) {
    // The returned object is the only handle for releasing what the constructor bound.
    return new InnerUnbinder<>(target, finder, source);
  }

  protected static class InnerUnbinder<T extends NotificationSettingsFragment> implements Unbinder {
    protected T target;

    /**
     * Held only so unbind can remove the click listener installed below; every other view is
     * reached through the target's fields.
     */
    private View llBackView;

    protected InnerUnbinder(final T target, Finder finder, Object source) {
      this.target = target;

      // Each findRequiredViewAsType throws if the id is absent from source or the view is not of
      // the given class; the string names the field in that error.
      target.tv_title = finder.findRequiredViewAsType(source, R.id.tv_title, "field 'tv_title'", TextView.class);
      target.iv_left = finder.findRequiredViewAsType(source, R.id.iv_left, "field 'iv_left'", ImageView.class);
      target.sbCall = finder.findRequiredViewAsType(source, R.id.sb_call, "field 'sbCall'", SwitchButton.class);
      target.sbSMS = finder.findRequiredViewAsType(source, R.id.sb_sms, "field 'sbSMS'", SwitchButton.class);
      target.sbWeChat = finder.findRequiredViewAsType(source, R.id.sb_wechat, "field 'sbWeChat'", SwitchButton.class);
      target.sbQQ = finder.findRequiredViewAsType(source, R.id.sb_qq, "field 'sbQQ'", SwitchButton.class);
      target.sbFB = finder.findRequiredViewAsType(source, R.id.sb_fb, "field 'sbFB'", SwitchButton.class);
      target.sbTwitter = finder.findRequiredViewAsType(source, R.id.sb_twitter, "field 'sbTwitter'", SwitchButton.class);
      target.sbWhatsApp = finder.findRequiredViewAsType(source, R.id.sb_whatsapp, "field 'sbWhatsApp'", SwitchButton.class);
      target.sbInstagram = finder.findRequiredViewAsType(source, R.id.sb_instagram, "field 'sbInstagram'", SwitchButton.class);
      target.sbShock = finder.findRequiredViewAsType(source, R.id.sb_shock, "field 'sbShock'", SwitchButton.class);
      target.sb_long_sit = finder.findRequiredViewAsType(source, R.id.sb_long_sit, "field 'sb_long_sit'", SwitchButton.class);
      target.sb_protect = finder.findRequiredViewAsType(source, R.id.sb_protect, "field 'sb_protect'", SwitchButton.class);
      target.sb_heart = finder.findRequiredViewAsType(source, R.id.sb_heart, "field 'sb_heart'", SwitchButton.class);
      target.rl_fb = finder.findRequiredViewAsType(source, R.id.rl_fb, "field 'rl_fb'", RelativeLayout.class);
      target.rl_twitter = finder.findRequiredViewAsType(source, R.id.rl_twitter, "field 'rl_twitter'", RelativeLayout.class);
      target.rl_whatsapp = finder.findRequiredViewAsType(source, R.id.rl_whatsapp, "field 'rl_whatsapp'", RelativeLayout.class);
      target.rl_instagram = finder.findRequiredViewAsType(source, R.id.rl_instagram, "field 'rl_instagram'", RelativeLayout.class);
      target.rl_protect = finder.findRequiredViewAsType(source, R.id.rl_protect, "field 'rl_protect'", RelativeLayout.class);
      View view;
      // The description names a method rather than a field because this view is kept only to route
      // clicks.
      view = finder.findRequiredView(source, R.id.ll_back, "method 'onClick'");
      llBackView = view;
      // DebouncingOnClickListener filters rapid repeated clicks before handing the view to the
      // fragment's onClick.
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
      // A second unbind without a new bind fails here, because target is set to null at the end.
      if (target == null) throw new IllegalStateException("Bindings already cleared.");

      target.tv_title = null;
      target.iv_left = null;
      target.sbCall = null;
      target.sbSMS = null;
      target.sbWeChat = null;
      target.sbQQ = null;
      target.sbFB = null;
      target.sbTwitter = null;
      target.sbWhatsApp = null;
      target.sbInstagram = null;
      target.sbShock = null;
      target.sb_long_sit = null;
      target.sb_protect = null;
      target.sb_heart = null;
      target.rl_fb = null;
      target.rl_twitter = null;
      target.rl_whatsapp = null;
      target.rl_instagram = null;
      target.rl_protect = null;

      // Detaching the listener drops the anonymous class's reference to target, which nulling the
      // fields alone would leave in place.
      llBackView.setOnClickListener(null);
      llBackView = null;
      this.target = null;
    }
  }
}
