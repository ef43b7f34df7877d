package ow.sdk;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.content.FileProvider;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

/** The host's part in the tests: Android's launch of the game, and what Unity is sent. */
public final class UnityHost {
    private UnityHost() {
    }

    /**
     * Launches the game activity. Each test has its own app folders, while FileProvider keeps the
     * roots it has read in a static cache, so that cache is emptied first.
     */
    public static ActivityController<OWSDKUnityPlayerActivity> launch() {
        try {
            Field cache = FileProvider.class.getDeclaredField("sCache");
            cache.setAccessible(true);
            ((Map<?, ?>) cache.get(null)).clear();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        ShadowLog.clear();
        return Robolectric.buildActivity(OWSDKUnityPlayerActivity.class).setup();
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Each message sent to Unity, as "object.method(message)". */
    public static List<String> unityMessages() {
        List<String> messages = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Unity"))
            messages.add(item.msg);
        return messages;
    }
}
