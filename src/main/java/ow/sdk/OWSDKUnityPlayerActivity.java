/*
 * Extends the Unity player activity so that a launch, or a new intent, carrying the notification
 * extra -999 wakes the screen and shows the window over the lock screen, and the activity clears
 * those window flags again once it pauses. Activity results go first to the static handlers of
 * UnityFBAdapter and UnityTWAdapter when they exist, and then to Unity. A static flag records
 * whether the activity is between onResume and the next onPause or onStop, and other code reads it
 * through IsForeground.
 */
package ow.sdk;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.view.WindowManager;

import com.unity3d.player.UnityPlayerActivity;

import ow.sdk.share.UnityFBAdapter;
import ow.sdk.share.UnityTWAdapter;

public class OWSDKUnityPlayerActivity extends UnityPlayerActivity {

    /**
     * Static so that IsForeground can answer without an activity instance; it is true only from
     * onResume until the next onPause or onStop.
     */
    private static boolean isForeground = false;
    private Runnable runnable;

    private int launchAlarmId = -1;
    private final Handler handler = new Handler();

    /**
     * These flags let the window show above the keyguard, turn the screen on and dismiss a
     * non-secure keyguard; they are added on -999 launches and removed by ClearFlagsRunnable.
     */
    private final int ALARM_LAUNCH_FLAGS = WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON | WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        launchAlarmId = getIntent().getIntExtra("notification", -1);

        // With ACQUIRE_CAUSES_WAKEUP, the screen turns on at the moment the lock is acquired, and
        // ON_AFTER_RELEASE keeps it on for a short time after release.
        if (launchAlarmId == -999) {
            PowerManager powerManager = (PowerManager) this.getSystemService(Context.POWER_SERVICE);
            //noinspection deprecation
            final PowerManager.WakeLock wakelock = powerManager.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP | PowerManager.ON_AFTER_RELEASE, "disableLock");
            wakelock.acquire();

            getWindow().addFlags(ALARM_LAUNCH_FLAGS);
            wakelock.release();
        }

        runnable = new ClearFlagsRunnable();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // A launch delivered to the running instance repeats the -999 check, because onCreate does
        // not run again.
        launchAlarmId = intent.getIntExtra("notification", -1);
        if (launchAlarmId == -999)
            getWindow().addFlags(ALARM_LAUNCH_FLAGS);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Each adapter's handler is called only when it has been created, and super runs last in
        // every case.
        if (UnityFBAdapter.callbackManager != null)
            UnityFBAdapter.callbackManager.onActivityResult(requestCode, resultCode, data);
        if(UnityTWAdapter.authClient != null)
            UnityTWAdapter.authClient.onActivityResult(requestCode, resultCode, data);
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onResume() {
        super.onResume();
        isForeground = true;
    }

    @Override
    protected void onStop() {
        super.onStop();
        isForeground = false;
    }

    @Override
    protected void onPause() {
        super.onPause();
        isForeground = false;
        // Leaving the game clears the lock-screen flags that a notification launch added.
        handler.post(runnable);
    }

    public static boolean IsForeground() {
        return isForeground;
    }

    class ClearFlagsRunnable implements Runnable {
        @Override
        public void run() {
            getWindow().clearFlags(ALARM_LAUNCH_FLAGS);
            handler.removeCallbacks(runnable);
        }
    }
}
