/*
 * Bridges Unity calls to the Facebook SDK for login with a profile fetch and for photo sharing,
 * and reports back through UnityPlayer.UnitySendMessage to a named object and method. Each public
 * action first checks for a current unexpired access token. Without one, it runs a login for the
 * email permission, and that login's success callback carries on with the action. Login and
 * share-dialog callbacks are both registered on the one shared callbackManager. Results reach
 * Unity as strings starting with "1:" for success or "0:" for failure.
 */
package ow.sdk.share;

import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.FileProvider;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.share.Sharer;
import com.facebook.share.model.SharePhoto;
import com.facebook.share.model.SharePhotoContent;
import com.facebook.share.widget.ShareDialog;
import com.unity3d.player.UnityPlayer;

import java.io.File;
import java.util.Arrays;

import org.json.JSONException;
import org.json.JSONObject;

public class UnityFBAdapter {

    /**
     * Shared by every login and share callback; the SDK delivers results to those callbacks only
     * when activity results are passed to its onActivityResult.
     */
    public static CallbackManager callbackManager = CallbackManager.Factory.create();

    /**
     * Logs out through LoginManager, which clears the current token, so the next public call logs
     * in again.
     */
    public static void reset() {
        LoginManager.getInstance().logOut();
    }

    public static String sdkVersion() {
        return FacebookSdk.getSdkVersion();
    }

    /**
     * A token that exists but has expired counts as logged out and leads to a fresh login.
     */
    private static boolean isLoggedin() {
        AccessToken accessToken = AccessToken.getCurrentAccessToken();
        return (accessToken != null && !accessToken.isExpired());
    }

    /**
     * The callback is registered before the login starts so the login activity's result reaches
     * it; only the email read permission is requested.
     */
    private static void login(FacebookCallback<LoginResult> callback) {
        LoginManager.getInstance().registerCallback(callbackManager, callback);
        LoginManager.getInstance().logInWithReadPermissions(UnityPlayer.currentActivity, Arrays.asList("email"));
    }

    private static void loginWithProfileInternal(final String callbackObj, final String callbackMethod)
    {
        // Fetches the user's own profile asynchronously; the fields parameter below limits the
        // reply to the five fields copied into the profile.
        GraphRequest request = GraphRequest.newMeRequest(AccessToken.getCurrentAccessToken(), new GraphRequest.GraphJSONObjectCallback() {
            @Override
            public void onCompleted(JSONObject object, GraphResponse response) {
                if (object != null && response.getError() == null) {
                    JSONObject profile = new JSONObject();
                    try {
                        AccessToken token = AccessToken.getCurrentAccessToken();
                        // optString returns an empty string for a missing field, such as email
                        // when the account gives none, so missing fields reach Unity as empty
                        // strings.
                        profile.put("email", object.optString("email"));
                        profile.put("userID", object.optString("id"));
                        profile.put("token", token.getToken());
                        profile.put("firstName", object.optString("first_name"));
                        profile.put("lastName", object.optString("last_name"));
                        profile.put("name", object.optString("name"));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    // On success the message is "1:" followed by the profile JSON; a null object
                    // or a response error sends "0:" with nothing after it.
                    UnityPlayer.UnitySendMessage(callbackObj, callbackMethod, "1:" + profile.toString());
                } else {
                    // Error or unexpected response
                    UnityPlayer.UnitySendMessage(callbackObj, callbackMethod, "0:");
                }
            }
        });
        Bundle parameters = new Bundle();
        parameters.putString("fields", "email,name,first_name,last_name,id");
        request.setParameters(parameters);
        request.executeAsync();
    }

    private static void shareImageInternal(final String img, final String title, final String callbackObj, final String callbackMethod){
        // Goes through the app's FileProvider authority; getUriForFile throws
        // IllegalArgumentException for a file outside that provider's configured paths, and
        // nothing here catches it.
        Uri fileUri = FileProvider.getUriForFile(UnityPlayer.currentActivity, UnityPlayer.currentActivity.getApplicationContext().getPackageName() + ".ow.share.provider", new File(img));
        SharePhoto photo = new SharePhoto.Builder()
                .setImageUrl(fileUri)
                .build();

        SharePhotoContent content = new SharePhotoContent.Builder()
                .addPhoto(photo)
                .build();

        // Share dialog
        ShareDialog shareDialog = new ShareDialog(UnityPlayer.currentActivity);
        // Only a completed share reports back, as "1:"; a cancel or an error sends nothing to
        // Unity.
        shareDialog.registerCallback(callbackManager, new FacebookCallback<Sharer.Result>() {
            @Override
            public void onSuccess(Sharer.Result result) {
                UnityPlayer.UnitySendMessage(callbackObj, callbackMethod, "1:");
            }

            @Override
            public void onCancel() {
                // Not needed
            }

            @Override
            public void onError(FacebookException error) {
                // Not needed
            }
        });
        // AUTOMATIC lets the SDK choose how the dialog is shown.
        shareDialog.show(content, ShareDialog.Mode.AUTOMATIC);
    }

    /**
     * With a valid token the profile is fetched at once. Otherwise the fetch runs only after a
     * successful login, and a cancelled or failed login sends no message.
     */
    public static void loginWithProfile(final String callbackObj, final String callbackMethod){
        if(isLoggedin()) {
            loginWithProfileInternal(callbackObj, callbackMethod);
        }
        else {
            login(new FacebookCallback<LoginResult>() {
                @Override
                public void onSuccess(LoginResult loginResult) {
                    loginWithProfileInternal(callbackObj, callbackMethod);
                }

                @Override
                public void onCancel() {
                    // Not needed
                }

                @Override
                public void onError(FacebookException error) {
                    // Not needed
                }
            });
        }
    }

    /**
     * Same flow as loginWithProfile: share at once when logged in, otherwise share only after a
     * successful login.
     */
    public static void shareImage(final String img, final String title, String desc, final String callbackObj, final String callbackMethod){
        if(isLoggedin()) {
            shareImageInternal(img, title, callbackObj, callbackMethod);
        }
        else {
            login(new FacebookCallback<LoginResult>() {
                @Override
                public void onSuccess(LoginResult loginResult) {
                    shareImageInternal(img, title, callbackObj, callbackMethod);
                }

                @Override
                public void onCancel() {
                    // Not needed
                }

                @Override
                public void onError(FacebookException error) {
                    // Not needed
                }
            });
        }
    }
}
