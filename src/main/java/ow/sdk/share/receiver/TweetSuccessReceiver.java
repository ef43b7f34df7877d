/*
 * Forwards each received broadcast to Unity, sending "1:" to the object and method named in the
 * static fields.
 */
package ow.sdk.share.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.unity3d.player.UnityPlayer;

public class TweetSuccessReceiver extends BroadcastReceiver {
	/**
	 * Set both fields before a broadcast arrives, because onReceive passes them to
	 * UnitySendMessage unchecked.
	 */
	public static String CB_OBJ;
	public static String CB_METHOD;
	
	@Override
	public void onReceive(Context context, Intent intent) {
		// Broadcast callback to Unity script
		//1(true) = Result Info
		UnityPlayer.UnitySendMessage(CB_OBJ, CB_METHOD, "1:");
	}
}
