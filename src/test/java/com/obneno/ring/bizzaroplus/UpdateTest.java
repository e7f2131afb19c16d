/*
 * Exercises the update paths against a local OssServer whose files live in the app cache. The
 * paths are APK offers, AppUpgradeService downloads, firmware sent over the air to a Band, the
 * WeRun QR code from a local WechatServer, OTA block framing and CRC, and Aliyun's version rules.
 * Before each test the store is started and its URL saved under oss_end_point, and it is stopped
 * afterwards. Much of this work finishes asynchronously, so the tests poll with waitFor until a
 * dialog, intent, toast, notification or flag appears.
 */
package com.obneno.ring.bizzaroplus;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.widget.ImageView;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.obneno.ring.bizzaroplus.fragment.ThirdPartyFragment;
import com.obneno.ring.bizzaroplus.host.AppStart;
import com.obneno.ring.bizzaroplus.host.Band;
import com.obneno.ring.bizzaroplus.host.OssServer;
import com.obneno.ring.bizzaroplus.host.Phone;
import com.obneno.ring.bizzaroplus.host.WechatServer;
import com.obneno.ring.bizzaroplus.service.AppUpgradeService;
import com.obneno.ring.bizzaroplus.update.Aliyun;
import com.obneno.ring.bizzaroplus.update.OTA;
import com.obneno.ring.bizzaroplus.utils.SPUtils;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.PipedInputStream;
import java.io.SequenceInputStream;
import java.util.Arrays;
import java.util.List;
import java.util.Random;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class UpdateTest {
    private final Phone phone = new Phone();
    private OssServer oss;

    @Before
    public void startStore() throws Exception {
        // a new process: no update search under way
        Aliyun.apkGetting = false;
        // Keys put in the store become files under this root. offered() later deletes files by the
        // same path.
        File root = new File(phone.app.getCacheDir(), "oss");
        root.mkdirs();
        oss = new OssServer(root);
        SPUtils.put(phone.app, "oss_end_point", oss.url());
    }

    @After
    public void stopStore() {
        oss.stop();
    }

    private void waitFor(Callable<Boolean> condition) {
        phone.idleUntil(condition);
    }

    private Intent nextStarted() {
        // Robolectric removes each intent it returns, so every call yields the next one and
        // pollers keep the first that matches.
        return shadowOf(phone.app).getNextStartedActivity();
    }

    @Test
    public void aNewerApkInTheStoreLeadsToTheInstaller() throws Exception {
        byte[] apk = "a newer apk".getBytes("UTF-8");
        // version 107 sits above the installed version, which the last test places at 106 or
        // higher but below 107.
        oss.put("app/BizzaroPlus_1.0.7_107.apk", apk);
        phone.launch();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ShadowDialog.getLatestDialog() instanceof MaterialDialog;
            }
        });
        MaterialDialog offer = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertEquals("A new version of BizzaroPlus is available.", offer.getContentView().getText().toString());
        offer.getActionButton(DialogAction.POSITIVE).performClick();
        // A one-element array lets the anonymous Callable hand the intent back, since a captured
        // local must stay final.
        final Intent[] install = new Intent[1];
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                install[0] = nextStarted();
                return install[0] != null && Intent.ACTION_VIEW.equals(install[0].getAction());
            }
        });
        assertEquals("application/vnd.android.package-archive", install[0].getType());
        assertTrue(install[0].getData().getPath().endsWith("BizzaroPlus.apk"));
    }

    @Test
    public void anOlderApkLeadsToNothing() throws Exception {
        oss.put("app/BizzaroPlus_1.0.5_105.apk", new byte[10]);
        phone.launch();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // A nonzero apk_update_time together with apkGetting false marks a finished
                // search. Only after that does a missing dialog prove that nothing was offered.
                return (long) SPUtils.get(phone.app, "apk_update_time", 0L) != 0 && !Aliyun.apkGetting;
            }
        });
        assertFalse(ShadowDialog.getLatestDialog() instanceof MaterialDialog);
    }

    @Test
    public void theUpgradeServiceDownloadsAndInstallsItsUrlOrSaysItFailed() throws Exception {
        oss.put("BizzaroPlus.apk", "apk".getBytes("UTF-8"));
        phone.launch();
        AppUpgradeService.start(phone.app, oss.url() + "/BizzaroPlus.apk");
        phone.idle();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                Intent install = nextStarted();
                return install != null && "application/vnd.android.package-archive".equals(install.getType());
            }
        });

        AppUpgradeService.start(phone.app, oss.url() + "/missing.apk");
        phone.idle();
        final NotificationManager manager = (NotificationManager) phone.app.getSystemService(Context.NOTIFICATION_SERVICE);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                Notification shown = shadowOf(manager).getNotification(AppUpgradeService.NOTIFICATION_ID);
                // apply() inflates the notification's RemoteViews so that its TextView can be
                // read.
                return shown != null && "Download failed".equals(((TextView) shown.contentView.apply(phone.app, null)
                        .findViewById(R.id.upgradeService_tv)).getText().toString());
            }
        });
    }

    @Test
    public void aNewerFirmwareEndsOnTheBandIntact() throws Exception {
        final byte[] image = new byte[1000];
        // The fixed seed 7 gives the same 1000 bytes on every run.
        new Random(7).nextBytes(image);
        oss.put("MS1020_41_61_00_01.bin", image);
        final Band band = AppStart.bandWithNightAndDay();
        phone.launch();
        AppStart.bind(phone, band);
        phone.back();
        phone.click(R.id.rl_firmware);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return band.otaEnded;
            }
        });
        assertNull(band.otaError);
        assertEquals(image.length, band.otaSize);
        // The band rebuilds the whole image from its blocks with no error and the same length.
        assertArrayEquals(image, band.otaImage());

        phone.click(R.id.rl_firmware);
        // With firmware_version set to the version the store's file names, a search ends in the
        // up-to-date toast.
        SPUtils.put(phone.app, "firmware_version", "41.61.00.01");
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "The band's firmware is up to date".equals(ShadowToast.getTextOfLatestToast());
            }
        });
    }

    @Test
    public void werunShowsItsQrCodeOrSaysItFailed() throws Exception {
        WechatServer wechat = new WechatServer();
        SPUtils.put(phone.app, "werun_host", wechat.url());
        phone.launch();
        AppStart.bind(phone, AppStart.bandWithNightAndDay());
        phone.back();
        phone.click(R.id.rl_third_party);
        phone.click(R.id.rl_werun);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                Dialog dialog = ShadowDialog.getLatestDialog();
                return dialog != null && dialog.findViewById(R.id.imageView_werun_qr) != null;
            }
        });
        ImageView qr = ShadowDialog.getLatestDialog().findViewById(R.id.imageView_werun_qr);
        assertNotNull(qr.getDrawable());
        // The server saw one authorization: the band's address with the colons removed.
        assertEquals(Arrays.asList("C0FFEE001020"), wechat.authorizedMacs);

        ShadowDialog.getLatestDialog().dismiss();
        // Without target_address, the request fails with the toast. The wait also requires
        // isWerunGetting to be cleared before the next tap.
        SPUtils.remove(phone.app, "target_address");
        phone.click(R.id.rl_werun);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "Could not reach WeRun".equals(ShadowToast.getTextOfLatestToast()) && !ThirdPartyFragment.isWerunGetting;
            }
        });
        // Clearing the toasts keeps the last wait from passing on the earlier toast. With the
        // server stopped, the third request cannot connect.
        ShadowToast.reset();
        wechat.stop();
        phone.click(R.id.rl_werun);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "Could not reach WeRun".equals(ShadowToast.getTextOfLatestToast());
            }
        });
    }

    @Test
    public void otaBlocksArePaddedAndCarryTheirIndexAndCrc() {
        byte[] image = new byte[20];
        for (int i = 0; i < image.length; i++) image[i] = (byte) i;
        // OTA holds static state, so close() drops any image that an earlier test left behind.
        OTA.close();
        OTA.setFile(image);
        assertEquals(2, OTA.getBlockCount());
        byte[] first = OTA.getBlock(0);
        byte[] last = OTA.getBlock(1);
        assertEquals(20, first.length);
        // Each block is a two-byte index with its low byte first, then 16 data bytes padded with
        // 0xFF, then two CRC bytes: 20 bytes in all. Twenty image bytes therefore give block 0
        // with bytes 0 to 15, and block 1 with bytes 16 to 19 plus twelve bytes of padding.
        assertArrayEquals(new byte[]{1, 0, 16, 17, 18, 19, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1},
                Arrays.copyOf(last, 18));
        // The CRC covers the first 18 bytes of the block, index included, and is stored low byte
        // first at offsets 18 and 19.
        int crc = OTA.CRC_16(OTA.byteToUnsignedChar(Arrays.copyOf(first, 18)));
        assertEquals(crc & 0xFF, first[18] & 0xFF);
        assertEquals(crc >> 8, first[19] & 0xFF);
        // The standard check string "123456789" pins down the exact CRC-16 variant.
        assertEquals(0x4B37, OTA.CRC_16("123456789".toCharArray()));
        assertArrayEquals(new byte[]{2, -1, 1, 0, (byte) 0xFE, -1}, OTA.getEndCmd());

        // a stream is read to its end, whatever it has ready at first; one that fails leaves no image
        OTA.setFile(new SequenceInputStream(new ByteArrayInputStream(image, 0, 7), new ByteArrayInputStream(image, 7, 13)));
        assertEquals(20, OTA.getBytesCount());
        assertArrayEquals(image, OTA.bytes);
        OTA.setFile(new PipedInputStream());
        assertEquals(0, OTA.getBlockCount());
        assertNull(OTA.bytes);
    }

    /**
     * Puts one file in the store, lists it, waits for the matching search broadcast, then asks
     * chkOTA or chkApk. Deleting the file afterwards leaves the next call only its own key to see.
     */
    private boolean offered(final Aliyun aliyun, String key, boolean ota) throws Exception {
        oss.put(key, new byte[4]);
        final boolean[] done = {false};
        phone.app.registerReceiver(new android.content.BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                done[0] = true;
            }
        }, new android.content.IntentFilter(ota ? "com.obneno.ring.bizzaroplus.ACTION_OTA_SEARCHED"
                : "com.obneno.ring.bizzaroplus.ACTION_APK_SEARCHED"));
        // asked once the answer can be heard
        final List<?> list = ota ? aliyun.getOTAFiles() : aliyun.getApkFiles();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return done[0];
            }
        });
        boolean offered = ota ? aliyun.chkOTA() : aliyun.chkApk();
        new File(new File(phone.app.getCacheDir(), "oss"), key).delete();
        return offered;
    }

    @Test
    public void firmwareAndApkVersionRules() throws Exception {
        phone.launch();
        Aliyun aliyun = new Aliyun(phone.app);
        aliyun.initOSSClient();
        SPUtils.put(phone.app, "firmware_version", "41.09.00.01");
        assertTrue(offered(aliyun, "MS1020_41_0A_00_01.bin", true));
        assertFalse(offered(aliyun, "MS1020_41_08_00_01.bin", true));
        assertFalse(offered(aliyun, "MS1020_31_0A_00_01.bin", true));
        assertFalse(offered(aliyun, "MS1020_41_0A_00_02.bin", true));

        // An APK is offered only if it sits under app/, is named BizzaroPlus and has a higher
        // version.
        assertTrue(offered(aliyun, "app/BizzaroPlus_1.0.7_107.apk", false));
        assertFalse(offered(aliyun, "app/BizzaroPlus_1.0.6_106.apk", false));
        assertFalse(offered(aliyun, "app/Other_1.0.9_109.apk", false));
        assertFalse(offered(aliyun, "BizzaroPlus_1.0.7_107.apk", false));
        // the installed version is what a store's version is held against
        shadowOf(phone.app.getPackageManager()).getInternalMutablePackageInfo(phone.app.getPackageName()).versionCode = 107;
        // Equal versions are not offered, so the comparison is strictly greater.
        assertFalse(offered(aliyun, "app/BizzaroPlus_1.0.7_107.apk", false));
    }
}
