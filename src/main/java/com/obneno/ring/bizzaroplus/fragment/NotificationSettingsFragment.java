/*
 * Runs the notification settings screen: one switch per notification source or device feature,
 * each stored as a flag through SPUtils under a string key. init loads every saved flag into its
 * switch before it registers this fragment as the listener. After that, onCheckedChanged saves
 * each toggle and prompts for access on the call, SMS and app-notification switches, while the
 * device-feature switches also broadcast their new state. onResume rechecks SMS permission and
 * notification-listener access and turns the affected switches and flags off when access is
 * missing. Four extra app rows appear only when chkHas60Push accepts the stored firmware version.
 */
package com.obneno.ring.bizzaroplus.fragment;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.v4.app.NotificationManagerCompat;
import android.util.Log;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.kyleduo.switchbutton.SwitchButton;
import com.obneno.ring.bizzaroplus.R;
import com.obneno.ring.bizzaroplus.utils.SPUtils;

import java.util.Set;

/**
 * Acts as the CompoundButton listener itself, so a single onCheckedChanged dispatches on view id
 * for all twelve switches registered in init.
 */
public class NotificationSettingsFragment extends BaseFragment implements
        CompoundButton.OnCheckedChangeListener {

    private static final int PERMISSION_REQUEST = 110;
    public static final int PERMISSION_REQUEST_CODE_SMS = 1322;
    /**
     * Request code passed with the phone state and contacts request in onCheckedChanged and
     * matched in onRequestPermissionsResult.
     */
    public static final int PERMISSION_REQUEST_CODE_PHONE_STATE = 1323;
    /**
     * Static reference to the fragment most recently built by newInstance; it is overwritten on
     * each call and not cleared in this class.
     */
    public static NotificationSettingsFragment instance;

    /**
     * The field names and ids must match the ViewBinder, which assigns these package-visible
     * fields directly.
     */
    @BindView(R.id.tv_title)
    TextView tv_title;
    @BindView(R.id.iv_left)
    ImageView iv_left;
    @BindView(R.id.sb_call)
    SwitchButton sbCall;
    @BindView(R.id.sb_sms)
    SwitchButton sbSMS;
    @BindView(R.id.sb_wechat)
    SwitchButton sbWeChat;
    @BindView(R.id.sb_qq)
    SwitchButton sbQQ;
    @BindView(R.id.sb_fb)
    SwitchButton sbFB;
    @BindView(R.id.sb_twitter)
    SwitchButton sbTwitter;
    @BindView(R.id.sb_whatsapp)
    SwitchButton sbWhatsApp;
    @BindView(R.id.sb_instagram)
    SwitchButton sbInstagram;
    @BindView(R.id.sb_shock)
    SwitchButton sbShock;
    @BindView(R.id.sb_long_sit)
    SwitchButton sb_long_sit;
    @BindView(R.id.sb_protect)
    SwitchButton sb_protect;
    @BindView(R.id.sb_heart)
    SwitchButton sb_heart;
    @BindView(R.id.rl_fb)
    RelativeLayout rl_fb;
    @BindView(R.id.rl_twitter)
    RelativeLayout rl_twitter;
    @BindView(R.id.rl_whatsapp)
    RelativeLayout rl_whatsapp;
    @BindView(R.id.rl_instagram)
    RelativeLayout rl_instagram;
    @BindView(R.id.rl_protect)
    RelativeLayout rl_protect;


    @Override
    protected int getResourceId() {
        // Layout id for this screen; the ViewBinder requires every bound id to exist in the view
        // it binds from.
        return R.layout.fragment_notify;
    }

    /**
     * Needs the views already bound, since every field is dereferenced without a null check. It
     * sets the header, restores the switches, wires the listeners, then shows or hides the
     * optional rows.
     */
    @Override
    protected void init() {
        tv_title.setText(getString(R.string.msg_notification));
        iv_left.setImageResource(R.drawable.arrow_left_white);

        // The cast assumes SPUtils returns a Boolean when given a Boolean default. Every flag
        // except heart_rate falls back to false when nothing is stored.
        boolean isCall = (boolean) SPUtils.get(getContext(), "call_notification", false);
        sbCall.setChecked(isCall);
        boolean isSMS = (boolean) SPUtils.get(getContext(), "message_notification",
                false);
        sbSMS.setChecked(isSMS);
        boolean isWeChat = (boolean) SPUtils.get(getContext(), "wechat_notification",
                false);
        sbWeChat.setChecked(isWeChat);
        boolean isQQ = (boolean) SPUtils.get(getContext(), "qq_notification", false);
        sbQQ.setChecked(isQQ);
        boolean isFB = (boolean) SPUtils.get(getContext(), "fb_notification", false);
        sbFB.setChecked(isFB);
        boolean isTwitter = (boolean) SPUtils.get(getContext(), "twitter_notification", false);
        sbTwitter.setChecked(isTwitter);
        boolean isWhatsApp = (boolean) SPUtils.get(getContext(), "whatsapp_notification", false);
        sbWhatsApp.setChecked(isWhatsApp);
        boolean isInstagram = (boolean) SPUtils.get(getContext(), "instagram_notification", false);
        sbInstagram.setChecked(isInstagram);
        boolean isShock = (boolean) SPUtils.get(getContext(), "message_shock", false);
        sbShock.setChecked(isShock);
        boolean isLongSit = (boolean) SPUtils.get(getContext(), "long_sit", false);
        sb_long_sit.setChecked(isLongSit);
        boolean isProtect = (boolean) SPUtils.get(getContext(), "protect_device", false);
        sb_protect.setChecked(isProtect);
        // Heart rate is the one switch that starts on when no value has been saved.
        boolean isHeart = (boolean) SPUtils.get(getContext(), "heart_rate", true);
        sb_heart.setChecked(isHeart);

        // Listeners are registered only after the saved states are applied, so restoring them does
        // not reach onCheckedChanged, re-show permission dialogs or resend broadcasts.
        sbCall.setOnCheckedChangeListener(this);
        sbSMS.setOnCheckedChangeListener(this);
        sbWeChat.setOnCheckedChangeListener(this);
        sbQQ.setOnCheckedChangeListener(this);
        sbFB.setOnCheckedChangeListener(this);
        sbTwitter.setOnCheckedChangeListener(this);
        sbWhatsApp.setOnCheckedChangeListener(this);
        sbInstagram.setOnCheckedChangeListener(this);
        sb_protect.setOnCheckedChangeListener(this);
        sbShock.setOnCheckedChangeListener(this);
        sb_long_sit.setOnCheckedChangeListener(this);
        sb_heart.setOnCheckedChangeListener(this);

        // The protect row is hidden unconditionally, yet its switch is still loaded and listened
        // to.
        rl_protect.setVisibility(View.GONE);

        // chkHas60Push decides whether the fb, twitter, whatsapp and instagram rows are shown;
        // their switches are loaded and listened to either way.
        String version = (String) SPUtils.get(getContext(), "firmware_version", "");
        if (chkHas60Push(version)) {
            rl_fb.setVisibility(View.VISIBLE);
            rl_twitter.setVisibility(View.VISIBLE);
            rl_whatsapp.setVisibility(View.VISIBLE);
            rl_instagram.setVisibility(View.VISIBLE);
        } else {
            rl_fb.setVisibility(View.GONE);
            rl_twitter.setVisibility(View.GONE);
            rl_whatsapp.setVisibility(View.GONE);
            rl_instagram.setVisibility(View.GONE);
        }

    }

    @Override
    public void onResume() {
        super.onResume();

        // Runs on every resume, including the return from the system settings pages that the SMS
        // and app-notification prompts open, so grants or revocations made there reach the
        // switches. Below API 23 only the listener-access check has any effect.
        chkSMSPermission();
        chkNotificationPermission();
    }

    @OnClick({R.id.ll_back})
    public void onClick(View view) {
        // The back control only pops this fragment; switch states are saved as they change, so
        // nothing needs flushing here.
        popFragment();
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Fetched for every switch, though only the six app-notification cases use it; it holds
        // the packages that have notification-listener access.
        Set<String> packageNames = NotificationManagerCompat.getEnabledListenerPackages(getContext());

        switch (buttonView.getId()) {
            case R.id.sb_call:
                // The dialog is only shown here, and the flag below is saved as checked at once,
                // before any permission answer; onRequestPermissionsResult may later overwrite it.
                if (isChecked) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
                    builder.setTitle(R.string.permission_allow_contact);
                    builder.setMessage(getString(R.string.permission_phone_state_hint));
                    builder.setCancelable(false);
                    builder.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Runtime permission checks exist only from API 23 (M); on older
                            // devices tapping OK does nothing further.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                if (getContext().checkSelfPermission(Manifest.permission.READ_PHONE_STATE)
                                        != PackageManager.PERMISSION_GRANTED
                                        || getContext().checkSelfPermission(Manifest.permission.READ_CONTACTS)
                                        != PackageManager.PERMISSION_GRANTED) {

                                    // Both permissions are requested together, but the result
                                    // handler looks only at READ_PHONE_STATE to set the call
                                    // switch.
                                    getActivity().requestPermissions(new String[]{Manifest.permission.READ_PHONE_STATE, Manifest.permission.READ_CONTACTS},
                                            PERMISSION_REQUEST_CODE_PHONE_STATE);

                                }
                            }
                        }
                    });
                    builder.show();
                }
                // Saved whether or not access is granted. Because setCancelable(false) is set, the
                // dialog closes only through its OK button.
                SPUtils.put(getContext(), "call_notification", isChecked);
                break;
            case R.id.sb_sms:
                if (isChecked) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
                    builder.setTitle(R.string.permission_allow_sms);
                    builder.setMessage(getString(R.string.permission_sms_hint));
                    builder.setCancelable(false);
                    builder.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                // Instead of a runtime request, a missing RECEIVE_SMS grant sends
                                // the user to this app's system detail page; chkSMSPermission on
                                // the next resume brings the switch in line with the outcome.
                                if (getContext().checkSelfPermission(Manifest.permission.RECEIVE_SMS)
                                        != PackageManager.PERMISSION_GRANTED) {
                                    // The package URI is built from a literal, so it must match
                                    // the installed package name to open the right settings page.
                                    Intent intent = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.parse("package:" + "com.obneno.ring.bizzaroplus"));
                                    startActivity(intent);
                                }
                            }
                        }
                    });
                    builder.show();
                }
                SPUtils.put(getContext(), "message_notification", isChecked);
                break;
            case R.id.sb_wechat:
                if (isChecked) {
                    // Access counts as granted when the app's own package name is in the enabled
                    // listener set, compared ignoring case. An empty set leaves the flag false and
                    // shows the prompt.
                    boolean isPermissionEnabled = false;

                    for (String packageName : packageNames) {
                        if (packageName.equalsIgnoreCase("com.obneno.ring.bizzaroplus"))
                            isPermissionEnabled = true;
                    }
                    if (!isPermissionEnabled) {
                        new MaterialDialog.Builder(getContext())
                                .content(getString(R.string.allow_access_notification))
                                .positiveText(getString(R.string.ok))
                                .onPositive(new MaterialDialog.SingleButtonCallback() {
                                    @Override
                                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                        // Opens the system list of notification listeners by its
                                        // action string; when the user comes back, onResume clears
                                        // these switches if access is still off.
                                        startActivity(new Intent("android.settings.ACTION_NOTIFICATION_LISTENER_SETTINGS"));
                                    }
                                })
                                .show();
                    }
                }
                // The choice is stored even without access; chkNotificationPermission resets it on
                // resume if access has not been granted by then.
                SPUtils.put(getContext(), "wechat_notification", isChecked);
                break;
            // Same access check and prompt as WeChat, with only the preference key different. The
            // FB, Twitter, WhatsApp and Instagram cases below repeat the same pattern.
            case R.id.sb_qq:
                if (isChecked) {
                    boolean isPermissionEnabled = false;

                    for (String packageName : packageNames) {
                        if (packageName.equalsIgnoreCase("com.obneno.ring.bizzaroplus"))
                            isPermissionEnabled = true;
                    }
                    if (!isPermissionEnabled) {
                        new MaterialDialog.Builder(getContext())
                                .content(getString(R.string.allow_access_notification))
                                .positiveText(getString(R.string.ok))
                                .onPositive(new MaterialDialog.SingleButtonCallback() {
                                    @Override
                                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                        startActivity(new Intent("android.settings.ACTION_NOTIFICATION_LISTENER_SETTINGS"));
                                    }
                                })
                                .show();
                    }

                }
                SPUtils.put(getContext(), "qq_notification", isChecked);
                break;
            case R.id.sb_fb:
                if (isChecked) {
                    boolean isPermissionEnabled = false;

                    for (String packageName : packageNames) {
                        if (packageName.equalsIgnoreCase("com.obneno.ring.bizzaroplus"))
                            isPermissionEnabled = true;
                    }
                    if (!isPermissionEnabled) {
                        new MaterialDialog.Builder(getContext())
                                .content(getString(R.string.allow_access_notification))
                                .positiveText(getString(R.string.ok))
                                .onPositive(new MaterialDialog.SingleButtonCallback() {
                                    @Override
                                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                        startActivity(new Intent("android.settings.ACTION_NOTIFICATION_LISTENER_SETTINGS"));
                                    }
                                })
                                .show();
                    }

                }
                // fb and the three keys after it belong to rows that init shows only for firmware
                // accepted by chkHas60Push, but they are stored the same way regardless.
                SPUtils.put(getContext(), "fb_notification", isChecked);
                break;
            case R.id.sb_twitter:
                if (isChecked) {
                    boolean isPermissionEnabled = false;

                    for (String packageName : packageNames) {
                        if (packageName.equalsIgnoreCase("com.obneno.ring.bizzaroplus"))
                            isPermissionEnabled = true;
                    }
                    if (!isPermissionEnabled) {
                        new MaterialDialog.Builder(getContext())
                                .content(getString(R.string.allow_access_notification))
                                .positiveText(getString(R.string.ok))
                                .onPositive(new MaterialDialog.SingleButtonCallback() {
                                    @Override
                                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                        startActivity(new Intent("android.settings.ACTION_NOTIFICATION_LISTENER_SETTINGS"));
                                    }
                                })
                                .show();
                    }
                }
                SPUtils.put(getContext(), "twitter_notification", isChecked);
                break;
            case R.id.sb_whatsapp:
                if (isChecked) {
                    boolean isPermissionEnabled = false;

                    for (String packageName : packageNames) {
                        if (packageName.equalsIgnoreCase("com.obneno.ring.bizzaroplus"))
                            isPermissionEnabled = true;
                    }
                    if (!isPermissionEnabled) {
                        new MaterialDialog.Builder(getContext())
                                .content(getString(R.string.allow_access_notification))
                                .positiveText(getString(R.string.ok))
                                .onPositive(new MaterialDialog.SingleButtonCallback() {
                                    @Override
                                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                        startActivity(new Intent("android.settings.ACTION_NOTIFICATION_LISTENER_SETTINGS"));
                                    }
                                })
                                .show();
                    }
                }
                SPUtils.put(getContext(), "whatsapp_notification", isChecked);
                break;
            case R.id.sb_instagram:
                if (isChecked) {
                    boolean isPermissionEnabled = false;

                    for (String packageName : packageNames) {
                        if (packageName.equalsIgnoreCase("com.obneno.ring.bizzaroplus"))
                            isPermissionEnabled = true;
                    }
                    if (!isPermissionEnabled) {
                        new MaterialDialog.Builder(getContext())
                                .content(getString(R.string.allow_access_notification))
                                .positiveText(getString(R.string.ok))
                                .onPositive(new MaterialDialog.SingleButtonCallback() {
                                    @Override
                                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                        startActivity(new Intent("android.settings.ACTION_NOTIFICATION_LISTENER_SETTINGS"));
                                    }
                                })
                                .show();
                    }
                }
                SPUtils.put(getContext(), "instagram_notification", isChecked);
                break;
            case R.id.sb_shock:
                // Device-feature switches ask for no permission. Each saves its flag, then sends a
                // broadcast whose action names the setting and whose boolean extra reuses the
                // preference key, for any registered receiver to apply.
                SPUtils.put(getContext(), "message_shock", isChecked);
                Intent vibrateIntent = new Intent("com.obneno.ring.bizzaroplus.ACTION_SET_VIBRATE");
                vibrateIntent.putExtra("message_shock", isChecked);
                // sendBroadcast returns no result, so the stored flag records the request, not
                // confirmation from a receiver.
                getContext().sendBroadcast(vibrateIntent);
                break;
            case R.id.sb_long_sit:
                SPUtils.put(getContext(), "long_sit", isChecked);
                Intent longsitIntent = new Intent("com.obneno.ring.bizzaroplus.ACTION_SET_LONGSIT");
                longsitIntent.putExtra("long_sit", isChecked);
                getContext().sendBroadcast(longsitIntent);
                break;
            case R.id.sb_protect:
                // Still stored and broadcast even though init hides this row.
                SPUtils.put(getContext(), "protect_device", isChecked);
                Intent protectIntent = new Intent("com.obneno.ring.bizzaroplus.ACTION_SET_PROTECT");
                protectIntent.putExtra("protect_device", isChecked);
                getContext().sendBroadcast(protectIntent);
                break;
            case R.id.sb_heart:
                // Because init defaults this flag to true, a fresh install shows the switch on
                // before any heart-rate broadcast has been sent.
                SPUtils.put(getContext(), "heart_rate", isChecked);
                Intent heartIntent = new Intent("com.obneno.ring.bizzaroplus.ACTION_SET_HEART_RATE_TEST");
                heartIntent.putExtra("heart_rate", isChecked);
                getContext().sendBroadcast(heartIntent);
                break;
            // Any other id is ignored; from this class only the twelve switches registered in init
            // reach this method.
            default:
                break;
        }
    }

    /**
     * Matches each returned permission by name, then copies the grant or denial into the switch
     * and its stored flag. An empty grantResults array, which Android delivers when a request is
     * interrupted, changes nothing.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        if (requestCode == PERMISSION_REQUEST_CODE_SMS) {
            Log.i("AAAAA", "PERMISSION_REQUEST_CODE_SMS");
            if (grantResults.length > 0) {
                for (int i = 0; i < grantResults.length; i++) {
                    // permissions and grantResults are parallel arrays, so index i pairs a name
                    // with its result.
                    if (permissions[i].equals(Manifest.permission.RECEIVE_SMS)) {
                        if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                            Log.i("AAAAA", "sms granted");
                            sbSMS.setChecked(true);
                            SPUtils.put(getContext(), "message_notification", true);
                        } else {
                            Log.i("AAAAA", "sms denied");
                            sbSMS.setChecked(false);
                            SPUtils.put(getContext(), "message_notification", false);
                        }
                    }
                }
            }
        }

        if (requestCode == PERMISSION_REQUEST_CODE_PHONE_STATE) {
            Log.i("AAAAA", "PERMISSION_REQUEST_CODE_PHONE_STATE");
            if (grantResults.length > 0) {
                for (int i = 0; i < grantResults.length; i++) {
                    // Only READ_PHONE_STATE decides the call switch; the READ_CONTACTS result in
                    // the same callback is skipped. Example: phone state granted with contacts
                    // denied still leaves call_notification true.
                    if (permissions[i].equals(Manifest.permission.READ_PHONE_STATE)) {
                        if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                            Log.i("AAAAA", "phone state granted");
                            sbCall.setChecked(true);
                            SPUtils.put(getContext(), "call_notification", true);
                        } else {
                            Log.i("AAAAA", "phone state denied");
                            sbCall.setChecked(false);
                            SPUtils.put(getContext(), "call_notification", false);
                        }
                    }
                }
            }
        }
    }

    /**
     * 判断通知使用权是否启用，未启用则关闭各应用推送开关
     */
    private void chkNotificationPermission() {
        Set<String> packageNames = NotificationManagerCompat.getEnabledListenerPackages(getContext());
        boolean isPermissionEnabled = false;
        // Stops at the first case-insensitive match of the app's own package; an empty set means
        // access is off.
        for (String packageName : packageNames) {
            if (packageName.equalsIgnoreCase("com.obneno.ring.bizzaroplus")) {
                isPermissionEnabled = true;
                break;
            }
        }

        // All six app switches and flags go off together because each depends on the same listener
        // access; the call, SMS and device switches are left alone.
        if (!isPermissionEnabled) {
            sbWeChat.setChecked(false);
            sbQQ.setChecked(false);
            sbFB.setChecked(false);
            sbTwitter.setChecked(false);
            sbWhatsApp.setChecked(false);
            sbInstagram.setChecked(false);
            SPUtils.put(getContext(), "wechat_notification", false);
            SPUtils.put(getContext(), "qq_notification", false);
            SPUtils.put(getContext(), "fb_notification", false);
            SPUtils.put(getContext(), "twitter_notification", false);
            SPUtils.put(getContext(), "whatsapp_notification", false);
            SPUtils.put(getContext(), "instagram_notification", false);
        }
    }

    /**
     * 判断接收短信权限是否开启，未开启则关闭短信提醒
     */
    private void chkSMSPermission() {
        // Below API 23 the switch keeps the state init loaded, because permissions are granted at
        // install time.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (getContext().checkSelfPermission(Manifest.permission.RECEIVE_SMS)
                    != PackageManager.PERMISSION_GRANTED) {
                SPUtils.put(getContext(), "message_notification", false);
                sbSMS.setChecked(false);
            } else {
                // With the grant present, the stored flag is re-read, so a switch turned on before
                // the user granted access in settings comes back checked.
                boolean isSMS = (boolean) SPUtils.get(getContext(), "message_notification",
                        false);
                sbSMS.setChecked(isSMS);
            }
        }
    }

    /**
     * 判断固件版本号第二段（十六进制）是否不小于0x60
     */
    private boolean chkHas60Push(String version) {
        boolean result = false;
        // An empty version returns false without parsing.
        if (!version.equals("")) {
            // Example: "1.60.2" splits into "1", "60", "2"; "60" read as hex is 96, equal to 0x60,
            // so the result is true, while "1.5F" gives 95 and false.
            String[] ver = version.split("\\.");
            // A version with no dot throws ArrayIndexOutOfBoundsException and a non-hex second
            // part throws NumberFormatException; neither is caught here, so the exception leaves
            // init.
            int currentVer = Integer.parseInt(ver[1], 16);
            if (currentVer >= 0x60) {
                result = true;
            }
        }
        return result;
    }

    /**
     * Each call replaces the static instance, so it always refers to the newest fragment created
     * this way.
     */
    public static NotificationSettingsFragment newInstance() {
        instance = new NotificationSettingsFragment();
        return instance;
    }
}
