// Stand-in for Twitter Kit, which no registry here serves: the logger given to the config, kept with its level.
package com.twitter.sdk.android.core;

public class DefaultLogger {
    final int logLevel;

    public DefaultLogger(int logLevel) {
        this.logLevel = logLevel;
    }
}
