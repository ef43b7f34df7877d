/*
 * Checks that shareImage returns false and starts nothing while no package named
 * jp.naver.line.android is installed. Once that package is installed, it returns true and sends an
 * ACTION_SEND aimed at the package, with the image as a share-provider content URI.
 */
package ow.sdk.share;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import ow.sdk.UnityHost;

@RunWith(RobolectricTestRunner.class)
public class UnityLKAdapterTest {
    @Test
    public void sharesToLineOnlyWhenItIsInstalled() {
        Activity game = UnityHost.launch().get();
        String shot = new File(game.getFilesDir(), "shot.jpg").getPath();
        assertFalse(UnityLKAdapter.shareImage(shot, "Title", "Message"));
        assertNull(shadowOf(game).getNextStartedActivity());

        // Installing the package in the shadow PackageManager is all the adapter's check needs;
        // the image file itself is never written.
        PackageInfo line = new PackageInfo();
        line.packageName = "jp.naver.line.android";
        shadowOf(game.getPackageManager()).installPackage(line);
        assertTrue(UnityLKAdapter.shareImage(shot, "Title", "Message"));
        Intent sent = shadowOf(game).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, sent.getAction());
        assertEquals("jp.naver.line.android", sent.getPackage());
        assertEquals("content://ow.sdk.ow.share.provider/files/shot.jpg", sent.getParcelableExtra(Intent.EXTRA_STREAM).toString());
    }
}
