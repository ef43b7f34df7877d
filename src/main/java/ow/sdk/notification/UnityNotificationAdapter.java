/*
 * Keeps a JSON array of scheduled notifications in shared preferences and arms an AlarmManager
 * broadcast to NotificationReceiver for each entry. scheduleNotification assigns an id, works out
 * the stored next date from the repeat code, sets the alarm and appends the entry.
 * cancelNotification cancels the matching PendingIntent and filters the entry out of the list.
 * Both take their context from UnityPlayer.currentActivity. Every list read and write goes through
 * listNotifications and updateNotifications on one preference file and key.
 */
package ow.sdk.notification;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.text.format.DateUtils;

import com.unity3d.player.UnityPlayer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import ow.sdk.notification.receiver.NotificationReceiver;

public class UnityNotificationAdapter {

    /**
     * Reads, changes and writes back the whole array, so the entry is appended even if one with
     * the same id is already stored.
     */
    public static void addNotification(Context ctx, JSONObject json) throws JSONException {
        JSONArray notifications = new JSONArray(listNotifications(ctx));
        notifications.put(json);
        updateNotifications(ctx, notifications.toString());
    }

    public static void removeNotification(Context ctx, int id) throws JSONException {
        JSONArray stored = new JSONArray(listNotifications(ctx));
        JSONArray notifications = new JSONArray();
        for (int i = 0; i < stored.length(); i++) {
            JSONObject notification = stored.getJSONObject(i);
            // Every entry whose id matches is dropped, and an entry without an id reads as 0
            // through optInt.
            if (notification.optInt("id") != id) {
                notifications.put(notification);
            }
        }
        updateNotifications(ctx, notifications.toString());
    }

    public static String listNotifications(Context ctx) {
        SharedPreferences sharedPreferences = ctx.getSharedPreferences(UnityNotificationAdapter.class.getName(), Context.MODE_PRIVATE | Context.MODE_MULTI_PROCESS);
        // Falls back to "[]" when nothing has been stored, so callers can always parse the result
        // as a JSON array.
        return sharedPreferences.getString("body", "[]");
    }

    public static void updateNotifications(Context ctx, String string) {
        SharedPreferences sharedPreferences = ctx.getSharedPreferences(UnityNotificationAdapter.class.getName(), Context.MODE_PRIVATE | Context.MODE_MULTI_PROCESS);
        // commit writes synchronously, so the new list is saved before the caller continues.
        sharedPreferences.edit().putString("body", string).commit();
    }

    /**
     * Sets the alarm that broadcasts body to NotificationReceiver at time.
     */
    public static void setAlarm(Context ctx, int id, String body, long time) {
        Intent intent = new Intent(ctx, NotificationReceiver.class);
        intent.putExtra("body", body);
        // The id is the request code, which keeps alarms for different notifications from
        // replacing each other; cancelNotification rebuilds the same PendingIntent from this id.
        PendingIntent pi = PendingIntent.getBroadcast(ctx, id, intent, PendingIntent.FLAG_ONE_SHOT);
        AlarmManager am = (AlarmManager) ctx.getSystemService(Context.ALARM_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            AlarmManager.AlarmClockInfo alarmClockInfo = new AlarmManager.AlarmClockInfo(time, null);
            am.setAlarmClock(alarmClockInfo, pi);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            am.setExact(AlarmManager.RTC_WAKEUP, time, pi);
        } else {
            am.set(AlarmManager.RTC_WAKEUP, time, pi);
        }
    }

    public static String scheduleNotification(String notificationSerialize) {
        try {
            // Takes the current counter value, then wraps the counter so it stays between 0 and
            // Integer.MAX_VALUE - 2.
            int id = NotificationReceiver.ID_COUNTER++;
            NotificationReceiver.ID_COUNTER %= Integer.MAX_VALUE - 1;
            JSONObject json = new JSONObject(notificationSerialize);
            json.put("id", id);

            long time = json.optLong("date");
            int repeat = json.optInt("repeat", 0);
            // The alarm carries the date it fires at, so each firing sets the next one interval on.
            String alarmBody = json.toString();

            if (repeat != 0) {
                long repeatInterval = 0;
                long multiplier = DateUtils.SECOND_IN_MILLIS;

                // Codes outside 1 to 7 leave the interval at 0, so the stored date is unchanged.
                // For example, repeat 4 with date 1000 gives an interval of 3,600,000 ms and a
                // stored date of 3,601,000.
                switch (repeat) {
                    case 6:     // second
                        repeatInterval = multiplier;
                        break;
                    case 5:     // minute
                        repeatInterval = multiplier * 60;
                        break;
                    case 4:     // hour
                        repeatInterval = multiplier * 60 * 60;
                        break;
                    case 3:     // day
                        repeatInterval = multiplier * 60 * 60 * 24;
                        break;
                    case 7:     // week
                        repeatInterval = multiplier * 60 * 60 * 24 * 7;
                        break;
                    case 2:     // month
                        repeatInterval = multiplier * 60 * 60 * 24 * 30;
                        break;
                    case 1:     // year
                        repeatInterval = multiplier * 60 * 60 * 24 * 365;
                        break;
                }
                json.put("date", time + repeatInterval);
            }

            // The alarm fires at the original time, while the stored entry and the returned string
            // carry the advanced date.
            setAlarm(UnityPlayer.currentActivity, id, alarmBody, time);
            UnityNotificationAdapter.addNotification(UnityPlayer.currentActivity, json);
            return json.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Null is returned when the input is not valid JSON.
        return null;
    }

    public static void cancelNotification(String notificationSerialize) {
        try {
            int id = new JSONObject(notificationSerialize).optInt("id");
            Intent intent = new Intent(UnityPlayer.currentActivity, NotificationReceiver.class);
            // Intent matching ignores extras, so this finds the PendingIntent that setAlarm built
            // with the same id even though its body extra is missing here.
            PendingIntent pi = PendingIntent.getBroadcast(UnityPlayer.currentActivity, id, intent, PendingIntent.FLAG_ONE_SHOT);
            AlarmManager am = (AlarmManager) UnityPlayer.currentActivity.getSystemService(Context.ALARM_SERVICE);
            am.cancel(pi);
            UnityNotificationAdapter.removeNotification(UnityPlayer.currentActivity, id);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public static String getNotifications() {
        // Returns the stored array as a string, or "[]" if nothing has been scheduled.
        return listNotifications(UnityPlayer.currentActivity);
    }
}
