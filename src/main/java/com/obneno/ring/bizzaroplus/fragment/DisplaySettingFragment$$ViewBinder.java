/*
 * Connects DisplaySettingFragment's view fields to views looked up by id in the given source. It
 * also routes clicks on the time format row, the language row and the back control to the
 * fragment's onClick. The constructor does every lookup at bind time. The returned InnerUnbinder
 * keeps the target and the three clickable views, so unbind can null each field and remove the
 * listeners. Bind and unbind are paired: one unbinder may be unbound only once.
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

public class DisplaySettingFragment$$ViewBinder<T extends DisplaySettingFragment> implements ViewBinder<T> {
    @Override
    public Unbinder bind(Finder finder, T target, Object source) {
        // Builds all bindings immediately, so a missing required view makes this call throw; the
        // layout must contain every id used below.
        return new DisplaySettingFragment$$ViewBinder.InnerUnbinder<>(target, finder, source);
    }

    protected static class InnerUnbinder<T extends DisplaySettingFragment> implements Unbinder {
        /**
         * Set to null by unbind, which is how a second unbind is detected.
         */
        protected T target;
        /**
         * Kept only so unbind can detach the click listener attached in the constructor.
         */
        private View timeFormatView;
        private View languageView;
        private View backView;

        protected InnerUnbinder(final T target, Finder finder, Object source) {
            this.target = target;
            // Required lookups throw an error carrying the quoted description if the id is absent
            // or the view has another type.
            target.tv_title = (TextView) finder.findRequiredViewAsType(source, R.id.tv_title, "field 'tv_title'", TextView.class);
            target.iv_left = (ImageView) finder.findRequiredViewAsType(source, R.id.iv_left, "field 'iv_left'", ImageView.class);

            // One lookup serves both the field and the click handler, so the same View is cast,
            // remembered and given a listener.
            View view = finder.findRequiredView(source, R.id.rl_display_timeFormat, "field 'rl_timeFormat' and method 'onClick'");
            target.rl_timeFormat = (RelativeLayout) finder.castView(view, R.id.rl_display_timeFormat, "field 'rl_timeFormat'");
            this.timeFormatView = view;
            // A debouncing listener ignores clicks that arrive before clicks are re-enabled on the
            // main thread, so a fast double tap does not open two dialogs.
            view.setOnClickListener(new DebouncingOnClickListener() {
                @Override
                public void doClick(View p0) {
                    target.onClick(p0);
                }
            });

            // Plain fields with no click handler need only a typed lookup and are not remembered
            // here.
            target.tv_timeFormat = (TextView) finder.findRequiredViewAsType(source, R.id.tv_display_timeFormat, "field 'tv_timeFormat'", TextView.class);

            view = finder.findRequiredView(source, R.id.rl_display_language, "field 'rl_language' and method 'onClick'");
            target.rl_language = (RelativeLayout) finder.castView(view, R.id.rl_display_language, "field 'rl_language'");
            this.languageView = view;
            view.setOnClickListener(new DebouncingOnClickListener() {
                @Override
                public void doClick(View p0) {
                    target.onClick(p0);
                }
            });

            target.tv_language = (TextView) finder.findRequiredViewAsType(source, R.id.tv_display_language, "field 'tv_language'", TextView.class);
            target.sb_steps = (SwitchButton) finder.findRequiredViewAsType(source, R.id.sb_display_steps, "field 'sb_steps'", SwitchButton.class);
            target.sb_distance = (SwitchButton) finder.findRequiredViewAsType(source, R.id.sb_display_distance, "field 'sb_distance'", SwitchButton.class);
            target.sb_calories = (SwitchButton) finder.findRequiredViewAsType(source, R.id.sb_display_calories, "field 'sb_calories'", SwitchButton.class);
            target.rl_hr = (RelativeLayout) finder.findRequiredViewAsType(source, R.id.rl_display_hr, "field 'rl_hr'", RelativeLayout.class);
            target.sb_hr = (SwitchButton) finder.findRequiredViewAsType(source, R.id.sb_display_hr, "field 'sb_hr'", SwitchButton.class);
            target.sb_batt = (SwitchButton) finder.findRequiredViewAsType(source, R.id.sb_display_batt, "field 'sb_batt'", SwitchButton.class);
            target.sb_lift = (SwitchButton) finder.findRequiredViewAsType(source, R.id.sb_display_liftToView, "field 'sb_lift'", SwitchButton.class);
            target.rl_rotateToSwitch = (RelativeLayout) finder.findRequiredViewAsType(source, R.id.rl_display_rotateToSwitch, "field 'rl_rotateToSwitch'", RelativeLayout.class);
            target.sb_rotate = (SwitchButton) finder.findRequiredViewAsType(source, R.id.sb_display_rotateToSwitch, "field 'sb_rotate'", SwitchButton.class);
            target.rl_hrSleepAssistant = (RelativeLayout) finder.findRequiredViewAsType(source, R.id.rl_display_hrSleepAssistant, "field 'rl_hrSleepAssistant'", RelativeLayout.class);
            target.sb_assistant = (SwitchButton) finder.findRequiredViewAsType(source, R.id.sb_display_hrSleepAssistant, "field 'sb_assistant'", SwitchButton.class);
            target.rl_blood_pressure = (RelativeLayout) finder.findRequiredViewAsType(source, R.id.rl_display_blood_pressure, "field 'rl_blood_pressure'", RelativeLayout.class);
            target.sb_blood_pressure = (SwitchButton) finder.findRequiredViewAsType(source, R.id.sb_display_blood_pressure, "field 'sb_blood_pressure'", SwitchButton.class);
            // Bound as a plain View because only its visibility is used.
            target.view_space1 = finder.findRequiredView(source, R.id.view_display_space1, "field 'view_space1'");
            // The back control has a click handler but no field, so only the view is kept for
            // unbinding.
            view = finder.findRequiredView(source, R.id.ll_back, "method 'onClick'");
            this.backView = view;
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
            // A second unbind throws instead of silently passing.
            if (target == null) {
                throw new IllegalStateException("Bindings already cleared.");
            }
            // Nulling the fields drops the fragment's references to the destroyed view tree.
            target.tv_title = null;
            target.iv_left = null;
            target.rl_timeFormat = null;
            target.tv_timeFormat = null;
            target.rl_language = null;
            target.tv_language = null;
            target.sb_steps = null;
            target.sb_distance = null;
            target.sb_calories = null;
            target.rl_hr = null;
            target.sb_hr = null;
            target.sb_batt = null;
            target.sb_lift = null;
            target.rl_rotateToSwitch = null;
            target.sb_rotate = null;
            target.rl_hrSleepAssistant = null;
            target.sb_assistant = null;
            target.rl_blood_pressure = null;
            target.sb_blood_pressure = null;
            target.view_space1 = null;
            // Listeners are removed so the views stop holding the anonymous classes that reference
            // the target.
            this.timeFormatView.setOnClickListener(null);
            this.timeFormatView = null;
            this.languageView.setOnClickListener(null);
            this.languageView = null;
            this.backView.setOnClickListener(null);
            this.backView = null;
            // Cleared last; after this, any further unbind call on this object throws.
            this.target = null;
        }
    }
}
