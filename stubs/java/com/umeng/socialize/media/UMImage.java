/*
 * Stand-in for the Umeng share SDK (not served; a share service): the picture a share carries.
 */
package com.umeng.socialize.media;

import android.content.Context;
import android.graphics.Bitmap;

public class UMImage {
    public UMImage(Context context, Bitmap bitmap) {
    }
}
