/*
 * Stand-in for HelloDaemon's IntentWrapper, which no registry serves: back on the last screen sends
 * the app to the background instead of closing it, so its service keeps the band connected.
 */
package com.xdandroid.hellodaemon;

import android.app.Activity;

public class IntentWrapper {
    public static void onBackPressed(Activity activity) {
        activity.moveTaskToBack(true);
    }
}
