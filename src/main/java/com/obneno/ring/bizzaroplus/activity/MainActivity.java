/*
 * Runs the app's single fragment container and links it to the Bluetooth LE device through static
 * BluetoothLeService calls. init pushes the home fragment, registers one broadcast receiver and
 * stores preference defaults that are missing. Each onResume checks whether a daily sync is due
 * and, at most once an hour, looks for a newer APK. The receiver drives the UI from broadcast
 * actions: the syncing spinner, battery and long-sit notifications, the APK search, download and
 * install dialogs, and firmware OTA. For OTA, OTATask writes blocks through BluetoothLeService
 * while a progress dialog counts them.
 */
package com.obneno.ring.bizzaroplus.activity;

import android.Manifest;
import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothProfile;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Build;
import android.os.CountDownTimer;
import android.os.Environment;
import android.os.SystemClock;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.umeng.socialize.UMShareAPI;
import com.obneno.ring.bizzaroplus.R;
import com.obneno.ring.bizzaroplus._log._DB;
import com.obneno.ring.bizzaroplus.camera.SystemCameraProxy;
import com.obneno.ring.bizzaroplus.fragment.HomePageFragment;
import com.obneno.ring.bizzaroplus.fragment.NotificationSettingsFragment;
import com.obneno.ring.bizzaroplus.fragment.SettingFragment;
import com.obneno.ring.bizzaroplus.model.StateModel;
import com.obneno.ring.bizzaroplus.service.BluetoothLeService;
import com.obneno.ring.bizzaroplus.thirdparty.WerunApi;
import com.obneno.ring.bizzaroplus.update.Aliyun;
import com.obneno.ring.bizzaroplus.update.OTA;
import com.obneno.ring.bizzaroplus.utils.FileAccessor;
import com.obneno.ring.bizzaroplus.utils.PackageUtil;
import com.obneno.ring.bizzaroplus.utils.SPUtils;
import com.xdandroid.hellodaemon.IntentWrapper;

import java.io.File;
import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Set;

import org.greenrobot.eventbus.EventBus;
import org.litepal.crud.DataSupport;

/**
 * Layout and setup come through the getResourceId and init hooks; mContext, used below, is not
 * declared here, so it must come from BaseActivity.
 */
public class MainActivity extends BaseActivity {
    public static final boolean DEBUG = true;
    public static final String TAG = MainActivity.class.getSimpleName();

    /**
     * Public static flags that any code in the process can read: isForeground follows onResume and
     * onPause, isManualSync is set on ACTION_START_MANUAL_SYNC and cleared on ACTION_SYNC_END, and
     * isFirstSync and isDestroy are set in init and onDestroy.
     */
    public static boolean isForeground = false;
    public static boolean isManualSync = false;
    public static boolean isFirstSync = false;
    public static boolean isDestroy = false;

    /**
     * Request code used by requestPermissions. Results with this code update notification
     * preferences in onRequestPermissionsResult; results with other codes are forwarded to
     * fragments.
     */
    public static final int PERMISSION_REQUEST_CODE = 110;

    /**
     * Compared with the batt_status extra of ACTION_READ_BATTERY; NOT_CHARGING is also the value
     * used when that extra is absent.
     */
    public static final int BATT_STATE_CHARGING = 1;
    public static final int BATT_STATE_CHARGED = 2;
    public static final int BATT_STATE_NOT_CHARGING = 3;

    /**
     * Arguments to showBatteryNotification that choose between the low and the full icon and text.
     */
    private static final int BATTERY_LEVEL_LOW = 0;
    private static final int BATTERY_LEVEL_FULL = 1;

    private MaterialDialog otaFailDialog;
    private MaterialDialog apkUpdateDialog;
    /**
     * Created once by initSyncingDialog and then reused; it is dismissed on sync end, on
     * disconnect or in onDestroy.
     */
    private ProgressDialog syncingDialog;
    /**
     * A new dialog is made for each OTA run, with max set to OTA.getBlockCount(), so reaching max
     * means every block was written.
     */
    private ProgressDialog otaProgressDialog;
    private ProgressDialog apkProgressDialog;

    private Aliyun aliyun;

    protected SystemCameraProxy systemCameraProxy;

    private WerunApi werun;

    private static long TOAST_SYNC_END_TIME = 0;
    private static long TOAST_FIRST_SYNC_END_TIME = 0;
    private static long TOAST_SYNCING_TIME = 0;
    private static long TOAST_FIRST_SYNCING_TIME = 0;

    @Override
    protected void onResume() {
        Log.i(TAG, "onResume()");
        super.onResume();

        // Both checks run on every resume. The sync check comes first, and each check has its own
        // guard against repeating work.
        isForeground = true;

        chkAutoSync();
        chkNewVersion();

    }

    @Override
    protected void onPause() {
        Log.i(TAG, "onPause()");
        super.onPause();

        isForeground = false;
    }

    @Override
    protected void onDestroy() {
        Log.i(TAG, "onDestroy()");
        super.onDestroy();

        isDestroy = true;
        isFirstSync = false;

        // Pairs with the registerReceiver call in init.
        unregisterReceiver(receiver);

        EventBus.getDefault().unregister(this);

        // Dismisses showing dialogs so they do not outlive the activity window.
        dismissDialogs();
    }

    @Override
    protected int getResourceId() {
        return R.layout.activity_main;
    }

