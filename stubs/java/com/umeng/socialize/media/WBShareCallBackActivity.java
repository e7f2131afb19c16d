/*
 * Stand-in for the Umeng share SDK (not served; a share service): the activity Weibo returns to
 * after a share. With no Weibo app here, it has nothing to take and closes.
 */
package com.umeng.socialize.media;

import android.app.Activity;
import android.os.Bundle;

public class WBShareCallBackActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        finish();
    }
}
