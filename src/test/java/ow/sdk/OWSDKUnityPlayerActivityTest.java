/*
 * Checks two things the game activity does over its lifecycle, under Robolectric. It sets itself
 * as UnityPlayer.currentActivity and reports through IsForeground() whether it is resumed. A
 * launch or new intent whose "notification" extra is -999 adds the show-when-locked,
 * turn-screen-on and dismiss-keyguard window flags, and those flags are gone once the activity
 * pauses and the main looper runs. Each test reads the flags through lockFlags, which masks out
 * every other window flag.
 */
package ow.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.WindowManager;

import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class OWSDKUnityPlayerActivityTest {
    private static final int LOCK_FLAGS = WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
            | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON | WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD;

    /**
     * Keeps only the three lock-screen bits of the window's current flags, so 0 means none is set
     * and LOCK_FLAGS means all three are.
     */
    private static int lockFlags(ActivityController<OWSDKUnityPlayerActivity> controller) {
        return controller.get().getWindow().getAttributes().flags & LOCK_FLAGS;
    }

    @Test
    public void startSetsCurrentActivityAndTracksForeground() {
        ActivityController<OWSDKUnityPlayerActivity> controller = Robolectric.buildActivity(OWSDKUnityPlayerActivity.class).setup();
        assertSame(controller.get(), UnityPlayer.currentActivity);
        assertTrue(OWSDKUnityPlayerActivity.IsForeground());
        controller.pause();
        assertFalse(OWSDKUnityPlayerActivity.IsForeground());
        // A second resume and pause, then a stop, must still leave IsForeground() false.
        controller.resume().pause().stop();
        assertFalse(OWSDKUnityPlayerActivity.IsForeground());
    }

    @Test
    public void notificationLaunchAddsLockScreenFlagsUntilTheGameIsLeft() {
        Intent launch = new Intent().putExtra("notification", -999);
        ActivityController<OWSDKUnityPlayerActivity> controller = Robolectric.buildActivity(OWSDKUnityPlayerActivity.class, launch).setup();
        assertEquals(LOCK_FLAGS, lockFlags(controller));
        controller.pause();
        // Runs the main looper's queued tasks, so any clearing that the pause posts is done before
        // the flags are checked for 0.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, lockFlags(controller));

        // Coming back through a new intent with -999 sets all three flags again on the same
        // window.
        controller.resume().newIntent(new Intent().putExtra("notification", -999));
        assertEquals(LOCK_FLAGS, lockFlags(controller));
    }

    @Test
    public void otherLaunchesAddNoLockScreenFlags() {
        // A launch with no extra, and notification values other than -999 on launch (5) or on a
        // new intent (3), all leave the three flags unset.
        assertEquals(0, lockFlags(Robolectric.buildActivity(OWSDKUnityPlayerActivity.class).setup()));
        ActivityController<OWSDKUnityPlayerActivity> controller =
                Robolectric.buildActivity(OWSDKUnityPlayerActivity.class, new Intent().putExtra("notification", 5)).setup();
        assertEquals(0, lockFlags(controller));
        controller.newIntent(new Intent().putExtra("notification", 3));
        assertEquals(0, lockFlags(controller));
    }
}
