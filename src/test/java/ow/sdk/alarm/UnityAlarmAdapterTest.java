/*
 * Checks that an alarm scheduled through UnityAlarmAdapter fires at its exact time and posts a
 * notification with the given title and text on a channel that exists, and that cancelling by id
 * removes it. The sound is the default notification sound unless the ringtone path lies in the
 * app's files folder; in that case it becomes a content URI from the app's share provider.
 */
package ow.sdk.alarm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.media.RingtoneManager;

import com.unity3d.player.UnityPlayer;

import java.io.File;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;

import ow.sdk.UnityHost;

@RunWith(RobolectricTestRunner.class)
public class UnityAlarmAdapterTest {
    private ShadowAlarmManager alarms;

    @Before
    public void launch() {
        UnityHost.launch();
        // Alarms are read from the shadow of the AlarmManager that the freshly launched activity
        // returns.
        alarms = shadowOf(UnityPlayer.currentActivity.getSystemService(AlarmManager.class));
    }

    /**
     * Fires the next alarm after checking that it is due at time, then reads the notification
     * posted under id Integer.MAX_VALUE, the id every fired alarm here is read from.
     */
    private Notification fire(long time) throws Exception {
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
        assertEquals(time, alarm.getTriggerAtMs());
        alarm.operation.send();
        UnityHost.idle();
        NotificationManager notifications = UnityPlayer.currentActivity.getSystemService(NotificationManager.class);
        Notification notification = shadowOf(notifications).getNotification(Integer.MAX_VALUE);
        assertNotNull(notifications.getNotificationChannel(notification.getChannelId()));
        return notification;
    }

    @Test
    public void firedAlarmPostsTheNotificationWithItsSound() throws Exception {
        long time = System.currentTimeMillis() + 60_000;
        UnityAlarmAdapter.scheduleAlarm(time, 7, "Wake up", "The castle is ready", null);
        Notification notification = fire(time);
        assertEquals("Wake up", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("The castle is ready", notification.extras.getString(Notification.EXTRA_TEXT));
        assertEquals(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION), notification.sound);

        File ringtone = new File(UnityPlayer.currentActivity.getFilesDir(), "bell.ogg");
        UnityAlarmAdapter.scheduleAlarm(time, 8, "Ring", "Bell", ringtone.getPath());
        assertEquals("content://ow.sdk.ow.share.provider/files/bell.ogg", fire(time).sound.toString());
        UnityAlarmAdapter.scheduleAlarm(time, 9, "Ring", "Bell", "/outside/bell.ogg");
        assertEquals(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION), fire(time).sound);
    }

    @Test
    public void cancelledAlarmIsRemoved() {
        UnityAlarmAdapter.scheduleAlarm(System.currentTimeMillis() + 60_000, 9, "Title", "Message", null);
        UnityAlarmAdapter.cancelAlarm(9);
        assertNull(alarms.peekNextScheduledAlarm());
    }
}
