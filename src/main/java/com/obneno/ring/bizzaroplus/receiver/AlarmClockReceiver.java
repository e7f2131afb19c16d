/*
 * Handles a fired alarm named by its "id" extra. It loads that AlarmModel through LitePal, then
 * either retires a one-shot alarm or has AlarmUtils schedule the next occurrence of a repeating
 * one, and finally broadcasts ALARM_ON.
 */
package com.obneno.ring.bizzaroplus.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.obneno.ring.bizzaroplus.model.AlarmModel;
import com.obneno.ring.bizzaroplus.utils.AlarmUtils;

import org.greenrobot.eventbus.EventBus;
import org.litepal.crud.DataSupport;

public class AlarmClockReceiver extends BroadcastReceiver {

    public static final String ALARM_ON = "com.yoho.ring.ALARM_ON";
    public static final String ALARM_SINGLE = "com.yoho.ring.ALARM_ON_SINGLE";

    @Override
    public void onReceive(Context context, Intent intent) {
        // A missing extra yields the default -1, so there is no alarm to look up.
        long id = intent.getLongExtra("id", -1);
        if (id == -1) {
            Log.e(getClass().getName(), "alarm is not available.");
            return;
        }
        AlarmModel alarmClock = DataSupport.find(AlarmModel.class, id);
        String repeat_time = alarmClock.getRepeat_time();
        // A null or empty repeat_time marks a one-shot alarm; its new status is saved before
        // subscribers hear ALARM_SINGLE.
        if (repeat_time == null || repeat_time.length() == 0) {
            alarmClock.setStatus("gattClose");
            alarmClock.update(alarmClock.getId());
            // EventBus 发布 ALARM_SINGLE消息
            EventBus.getDefault().post(ALARM_SINGLE);
        } else {
            // 设置下一次闹钟
            AlarmUtils.startAlarmClock(context, alarmClock);
        }
        Intent i = new Intent(ALARM_ON);
        context.sendBroadcast(i);
    }
}
