/*
 * Tests the Twitter adapter's path from share to Unity message. With no session, shareImage starts
 * OAuthActivity; a successful sign-in result stores a session and starts the tweet composer with
 * the image's file URI and the title as text. The composer's success then reaches Unity as
 * OnTweet(1:). Each test runs init and then reset, so it starts signed out.
 */
package ow.sdk.share;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.twitter.sdk.android.core.TwitterCore;
import com.twitter.sdk.android.core.identity.OAuthActivity;
import com.twitter.sdk.android.core.identity.TwitterAuthClient;
import com.twitter.sdk.android.tweetcomposer.ComposerActivity;

import java.io.File;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import ow.sdk.UnityHost;

@RunWith(RobolectricTestRunner.class)
public class UnityTWAdapterTest {
    private Activity game;
    private String shot;

    @Before
    public void launch() {
        game = UnityHost.launch().get();
        shot = new File(game.getFilesDir(), "shot.png").getPath();
        UnityTWAdapter.init("key", "secret");
        UnityTWAdapter.reset();
    }

    /** Shares with no session: the sign-in screen is started, and answers with resultCode. */
    private void shareAndSignIn(int resultCode) {
        UnityTWAdapter.shareImage(shot, "My castle", "Desc", "Player", "OnTweet");
        Intent signIn = shadowOf(game).getNextStartedActivity();
        assertEquals(OAuthActivity.class.getName(), signIn.getComponent().getClassName());
        // The sign-in result carries user id 7 and a screen name; with RESULT_OK this yields an
        // active session.
        Intent user = new Intent().putExtra(TwitterAuthClient.EXTRA_USER_ID, 7L).putExtra(TwitterAuthClient.EXTRA_SCREEN_NAME, "ann");
        shadowOf(game).receiveResult(signIn, resultCode, user);
    }

    @Test
    public void setUpVersionAndReset() {
        assertEquals(TwitterCore.VERSION, UnityTWAdapter.sdkVersion());
        shareAndSignIn(Activity.RESULT_OK);
        assertTrue(TwitterCore.getInstance().getSessionManager().getActiveSession() != null);
        // reset() ends the active session, so the next share goes to the sign-in screen again.
        UnityTWAdapter.reset();
        assertNull(TwitterCore.getInstance().getSessionManager().getActiveSession());
        // A cancelled sign-in after reset still reaches OAuthActivity first, as shareAndSignIn
        // asserts.
        shareAndSignIn(Activity.RESULT_CANCELED);
    }

    @Test
    public void shareSignsInComposesAndReportsSuccess() {
        shareAndSignIn(Activity.RESULT_OK);
        Intent composer = shadowOf(game).getNextStartedActivity();
        assertEquals(Uri.fromFile(new File(shot)), composer.getParcelableExtra(ComposerActivity.EXTRA_IMAGE_URI));
        assertEquals("My castle", composer.getStringExtra(ComposerActivity.EXTRA_TEXT));
        // Nothing is sent to Unity until the composer reports back.
        assertTrue(UnityHost.unityMessages().isEmpty());

        // Running the composer and then the looper delivers its success to the adapter.
        Robolectric.buildActivity(ComposerActivity.class, composer).setup();
        UnityHost.idle();
        assertEquals(List.of("Player.OnTweet(1:)"), UnityHost.unityMessages());
    }

    @Test
    public void refusedSignInSendsNothing() {
        shareAndSignIn(Activity.RESULT_CANCELED);
        // A refused sign-in starts no composer and sends Unity no message.
        assertNull(shadowOf(game).getNextStartedActivity());
        assertTrue(UnityHost.unityMessages().isEmpty());
    }
}
