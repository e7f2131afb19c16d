/*
 * Launches MainActivity through the package's launch intent, as a launcher would, and checks that
 * the first start shows HomePageFragment and writes default preferences.
 */
package com.obneno.ring.bizzaroplus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.obneno.ring.bizzaroplus.activity.MainActivity;
import com.obneno.ring.bizzaroplus.fragment.HomePageFragment;
import com.obneno.ring.bizzaroplus.utils.SPUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
    @Test
    public void startOpensHomePageAndWritesDefaults() {
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        // setup() carries the activity through creation, start and resume, so the first fragment
        // is already in place.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, launch).setup();
        MainActivity activity = controller.get();
        assertEquals(HomePageFragment.class.getName(), activity.getCurrentFragment());
        // The fallbacks are 0 and false, so a height of 168 and manual_disconnect being true can
        // only come from values the start wrote.
        assertEquals(168, SPUtils.get(activity, "user_height", 0));
        assertTrue((boolean) SPUtils.get(activity, "manual_disconnect", false));
    }
}
