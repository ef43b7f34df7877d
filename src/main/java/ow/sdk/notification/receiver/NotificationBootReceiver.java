package ow.sdk.notification.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import ow.sdk.notification.UnityNotificationAdapter;

/**
 * Android forgets every alarm on a restart: on BOOT_COMPLETED this sets the alarm of each stored
 * notification again, at its stored date.
 */
public class NotificationBootReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            JSONArray notifications = new JSONArray(UnityNotificationAdapter.listNotifications(context));
            for (int i = 0; i < notifications.length(); i++) {
                JSONObject json = notifications.getJSONObject(i);
                UnityNotificationAdapter.setAlarm(context, json.optInt(NotificationReceiver.KEY_ID), json.toString(), json.optLong(NotificationReceiver.KEY_DATE));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
