/*
 * Relays any broadcast it receives, whatever its action, as an ACTION_REQUEST_RECONNECT broadcast;
 * the contents of the incoming intent are ignored.
 */
package com.obneno.ring.bizzaroplus.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class ReconnectReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, android.content.Intent intent) {
		// 发送重连手环广播
		Intent request_reconnect_intent = new Intent("com.obneno.ring.bizzaroplus.ACTION_REQUEST_RECONNECT");
		context.sendBroadcast(request_reconnect_intent);
	}

}
