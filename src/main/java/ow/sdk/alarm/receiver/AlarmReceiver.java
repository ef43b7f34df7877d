/*
 * Handles an alarm broadcast by posting a high-priority notification with the delivered title and
 * message; tapping the notification launches OWSDKUnityPlayerActivity as a launcher entry. The
 * sound is either the default notification sound or a ringtone file shared through a FileProvider,
 * and on Android 8 and later a fixed channel is created before posting.
 */
package ow.sdk.alarm.receiver;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.FileProvider;

import java.io.File;

import ow.sdk.OWSDKUnityPlayerActivity;

public class AlarmReceiver extends BroadcastReceiver {
    public static final String KEY_TITLE = "TITLE";
    public static final String KEY_MSG = "MSG";
    public static final String KEY_RINGTONE = "RINGTONE";
    public static final String CHANNEL_ID = "ow.sdk.alarm";

    @Override
    public void onReceive(Context context, Intent intent) {
        // Alarms set by UnityAlarmAdapter.scheduleAlarm put all three keys, and any of those
        // values may be null.
        Bundle data = intent.getExtras();
        String title = data.getString(KEY_TITLE);
        String msg = data.getString(KEY_MSG);
        String ringtone = data.getString(KEY_RINGTONE);

        Intent newIntent = new Intent(context, OWSDKUnityPlayerActivity.class);
        // ACTION_MAIN with CATEGORY_LAUNCHER gives the same intent as a home-screen launch; no
        // notification extra is added, so the activity's -999 lock-screen path is not taken.
        newIntent.setAction(Intent.ACTION_MAIN);
        newIntent.addCategory(Intent.CATEGORY_LAUNCHER);
        // Because the request code is 0 and the intent is the same each time, every alarm
        // notification shares one PendingIntent, and FLAG_ONE_SHOT lets it be sent only once.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, newIntent, PendingIntent.FLAG_ONE_SHOT);

        // The large icon is decoded from the app icon resource. On API 26 and later the channel's
        // importance and sound take the place of setPriority and setSound.
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(context, CHANNEL_ID)
                .setSmallIcon(context.getApplicationInfo().icon)
                .setLargeIcon(BitmapFactory.decodeResource(context.getResources(), context.getApplicationInfo().icon))
                .setContentTitle(title)
                .setContentText(msg)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(msg))
                .setAutoCancel(true)
                .setContentIntent(pendingIntent)
                .setDefaults(Notification.DEFAULT_VIBRATE | Notification.DEFAULT_LIGHTS)
                .setPriority(Notification.PRIORITY_HIGH)
                .setVisibility(Notification.VISIBILITY_PUBLIC)
                ;

        // A null ringtone falls back to the default notification sound. Otherwise the file path is
        // exposed through the FileProvider authority "<package>.ow.share.provider", which must
        // match the provider declared in the manifest. A file outside that provider's paths also
        // gets the default sound.
        if (ringtone == null)
            notificationBuilder = notificationBuilder.setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
        else {
            try {
                notificationBuilder = notificationBuilder.setSound(FileProvider.getUriForFile(context, context.getApplicationContext().getPackageName() + ".ow.share.provider", new File(ringtone)));
            } catch (IllegalArgumentException e) {
                notificationBuilder = notificationBuilder.setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
            }
        }

        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // From Android 8 a notification is posted only on an existing channel.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
            notificationManager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, "Alarms", NotificationManager.IMPORTANCE_HIGH));
        // Integer.MAX_VALUE is a fixed notification id, so each new alarm notification replaces
        // the previous one rather than stacking.
        notificationManager.notify(Integer.MAX_VALUE, notificationBuilder.build());
    }
}
