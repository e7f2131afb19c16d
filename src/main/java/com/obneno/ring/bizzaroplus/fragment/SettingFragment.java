/*
 * Lists the settings rows and turns each click into a screen or an action. Five rows push their
 * own fragment, back pops the screen, restore asks for confirmation before calling the activity,
 * and the firmware row starts an update check. The check is asynchronous: getOTAFiles starts a
 * lookup, and a later Constant.ACTION_OTA_SEARCHED broadcast reaches the receiver, which clears
 * Aliyun.otaGetting and then either downloads or shows the latest-firmware message. The receiver
 * is registered in init and unregistered in onDestroy.
 */
package com.obneno.ring.bizzaroplus.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.OnClick;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.obneno.ring.bizzaroplus.R;
import com.obneno.ring.bizzaroplus.constant.Constant;
import com.obneno.ring.bizzaroplus.update.Aliyun;

/**
 * Settings: rows that open the device, profile, notification, display and third-party screens,
 * restore the band and look for new firmware.
 */
public class SettingFragment extends BaseFragment {
    /**
     * Holds the fragment made by the latest newInstance call; MainActivity hands it permission
     * results.
     */
    public static SettingFragment instance;

    @BindView(R.id.tv_title)
    TextView tvTitle;

    /**
     * Created on the first firmware click and reused for later checks and by the receiver.
     */
    private Aliyun aliyun;

    public static SettingFragment newInstance() {
        // Each call replaces the static reference, so it points at the newest settings screen,
        // even after an older one is popped.
        instance = new SettingFragment();
        return instance;
    }

    @Override
    protected int getResourceId() {
        return R.layout.fragment_setting;
    }

    @Override
    protected void init() {
        tvTitle.setText(getString(R.string.setting));
        // Registered on the context rather than tied to the fragment, so it must be paired with
        // the unregister in onDestroy.
        getContext().registerReceiver(receiver, new IntentFilter(Constant.ACTION_OTA_SEARCHED));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregistered in onDestroy, so the receiver stays active for as long as the fragment
        // object lives, not just its view.
        getContext().unregisterReceiver(receiver);
    }

    /**
     * The firmware list is in: a newer image for the band is downloaded, and Aliyun then asks the
     * band for the update.
     */
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Cleared first, so a later firmware click can start a new lookup whatever the
            // outcome.
            Aliyun.otaGetting = false;
            if (aliyun.chkOTA()) {
                aliyun.downloadOTAFile();
            } else {
                Toast.makeText(context, getString(R.string.latest_firmware), Toast.LENGTH_SHORT).show();
            }
        }
    };

    @OnClick({R.id.ll_back, R.id.rl_device, R.id.rl_profile, R.id.rl_notify, R.id.rl_display,
            R.id.rl_third_party, R.id.rl_restore, R.id.rl_firmware})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ll_back:
                popFragment();
                break;
            case R.id.rl_device:
                pushFragment(SearchFragment.newInstance());
                break;
            case R.id.rl_profile:
                pushFragment(UserInfoFragment.newInstance());
                break;
            case R.id.rl_notify:
                pushFragment(NotificationSettingsFragment.newInstance());
                break;
            case R.id.rl_display:
                pushFragment(DisplaySettingFragment.newInstance());
                break;
            case R.id.rl_third_party:
                pushFragment(ThirdPartyFragment.newInstance());
                break;
            case R.id.rl_restore:
                new MaterialDialog.Builder(getContext())
                        .content(getString(R.string.restore_notify))
                        .positiveText(getString(R.string.ok))
                        .negativeText(getString(R.string.cancel))
                        .onPositive(new MaterialDialog.SingleButtonCallback() {
                            @Override
                            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                // Runs only on the positive button. Cancel or dismissing the
                                // dialog leaves the band untouched.
                                mainActivity.restoreWristband();
                            }
                        })
                        .show();
                break;
            case R.id.rl_firmware:
                // The OSS client is initialised once, together with the object.
                if (aliyun == null) {
                    aliyun = new Aliyun(mContext);
                    aliyun.initOSSClient();
                }
                // otaGetting is static, so a lookup already in flight from any instance blocks a
                // second one until the receiver clears the flag.
                if (!Aliyun.otaGetting) {
                    aliyun.getOTAFiles();
                }
                break;
        }
    }
}
