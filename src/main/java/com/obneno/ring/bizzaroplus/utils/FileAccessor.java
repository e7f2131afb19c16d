/*
 * Resolves the external storage root once, when the class loads, and derives the app's picture
 * folder from it; getPicturePath creates that folder on demand.
 */
package com.obneno.ring.bizzaroplus.utils;

import android.os.Environment;

import java.io.File;

public class FileAccessor {
    /** 应用于sdcard地址 */
    public static String EXTERNAL_STOREPATH;
    public static final String APP_PICTURE;

    static {
        EXTERNAL_STOREPATH = getExternalStorePath();
        APP_PICTURE = EXTERNAL_STOREPATH + "/BizzaroPlus/picture";
    }

    public static boolean isExistExternalStore() {
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            return true;
        }
        return false;
    }

    public static String getExternalStorePath() {
        if (isExistExternalStore()) {
            return Environment.getExternalStorageDirectory().getAbsolutePath();
        }
        return null;
    }

    /**
     * Returns null when storage is not mounted or the folder cannot be created, so callers must
     * check the result before use.
     */
    public static File getPicturePath() {
        if (!isExistExternalStore()) {
            return null;
        }
        File file = new File(APP_PICTURE);
        if (!file.exists()) {
            if (!file.mkdirs()) {
                return null;
            }
        }
        return file;
    }
}
