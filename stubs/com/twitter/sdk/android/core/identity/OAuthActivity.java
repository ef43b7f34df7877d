// Stand-in for Twitter Kit, which no registry here serves: the sign-in screen. There is no Twitter server to sign in
// with, so it finishes at once without a session (RESULT_CANCELED); a host that signs the user in
// hands TwitterAuthClient a RESULT_OK with the user's id and screen name instead.
package com.twitter.sdk.android.core.identity;

import android.app.Activity;
import android.os.Bundle;

public class OAuthActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setResult(RESULT_CANCELED);
        finish();
    }
}
