/*
 * Relays incoming SMS to an app-internal ACTION_RECV_SMS broadcast when the "message_notification"
 * preference (default false) is on. It joins the bodies of all PDUs in the system intent into one
 * "push_content" string, and "has_content" records whether the intent carried extras.
 */
package com.obneno.ring.bizzaroplus.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.telephony.SmsMessage;
import android.util.Log;

import com.obneno.ring.bizzaroplus.utils.SPUtils;

/**
 * 消息广播处理
 */
public class SMSReceiver extends BroadcastReceiver {
	public static final String TAG = SMSReceiver.class.getSimpleName();
	public static final boolean DEBUG = true;

	@Override
	public void onReceive(Context context, Intent intent) {
		
		if (DEBUG) Log.i(TAG, "onReceive()");
		
		if (intent.getAction().equals("android.provider.Telephony.SMS_RECEIVED")) 
		{
			// 开关默认为关
			boolean isSMS = (boolean) SPUtils.get(context, "message_notification", false);
    		if( isSMS )
    		{
    			Intent messageNotificationIntent = new Intent("com.obneno.ring.bizzaroplus.ACTION_RECV_SMS");
    			messageNotificationIntent.setPackage(context.getPackageName());

    			Bundle bundle = intent.getExtras();
    			if (bundle == null) 
    			{
    				messageNotificationIntent.putExtra("has_content", false);
    				if (DEBUG) Log.i(TAG, "bundle == null");
    			} 
    			else 
    			{  
    				messageNotificationIntent.putExtra("has_content", true);
    				// 获取短信
    				Object[] pdus = (Object[]) bundle.get("pdus");
    				// A long SMS arrives as several PDUs whose bodies are appended in order, so
    				// parts "Hel" and "lo" give "Hello".
    				SmsMessage[] smg = new SmsMessage[pdus.length];
    				if (DEBUG) Log.i(TAG, "pdus.length = " + pdus.length);
    				String pushMsg = "";
					
    				for (int i = 0; i < pdus.length; i++) 
    				{
    					smg[i] = SmsMessage.createFromPdu((byte[]) pdus[i]);
    					if (DEBUG) Log.i(TAG, "smg[" + i + "] = "+ smg[i].toString());
    					pushMsg += smg[i].getMessageBody();
    					// The extra is rewritten on every pass, so after the loop it holds the
    					// full text; with zero PDUs, has_content is true but push_content is never
    					// set.
    					messageNotificationIntent.putExtra("push_content", pushMsg);
    					if (DEBUG) Log.i(TAG, "pushMsg = "+ pushMsg);
    				}
    			}
    			//发送广播
    			context.sendBroadcast(messageNotificationIntent);
    		}
		}
	}
}
