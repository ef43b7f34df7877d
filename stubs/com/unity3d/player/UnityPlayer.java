// Stand-in for the Unity engine's UnityPlayer, which no registry serves: only the members that
// this plug-in uses. UnitySendMessage logs what Unity would deliver to the game object.
package com.unity3d.player;

import android.app.Activity;
import android.util.Log;

public class UnityPlayer {
    public static Activity currentActivity;

    public static void UnitySendMessage(String gameObject, String methodName, String message) {
        Log.i("Unity", gameObject + "." + methodName + "(" + message + ")");
    }
}
