/*
 * Inherits all of its behaviour unchanged from the Umeng share callback activity.
 */
package com.obneno.ring.bizzaroplus;

import com.umeng.socialize.media.WBShareCallBackActivity;

public class WBShareActivity extends WBShareCallBackActivity {
}
