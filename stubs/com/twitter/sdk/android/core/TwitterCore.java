// Stand-in for Twitter Kit, which no registry here serves: the session store and the kit's version.
package com.twitter.sdk.android.core;

public class TwitterCore {
    public static final String VERSION = "stand-in-1.0";

    private static TwitterCore instance;
    private final SessionManager<TwitterSession> sessionManager = new SessionManager<>();

    public static synchronized TwitterCore getInstance() {
        if (Twitter.config == null)
            throw new IllegalStateException("Must initialize Twitter before using getInstance()");
        if (instance == null)
            instance = new TwitterCore();
        return instance;
    }

    public SessionManager<TwitterSession> getSessionManager() {
        return sessionManager;
    }

    public String getVersion() {
        return VERSION;
    }
}
