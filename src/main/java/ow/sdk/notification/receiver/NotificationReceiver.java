/*
 * Posts a local notification described by a JSON string delivered in an alarm broadcast, then
 * either drops or reschedules that alarm. onReceive parses the "body" extra. When the Unity
 * activity is not in the foreground, it builds the notification with icons resolved by
 * getDrawableID and getBigIcon, vibration and sound choices, and a tap intent. A repeat mode of 0
 * removes the stored notification through UnityNotificationAdapter, while other modes advance the
 * "date" field by the mode's interval and hand the updated JSON to setAlarm. Finally, if the
 * activity is still not in front, it is started directly.
 */
package ow.sdk.notification.receiver;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.FileProvider;
import android.text.format.DateUtils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

import org.json.JSONException;
import org.json.JSONObject;

import ow.sdk.OWSDKUnityPlayerActivity;
import ow.sdk.notification.UnityNotificationAdapter;

public class NotificationReceiver extends BroadcastReceiver {
    // JSON keys
    public static final String KEY_BODY = "body";                 // Notification's body
    public static final String KEY_DATE = "date";                 // Notification date
    public static final String KEY_ID = "id";                     // Notification ID
    public static final String KEY_SMAIL_ICON = "smailIcon";      // Notification small icon
    public static final String KEY_BIG_ICON = "bigIcon";          // Notification Big icon
    public static final String KEY_REPEAT = "repeat";             // Notification repeat mode
    public static final String KEY_MSG = "message";               // Notification's message
    public static final String KEY_TITLE = "title";               // Notification's title
    public static final String KEY_VIBRATE = "vibrate";           // Notification vibrate config
    public static final String KEY_RINGTONE = "ringtone";         // Notification ringtone config
    public static final String KEY_NOIFICATION = "notification";  // Notification event
    /**
     * Used by both the builder and the channel created on Android 8 and later, so the two must
     * match for the notification to land on that channel.
     */
    public static final String CHANNEL_ID = "ow.sdk.notification";

    public static int ID_COUNTER = 0;

    /**
     * Resolves a resource name written as "R.type.name" to its ID in the app's own package. Null,
     * empty, names that do not split into exactly two parts, and names with no matching resource
     * all yield defaultId. For "R.drawable.icon", removing "R." leaves "drawable.icon", which
     * splits into type "drawable" and name "icon".
     */
    private static int getDrawableID(Context ctx, String resId, int defaultId)
    {
        if (resId == null || resId.isEmpty())
            return defaultId;

        String typeAndName = resId.replace("R.", ""); // format R.drawable.icon
        // A leading dot left after the "R." removal would otherwise make the first split part
        // empty.
        if (typeAndName.startsWith("."))
            typeAndName = typeAndName.substring(1);

        String[] ids = typeAndName.split("\\.");
        if (ids.length == 2) {
            int id = ctx.getResources().getIdentifier(ids[1], ids[0], ctx.getApplicationContext().getPackageName());
            // getIdentifier returns 0 when no resource matches, so only a positive ID replaces the
            // default.
            defaultId = id > 0 ? id : defaultId;
        }

        return defaultId;
    }

    /**
     * Chooses the large-icon source by the shape of the string. Null or empty uses the app icon,
     * and an "R.type.name" string goes through getDrawableID with 0 as default. A string
     * containing "/android_asset" is read from the APK assets, and anything else is decoded as a
     * file path. A failed asset read leaves the result null.
     */
    private static Bitmap getBigIcon(Context ctx, String bigIco){
        Bitmap bitmap = null;
        if(bigIco == null || bigIco.isEmpty())
            bitmap = BitmapFactory.decodeResource(ctx.getResources(), ctx.getApplicationInfo().icon);
        else if(bigIco.matches("^R\\.([a-zA-Z]+)\\.(.+)$"))
            bitmap = BitmapFactory.decodeResource(ctx.getResources(), getDrawableID(ctx, bigIco, 0));
        else if(bigIco.indexOf("/android_asset") >= 0) {
            String assetPath = bigIco;
            try {
                if(assetPath.startsWith("file://"))
                    assetPath = assetPath.replace("file://", "");

                if (assetPath.startsWith("/android_asset"))
                    assetPath = assetPath.replace("/android_asset/", "");

                InputStream asset = ctx.getAssets().open(assetPath);
                bitmap = BitmapFactory.decodeStream(asset);
                asset.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        else bitmap = BitmapFactory.decodeFile(bigIco);
        return bitmap;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Carries every notification setting; the same JSON, with an advanced date, is passed on
        // when the alarm is set again.
        String jsonStr = intent.getStringExtra(KEY_BODY);

        try {
            JSONObject json = new JSONObject(jsonStr);

            // Show notification ?
            if(!OWSDKUnityPlayerActivity.IsForeground()) {
                Intent launchIntent = new Intent(context, OWSDKUnityPlayerActivity.class);
                launchIntent.setAction(Intent.ACTION_MAIN);
                launchIntent.addCategory(Intent.CATEGORY_LAUNCHER);

                // The tap opens the Unity activity as a launcher start, and FLAG_ONE_SHOT lets
                // this PendingIntent be sent only once.
                PendingIntent contentIntent = PendingIntent.getActivity(context, 0, launchIntent,  PendingIntent.FLAG_ONE_SHOT);
                // optString returns an empty string for a missing key, so an absent title or
                // message leaves that text empty instead of throwing.
                String msg = json.optString(KEY_MSG);

                // Build notification
                NotificationCompat.Builder notificationBuilder =
                        new NotificationCompat.Builder(context, CHANNEL_ID)
                        .setSmallIcon(getDrawableID(context, json.optString(KEY_SMAIL_ICON), context.getApplicationInfo().icon))
                        .setLargeIcon(getBigIcon(context, json.optString(KEY_BIG_ICON)))
                        .setContentTitle(json.optString(KEY_TITLE))
                        .setContentText(msg)
                        .setStyle(new NotificationCompat.BigTextStyle().bigText(msg))
                        .setAutoCancel(true)
                        .setContentIntent(contentIntent)
                        .setPriority(NotificationCompat.PRIORITY_HIGH)
                        .setVisibility(NotificationCompat.VISIBILITY_PUBLIC);

                // Vibration defaults to on when the key is missing; lights are enabled in both
                // branches.
                if(json.optBoolean(KEY_VIBRATE, true))
                    notificationBuilder = notificationBuilder.setDefaults(NotificationCompat.DEFAULT_LIGHTS | NotificationCompat.DEFAULT_VIBRATE);
                else
                    notificationBuilder = notificationBuilder.setDefaults(NotificationCompat.DEFAULT_LIGHTS);

                // Null only when the key is absent. A custom ringtone path goes through the app's
                // FileProvider authority, and getUriForFile throws IllegalArgumentException for
                // files outside that provider's configured paths, which get the default sound.
                String ringtone = json.optString(KEY_RINGTONE, null);
                if(ringtone != null && !ringtone.isEmpty()) {
                    try {
                        Uri soundUri = FileProvider.getUriForFile(context, context.getApplicationContext().getPackageName() + ".ow.share.provider", new File(ringtone));
                        notificationBuilder = notificationBuilder.setSound(soundUri);
                    } catch (IllegalArgumentException e) {
                        notificationBuilder = notificationBuilder.setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
                    }
                }
                else
                    notificationBuilder = notificationBuilder.setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));

                // Send notification to NotificationManager
                NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                // From Android 8 a notification is posted only on an existing channel.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
                    notificationManager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, "Notifications", NotificationManager.IMPORTANCE_HIGH));
                // The ID defaults to 0 when absent, and posting again with an ID already shown
                // replaces that notification.
                notificationManager.notify(json.optInt(KEY_ID), notificationBuilder.build());
            }

