/*
 * Schedules and cancels one-shot RTC wake-up alarms that broadcast a title, a message and a
 * ringtone path to AlarmReceiver, using the current Unity activity as the context. The id is the
 * PendingIntent request code, so cancelAlarm(id) matches the alarm that scheduleAlarm set with the
 * same id, because extras take no part in that match.
 */
package ow.sdk.alarm;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.unity3d.player.UnityPlayer;

import ow.sdk.alarm.receiver.AlarmReceiver;

public class UnityAlarmAdapter {

    public static void scheduleAlarm(long time, int id, String title, String msg, String ringtone) {
        Intent intent = new Intent(UnityPlayer.currentActivity, AlarmReceiver.class);
        intent.putExtra(AlarmReceiver.KEY_TITLE, title);
        intent.putExtra(AlarmReceiver.KEY_MSG, msg);
        intent.putExtra(AlarmReceiver.KEY_RINGTONE, ringtone);
        PendingIntent pi = PendingIntent.getBroadcast(UnityPlayer.currentActivity, id, intent, PendingIntent.FLAG_ONE_SHOT);
        AlarmManager am = (AlarmManager) UnityPlayer.currentActivity.getSystemService(Context.ALARM_SERVICE);
        // On API 23 and later the alarm fires even in Doze, and on API 19 to 22 it fires at the
        // exact time. Older versions use set, which is already exact there.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            am.setAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, time, pi);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            am.setExact(AlarmManager.RTC_WAKEUP, time, pi);
        } else {
            am.set(AlarmManager.RTC_WAKEUP, time, pi);
        }
    }

    public static void cancelAlarm(int id) {
        Intent intent = new Intent(UnityPlayer.currentActivity, AlarmReceiver.class);
        PendingIntent pi = PendingIntent.getBroadcast(UnityPlayer.currentActivity, id, intent, PendingIntent.FLAG_ONE_SHOT);
        AlarmManager am = (AlarmManager) UnityPlayer.currentActivity.getSystemService(Context.ALARM_SERVICE);
        am.cancel(pi);
    }
}
