package ow.sdk.system;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Bitmap;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import ow.sdk.UnityHost;

@RunWith(RobolectricTestRunner.class)
public class UnitySystemAdapterTest {
    @Test
    public void savesARealImageAndRefusesAnythingElse() throws Exception {
        Activity game = UnityHost.launch().get();
        File image = new File(game.getFilesDir(), "shot.png");
        try (FileOutputStream out = new FileOutputStream(image)) {
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        assertTrue(UnitySystemAdapter.sysSaveImage(image.getPath()));
        assertFalse(UnitySystemAdapter.sysSaveImage(new File(game.getFilesDir(), "missing.png").getPath()));
    }
}
