/*
 * Stand-in for OkGo's FileCallback (com.lzy.okgo), which no registry serves: saves the body under
 * external storage's download/ with the URL's file name, reporting progress on the main thread.
 */
package com.lzy.okgo.callback;

import android.os.Environment;
import android.os.Handler;

import com.lzy.okgo.request.BaseRequest;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import okhttp3.Call;
import okhttp3.Response;

public abstract class FileCallback {

    public void onBefore(BaseRequest request) {
    }

    public abstract void onSuccess(File file, Call call, Response response);

    public void onError(Call call, Response response, Exception e) {
    }

    public void downloadProgress(long currentSize, long totalSize, float progress, long networkSpeed) {
    }

    public File save(Response response, Handler main) throws IOException {
        File dir = new File(Environment.getExternalStorageDirectory(), "download");
        if (!dir.exists() && !dir.mkdirs()) throw new IOException("cannot create " + dir);
        // The file is named only by the URL's last path segment. OkGo's FileCallback first takes
        // the name from a Content-Disposition header when the response has one.
        String name = response.request().url().pathSegments().get(response.request().url().pathSize() - 1);
        File file = new File(dir, name);
        final long total = response.body().contentLength();
        long done = 0;
        long start = System.currentTimeMillis();
        byte[] buffer = new byte[8192];
        try (InputStream in = response.body().byteStream(); FileOutputStream out = new FileOutputStream(file)) {
            for (int n; (n = in.read(buffer)) != -1; ) {
                out.write(buffer, 0, n);
                done += n;
                final long current = done;
                final long speed = current * 1000 / Math.max(1, System.currentTimeMillis() - start);
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        downloadProgress(current, total, total > 0 ? (float) current / total : 0, speed);
                    }
                });
            }
        }
        return file;
    }
}