    @Override
    protected void init() {
        Log.i(TAG, "init()");

        requestPermissions();

        String manufacturer = Build.MANUFACTURER;
        String model = Build.MODEL;

        Log.i(TAG, "manufacturer = " + manufacturer);
        Log.i(TAG, "model = " + model);

        // The home fragment becomes the single back-stack entry, which onBackPressed treats as the
        // root.
        pushFragment(null, HomePageFragment.newInstance());

        registerReceiver(receiver, setIntentFilter());

        // Each setDefault method writes only keys that are absent, so values the user already
        // chose survive restarts.
        setDefaultPrefs();
        setDefaultPersonalSettings();
        setDefaultNotificationSettings();
        setDefaultDisplaySettings();

        // Must run after setDefaultDisplaySettings so that its one-time override of
        // display_time_format takes effect over the default.
        forceSetTimeFormat();

        isDestroy = false;
        isFirstSync = true;

        // The flag is static, so a true value left by an earlier activity instance is cleared
        // before the client is created.
        Aliyun.otaGetting = false;
        aliyun = new Aliyun(mContext);
        aliyun.initOSSClient();

        werun = new WerunApi(this);
    }

    @Override
    public void onBackPressed() {
        Log.i(TAG, "onBackPressed()");

        try {
            // With one entry left (the home fragment from init), the press goes to
            // IntentWrapper.onBackPressed instead of popping that entry; any other count uses the
            // default handling.
            if (getSupportFragmentManager().getBackStackEntryCount() == 1) {
                IntentWrapper.onBackPressed(this);
            } else {
                super.onBackPressed();
            }
        } catch (NullPointerException e) {
            e.printStackTrace();
            super.onBackPressed();
        } catch (IllegalStateException e) {
            e.printStackTrace();
            super.onBackPressed();
        } catch (SecurityException e) {
            e.printStackTrace();
            super.onBackPressed();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        try {

            // systemCameraProxy is set only by startPhoto or startPicture, so it is null until one
            // of them has run. Exceptions from the proxy are caught so that UMShareAPI below still
            // receives every result.
            if (systemCameraProxy != null) {
                systemCameraProxy.onResult(requestCode, resultCode, data);
            }

        }catch (Exception e){
            e.printStackTrace();
        }

        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // For code 110, a denied RECEIVE_SMS turns off message_notification, and a denied
        // READ_PHONE_STATE or READ_CONTACTS turns off call_notification. Granted permissions leave
        // the preferences unchanged.
        if (requestCode == PERMISSION_REQUEST_CODE) {
            if (grantResults.length > 0) {
                for (int i = 0; i < grantResults.length; i++) {
                    if (permissions[i].equals(Manifest.permission.RECEIVE_SMS)) {
                        if (grantResults[i] == PackageManager.PERMISSION_DENIED) {
                            SPUtils.put(getBaseContext(), "message_notification", false);
                        }
                    }
                    if (permissions[i].equals(Manifest.permission.READ_PHONE_STATE)) {
                        if (grantResults[i] == PackageManager.PERMISSION_DENIED) {
                            SPUtils.put(getBaseContext(), "call_notification", false);
                        }
                    }
                    if (permissions[i].equals(Manifest.permission.READ_CONTACTS)) {
                        if (grantResults[i] == PackageManager.PERMISSION_DENIED) {
                            SPUtils.put(getBaseContext(), "call_notification", false);
                        }
                    }
                }
            } else {
                // An empty result array, which Android delivers when the request is interrupted,
                // turns both notifications off.
                SPUtils.put(getBaseContext(), "call_notification", false);
                SPUtils.put(getBaseContext(), "message_notification", false);
            }
        } else {
            // Other codes are passed to the static instance of the fragment that asked. Each code
            // is compared on its own, so the fragment's instance must exist when such a result
            // arrives.
            if (requestCode == 1321) {
                SettingFragment.instance.onRequestPermissionsResult(requestCode, permissions, grantResults);
            }

            if (requestCode == NotificationSettingsFragment.PERMISSION_REQUEST_CODE_SMS) {
                NotificationSettingsFragment.instance.onRequestPermissionsResult(requestCode, permissions, grantResults);
            }

            if (requestCode == NotificationSettingsFragment.PERMISSION_REQUEST_CODE_PHONE_STATE) {
                NotificationSettingsFragment.instance.onRequestPermissionsResult(requestCode, permissions, grantResults);
            }
        }
    }

    private void requestPermissions() {
        String[] perms = {Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.ACCESS_COARSE_LOCATION};

        // On API 23 and above, both storage and coarse location are requested when either one is
        // missing. Below that level, permissions are granted at install, so nothing is requested.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED
                    || checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                requestPermissions(perms, PERMISSION_REQUEST_CODE);
            }
        }
    }

    public static void mkDir(String folder) {
        Log.i(TAG, "mkDir() - " + folder);

        // Builds the path <external storage root>/<folder>/ and creates it with any missing
        // parents; the mkdirs result is ignored. For example, "MS DB" gives .../MS DB/.
        String path = android.os.Environment.getExternalStorageDirectory().toString() + "/" + folder + "/";
        File file = new File(path);
        if (!file.exists()) {
            file.mkdirs();
        }
    }

    private void setDefaultPrefs() {
        if (!SPUtils.contains(getBaseContext(), "manual_disconnect")) {
            // manual_disconnect is true after the first launch unless something else wrote it
            // earlier.
            SPUtils.put(getBaseContext(), "manual_disconnect", true);
        }
    }

    private void setDefaultPersonalSettings() {
        Log.i(TAG, "setDefaultPersonalSettings()");

        // First-launch profile: new_formula off, user_sex 0, user_age 20, user_height 168,
        // user_weight 55.
        if (!SPUtils.contains(getBaseContext(), "new_formula")) {
            SPUtils.put(getBaseContext(), "new_formula", false);
        }

        if (!SPUtils.contains(getBaseContext(), "user_sex")) {
            SPUtils.put(getBaseContext(), "user_sex", 0);
        }

        if (!SPUtils.contains(getBaseContext(), "user_sex")) {
            SPUtils.put(getBaseContext(), "user_sex", 0);
        }
        if (!SPUtils.contains(getBaseContext(), "user_age")) {
            SPUtils.put(getBaseContext(), "user_age", 20);
        }
        if (!SPUtils.contains(getBaseContext(), "user_height")) {
            SPUtils.put(getBaseContext(), "user_height", 168);
        }
        if (!SPUtils.contains(getBaseContext(), "user_weight")) {
            SPUtils.put(getBaseContext(), "user_weight", 55);
        }
    }

    private void setDefaultNotificationSettings() {
        Log.i(TAG, "setDefaultNotificationSettings()");

        // Only exceptions_prompt and message_shock default to on. Call, message and every app
        // notification, long_sit, protect_device and heart_rate default to off until the user
        // enables them.
        if (!SPUtils.contains(getBaseContext(), "exceptions_prompt")) {
            SPUtils.put(getBaseContext(), "exceptions_prompt", true);
        }
        if (!SPUtils.contains(getBaseContext(), "call_notification")) {
            SPUtils.put(getBaseContext(), "call_notification", false);
        }
        if (!SPUtils.contains(getBaseContext(), "message_notification")) {
            SPUtils.put(getBaseContext(), "message_notification", false);
        }
        if (!SPUtils.contains(getBaseContext(), "wechat_notification")) {
            SPUtils.put(getBaseContext(), "wechat_notification", false);
        }
        if (!SPUtils.contains(getBaseContext(), "qq_notification")) {
            SPUtils.put(getBaseContext(), "qq_notification", false);
        }
        if (!SPUtils.contains(getBaseContext(), "fb_notification")) {
            SPUtils.put(getBaseContext(), "fb_notification", false);
        }
        if (!SPUtils.contains(getBaseContext(), "twitter_notification")) {
            SPUtils.put(getBaseContext(), "twitter_notification", false);
        }
        if (!SPUtils.contains(getBaseContext(), "whatsapp_notification")) {
            SPUtils.put(getBaseContext(), "whatsapp_notification", false);
        }
        if (!SPUtils.contains(getBaseContext(), "instagram_notification")) {
            SPUtils.put(getBaseContext(), "instagram_notification", false);
        }
        if (!SPUtils.contains(getBaseContext(), "message_shock")) {
            SPUtils.put(getBaseContext(), "message_shock", true);
        }
        if (!SPUtils.contains(getBaseContext(), "long_sit")) {
            SPUtils.put(getBaseContext(), "long_sit", false);
        }
        if (!SPUtils.contains(getBaseContext(), "protect_device")) {
            SPUtils.put(getBaseContext(), "protect_device", false);
        }
        if (!SPUtils.contains(getBaseContext(), "heart_rate")) {
            SPUtils.put(getBaseContext(), "heart_rate", false);
        }
    }

    private void setDefaultDisplaySettings() {
        Log.i(TAG, "setDefaultDisplaySettings()");

        // Display defaults: 1 for language, steps, distance, calories, hr, batt and
        // blood_pressure; 0 for time format, lift_to_view, rotate_to_switch and hr_assist.
        if (!SPUtils.contains(getBaseContext(), "display_time_format")) {
            SPUtils.put(getBaseContext(), "display_time_format", 0);
        }
        if (!SPUtils.contains(getBaseContext(), "display_language")) {
            SPUtils.put(getBaseContext(), "display_language", 1);
        }
        if (!SPUtils.contains(getBaseContext(), "display_steps")) {
            SPUtils.put(getBaseContext(), "display_steps", 1);
        }
        if (!SPUtils.contains(getBaseContext(), "display_distance")) {
            SPUtils.put(getBaseContext(), "display_distance", 1);
        }
        if (!SPUtils.contains(getBaseContext(), "display_calories")) {
            SPUtils.put(getBaseContext(), "display_calories", 1);
        }
        if (!SPUtils.contains(getBaseContext(), "display_hr")) {
            SPUtils.put(getBaseContext(), "display_hr", 1);
        }
        if (!SPUtils.contains(getBaseContext(), "display_batt")) {
            SPUtils.put(getBaseContext(), "display_batt", 1);
        }
        if (!SPUtils.contains(getBaseContext(), "display_lift_to_view")) {
            SPUtils.put(getBaseContext(), "display_lift_to_view", 0);
        }
        if (!SPUtils.contains(getBaseContext(), "display_rotate_to_switch")) {
            SPUtils.put(getBaseContext(), "display_rotate_to_switch", 0);
        }
        if (!SPUtils.contains(getBaseContext(), "display_hr_assist")) {
            SPUtils.put(getBaseContext(), "display_hr_assist", 0);
        }
        if (!SPUtils.contains(getBaseContext(), "display_blood_pressure")) {
            SPUtils.put(getBaseContext(), "display_blood_pressure", 1);
        }
    }

    private void forceSetTimeFormat() {
        Log.i(TAG, "forceSetTimeFormat()");

        String version = (String) SPUtils.get(getBaseContext(), "firmware_version", "");
        // Acts only on a stored firmware_version exactly 11 characters long whose first two
        // characters are "31" or "41". The empty default, or any other length, is skipped.
        if (version != null && version.length() == 11) {
            String ver_30x_40x = version.substring(0, 2);
            if ((ver_30x_40x.equals("31") || ver_30x_40x.equals("41"))) {
                // The forceSetTimeFormat key records that the reset was done, so
                // display_time_format is forced to 0 only once per install, even if the user later
                // picks another format.
                if (!SPUtils.contains(getBaseContext(), "forceSetTimeFormat")) {
                    SPUtils.put(getBaseContext(), "forceSetTimeFormat", true);
                    SPUtils.put(getBaseContext(), "display_time_format", 0);
                }
            }
        }
    }

    private static IntentFilter setIntentFilter() {
        Log.i(TAG, "setIntentFilter()");

        // Lists every action the receiver handles. ACTION_START_AUTO_SYNC, which chkAutoSync
        // broadcasts, is not included, so this receiver ignores it.
        IntentFilter intentFilter = new IntentFilter();

        intentFilter.addAction(Intent.ACTION_LOCALE_CHANGED);
        intentFilter.addAction("com.obneno.ring.bizzaroplus.ACTION_GATT_CONNECTED");
        intentFilter.addAction("com.obneno.ring.bizzaroplus.ACTION_GATT_DISCONNECTED");
        intentFilter.addAction("com.obneno.ring.bizzaroplus.ACTION_READ_BATTERY");
        intentFilter.addAction("com.obneno.ring.bizzaroplus.ACTION_OTA_CONFIRMED");
        intentFilter.addAction("com.obneno.ring.bizzaroplus.ACTION_OTA_PROGRESS");
        intentFilter.addAction("com.obneno.ring.bizzaroplus.ACTION_APK_SEARCHED");
        intentFilter.addAction("com.obneno.ring.bizzaroplus.ACTION_APK_TOTAL_LENGTH");
        intentFilter.addAction("com.obneno.ring.bizzaroplus.ACTION_APK_CURRENT_LENGTH");
        intentFilter.addAction("com.obneno.ring.bizzaroplus.ACTION_APK_DOWNLOADED");
        intentFilter.addAction("com.obneno.ring.bizzaroplus.ACTION_START_MANUAL_SYNC");
        intentFilter.addAction("com.obneno.ring.bizzaroplus.ACTION_START_SYNCING");
        intentFilter.addAction("com.obneno.ring.bizzaroplus.ACTION_SHOW_SYNCING_DIALOG");
        intentFilter.addAction("com.obneno.ring.bizzaroplus.ACTION_SYNC_END");
        intentFilter.addAction("com.obneno.ring.bizzaroplus.ACTION_LONGSIT_DETECTED");
        intentFilter.addAction(Intent.ACTION_PACKAGE_CHANGED);

        return intentFilter;
    }

    private void chkNewVersion() {
        Log.i(TAG, "chkNewVersion()");

        // Without storage permission on API 23 and above, the update check is skipped entirely.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (MainActivity.this.checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                return;
            }
        }

        // Fetches at most once an hour (3600000 ms). For example, with apk_update_time stored at
        // 10:00, a resume at 10:59 does nothing and a resume after 11:00 starts a fetch. The
        // timestamp is saved when the fetch starts, not when it finishes. Aliyun.apkGetting blocks
        // a second fetch while it is set; the receiver and the update dialog clear it.
        long time = (long) SPUtils.get(mContext, "apk_update_time", 0L);
        if (System.currentTimeMillis() - time > 3600000) {
            if (!Aliyun.apkGetting) {
                aliyun.getApkFiles();
                SPUtils.put(mContext, "apk_update_time", System.currentTimeMillis());
            }
        }
    }

    private void chkAutoSync() {
        // Decides whether today's sync is still due. It acts only when the device is connected or
        // an address was saved under target_address.
        Log.i(TAG, "chkAutoSync() - " + BluetoothLeService.getConnectionState());

        boolean hasSynced;
        long last_sync_time_long;
        long current_time_long;

        // a bound band that is not connected is reconnected below
        if (BluetoothLeService.getConnectionState() || SPUtils.contains(this, "target_address")) {
            Calendar calendar = Calendar.getInstance();
            calendar.set(Calendar.HOUR_OF_DAY, 0);
            calendar.set(Calendar.MINUTE, 0);
            calendar.set(Calendar.SECOND, 0);

            // Today's midnight plus 32460000 ms (9 h × 3600000 + 60000) is the cutoff; a sync
            // counts for today only if it was recorded after 09:01.
            long todayTimeInMillis = calendar.getTimeInMillis();
            // 9 小时 1 分钟
            long offsetTimeInMillis = 32460000L;

            current_time_long = System.currentTimeMillis();
            last_sync_time_long = (long) SPUtils.get(this, "last_sync_time_long", 0L);

            // A stored value of 0 means no sync was ever recorded, and then nothing is started.
            if (last_sync_time_long != 0) {
                if (last_sync_time_long < todayTimeInMillis) {                      // 1、Has Synced - 今天有没有同步过？
                    hasSynced = false;
                } else if (last_sync_time_long < todayTimeInMillis + offsetTimeInMillis) {   // 2、今天 9:01 以前的同步不算
                    hasSynced = false;
                } else {
                    hasSynced = true;
                }

                // For example, last sync yesterday at 20:00 and now 10:00: not synced and past
                // 09:01, so a sync starts. If it were now 08:00, nothing would happen until a
                // later resume. A last sync at 08:30 today also counts as not synced.
                if (!hasSynced && current_time_long > todayTimeInMillis + offsetTimeInMillis) {

                    // If connected, an auto sync is requested by broadcast. If not connected, the
                    // code only reconnects to the saved address; an empty address skips even that.
                    if (BluetoothLeService.getConnectionState()) {
                        Intent intent = new Intent("com.obneno.ring.bizzaroplus.ACTION_START_AUTO_SYNC");
                        sendBroadcast(intent);
                    } else {
                        String address = (String) SPUtils.get(getBaseContext(), "target_address", "");
                        if (!address.equals("")) {
                            connectToBLE(address);
                        }
                    }
                }
            } else {
                Log.i(TAG, "chkAutoSync() - First install.");
            }
        }
    }

    private void dismissDialogs() {
        // Any dialog field may still be null if its flow never ran, so each one is checked before
        // it is dismissed.
        if (apkUpdateDialog != null && apkUpdateDialog.isShowing()) {
            apkUpdateDialog.dismiss();
        }

        if (apkProgressDialog != null && apkProgressDialog.isShowing()) {
            apkProgressDialog.dismiss();
        }

        if (otaProgressDialog != null && otaProgressDialog.isShowing()) {
            otaProgressDialog.dismiss();
        }

        if (otaFailDialog != null && otaFailDialog.isShowing()) {
            otaFailDialog.dismiss();
        }

        if (syncingDialog != null && syncingDialog.isShowing()) {
            syncingDialog.dismiss();
        }
    }

    // 1、Receiver
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Registered without a handler, so every action arrives on the main thread and the
            // dialog fields are used here without locking.
            String action = intent.getAction();
            Log.i(TAG, "action = " + action);

            // A locale change disconnects the device and closes this activity.
            if (action.equalsIgnoreCase(Intent.ACTION_LOCALE_CHANGED)) {
                disconnectFromBLE();
                finish();
            } else if (action.equals("com.obneno.ring.bizzaroplus.ACTION_GATT_CONNECTED")) {
            } else if (action.equals("com.obneno.ring.bizzaroplus.ACTION_GATT_DISCONNECTED")) {
                // On a disconnect during OTA, progress below max means not every block was
                // written, so the failure dialog follows. For example, with max 50 and progress
                // 30, the fail dialog shows; a run that reached 50 closes without it.
                if (otaProgressDialog != null && otaProgressDialog.isShowing()) {
                    otaProgressDialog.dismiss();
                    if (otaProgressDialog.getProgress() != otaProgressDialog.getMax()) {
                        showOTAFailDialog();
                    }
                }
                if (syncingDialog != null && syncingDialog.isShowing()) {
                    syncingDialog.dismiss();
                }
            } else if (action.equals("com.obneno.ring.bizzaroplus.ACTION_SYNC_END")) {
                Log.i(TAG, "isManualSync = " + isManualSync);
                if (syncingDialog != null && syncingDialog.isShowing()) {
                    syncingDialog.dismiss();
                }
                isManualSync = false;
            } else if (action.equals("com.obneno.ring.bizzaroplus.ACTION_READ_BATTERY")) {
                // Uses 90% and NOT_CHARGING when the extras are missing. The low notice shows at
                // 20% or below unless charging; the full notice shows at 95% or above only while
                // charging; 21% to 94% shows nothing. For example, 15% while charging gives no
                // notice.
                int percentage = intent.getIntExtra("batt_percentage", 90);
                int state = intent.getIntExtra("batt_status", BATT_STATE_NOT_CHARGING);
                if (percentage <= 20) {
                    if (state != BATT_STATE_CHARGING) {
                        showBatteryNotification(BATTERY_LEVEL_LOW);
                    }
                } else {
                    if (percentage >= 95) {
                        if (state == BATT_STATE_CHARGING) {
                            showBatteryNotification(BATTERY_LEVEL_FULL);
                        }
                    }
                }
            } else if (action.equals("com.obneno.ring.bizzaroplus.ACTION_START_MANUAL_SYNC")) {
                // isManualSync stays true until ACTION_SYNC_END arrives.
                isManualSync = true;
                initSyncingDialog();
            } else if (action.equals("com.obneno.ring.bizzaroplus.ACTION_START_SYNCING")) {
                // sFirstSyncing is cleared here, so only the first ACTION_START_SYNCING after it
                // is set shows the spinner.
                if (BluetoothLeService.sFirstSyncing) {
                    initSyncingDialog();
                    BluetoothLeService.sFirstSyncing = false;
                }
            } else if (action.equals("com.obneno.ring.bizzaroplus.ACTION_SHOW_SYNCING_DIALOG")) {

                initSyncingDialog();

            } else if (action.equals("com.obneno.ring.bizzaroplus.ACTION_OTA_CONFIRMED")) {
                // OTA starts only when OTA holds a non-zero byte count.
                if (OTA.getBytesCount() != 0) {
                    new OTATask().execute();
                }
            } else if (action.equals("com.obneno.ring.bizzaroplus.ACTION_OTA_PROGRESS")) {
                otaProgressDialog.incrementProgressBy(1);
            } else if (action.equals("com.obneno.ring.bizzaroplus.ACTION_APK_SEARCHED")) {
                // If chkApk returns true, the user is asked whether to update. Otherwise
                // apkGetting is cleared so that a search can run again once the hourly gate in
                // chkNewVersion allows it.
                if (aliyun.chkApk()) {
                    showApkUpdateDialog();
                } else {
                    Aliyun.apkGetting = false;
                }
            } else if (action.equals("com.obneno.ring.bizzaroplus.ACTION_APK_TOTAL_LENGTH")) {
                // Creates the download dialog with the total length as its max.
                // ACTION_APK_CURRENT_LENGTH then sets absolute progress, with the long value cast
                // to int.
                int apkTotalLength = intent.getIntExtra("apk_total_length", 0);
                initApkProgressDialog(apkTotalLength);
            } else if (action.equals("com.obneno.ring.bizzaroplus.ACTION_APK_CURRENT_LENGTH")) {
                if (apkProgressDialog != null && apkProgressDialog.isShowing()) {
                    long apkCurrentLength = intent.getLongExtra("apk_current_length", 0);
                    apkProgressDialog.setProgress((int) apkCurrentLength);
                }
            } else if (action.equals("com.obneno.ring.bizzaroplus.ACTION_APK_DOWNLOADED")) {
                // Installs only while the download dialog is showing and only if the file exists
                // in the external storage root.
                if (apkProgressDialog != null && apkProgressDialog.isShowing()) {
                    apkProgressDialog.dismiss();
                    File file = new File(android.os.Environment.getExternalStorageDirectory(), "BizzaroPlus.apk");
                    if (file.exists()) {
                        PackageUtil.installApkPackage(getApplicationContext(), file.getPath());
                    }
                }
            } else if (action.equals("com.obneno.ring.bizzaroplus.ACTION_LONGSIT_DETECTED")) {
                showLongSitNotification();
            } else if (action.equals(Intent.ACTION_PACKAGE_CHANGED)) {
                if (DEBUG) Log.d("AAAAA", "----------------ACTION_PACKAGE_CHANGED-----------------");
            }
        }
    };

    /**
     * This wrapper and the Bluetooth wrappers below expose static BluetoothLeService calls through
     * the activity.
     */
    public void stopReconnect() {
        BluetoothLeService.stopReconnect();
    }

    public boolean getConnectionState() {
        // Returns true only for BluetoothProfile.STATE_CONNECTED; connecting, disconnecting and
        // disconnected all give false.
        int state = BluetoothLeService.sConnectionState;
        Log.i(TAG, "getConnectionState() - " + state);
        return state == BluetoothProfile.STATE_CONNECTED;
    }

    public BluetoothDevice getConnectedDevice() {
        BluetoothDevice bluetoothDevice = BluetoothLeService.getConnectedDevice();
        Log.i(TAG, "getConnectedDevice() - " + (bluetoothDevice == null ? "null" : BluetoothLeService.getConnectedDevice().getAddress()));
        return bluetoothDevice;
    }

    public boolean connectToBLE(String address) {
        Log.i(TAG, "connectToBLE() - " + address);
        return BluetoothLeService.connect(address);
    }

    public void disconnectFromBLE() {
        Log.i(TAG, "disconnectFromBLE()");
        BluetoothLeService.disconnect();
    }

    /**
     * Removes the pairing of each bonded device whose name contains "MS". Devices with no name are
     * skipped. removeBond is not public SDK API, so it is called by reflection; a failure on one
     * device is logged and the loop goes on. OTATask calls this after the end command.
     */
    private void unboundAllMSDevice() {
        Log.i(TAG, "unboundAllMSDevice()");

        Set<BluetoothDevice> bondedDevices = BluetoothLeService.getBoundDevices();
        for (BluetoothDevice bondedDevice : bondedDevices) {
            String devName = bondedDevice.getName();
            if (devName != null) {
                if (devName.contains("MS")) {
                    try {
                        Method m = bondedDevice.getClass().getMethod("removeBond");
                        m.invoke(bondedDevice);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    public void restoreWristband() {
        BluetoothLeService.restoreWristband(BluetoothLeService.getBluetoothGatt());
    }

    /**
     * Pops the top back-stack entry if there is one and returns whether it did; with an empty
     * stack it returns false.
     */
    public boolean popFragment() {
        Log.i(TAG, "popFragment()");

        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        if (fm.getBackStackEntryCount() > 0) {
            fm.popBackStack();
            ft.commit();
            return true;
        }
        return false;
    }

    /**
     * Hides the current fragment instead of removing it, so it keeps its state until a pop brings
     * it back. The class name serves as both the tag and the back-stack name; getCurrentFragment
     * and the duplicate check below rely on this.
     */
    public void pushFragment(int root, Fragment fromFragment, Fragment toFragment) {
        Log.i(TAG, "pushFragment()");

        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        if (fromFragment != null) {
            ft.hide(fromFragment);
        }
        ft.add(root, toFragment, toFragment.getClass().getName());
        ft.addToBackStack(toFragment.getClass().getName());
        ft.commit();
    }

    public void pushFragment(Fragment fromFragment, Fragment toFragment) {
        Log.i(TAG, "pushFragment()");

        // Skips the push when a fragment of the same class is already added, so each fragment
        // class is stacked at most once. The fragment always goes into R.id.rl_container.
        Fragment fragment = getSupportFragmentManager().findFragmentByTag(toFragment.getClass().getName());
        if (fragment == null) {
            pushFragment(R.id.rl_container, fromFragment, toFragment);
        }
    }

    public String getCurrentFragment() {
        FragmentManager fragmentManager = getSupportFragmentManager();
        // Returns the name of the top back-stack entry, which pushFragment set to the fragment's
        // class name. It needs at least one entry, as there is after init.
        return fragmentManager.getBackStackEntryAt(fragmentManager.getBackStackEntryCount() - 1).getName();
    }

    public static void startMainActivity(Activity activity) {
        Intent intent = new Intent(activity, MainActivity.class);
        activity.startActivity(intent);
    }


    @Deprecated
    public void startPhoto(SystemCameraProxy.CameraResult cameraResult){
        // Keeps the proxy in the field so onActivityResult can pass it the camera result. The
        // target file is named by the current time in milliseconds under
        // FileAccessor.getPicturePath().
        systemCameraProxy = new SystemCameraProxy(cameraResult,this);

        systemCameraProxy.getPhoto2Camera(FileAccessor.getPicturePath() + "/" + System.currentTimeMillis() + ".gif");
    }

    @Deprecated
    public void startPicture(SystemCameraProxy.CameraResult cameraResult){
        // Same flow as startPhoto, but picks from the album into a .png file.
        systemCameraProxy = new SystemCameraProxy(cameraResult,this);

        systemCameraProxy.getPhoto2Album(FileAccessor.getPicturePath() + "/" + System.currentTimeMillis() + ".png");
    }


    private void showBatteryNotification(int battery_level) {
        Log.i(TAG, "showBatteryNotification() - " + battery_level);

        Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher);
        Notification.Builder builder = new Notification.Builder(this)
                .setLargeIcon(bitmap)
                .setContentTitle(getString(R.string.app_name))
                .setDefaults(Notification.DEFAULT_ALL);

        // Both battery notices use id 2, so a full notice replaces a low one and the reverse. The
        // long-sit notice uses id 1 and stays separate.
        if (battery_level == BATTERY_LEVEL_LOW) {
            builder.setSmallIcon(R.drawable.battery_16);
            builder.setContentText(getString(R.string.low_battery));
        } else if (battery_level == BATTERY_LEVEL_FULL) {
            builder.setSmallIcon(R.drawable.battery_11);
            builder.setContentText(getString(R.string.full_battery));
        }

        NotificationManager mNotifyManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        mNotifyManager.notify(2, builder.build());
    }

    private void showLongSitNotification() {
        Log.i(TAG, "showLongSitNotification()");

        Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher);
        Notification.Builder builder = new Notification.Builder(this)
                .setSmallIcon(R.drawable.longsit)
                .setLargeIcon(bitmap)
                .setContentTitle(getString(R.string.app_name))
                .setDefaults(Notification.DEFAULT_ALL)
                .setContentText(getString(R.string.longsit_notify_content));

        NotificationManager mNotifyManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        mNotifyManager.notify(1, builder.build());
    }

    public void updateNotification(int type) {
        BluetoothLeService.updateNotification(type);
    }

    private void showApkUpdateDialog() {
        Log.d(TAG, "showApkUpdateDialog()");

        // The positive button starts the download. Any dismissal clears apkGetting so that a later
        // search can run.
        apkUpdateDialog = new MaterialDialog.Builder(this)
                .content(getString(R.string.update_notify))
                .positiveText(getString(R.string.update))
                .negativeText(getString(R.string.later))
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        aliyun.downloadApkFile();
                    }
                })
                .dismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        Aliyun.apkGetting = false;
                    }
                })
                .show();
    }

    private void initApkProgressDialog(int max) {
        Log.d(TAG, "initApkProgressDialog() - " + max);

        apkProgressDialog = new ProgressDialog(this);
        apkProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        apkProgressDialog.setMax(max);
        apkProgressDialog.setCancelable(false);
        // A null number format hides the raw byte counts, so only the percentage shows.
        apkProgressDialog.setProgressNumberFormat(null);
        apkProgressDialog.setMessage(getString(R.string.downloading));
        apkProgressDialog.show();
    }

    private void initOTAProgressDialog() {
        otaProgressDialog = new ProgressDialog(this);
        otaProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        // Max is the block count, matching the one publishProgress per written block in OTATask.
        otaProgressDialog.setMax(OTA.getBlockCount());
        otaProgressDialog.setCancelable(false);
        otaProgressDialog.setMessage(getString(R.string.updating));
        otaProgressDialog.show();
    }

    private void showOTAFailDialog() {
        Log.i(TAG, "showOTAFailDialog()");

        otaFailDialog = new MaterialDialog.Builder(this)
                .content(getString(R.string.ota_fail))
                .positiveText(getString(R.string.ok))
                .negativeText("")
                .dismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {

                    }
                })
                .show();

        // Closes the failure dialog after 5000 ms if it is still showing; the 1-second ticks do
        // nothing.
        new CountDownTimer(5000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
            }

            @Override
            public void onFinish() {
                if (otaFailDialog != null && otaFailDialog.isShowing()) {
                    otaFailDialog.dismiss();
                }
            }
        }.start();
    }

    private void initSyncingDialog() {
        // Keeps one dialog: it is created on first use and shown again if hidden. It cannot be
        // cancelled, so only sync end, a disconnect or onDestroy close it.
        if (syncingDialog != null) {
            if (!syncingDialog.isShowing()) {
                syncingDialog.show();
            }
        } else {
            syncingDialog = new ProgressDialog(this);
            syncingDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            syncingDialog.setCancelable(false);
            syncingDialog.setMessage(getString(R.string.syncing));
            syncingDialog.show();
        }
    }

    /**
     * Started by the receiver on ACTION_OTA_CONFIRMED. onPreExecute opens the progress dialog on
     * the main thread before any write begins.
     */
    public class OTATask extends AsyncTask<Void, Void, Void> {
        long delay = 100;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            initOTAProgressDialog();
        }

        @Override
        protected Void doInBackground(Void... voids) {
            // The loop runs blockCount + 3 times. For example, with 50 blocks: i=0 does nothing;
            // i=1 sends the start command, then pauses 1 s; i=2 to 51 write the 50 blocks with 100
            // ms between them; i=52 sends the end command, closes OTA, pauses 1 s and unbinds. The
            // whole run takes about 5 s plus 2 s.
            for (int i = 0; i < OTA.getBlockCount() + 3; i++) {
                if (i == 0) {

                } else {
                    if (i == 1) {
                        byte[] startCmd = new byte[2];
                        startCmd[0] = 0x01;
                        startCmd[1] = (byte) 0xFF;
                        BluetoothLeService.writeOTACharacteristic(startCmd);
                        SystemClock.sleep(1000);
                    } else if (i == OTA.getBlockCount() + 2) {
                        BluetoothLeService.writeOTACharacteristic(OTA.getEndCmd());
                        OTA.close();
                        SystemClock.sleep(1000);
                        unboundAllMSDevice();
                    } else {
                        if ((OTA.getCurrentCount() % 100) == 0) {
                            SystemClock.sleep(0);
                        }
                        // The block index comes from OTA's own counter, which advances after each
                        // write, not from i.
                        BluetoothLeService.writeOTACharacteristic(OTA.getBlock(OTA.getCurrentCount()));
                        OTA.currentCountPlus();
                        SystemClock.sleep(delay);
                        // Each publishProgress adds one step on the main thread, so the dialog
                        // reaches max after the last block.
                        publishProgress();
                    }
                }
            }
            return null;
        }

        @Override
        protected void onProgressUpdate(Void... values) {
            super.onProgressUpdate(values);

            otaProgressDialog.incrementProgressBy(1);
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
        }

        @Override
        protected void onCancelled(Void aVoid) {
            super.onCancelled(aVoid);
        }
    }

    public void werunRegister() {
        werun.register();
    }

    private void getStateLog() {
        // Writes every StateModel row, oldest recvTime first, to a new text file under <external
        // storage>/MS DB/. The file name holds the current time to the millisecond plus the device
        // maker and model.
        SimpleDateFormat sdf_DB = new SimpleDateFormat("yyyyMMdd_HHmmss_SSS");
        String manufacturer = Build.MANUFACTURER;
        String model = Build.MODEL;

        File file = new File(Environment.getExternalStorageDirectory() + "/MS DB/");
        if (!file.exists()) {
            MainActivity.mkDir("MS DB");
        }
        _DB _db = new _DB(Environment.getExternalStorageDirectory() + "/MS DB/" + sdf_DB.format(new Date()) + "_db_" + manufacturer + "_" + model + ".txt");

        List<StateModel> stateModels = DataSupport.order("recvTime ASC").find(StateModel.class);
        for (int i = 0; i < stateModels.size(); i++) {
            String address = stateModels.get(i).getAddress();
            String data = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(stateModels.get(i).getRecvTime()));
            int state = stateModels.get(i).getState();
            int steps = stateModels.get(i).getSteps();
            int isSync = stateModels.get(i).getIsSync();
            int isCurrent = stateModels.get(i).getIsCurrent();

            // Rows with isSync and isCurrent both 99 get a "- fake steps" suffix; other rows end
            // with ";". "% 5d" pads steps to five characters, so 42 becomes "   42".
            if (isSync == 99 && isCurrent == 99) {
                String content = data + " (" + stateModels.get(i).getRecvTime() + "L" + ", " + "\"" + address + "\"" + ", " + state + ", " + String.format("% 5d", steps) + ")" + "; - fake steps";
                _db.update(content);
            } else {
                String content = data + " (" + stateModels.get(i).getRecvTime() + "L" + ", " + "\"" + address + "\"" + ", " + state + ", " + String.format("% 5d", steps) + ")" + ";";
                _db.update(content);
            }

        }
        // Closes the log writer after the last row.
        if (_db != null) {
            _db.stop();
        }
    }

}