            // Repeat
            if (json.optInt(KEY_REPEAT, 0/*NOREPEAT*/) == 0)
                UnityNotificationAdapter.removeNotification(context, json.optInt(KEY_ID));

            // Re-alarm
            else {
                // Reached for every nonzero repeat mode; instead of being removed, the alarm is
                // set again from the updated JSON.
                int id = json.optInt(KEY_ID);
                // Milliseconds, matching the millisecond interval added below; a missing key reads
                // as 0.
                long date = json.optLong(KEY_DATE);    // Current date
                int repeat = json.optInt(KEY_REPEAT, 0);  // Repeat mode

                if (repeat != 0/*NOREPEAT*/) {
                    // The interval is one second times the number of seconds in the unit. Mode 3
                    // gives 1000 * 86400 = 86,400,000 ms. The seconds product is int arithmetic,
                    // and the largest is 365 * 86400 = 31,536,000, well inside int range. It is
                    // then widened by the long multiply.
                    long repeatInterval = DateUtils.SECOND_IN_MILLIS;

                    // Example: mode 4 with date 1,000,000 adds 3,600,000, giving 4,600,000. Mode 6
                    // keeps the one-second base. An unlisted mode sets the interval to 0, so the
                    // date is unchanged.
                    switch (repeat) {
                        case 1: /*365 days*/ repeatInterval *= 365 * 24 * 60 * 60; break;
                        case 2: /*30 days*/ repeatInterval *= 30 * 24 * 60 * 60; break;
                        case 3: /*Day*/   repeatInterval *= 24 * 60 * 60; break;
                        case 4: /*Hour*/  repeatInterval *= 60 * 60; break;
                        case 5: /*Minute*/ repeatInterval *= 60; break;
                        case 6: /*Second*/ break;
                        case 7: /*Week*/  repeatInterval *= 7 * 24 * 60 * 60; break;
                        default: repeatInterval = 0; break; // No repeat
                    }
                    date += repeatInterval;

                    // Writing the new date back means the next firing starts from it, so each
                    // firing moves one interval past the previous one.
                    json.put(KEY_DATE, date);
                }

                // Passes the same id, the new date and the full updated JSON as the alarm's
                // payload.
                UnityNotificationAdapter.setAlarm(context, id, json.toString(), date);
            }
        } catch (JSONException e) {
            // A parse failure skips both the notification and the rescheduling, but the activity
            // launch below still runs.
            e.printStackTrace();
        }

        // Launch activity
        if(!OWSDKUnityPlayerActivity.IsForeground())
        {
            // A receiver context has no task of its own, which is why FLAG_ACTIVITY_NEW_TASK is
            // added. SINGLE_TOP reuses an instance already at the top, and the notification key
            // carries -999.
            final Intent launch = new Intent();
            launch.setClassName(context.getPackageName(), OWSDKUnityPlayerActivity.class.getName());
            launch.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            launch.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            launch.addCategory(Intent.CATEGORY_LAUNCHER);
            launch.putExtra(KEY_NOIFICATION, -999);

            try {
                // Any exception from starting the activity is swallowed.
                context.startActivity(launch);
            }
            catch (Exception e) {}
        }
    }
}
