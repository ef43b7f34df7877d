/*
 * Tests the Facebook adapter against the SDK with the network replaced: serveGraphApi installs,
 * once per JVM, an https handler that answers only /me requests with the JSON in meAnswer and
 * fails every other request. Each test relaunches the game, creates the SDK's init provider,
 * grants INTERNET and clears the access token; logIn then sets a token for user 42. Results reach
 * Unity as "object.method(code:payload)" messages, 1 for success and 0 for failure. awaitUnity
 * waits for them when the SDK answers off the main thread.
 */
package ow.sdk.share;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.facebook.AccessToken;
import com.facebook.FacebookActivity;
import com.facebook.FacebookSdk;
import com.facebook.internal.FacebookInitProvider;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;
import java.nio.charset.StandardCharsets;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import ow.sdk.UnityHost;

@RunWith(RobolectricTestRunner.class)
public class UnityFBAdapterTest {
    /** What the test's Graph API answers to /me; null: no answer. */
    private static volatile String meAnswer;
    /**
     * Guards the factory call, because URL.setURLStreamHandlerFactory accepts only one factory per
     * JVM and throws an Error on a second call.
     */
    private static boolean serving;

    private Activity game;

    /** Facebook's servers cannot be reached here: the test answers the SDK's https requests. */
    private static synchronized void serveGraphApi() {
        if (serving)
            return;
        serving = true;
        // Returning null for other protocols leaves their default handlers in place; the answer is
        // read once per connection, so a later change to meAnswer affects only later requests.
        URL.setURLStreamHandlerFactory(protocol -> !"https".equals(protocol) ? null : new URLStreamHandler() {
            @Override
            protected URLConnection openConnection(URL url) throws IOException {
                String answer = meAnswer;
                if (answer == null || !url.getPath().endsWith("/me"))
                    throw new IOException("no server for " + url);
                // A connection that never touches the network: it reports 200 and streams the
                // answer's UTF-8 bytes.
                return new HttpURLConnection(url) {
                    @Override
                    public void connect() {
                    }

                    @Override
                    public void disconnect() {
                    }

                    @Override
                    public boolean usingProxy() {
                        return false;
                    }

                    @Override
                    public int getResponseCode() {
                        return 200;
                    }

                    @Override
                    public InputStream getInputStream() {
                        return new ByteArrayInputStream(answer.getBytes(StandardCharsets.UTF_8));
                    }
                };
            }
        });
    }

    @Before
    public void launch() {
        serveGraphApi();
        // Reset after the handler is installed, so a test gets no profile answer unless it sets
        // one.
        meAnswer = null;
        game = UnityHost.launch().get();
        Robolectric.setupContentProvider(FacebookInitProvider.class);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.INTERNET);
        AccessToken.setCurrentAccessToken(null);
    }

    private static void logIn() {
        AccessToken.setCurrentAccessToken(new AccessToken("TOKEN", FacebookSdk.getApplicationId(), "42", null, null, null, null, null, null));
    }

    /**
     * Polls up to 250 times, running the main looper and sleeping 20 ms each round (about 5
     * seconds in all), until some message reaches Unity; it then returns whatever has arrived,
     * possibly nothing.
     */
    private static List<String> awaitUnity() throws InterruptedException {
        for (int i = 0; i < 250 && UnityHost.unityMessages().isEmpty(); i++) {
            UnityHost.idle();
            Thread.sleep(20);
        }
        return UnityHost.unityMessages();
    }

    @Test
    public void versionAndLogOut() {
        // reset() logs out, so a token set just before is gone afterwards.
        assertEquals("4.42.0", UnityFBAdapter.sdkVersion());
        logIn();
        UnityFBAdapter.reset();
        assertNull(AccessToken.getCurrentAccessToken());
    }

    @Test
    public void profileWithTokenIsSentToUnity() throws Exception {
        logIn();
        meAnswer = "{\"id\":\"42\",\"email\":\"ann@example.com\",\"first_name\":\"Ann\",\"last_name\":\"Lee\",\"name\":\"Ann Lee\"}";
        UnityFBAdapter.loginWithProfile("Player", "OnProfile");
        // The profile message merges the /me fields with the token's user id and token string,
        // under code 1.
        assertEquals("Player.OnProfile(1:{\"email\":\"ann@example.com\",\"userID\":\"42\",\"token\":\"TOKEN\","
                + "\"firstName\":\"Ann\",\"lastName\":\"Lee\",\"name\":\"Ann Lee\"})", awaitUnity().get(0));
    }

    @Test
    public void profileWithoutAnswerSendsFailure() throws Exception {
        logIn();
        UnityFBAdapter.loginWithProfile("Player", "OnProfile");
        // With meAnswer null the /me request fails, and Unity gets code 0 with an empty payload.
        assertEquals("Player.OnProfile(0:)", awaitUnity().get(0));
    }

    @Test
    public void profileWithoutTokenStartsTheLogIn() {
        // Without a token, the adapter starts FacebookActivity for a result with request code
        // 64206 instead of asking for the profile.
        UnityFBAdapter.loginWithProfile("Player", "OnProfile");
        ShadowActivity.IntentForResult login = shadowOf(game).getNextStartedActivityForResult();
        assertEquals(FacebookActivity.class.getName(), login.intent.getComponent().getClassName());
        assertEquals(64206, login.requestCode);
    }

    @Test
    public void shareStartsTheDialogWithThePhoto() {
        logIn();
        // The photo file need not exist; its path is passed in the dialog's media parameters as a
        // share-provider content URI.
        UnityFBAdapter.shareImage(new File(game.getFilesDir(), "shot.png").getPath(), "Title", "Desc", "Player", "OnShare");
        ShadowActivity.IntentForResult share = shadowOf(game).getNextStartedActivityForResult();
        assertEquals(64207, share.requestCode);
        Bundle args = share.intent.getBundleExtra("com.facebook.platform.protocol.METHOD_ARGS");
        assertArrayEquals(new String[] {"content://ow.sdk.ow.share.provider/files/shot.png"}, args.getBundle("params").getStringArray("media"));

        // Answering the share dialog with OK and an empty result bundle makes the adapter send
        // OnShare with code 1 and no payload.
        Intent shared = new Intent(share.intent).putExtra("com.facebook.platform.protocol.RESULT_ARGS", new Bundle());
        shadowOf(game).receiveResult(share.intent, Activity.RESULT_OK, shared);
        assertEquals(List.of("Player.OnShare(1:)"), UnityHost.unityMessages());
    }
}
