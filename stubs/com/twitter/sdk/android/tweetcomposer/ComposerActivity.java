// Stand-in for Twitter Kit, which no registry here serves: the tweet composer. It posts nothing: when it runs it
// broadcasts the composer's success action to this app and finishes.
package com.twitter.sdk.android.tweetcomposer;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.twitter.sdk.android.core.TwitterSession;

public class ComposerActivity extends Activity {
    public static final String UPLOAD_SUCCESS = "com.twitter.sdk.android.tweetcomposer.UPLOAD_SUCCESS";
    public static final String EXTRA_USER_ID = "EXTRA_USER_ID";
    public static final String EXTRA_IMAGE_URI = "EXTRA_IMAGE_URI";
    public static final String EXTRA_TEXT = "EXTRA_TEXT";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The image, text and user id that createIntent puts in the intent are never read here,
        // unlike Twitter Kit's composer, which lets the user edit and post them before success is
        // reported.
        sendBroadcast(new Intent(UPLOAD_SUCCESS).setPackage(getPackageName()));
        finish();
    }

    public static class Builder {
        private final Context context;
        private TwitterSession session;
        private Uri imageUri;
        private String text;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder session(TwitterSession session) {
            this.session = session;
            return this;
        }

        public Builder image(Uri imageUri) {
            this.imageUri = imageUri;
            return this;
        }

        public Builder text(String text) {
            this.text = text;
            return this;
        }

        public Intent createIntent() {
            if (session == null)
                throw new IllegalStateException("TwitterSession must not be null.");
            return new Intent(context, ComposerActivity.class)
                    .putExtra(EXTRA_USER_ID, session.getUserId())
                    .putExtra(EXTRA_IMAGE_URI, imageUri)
                    .putExtra(EXTRA_TEXT, text);
        }
    }
}
