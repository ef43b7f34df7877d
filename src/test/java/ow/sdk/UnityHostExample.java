/*
 * Runs the plug-in end to end as a game would: Robolectric launches the activity, then each
 * adapter is called in the order Unity's scripts would call it, and each answer is printed with
 * show. The notification, alarm, LINE, gallery, Facebook and Twitter steps share one activity and
 * one image file written to its files folder. Robolectric's shadows play Android's side of each
 * step, such as an alarm firing or a started screen returning a result. Messages the adapters send
 * to Unity are collected under the "Unity" log tag and printed together at the end.
 */
package ow.sdk;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.graphics.Bitmap;

import com.facebook.internal.FacebookInitProvider;
import com.twitter.sdk.android.core.identity.TwitterAuthClient;
import com.twitter.sdk.android.tweetcomposer.ComposerActivity;
import com.unity3d.player.UnityPlayer;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import ow.sdk.alarm.UnityAlarmAdapter;
import ow.sdk.notification.UnityNotificationAdapter;
import ow.sdk.share.UnityFBAdapter;
import ow.sdk.share.UnityLKAdapter;
import ow.sdk.share.UnityTWAdapter;
import ow.sdk.system.UnitySystemAdapter;

/**
 * The start: Android (here Robolectric) launches the game's activity, then Unity's scripts call the
 * plug-in. Each returned value and each message sent to Unity is printed. Run it with the command
 * in README.md.
 */
@RunWith(RobolectricTestRunner.class)
public class UnityHostExample {
    private static void show(String call, Object answer) {
        System.out.println("[unity] " + call + " -> " + answer);
    }

    /** Android fires the next alarm, as its time has come. */
    private static void fireNextAlarm(Activity game) throws Exception {
        // Takes the earliest alarm still scheduled and sends its PendingIntent, then runs the main
        // looper so the receiver it reaches has handled it before the caller looks for a
        // notification.
        shadowOf(game.getSystemService(AlarmManager.class)).getNextScheduledAlarm().operation.send();
        UnityHost.idle();
    }

    /**
     * Formats the first notification the shadow manager holds as "title: text"; get(0) throws if
     * nothing has been posted yet.
     */
    private static String lastNotification(Activity game) {
        Notification notification = shadowOf(game.getSystemService(NotificationManager.class)).getAllNotifications().get(0);
        return notification.extras.getString(Notification.EXTRA_TITLE) + ": " + notification.extras.getString(Notification.EXTRA_TEXT);
    }

    @Test
    public void run() throws Exception {
        ActivityController<OWSDKUnityPlayerActivity> controller = UnityHost.launch();
        Activity game = controller.get();
        show("UnityPlayer.currentActivity", UnityPlayer.currentActivity);
        show("OWSDKUnityPlayerActivity.IsForeground()", OWSDKUnityPlayerActivity.IsForeground());

        // One minute ahead; the once notification is set one millisecond later and then cancelled,
        // so the daily one is the next alarm fireNextAlarm sends.
        long soon = System.currentTimeMillis() + 60_000;
        String daily = UnityNotificationAdapter.scheduleNotification("{\"date\":" + soon + ",\"title\":\"Daily gift\",\"message\":\"Come back\",\"repeat\":3}");
        show("UnityNotificationAdapter.scheduleNotification(daily)", daily);
        String once = UnityNotificationAdapter.scheduleNotification("{\"date\":" + (soon + 1) + ",\"title\":\"Once\"}");
        show("UnityNotificationAdapter.scheduleNotification(once)", once);
        UnityNotificationAdapter.cancelNotification(once);
        show("UnityNotificationAdapter.cancelNotification(once); getNotifications()", UnityNotificationAdapter.getNotifications());
        // The game is paused and stopped first because a fired notification is shown only while
        // the game is not in the foreground; the launch intent it starts carries the notification
        // extra printed below.
        controller.pause().stop();
        fireNextAlarm(game);
        show("the daily notification fires while the game is away", lastNotification(game));
        show("  and launches the game with", shadowOf(game.getApplication()).getNextStartedActivity().getExtras());
        // Back to the foreground before the remaining calls, which work on the current activity.
        controller.restart().resume();

        // Alarm id 1 with a null ringtone, so the posted notification uses the default
        // notification sound.
        UnityAlarmAdapter.scheduleAlarm(soon, 1, "Alarm", "Time to play", null);
        fireNextAlarm(game);
        show("UnityAlarmAdapter.scheduleAlarm(...) fires", lastNotification(game));

        File image = new File(game.getFilesDir(), "screenshot.png");
        try (FileOutputStream out = new FileOutputStream(image)) {
            // A real PNG is written, because the gallery save returns false for a path with no
            // file.
            Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        show("UnityLKAdapter.sdkVersion()", UnityLKAdapter.sdkVersion());
        show("UnityLKAdapter.shareImage(...) without LINE", UnityLKAdapter.shareImage(image.getPath(), "My castle", "Look"));
        show("UnitySystemAdapter.sysSaveImage(...)", UnitySystemAdapter.sysSaveImage(image.getPath()));

        // Android creates the Facebook SDK's init provider and grants the manifest's permissions.
        Robolectric.setupContentProvider(FacebookInitProvider.class);
        shadowOf(game.getApplication()).grantPermissions(Manifest.permission.INTERNET);
        show("UnityFBAdapter.sdkVersion()", UnityFBAdapter.sdkVersion());
        // reset() logs out first, so both Facebook calls below run with no access token and start
        // the SDK's login activity.
        UnityFBAdapter.reset();
        UnityFBAdapter.loginWithProfile("Player", "OnFacebookProfile");
        show("UnityFBAdapter.loginWithProfile(...) with no token starts", shadowOf(game).getNextStartedActivity());
        UnityFBAdapter.shareImage(image.getPath(), "My castle", "Look", "Player", "OnFacebookShare");
        show("UnityFBAdapter.shareImage(...) with no token starts", shadowOf(game).getNextStartedActivity());

        // With no Twitter session, shareImage starts the sign-in screen, whose intent is kept so
        // it can be answered below.
        UnityTWAdapter.init("consumer-key", "consumer-secret");
        show("UnityTWAdapter.sdkVersion()", UnityTWAdapter.sdkVersion());
        UnityTWAdapter.shareImage(image.getPath(), "My castle", "Look", "Player", "OnTweet");
        Intent signIn = shadowOf(game).getNextStartedActivity();
        show("UnityTWAdapter.shareImage(...) with no session starts", signIn);
        // The user signs in on Twitter's screen, which hands the game the session's user.
        shadowOf(game).receiveResult(signIn, Activity.RESULT_OK, new Intent()
                .putExtra(TwitterAuthClient.EXTRA_USER_ID, 1L).putExtra(TwitterAuthClient.EXTRA_SCREEN_NAME, "player"));
        // A successful sign-in result makes the adapter start the tweet composer with the image
        // and text.
        Intent composer = shadowOf(game).getNextStartedActivity();
        show("after the sign-in the game starts", composer);
        // The composer runs, and broadcasts its success when the tweet is sent.
        Robolectric.buildActivity(ComposerActivity.class, composer).setup();
        // Runs the looper so the success broadcast from the composer reaches the adapter, which
        // then sends OnTweet to Unity.
        UnityHost.idle();
        // Clears the active Twitter session again.
        UnityTWAdapter.reset();

        // Every message sent to Unity during the run, in order, such as Player.OnTweet(1:) from
        // the tweet above.
        for (String message : UnityHost.unityMessages())
            show("UnityPlayer.UnitySendMessage", message);
    }
}
