/*
 * Checks that sysSaveImage returns true for a real PNG in the files folder, false for a path with
 * no file, and false when the media store's insert yields no entry.
 */
package ow.sdk.system;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowContentResolver;

import ow.sdk.UnityHost;

@RunWith(RobolectricTestRunner.class)
public class UnitySystemAdapterTest {
    @Test
    public void savesARealImageAndRefusesAnythingElse() throws Exception {
        Activity game = UnityHost.launch().get();
        File image = new File(game.getFilesDir(), "shot.png");
        try (FileOutputStream out = new FileOutputStream(image)) {
            // An 8 by 8 PNG gives an image that can be saved; the missing.png path below is never
            // written.
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        assertTrue(UnitySystemAdapter.sysSaveImage(image.getPath()));
        assertFalse(UnitySystemAdapter.sysSaveImage(new File(game.getFilesDir(), "missing.png").getPath()));

        // A media store that saves no entry, as when storage is full.
        ShadowContentResolver.registerProviderInternal(MediaStore.AUTHORITY, new ContentProvider() {
            public boolean onCreate() { return true; }
            public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) { return null; }
            public String getType(Uri uri) { return null; }
            public Uri insert(Uri uri, ContentValues values) { return null; }
            public int delete(Uri uri, String selection, String[] args) { return 0; }
            public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
        });
        assertFalse(UnitySystemAdapter.sysSaveImage(image.getPath()));
    }
}
