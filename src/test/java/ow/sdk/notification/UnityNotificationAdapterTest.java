/*
 * Tests UnityNotificationAdapter, which takes a JSON description from Unity, stores it, and sets
 * an alarm whose PendingIntent carries the JSON as its "body" extra and uses the notification id
 * as request code. When the alarm fires, the notification is shown only if the game is not in the
 * foreground, and it then opens the game with notification -999. Repeating entries set their next
 * alarm, one-shot entries drop from the stored list, and a boot broadcast sets every stored alarm
 * again. fire() checks both the trigger time and the date in the body before sending.
 */
package ow.sdk.notification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.media.RingtoneManager;
import android.text.format.DateUtils;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowNotificationManager;

import ow.sdk.OWSDKUnityPlayerActivity;
import ow.sdk.UnityHost;
import ow.sdk.R;

@RunWith(RobolectricTestRunner.class)
public class UnityNotificationAdapterTest {
    /**
     * A fixed trigger time in milliseconds, so each alarm's time and the date in its body can be
     * compared exactly.
     */
    private static final long DATE = 1_900_000_000_000L;

    private Application app;
    private ActivityController<OWSDKUnityPlayerActivity> game;
    private ShadowAlarmManager alarms;

    @Before
    public void launch() {
        app = RuntimeEnvironment.getApplication();
        game = UnityHost.launch();
        alarms = shadowOf(app.getSystemService(AlarmManager.class));
    }

    /** Takes the next alarm, checks its time and the date its JSON carries, and fires it. */
    private JSONObject fire(long time) throws Exception {
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
        assertEquals(time, alarm.getTriggerAtMs());
        // The JSON the receiver will see is read back from the PendingIntent's saved intent, and
        // its date must match the trigger time.
        JSONObject body = new JSONObject(shadowOf(alarm.operation).getSavedIntent().getStringExtra("body"));
        assertEquals(time, body.getLong("date"));
        alarm.operation.send();
        UnityHost.idle();
        return body;
    }

    @Test
    public void scheduleListAndCancel() throws Exception {
        // scheduleNotification answers with the stored JSON including its assigned id, which is
        // also the alarm's request code; cancelNotification takes that whole JSON back.
        JSONObject scheduled = new JSONObject(UnityNotificationAdapter.scheduleNotification("{\"date\":" + DATE + ",\"title\":\"Hi\"}"));
        int id = scheduled.getInt("id");
        assertEquals(id, new JSONArray(UnityNotificationAdapter.getNotifications()).getJSONObject(0).getInt("id"));
        assertEquals(id, shadowOf(alarms.peekNextScheduledAlarm().operation).getRequestCode());

        UnityNotificationAdapter.cancelNotification(scheduled.toString());
        assertEquals("[]", UnityNotificationAdapter.getNotifications());
        assertNull(alarms.peekNextScheduledAlarm());
        // Input that is not JSON yields null rather than an id.
        assertNull(UnityNotificationAdapter.scheduleNotification("not json"));
    }

    @Test
    public void firedNotificationShowsOnlyOutsideTheGameAndLaunchesIt() throws Exception {
        String gift = "{\"date\":" + DATE + ",\"title\":\"Gift\",\"smailIcon\":\"R.xml.share_paths\",\"vibrate\":false}";
        UnityNotificationAdapter.scheduleNotification(gift);
        // This first firing happens while the game is resumed, so nothing is posted and no
        // activity is started.
        fire(DATE);
        ShadowNotificationManager notifications = shadowOf(app.getSystemService(NotificationManager.class));
        assertEquals(0, notifications.size());
        assertNull(shadowOf(app).getNextStartedActivity());

        // Once the game is stopped, the same JSON scheduled again is posted under its new id, with
        // the "smailIcon" name resolved to R.xml.share_paths and "vibrate":false leaving only
        // DEFAULT_LIGHTS in defaults.
        game.pause().stop();
        int id = new JSONObject(UnityNotificationAdapter.scheduleNotification(gift)).getInt("id");
        fire(DATE);
        Notification shown = notifications.getNotification(id);
        assertEquals("Gift", shown.extras.getString(Notification.EXTRA_TITLE));
        assertEquals(R.xml.share_paths, shown.getSmallIcon().getResId());
        assertEquals(Notification.DEFAULT_LIGHTS, shown.defaults);
        assertNotNull(app.getSystemService(NotificationManager.class).getNotificationChannel(shown.getChannelId()));
        // A one-shot entry is gone from the stored list after it fires, and the launch it starts
        // carries notification -999.
        assertEquals("[]", UnityNotificationAdapter.getNotifications());
        assertEquals(-999, shadowOf(app).getNextStartedActivity().getIntExtra("notification", 0));

        // An icon name with no matching resource falls back to R.drawable.app_icon, and a ringtone
        // outside the files folder falls back to the default sound.
        id = new JSONObject(UnityNotificationAdapter.scheduleNotification("{\"date\":" + DATE + ",\"smailIcon\":\"R.drawable.missing\",\"ringtone\":\"/outside/bell.ogg\"}")).getInt("id");
        fire(DATE);
        assertEquals(R.drawable.app_icon, notifications.getNotification(id).getSmallIcon().getResId());
        assertEquals(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION), notifications.getNotification(id).sound);
    }

    @Test
    public void repeatingNotificationFiresOnceEachInterval() throws Exception {
        // With repeat 3 the returned date is already one day on, and the alarm fires at DATE, DATE
        // plus one day and DATE plus two days, each firing setting the next; the entry stays
        // stored throughout.
        JSONObject scheduled = new JSONObject(UnityNotificationAdapter.scheduleNotification("{\"date\":" + DATE + ",\"repeat\":3}"));
        assertEquals(DATE + DateUtils.DAY_IN_MILLIS, scheduled.getLong("date"));
        fire(DATE);
        fire(DATE + DateUtils.DAY_IN_MILLIS);
        fire(DATE + 2 * DateUtils.DAY_IN_MILLIS);
        assertFalse(UnityNotificationAdapter.getNotifications().equals("[]"));
    }

    @Test
    public void yearlyRepeatIs365Days() throws Exception {
        // repeat 1 moves the date by a flat 365 days, that is 365 × 86,400,000 ms, both in the
        // answer and in the alarm set after the first firing.
        JSONObject scheduled = new JSONObject(UnityNotificationAdapter.scheduleNotification("{\"date\":" + DATE + ",\"repeat\":1}"));
        assertEquals(DATE + 365 * DateUtils.DAY_IN_MILLIS, scheduled.getLong("date"));
        fire(DATE);
        assertNotNull(alarms.peekNextScheduledAlarm());
        assertEquals(DATE + 365 * DateUtils.DAY_IN_MILLIS, alarms.peekNextScheduledAlarm().getTriggerAtMs());
    }

    @Test
    public void restartSetsTheStoredAlarmsAgain() throws Exception {
        // updateNotifications writes the stored list directly; the boot broadcast makes the
        // adapter set an alarm for each entry, earliest (id 4) first, and each firing carries its
        // own body.
        UnityNotificationAdapter.updateNotifications(app, "[{\"id\":4,\"date\":" + DATE + "},{\"id\":5,\"date\":" + (DATE + 1) + "}]");
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        UnityHost.idle();
        assertEquals(4, shadowOf(alarms.peekNextScheduledAlarm().operation).getRequestCode());
        assertEquals(4, fire(DATE).getInt("id"));
        assertEquals(5, fire(DATE + 1).getInt("id"));
    }
}
