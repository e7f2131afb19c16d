/*
 * Turns an apk path into a content URI from the app's FileProvider and starts a view intent typed
 * as a package archive, so the system installer opens it.
 */
package com.obneno.ring.bizzaroplus.utils;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.FileProvider;

import java.io.File;

public class PackageUtil {

    public static final String FILE_PROVIDER = "com.obneno.ring.bizzaroplus.fileprovider";

    /**
     * Hands the apk at path, in external storage, to the system's package installer.
     */
    public static void installApkPackage(Context context, String path) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(FileProvider.getUriForFile(context, FILE_PROVIDER, new File(path)),
                "application/vnd.android.package-archive");
        // NEW_TASK lets a non-Activity context start the installer; the read grant lets it open
        // the content URI.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        context.startActivity(intent);
    }
}
