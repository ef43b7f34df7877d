/*
 * Shares an image with the app whose package is LINE_PACKAGE_NAME by sending it an explicit
 * ACTION_SEND intent, after checking that the package is installed.
 */
package ow.sdk.share;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.support.v4.content.FileProvider;

import com.unity3d.player.UnityPlayer;

import java.io.File;
import java.util.List;

public final class UnityLKAdapter {
    private static final String LINE_PACKAGE_NAME = "jp.naver.line.android";

    public static String sdkVersion() {
        return "1.0.0";
    }

    /**
     * Walks the list of installed applications and stops at the first one whose package name
     * matches.
     */
    private static boolean isLineInstalled() {
        boolean exist = false;
        PackageManager packageManager = UnityPlayer.currentActivity.getPackageManager();
        List<ApplicationInfo> packages = packageManager.getInstalledApplications(0);
        for (ApplicationInfo packageInfo : packages) {
            if(packageInfo.packageName.equals(LINE_PACKAGE_NAME))
            {
                exist = true;
                break;
            }
        }
        return exist;
    }

    /**
     * Returns false and does nothing when the package is absent; otherwise it starts the share and
     * returns true. The image URI comes from the app's FileProvider authority, and the intent is
     * addressed to that single package.
     */
    public static boolean shareImage(final String filePath, final String title, final String message) {
        boolean result = isLineInstalled();
        if(result)
        {
            Intent sendIntent = new Intent();
            sendIntent.setAction(Intent.ACTION_SEND);
            Uri fileUri = FileProvider.getUriForFile(UnityPlayer.currentActivity, UnityPlayer.currentActivity.getApplicationContext().getPackageName() + ".ow.share.provider", new File(filePath));
            sendIntent.putExtra(Intent.EXTRA_STREAM, fileUri);
            sendIntent.setType("image/jpeg");
            sendIntent.setPackage(LINE_PACKAGE_NAME);
            UnityPlayer.currentActivity.startActivity(sendIntent);
        }
        return result;
    }
}
