/*
 * Schedules and cancels one-shot wake-up alarms that broadcast to AlarmClockReceiver.
 * startAlarmClock turns an AlarmModel's hour, minutes and repeat days into the next epoch time
 * with calculateNextTime. It registers that time under a request code equal to the alarm id, and
 * cancelAlarmClock must be given the same code to remove the alarm.
 */
package com.obneno.ring.bizzaroplus.utils;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.obneno.ring.bizzaroplus.model.AlarmModel;
import com.obneno.ring.bizzaroplus.receiver.AlarmClockReceiver;

import java.util.Calendar;

public class AlarmUtils {

    public static void startAlarmClock(Context context, AlarmModel alarmModel) {
        // 意图
        Intent intent = new Intent(context, AlarmClockReceiver.class);
        intent.putExtra("id", alarmModel.getId());
        // FLAG_UPDATE_CURRENT reuses the PendingIntent already held for this id and refreshes its
        // extras, so rescheduling replaces the alarm instead of adding another.
        PendingIntent pi = PendingIntent.getBroadcast(context, (int) alarmModel.getId(), intent, PendingIntent.FLAG_UPDATE_CURRENT);
        // 获取闹钟管理的实例
        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // 根据闹钟触发的时间设置警报
        if (Build.VERSION.SDK_INT>= Build.VERSION_CODES.KITKAT){//4.4及以上
            // From Android 4.4, set() may deliver the alarm late, so setExact is used to keep the
            // time.
            am.setExact(AlarmManager.RTC_WAKEUP,
                    calculateNextTime(Integer.parseInt(alarmModel.getHour()), Integer.parseInt(alarmModel.getMinutes()), alarmModel.getRepeat_time()), pi);
        }else {
            am.set(AlarmManager.RTC_WAKEUP,
                    calculateNextTime(Integer.parseInt(alarmModel.getHour()), Integer.parseInt(alarmModel.getMinutes()), alarmModel.getRepeat_time()), pi);
        }
    }

    public static void cancelAlarmClock(Context context, int code) {
        Intent intent = new Intent(context, AlarmClockReceiver.class);
        // PendingIntent matching ignores extras, so no id extra is needed here; only the request
        // code and target must match.
        PendingIntent pi = PendingIntent.getBroadcast(context, code, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        am.cancel(pi);
    }

    /**
     * weeks lists day numbers separated by ';', with 0 meaning Sunday once the +1 maps it onto
     * DAY_OF_WEEK; null or empty means a one-off alarm. Example: on Wednesday at 10:00 with 8:30
     * and "1;3", this week's Monday and Wednesday times have both passed, so each gains 7 days and
     * next Monday wins as the minimum.
     */
    public static long calculateNextTime(int hour, int min, String weeks) {
        // 基准时间
        long now = System.currentTimeMillis();
        // 设置临时 Calendar 时间 为当日 hour, min
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(now);
        calendar.set(Calendar.HOUR_OF_DAY, hour);
        calendar.set(Calendar.MINUTE, min);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        // 需要触发的时间
        long needTime = calendar.getTimeInMillis();
        if (weeks != null && weeks.length() != 0) {
            needTime = 0;
            String[] weeksValue = weeks.split(";");
            for (String aWeeksValue : weeksValue) {
                int week = Integer.parseInt(aWeeksValue) + 1;
                // 设置 临时 Calendar 时间 为本周那天的 hour:min
                calendar.set(Calendar.DAY_OF_WEEK, week);
                long tempTime = calendar.getTimeInMillis();
                // 时间已过，则代表越过任务日，任务时间应该加 7天
                if (tempTime <= now) {
                    tempTime += 7 * 24 * 3600 * 1000L;
                }
                if (needTime == 0) {
                    needTime = tempTime;
                } else {
                    needTime = Math.min(tempTime, needTime);
                }
            }
        } else {
            // The time has already passed today, or is exactly now, so use the same time tomorrow.
            if (needTime <= now) {
                calendar.add(Calendar.DATE, 1);
                needTime = calendar.getTimeInMillis();
            }

        }

        return needTime;
    }
}
