/*
 * Downloads an APK from a URL with OkGo and installs it, showing status in a single notification
 * with id NOTIFICATION_ID. Callers use start(), which puts the URL under the EXTRA key;
 * onStartCommand hands the intent to initIntentData, which starts the request. The callback builds
 * the notification in onBefore, so onSuccess and onError rely on it having set mNotification,
 * mNotificationManager and mPendingIntent first. Both outcomes end with stopSelf().
 */
package com.obneno.ring.bizzaroplus.service;

import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.view.View;
import android.widget.RemoteViews;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.FileCallback;
import com.lzy.okgo.request.BaseRequest;
import com.obneno.ring.bizzaroplus.R;
import com.obneno.ring.bizzaroplus.utils.PackageUtil;

import java.io.File;

import okhttp3.Call;
import okhttp3.Response;

public class AppUpgradeService extends Service {
    private static final String EXTRA = "extra";
    private NotificationManager mNotificationManager = null;
    public static final int NOTIFICATION_ID = 100;
    private Notification mNotification = null;
    private PendingIntent mPendingIntent = null;
    private String mFileName = null;
    protected Dialog nDialog;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // The system can deliver a null intent when it restarts the service; with no URL there is
        // nothing to download.
        if (intent != null) {
            initIntentData(intent);
        } else {
            stopSelf();
        }
        return super.onStartCommand(intent, flags, startId);
    }

    private void initIntentData(Intent intent) {

        String url = intent.getStringExtra(EXTRA);

        // This is also reached when the notification's own PendingIntent restarts the service,
        // since that intent carries no URL.
        if (url == null) {
            return;
        }
        // Keeps the text after the last '/': "a/b/app.apk" gives "app.apk". A URL with no '/'
        // gives lastIndexOf -1, so the whole string is kept.
        mFileName = url.substring(url.lastIndexOf('/') + 1);

        OkGo.get(url)
                .tag(this)
                .execute(new FileCallback() {
                    @Override
                    public void onBefore(BaseRequest request) {
                        super.onBefore(request);
                        initNotification();
                    }

                    @Override
                    public void onSuccess(File file, Call call, Response response) {

                        // Hides the indeterminate bar and swaps in the success text. The
                        // notification is then shown once and cancelled straight away, after which
                        // installation begins.
                        mNotification.contentView.setViewVisibility(R.id.upgradeService_pb, View.GONE);
                        mNotification.defaults = Notification.DEFAULT_SOUND;
                        mNotification.contentIntent = mPendingIntent;
                        mNotification.contentView.setTextViewText(R.id.upgradeService_tv_status, getText(R.string.app_name));
                        mNotification.contentView.setTextViewText(R.id.upgradeService_tv, getString(R.string.download_success));
                        mNotificationManager.notify(NOTIFICATION_ID, mNotification);
                        mNotificationManager.cancel(NOTIFICATION_ID);
                        PackageUtil.installApkPackage(getApplicationContext(), file.getPath());
                        stopSelf();
                    }


                    @Override
                    public void onError(Call call, Response response, Exception e) {
                        super.onError(call, response, e);

                        // On failure the notification stays posted with the failure text so the
                        // user can see it.
                        mNotification.contentView.setViewVisibility(R.id.upgradeService_pb, View.GONE);
                        mNotification.defaults = Notification.DEFAULT_SOUND;
                        mNotification.contentIntent = mPendingIntent;
                        mNotification.contentView.setTextViewText(R.id.upgradeService_tv_status, getText(R.string.app_name));
                        mNotification.contentView.setTextViewText(R.id.upgradeService_tv, getText(R.string.download_fail));
                        mNotification.contentView.setViewVisibility(R.id.upgradeService_pb, View.INVISIBLE);
                        mNotificationManager.notify(NOTIFICATION_ID, mNotification);
                        stopSelf();
                    }

                    // Left empty, so the progress bar set up in initNotification stays
                    // indeterminate.
                    @Override
                    public void downloadProgress(long currentSize, long totalSize, float progress, long networkSpeed) {
                    }
                });

    }

    /**
     * 初始化升级通知数据
     */
    private void initNotification() {

        // Builds the notification with a custom RemoteViews layout; only the indeterminate
        // progress bar and a title row are visible until a callback updates it.
        mNotificationManager = (NotificationManager) getSystemService(android.content.Context.NOTIFICATION_SERVICE);
        mNotification = new Notification();
        mNotification.icon = R.mipmap.ic_launcher;
        mNotification.tickerText = mFileName + getText(R.string.downloading);
        mNotification.contentView = new RemoteViews(getApplication().getPackageName(),
                R.layout.service_download_view);

        Intent completingIntent = new Intent();
        completingIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        completingIntent.setClass(getApplication().getApplicationContext(),
                AppUpgradeService.class);
        // Tapping the notification restarts this service; R.string.app_name is used only as the
        // request code.
        mPendingIntent = PendingIntent.getService(AppUpgradeService.this, R.string.app_name,
                completingIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        mNotification.contentIntent = mPendingIntent;
        mNotification.contentView.setTextViewText(R.id.upgradeService_tv_appname, mFileName);
        mNotification.contentView.setProgressBar(R.id.upgradeService_pb, 0, 0, true);
        mNotification.contentView.setViewVisibility(R.id.upgradeService_tv_status, View.GONE);
        mNotification.contentView.setViewVisibility(R.id.upgradeService_tv, View.GONE);
        // This replaces the file name set a few lines up, so the title row shows the downloading
        // text.
        mNotification.contentView.setTextViewText(R.id.upgradeService_tv_appname, getString(R.string.downloading));
        // Cancelling first clears any notification left under the same id by an earlier download.
        mNotificationManager.cancel(NOTIFICATION_ID);
        mNotificationManager.notify(NOTIFICATION_ID, mNotification);
    }

    /**
     * Entry point for callers: the URL travels in the intent's EXTRA extra.
     */
    public static void start(Context context, String apkUrl) {
        Intent intent = new Intent(context, AppUpgradeService.class);
        intent.putExtra(EXTRA, apkUrl);
        context.startService(intent);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
