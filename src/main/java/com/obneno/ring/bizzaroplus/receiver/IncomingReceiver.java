/*
 * Turns system phone-state broadcasts into app-level ringing, off-hook and idle broadcasts, but
 * only while the "call_notification" preference (default false) is on. Each state keeps its own
 * last-seen timestamp in a static field, so the times outlive individual receiver instances. A
 * state's broadcast is skipped when the same state was seen less than 1000 ms earlier.
 */
package com.obneno.ring.bizzaroplus.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.obneno.ring.bizzaroplus.utils.SPUtils;

public class IncomingReceiver extends BroadcastReceiver {
	public static final String TAG = IncomingReceiver.class.getSimpleName();
	public static final boolean DEBUG = true;
	
	/**
	 * Last time each state was seen, in milliseconds since the epoch; the starting value of 0 lets
	 * the first event of each state through.
	 */
	private static long BROAD_INCOMING_TIME = 0;
	private static long BROAD_OFFHOOK_TIME = 0;
	private static long BROAD_IDLE_TIME = 0;

	@Override
	public void onReceive(Context context, Intent intent) {

		String action = intent.getAction();
		Intent i = null;
		
		if (DEBUG) Log.i( TAG, "onReceive() - " + action );
		
        if (action.equals(TelephonyManager.ACTION_PHONE_STATE_CHANGED)) 
        {
        	// 开关默认为关
        	boolean call_notification = (boolean) SPUtils.get(context, "call_notification", false);
        	if( call_notification == false ) return;
        	
            String state = intent.getExtras().getString(TelephonyManager.EXTRA_STATE);
            if ( state != null )
            {
                if (state.equals(TelephonyManager.EXTRA_STATE_RINGING)) 
                {
                    if (DEBUG) Log.i( TAG , "EXTRA_STATE_RINGING" );//来电时
                    // The timestamp is refreshed even when the send is skipped, so a steady stream
                    // of repeats keeps being suppressed: events at 0, 500 and 1200 ms send only
                    // the first, since 1200 - 500 = 700 is under 1000.
                    if( System.currentTimeMillis() - BROAD_INCOMING_TIME > 1000 )
                    {
                    	i = new Intent("com.obneno.ring.bizzaroplus.ACTION_INCOMING_RINGING");
                    	// The ringing broadcast is limited to this app and carries the caller
                    	// number from the system intent's "incoming_number" extra.
                    	i.setPackage(context.getPackageName());
                    	i.putExtra("incoming_number", intent.getStringExtra("incoming_number") );   
                    	context.sendBroadcast(i);
                    }
                    BROAD_INCOMING_TIME = System.currentTimeMillis(); 
                } 
                else if (state.equals(TelephonyManager.EXTRA_STATE_OFFHOOK)) 
                {
                    if (DEBUG) Log.i( TAG , "EXTRA_STATE_OFFHOOK" );//通话时
                    if( System.currentTimeMillis() - BROAD_OFFHOOK_TIME > 1000 )
                    {
                    	i = new Intent("com.obneno.ring.bizzaroplus.ACTION_INCOMING_OFFHOOK");
                    	context.sendBroadcast(i);
                    }
                    BROAD_OFFHOOK_TIME = System.currentTimeMillis(); 
                } 
                else if (state.equals(TelephonyManager.EXTRA_STATE_IDLE)) 
                {
                    if (DEBUG) Log.i( TAG , "EXTRA_STATE_IDLE" );//挂机时
                    if( System.currentTimeMillis() - BROAD_IDLE_TIME > 1000 )
                    {
                    	i = new Intent("com.obneno.ring.bizzaroplus.ACTION_INCOMING_IDLE");
                    	context.sendBroadcast(i);
                    }
                    BROAD_IDLE_TIME = System.currentTimeMillis();
                }
            }
        }
	}
}
