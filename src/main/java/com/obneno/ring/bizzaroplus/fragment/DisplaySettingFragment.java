/*
 * Shows and stores display settings. On init, each switch and the two choice rows are loaded from
 * SPUtils keys, and each change is written back under the same key: 0 or 1 for a switch, or the
 * picker index for a choice row. The stored firmware version string decides, in chkHRandBPUI,
 * which optional rows appear. The time format and language rows open a number picker dialog, and
 * its confirm button updates both the label and the stored value. When the fragment is destroyed
 * it broadcasts an action intent announcing the display settings.
 */
package com.obneno.ring.bizzaroplus.fragment;

import android.content.Intent;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.NumberPicker;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.afollestad.materialdialogs.MaterialDialog;
import com.kyleduo.switchbutton.SwitchButton;
import com.obneno.ring.bizzaroplus.R;
import com.obneno.ring.bizzaroplus.utils.SPUtils;

public class DisplaySettingFragment extends BaseFragment implements CompoundButton.OnCheckedChangeListener {
    public static final String TAG = DisplaySettingFragment.class.getSimpleName();
    public static final boolean DEBUG = true;
    private static final boolean FOR_WRISTBAND_LANGUAGE_TEST = false;

    @BindView(R.id.rl_display_timeFormat)
    RelativeLayout rl_timeFormat;
    @BindView(R.id.tv_display_timeFormat)
    TextView tv_timeFormat;
    @BindView(R.id.rl_display_language)
    RelativeLayout rl_language;
    @BindView(R.id.tv_display_language)
    TextView tv_language;
    @BindView(R.id.sb_display_steps)
    SwitchButton sb_steps;
    @BindView(R.id.sb_display_distance)
    SwitchButton sb_distance;
    @BindView(R.id.sb_display_calories)
    SwitchButton sb_calories;
    @BindView(R.id.rl_display_hr)
    RelativeLayout rl_hr;
    @BindView(R.id.sb_display_hr)
    SwitchButton sb_hr;
    @BindView(R.id.sb_display_blood_pressure)
    SwitchButton sb_blood_pressure;
    @BindView(R.id.rl_display_blood_pressure)
    RelativeLayout rl_blood_pressure;
    @BindView(R.id.sb_display_batt)
    SwitchButton sb_batt;
    @BindView(R.id.sb_display_liftToView)
    SwitchButton sb_lift;
    @BindView(R.id.rl_display_rotateToSwitch)
    RelativeLayout rl_rotateToSwitch;
    @BindView(R.id.sb_display_rotateToSwitch)
    SwitchButton sb_rotate;
    @BindView(R.id.rl_display_hrSleepAssistant)
    RelativeLayout rl_hrSleepAssistant;
    @BindView(R.id.sb_display_hrSleepAssistant)
    SwitchButton sb_assistant;
    @BindView(R.id.view_display_space1)
    View view_space1;
    @BindView(R.id.iv_left)
    ImageView iv_left;
    @BindView(R.id.tv_title)
    TextView tv_title;

    /**
     * Takes no arguments; all state comes from stored settings, not from a Bundle.
     */
    public static DisplaySettingFragment newInstance() {
        Log.i(TAG, "DisplaySettingFragment()");
        return new DisplaySettingFragment();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Runs after BaseFragment has cancelled requests and unbound the views; setDisplay needs
        // no view, only a context.
        setDisplay();
    }

    @Override
    protected int getResourceId() {
        return R.layout.fragment_diaplay_settings;
    }

