/*
 * The phone around the app under Robolectric (the app's host, not the app's code): Bluetooth on
 * with LE, the app launched through its launcher intent, the services it starts created as Android
 * would, background work run to its end, and the screen saved as a PNG.
 */
package com.obneno.ring.bizzaroplus.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;

import com.obneno.ring.bizzaroplus.activity.MainActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.util.ReflectionHelpers;

public class Phone {
    public final Application app = RuntimeEnvironment.getApplication();
    private final Map<String, Service> services = new HashMap<>();
    private ActivityController<MainActivity> controller;

    public Phone() {
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // what MainActivity asks for at its start, granted
        shadowOf(app).grantPermissions(android.Manifest.permission.WRITE_EXTERNAL_STORAGE,
                android.Manifest.permission.ACCESS_COARSE_LOCATION);
        Robolectric.setupContentProvider(PhoneMediaStore.class, android.provider.MediaStore.AUTHORITY);
        // a new process: FileProvider has not yet cached the storage roots, which Robolectric
        // places anew for each run
        ReflectionHelpers.setStaticField(android.support.v4.content.FileProvider.class, "sCache",
                new java.util.HashMap<>());
        // the servers' settings point at this machine; a test that runs a server's stand-in
        // points its setting at that server's url()
        for (String server : new String[]{"base_url", "werun_host"}) {
            com.obneno.ring.bizzaroplus.utils.SPUtils.put(app, server, "http://127.0.0.1:9/");
        }
        com.obneno.ring.bizzaroplus.utils.SPUtils.put(app, "oss_end_point", "http://localhost:9");
        // AsyncTasks run in place, so a screen's figures are there once the main looper is idle.
        ShadowPausedAsyncTask.overrideExecutor(new java.util.concurrent.Executor() {
            @Override
            public void execute(Runnable command) {
                command.run();
            }
        });
    }

    public MainActivity launch() {
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        startServices();
        controller = Robolectric.buildActivity(MainActivity.class, launch).setup();
        idle();
        return controller.get();
    }

    /** The user leaves the app and comes back to it. */
    public void resume() {
        controller.pause().resume();
        idle();
    }

    /** The user closes the app: its screen is destroyed. */
    public void close() {
        controller.pause().stop().destroy();
    }

    public MainActivity activity() {
        return controller.get();
    }

    /**
     * Creates each service the app started, once, and hands every start its intent.
     */
    public void startServices() {
        Intent intent;
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            String name = intent.getComponent().getClassName();
            Service service = services.get(name);
            try {
                if (service == null) {
                    Class<? extends Service> cls = Class.forName(name).asSubclass(Service.class);
                    service = Robolectric.buildService(cls, intent).create().get();
                    services.put(name, service);
                }
            } catch (ClassNotFoundException e) {
                throw new IllegalStateException(e);
            }
            service.onStartCommand(intent, 0, 1);
        }
    }

    public void idle() {
        shadowOf(Looper.getMainLooper()).idle();
        startServices();
    }

    /**
     * Idles the main looper until the condition holds, for work that other threads finish.
     */
    public void idleUntil(Callable<Boolean> condition) {
        long end = System.currentTimeMillis() + 10000;
        try {
            while (!condition.call()) {
                if (System.currentTimeMillis() > end) throw new AssertionError("timed out waiting");
                idle();
                Thread.sleep(10);
            }
        } catch (Exception e) {
            throw e instanceof RuntimeException ? (RuntimeException) e : new IllegalStateException(e);
        }
    }

    /**
     * The view with this id on the screen on top of the back stack.
     */
    @SuppressWarnings("unchecked")
    public <T extends View> T view(int id) {
        View view = top().getView().findViewById(id);
        if (view == null) throw new AssertionError("no view " + app.getResources().getResourceEntryName(id));
        return (T) view;
    }

    /**
     * The screen on top of the back stack, laid out at 1080 x 1920.
     */
    public View screen() {
        layout();
        return top().getView();
    }

    private Fragment top() {
        MainActivity activity = controller.get();
        return activity.getSupportFragmentManager().findFragmentByTag(activity.getCurrentFragment());
    }

    public void click(int id) {
        view(id).performClick();
        idle();
    }

    /**
     * The row at position of the list with this id, laid out as the screen shows it.
     */
    public View row(int listId, int position) {
        android.support.v7.widget.RecyclerView list = view(listId);
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        return list.getLayoutManager().findViewByPosition(position);
    }

    public void clickRow(int listId, int position) {
        row(listId, position).performClick();
        idle();
    }

    /**
     * Taps item which of the list dialog on show.
     */
    public void chooseItem(int which) {
        com.afollestad.materialdialogs.MaterialDialog dialog =
                (com.afollestad.materialdialogs.MaterialDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog();
        dialog.getRecyclerView().measure(0, 0);
        dialog.getRecyclerView().layout(0, 0, 1080, 1920);
        dialog.getRecyclerView().getChildAt(which).performClick();
        idle();
    }

    /**
     * Measures and lays the screen out at 1080 x 1920, as a phone's display would.
     */
    public View layout() {
        View root = controller.get().getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
        return root;
    }

    public void back() {
        controller.get().onBackPressed();
        idle();
    }

    public File screenshot(String name) throws IOException {
        View root = layout();
        Bitmap bitmap = Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File file = new File("target", name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }
}
