/*
 * Routes a photo from the system camera or the image picker into a caller-chosen file path and
 * reports the outcome through a CameraResult. A getPhoto2* call stores the path and starts the
 * external activity with a request code. The host later forwards its onActivityResult to onResult,
 * which ignores any other code. The camera writes straight to the path through a FileProvider URI,
 * while an album pick is copied into the path before success is reported.
 */
package com.obneno.ring.bizzaroplus.camera;

import android.app.Activity;
import android.content.Intent;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;

import com.obneno.ring.bizzaroplus.utils.PackageUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Takes a photo with the system camera, or picks one from the album, into a given path. The host
 * activity passes its onActivityResult on to onResult.
 */
public class SystemCameraProxy {
    public static final int REQUEST_CAMERA = 0x3001;
    public static final int REQUEST_ALBUM = 0x3002;

    private final CameraResult cameraResult;
    private final Activity activity;
    /**
     * Set by each getPhoto2* call and read in onResult, so a result is always written to the path
     * given by the latest call.
     */
    private String path;

    public interface CameraResult {
        void onSuccess(String path);

        void onFail(String message);
    }

    public SystemCameraProxy(CameraResult cameraResult, Activity activity) {
        this.cameraResult = cameraResult;
        this.activity = activity;
    }

    public void getPhoto2Camera(String path) {
        this.path = path;
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // The camera app writes the full image to this content URI, and
        // FLAG_GRANT_WRITE_URI_PERMISSION lets it write through the provider.
        intent.putExtra(MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(activity, PackageUtil.FILE_PROVIDER, new File(path)));
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        activity.startActivityForResult(intent, REQUEST_CAMERA);
    }

    public void getPhoto2Album(String path) {
        this.path = path;
        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        intent.setType("image/*");
        activity.startActivityForResult(intent, REQUEST_ALBUM);
    }

    public void onResult(int requestCode, int resultCode, Intent data) {
        // Request codes that belong to the host activity return here without any callback.
        if (requestCode != REQUEST_CAMERA && requestCode != REQUEST_ALBUM) {
            return;
        }
        // Any non-OK result, such as the user backing out, ends in onFail.
        if (resultCode != Activity.RESULT_OK) {
            cameraResult.onFail("cancelled");
            return;
        }
        if (requestCode == REQUEST_ALBUM) {
            if (data == null || data.getData() == null) {
                cameraResult.onFail("no picture chosen");
                return;
            }
            // Copies the picked image into path in 8 KB chunks, and both streams close on exit. A
            // failure on either stream reports its message through onFail and skips onSuccess.
            try (InputStream in = activity.getContentResolver().openInputStream(data.getData());
                 OutputStream out = new FileOutputStream(path)) {
                byte[] buffer = new byte[8192];
                for (int n; (n = in.read(buffer)) != -1; ) {
                    out.write(buffer, 0, n);
                }
            } catch (IOException | NullPointerException e) {
                cameraResult.onFail(e.getMessage());
                return;
            }
        }
        // Reached after a camera result with RESULT_OK, or after a complete album copy.
        cameraResult.onSuccess(path);
    }
}