    @Override
    protected void init() {
        Log.i(TAG, "init()");
        tv_title.setText(getString(R.string.display_setting));
        iv_left.setImageResource(R.drawable.arrow_left_white);
        // A stored 0 shows the time-only label, and any other value shows time and date.
        tv_timeFormat.setText(((int) SPUtils.get(getContext(), "display_time_format", 0) == 0) ? getResources().getString(R.string.display_only_time) : getResources().getString(R.string.display_time_date));

        // Same rule here: 0 selects the first language label, and any other value selects the
        // second.
        tv_language.setText(((int) SPUtils.get(getContext(), "display_language", 0) == 0) ? getResources().getString(R.string.display_language_eng) : getResources().getString(R.string.display_language_chinese));

        // A switch is on for any non-zero stored value, and off when the key is absent because the
        // default is 0.
        sb_steps.setChecked(((int) SPUtils.get(getContext(), "display_steps", 0)) != 0);
        sb_distance.setChecked(((int) SPUtils.get(getContext(), "display_distance", 0)) != 0);
        sb_calories.setChecked(((int) SPUtils.get(getContext(), "display_calories", 0)) != 0);
        sb_hr.setChecked(((int) SPUtils.get(getContext(), "display_hr", 0)) != 0);
        sb_batt.setChecked(((int) SPUtils.get(getContext(), "display_batt", 0)) != 0);
        sb_lift.setChecked(((int) SPUtils.get(getContext(), "display_lift_to_view", 0)) != 0);
        sb_rotate.setChecked(((int) SPUtils.get(getContext(), "display_rotate_to_switch", 0)) != 0);
        sb_assistant.setChecked(((int) SPUtils.get(getContext(), "display_hr_assist", 0)) != 0);
        sb_blood_pressure.setChecked(((int) SPUtils.get(getContext(), "display_blood_pressure", 0)) != 0);
        // Listeners are attached only after the states are restored, so the setChecked calls above
        // do not fire onCheckedChanged and write the same values back.
        sb_steps.setOnCheckedChangeListener(this);
        sb_distance.setOnCheckedChangeListener(this);
        sb_calories.setOnCheckedChangeListener(this);
        sb_hr.setOnCheckedChangeListener(this);
        sb_batt.setOnCheckedChangeListener(this);
        sb_lift.setOnCheckedChangeListener(this);
        sb_rotate.setOnCheckedChangeListener(this);
        sb_assistant.setOnCheckedChangeListener(this);
        sb_blood_pressure.setOnCheckedChangeListener(this);

        // These rows start hidden. chkHRandBPUI, run afterwards, may show the time format row
        // again; the language, rotate and sleep assistant rows and the spacer stay hidden.
        rl_timeFormat.setVisibility(View.GONE);
        rl_language.setVisibility(View.GONE);
        rl_rotateToSwitch.setVisibility(View.GONE);
        rl_hrSleepAssistant.setVisibility(View.GONE);
        view_space1.setVisibility(View.GONE);

        // Read last so that its visibility choices override the hiding done just above.
        String version = (String) SPUtils.get(getContext(), "firmware_version", "");
        chkHRandBPUI(version);
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        Log.i(TAG, "onCheckedChanged() - " + isChecked);
        // Dispatch is by view id, and each switch writes 1 for on and 0 for off under the key init
        // reads.
        switch (buttonView.getId()) {
            case R.id.sb_display_steps:
                SPUtils.put(getContext(), "display_steps", isChecked ? 1 : 0);
                break;
            case R.id.sb_display_distance:
                SPUtils.put(getContext(), "display_distance", isChecked ? 1 : 0);
                break;
            case R.id.sb_display_calories:
                SPUtils.put(getContext(), "display_calories", isChecked ? 1 : 0);
                break;
            case R.id.sb_display_hr:
                SPUtils.put(getContext(), "display_hr", isChecked ? 1 : 0);
                break;
            case R.id.sb_display_batt:
                SPUtils.put(getContext(), "display_batt", isChecked ? 1 : 0);
                break;
            case R.id.sb_display_liftToView:
                SPUtils.put(getContext(), "display_lift_to_view", isChecked ? 1 : 0);
                break;
            case R.id.sb_display_rotateToSwitch:
                SPUtils.put(getContext(), "display_rotate_to_switch", isChecked ? 1 : 0);
                break;
            case R.id.sb_display_hrSleepAssistant:
                SPUtils.put(getContext(), "display_hr_assist", isChecked ? 1 : 0);
                break;
            case R.id.sb_display_blood_pressure:
                SPUtils.put(getContext(), "display_blood_pressure", isChecked ? 1 : 0);
            default:
                break;
        }
    }

    @OnClick({R.id.ll_back, R.id.rl_display_timeFormat, R.id.rl_display_language})
    public void onClick(View v) {
        Log.i(TAG, "onClick()");
        // Only the three ids named in the annotation reach here; the back control asks the host
        // activity to pop this fragment.
        switch (v.getId()) {
            case R.id.ll_back:
                popFragment();
                break;
            case R.id.rl_display_timeFormat:
                showTimeFormatDialog();
                break;
            case R.id.rl_display_language:
                showLanguageDialog();
                break;
        }
    }

    private void chkHRandBPUI(String version) {
        Log.i(TAG, "chkHRandBPUI() - " + version);
        // Only an 11-character version is examined; a version of any other length hides the heart
        // rate and blood pressure rows.
        if (version.length() == 11) {
            // The first character picks the row set. For example, a version starting "41" shows
            // heart rate, blood pressure and time format, and one starting "2" hides heart rate
            // and blood pressure. An unlisted first character leaves both rows as the layout set
            // them.
            if (version.substring(0, 1).equals("1") || version.substring(0, 1).equals("2")) {
                rl_hr.setVisibility(View.GONE);
                rl_blood_pressure.setVisibility(View.GONE);
            }
            if (version.substring(0, 1).equals("3")) {
                rl_hr.setVisibility(View.VISIBLE);
                rl_blood_pressure.setVisibility(View.GONE);
                // The second character matters only when the first is 3 or 4, and only for the
                // time format row.
                if (version.substring(1, 2).equals("1")) {
                    rl_timeFormat.setVisibility(View.VISIBLE);
                }
            }
            if (version.substring(0, 1).equals("4")) {
                rl_hr.setVisibility(View.VISIBLE);
                rl_blood_pressure.setVisibility(View.VISIBLE);
                if (version.substring(1, 2).equals("1") || version.substring(1, 2).equals("4")) {
                    rl_timeFormat.setVisibility(View.VISIBLE);
                }
            }
            if (version.substring(0, 1).equals("5")) {
                rl_hr.setVisibility(View.VISIBLE);
                rl_blood_pressure.setVisibility(View.VISIBLE);
            }
        } else {
            rl_hr.setVisibility(View.GONE);
            rl_blood_pressure.setVisibility(View.GONE);
        }
    }

