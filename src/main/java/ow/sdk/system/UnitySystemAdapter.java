package ow.sdk.system;

import android.provider.MediaStore;

import com.unity3d.player.UnityPlayer;

public class UnitySystemAdapter{
	public UnitySystemAdapter(){
	}
	
	public static boolean sysSaveImage(String imgName) {
		boolean result = false;
		try {
			// Reads the image file at path imgName; any exception, or no saved entry, returns false.
			result = MediaStore.Images.Media.insertImage(UnityPlayer.currentActivity.getContentResolver(), imgName, null, null) != null;
		} catch(Exception ignored) {
			result = false;
		}
        return result;
	}
}
