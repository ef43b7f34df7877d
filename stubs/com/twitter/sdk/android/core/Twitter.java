// Stand-in for Twitter Kit, which no registry here serves: set-up, which keeps the config that TwitterCore needs.
package com.twitter.sdk.android.core;

public class Twitter {
    static TwitterConfig config;

    public static void initialize(TwitterConfig twitterConfig) {
        config = twitterConfig;
    }
}