    /**
     * Builds a dialog from the shared picker layout; the confirm button saves the picked index and
     * the cancel button just closes.
     */
    private void showTimeFormatDialog() {
        Log.i(TAG, "showTimeFormatDialog()");
        View view = LayoutInflater.from(getContext()).inflate(R.layout.item_num_picker, null);
        final MaterialDialog.Builder builder = new MaterialDialog.Builder(getContext());
        builder.customView(view, false);
        // The title and button views are looked up in the shown dialog, so show must come before
        // these lookups.
        final MaterialDialog dialog = builder.show();
        TextView tv_positive = (TextView) dialog.findViewById(R.id.tv_positive);
        TextView tv_negative = (TextView) dialog.findViewById(R.id.tv_negative);
        TextView tv_title = (TextView) dialog.findViewById(R.id.tv_title);

        tv_title.setText(getString(R.string.display_time_format));
        final NumberPicker numberPicker = (NumberPicker) dialog.findViewById(R.id.numberPicker);

        // Blocking descendant focus keeps the picker's text field from taking focus, so the value
        // can only be scrolled, not typed.
        numberPicker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
        // The minimum stays at the default 0, so index 0 maps to the first displayed label and
        // index 1 to the second.
        numberPicker.setMaxValue(1);
        numberPicker.setDisplayedValues(new String[]{getResources().getString(R.string.display_only_time), getResources().getString(R.string.display_time_date)});

        int value = (int) SPUtils.get(getContext(), "display_time_format", 0);
        numberPicker.setValue(value);

        tv_positive.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The label and the stored value are updated together, so init shows the same
                // choice on the next visit.
                int formatValue = numberPicker.getValue();
                Log.i(TAG, "formatValue = " + formatValue);
                tv_timeFormat.setText((formatValue == 0) ? getResources().getString(R.string.display_only_time) : getResources().getString(R.string.display_time_date));
                SPUtils.put(getContext(), "display_time_format", formatValue);
                dialog.dismiss();
            }
        });

        tv_negative.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closes without changing the label or the stored value.
                dialog.dismiss();
            }
        });
    }

    /**
     * Follows the same flow as the time format dialog, stored under the display_language key
     * instead.
     */
    private void showLanguageDialog() {
        Log.i(TAG, "showLanguageDialog()");
        View view = LayoutInflater.from(getContext()).inflate(R.layout.item_num_picker, null);
        final MaterialDialog.Builder builder = new MaterialDialog.Builder(getContext());
        builder.customView(view, false);
        final MaterialDialog dialog = builder.show();
        TextView tv_positive = (TextView) dialog.findViewById(R.id.tv_positive);
        TextView tv_negative = (TextView) dialog.findViewById(R.id.tv_negative);
        TextView tv_title = (TextView) dialog.findViewById(R.id.tv_title);

        tv_title.setText(getString(R.string.display_language));
        final NumberPicker numberPicker = (NumberPicker) dialog.findViewById(R.id.numberPicker);

        numberPicker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
        // The picker offers indexes 0 and 1, matching the two labels set below.
        numberPicker.setMaxValue(1);
        numberPicker.setDisplayedValues(new String[]{getResources().getString(R.string.display_language_eng), getResources().getString(R.string.display_language_chinese)});

        int value = (int) SPUtils.get(getContext(), "display_language", 0);
        numberPicker.setValue(value);

        tv_positive.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int languageValue = numberPicker.getValue();
                Log.i(TAG, "languageValue = " + languageValue);
                // Indexes 0 and 1 use the same two localised strings that init chooses between.
                if (languageValue == 0) {
                    tv_language.setText(getResources().getString(R.string.display_language_eng));
                } else if (languageValue == 1) {
                    tv_language.setText(getResources().getString(R.string.display_language_chinese));
                } else if (languageValue == 2) {
                    tv_language.setText("Spanish");
                } else if (languageValue == 3) {
                    tv_language.setText("French");
                } else if (languageValue == 4) {
                    tv_language.setText("Portuguese");
                }
                // Saved only on confirm, so cancelling keeps the previous choice.
                SPUtils.put(getContext(), "display_language", languageValue);
                dialog.dismiss();
            }
        });

        tv_negative.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
    }

    private void setDisplay() {
        Log.i(TAG, "setDisplay()");
        // Carries only an action string and no extras. It is sent every time this fragment is
        // destroyed, whether or not a setting changed.
        Intent intent = new Intent("com.obneno.ring.bizzaroplus.ACTION_SET_DISPLAY");
        getContext().sendBroadcast(intent);
    }
}
