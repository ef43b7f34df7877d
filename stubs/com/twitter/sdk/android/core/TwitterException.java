// Stand-in for Twitter Kit, which no registry here serves: the error a failed call reports.
package com.twitter.sdk.android.core;

public class TwitterException extends RuntimeException {
    public TwitterException(String detailMessage) {
        super(detailMessage);
    }
}
