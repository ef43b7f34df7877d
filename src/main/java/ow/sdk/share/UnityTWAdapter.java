/*
 * Shares an image through the Twitter Kit tweet composer, signing in first when no session is
 * stored. init must run before the other methods, because they go through TwitterCore, which
 * Twitter.initialize sets up. shareImage checks for stored sessions and, if none exist, logs in
 * through a lazily created TwitterAuthClient. shareImageInternal then records the Unity callback
 * target in TweetSuccessReceiver and opens the composer on the current Unity activity.
 */
package ow.sdk.share;

import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import com.twitter.sdk.android.core.Callback;
import com.twitter.sdk.android.core.DefaultLogger;
import com.twitter.sdk.android.core.Result;
import com.twitter.sdk.android.core.Twitter;
import com.twitter.sdk.android.core.TwitterAuthConfig;
import com.twitter.sdk.android.core.TwitterConfig;
import com.twitter.sdk.android.core.TwitterCore;
import com.twitter.sdk.android.core.TwitterException;
import com.twitter.sdk.android.core.TwitterSession;
import com.twitter.sdk.android.core.identity.TwitterAuthClient;
import com.twitter.sdk.android.tweetcomposer.ComposerActivity;
import com.unity3d.player.UnityPlayer;

import java.io.File;

import ow.sdk.share.receiver.TweetSuccessReceiver;

public class UnityTWAdapter {
    /**
     * Created on the first login and reused for later ones.
     */
    public static TwitterAuthClient authClient = null;

    /**
     * Debug mode is on, and only error-level messages are logged.
     */
    public static void init(String key, String secret) {
        TwitterConfig config = new TwitterConfig.Builder(UnityPlayer.currentActivity)
                .logger(new DefaultLogger(Log.ERROR))
                .twitterAuthConfig(new TwitterAuthConfig(key, secret))
                .debug(true)
                .build();
        Twitter.initialize(config);
    }

    /**
     * Clears only the active session; other stored sessions stay in the session map that
     * isLoggedin counts.
     */
    public static void reset() {
        TwitterCore.getInstance().getSessionManager().clearActiveSession();
    }

    public static String sdkVersion() {
        return TwitterCore.getInstance().getVersion();
    }

    private static boolean isLoggedin() {
        // Any stored session counts, whether or not it is the active one.
        return TwitterCore.getInstance().getSessionManager().getSessionMap().size() > 0;
    }

    private static void login(Callback<TwitterSession> callback) {
        if(authClient == null) {
            synchronized (UnityTWAdapter.class) {
                authClient = new TwitterAuthClient();
            }
        }
        // Opens the authorization flow on the current Unity activity; the callback receives the
        // resulting session.
        authClient.authorize(UnityPlayer.currentActivity, callback);
    }

    private static void shareImageInternal(final String img, final String title, final String callbackObj, final String callbackMethod){
        // Kept in static fields, so a later share overwrites the target set by an earlier one.
        TweetSuccessReceiver.CB_OBJ = callbackObj;
        TweetSuccessReceiver.CB_METHOD = callbackMethod;

        Uri fileUri = Uri.fromFile(new File(img));
        // The composer posts as the active session.
        final TwitterSession session = TwitterCore.getInstance().getSessionManager().getActiveSession();
        Intent intent = new ComposerActivity.Builder(UnityPlayer.currentActivity)
                .session(session)
                .image(fileUri)
                .text(title)
                .createIntent();
        UnityPlayer.currentActivity.startActivity(intent);
    }

    public static void shareImage(final String img, final String title, String desc, final String callbackObj, final String callbackMethod){
        if(isLoggedin()) {
            shareImageInternal(img, title, callbackObj, callbackMethod);
            return;
        }

        // Only a successful login continues to the share; on failure, no composer is opened.
        login(new Callback<TwitterSession>() {
            @Override
            public void success(Result<TwitterSession> result) {
                shareImageInternal(img, title, callbackObj, callbackMethod);
            }

            @Override
            public void failure(TwitterException exception) {
                // Not needed
            }
        });
    }
}
