/*
 * Stand-in for the social login SDK's login manager (the real one signs in through the social
 * network's app or site, not available here). LoginManager.getInstance() is the manager.
 * logInWithReadPermissions(activity, permissions) opens the sign-in screen for a result; when the
 * activity hands that result to the callback manager registered with
 * registerCallback(callbackManager, callback), the login ends as the run set it before: success as
 * a user (whose profile GraphRequest then serves), an error, or, when nothing was set, cancel.
 * logOut() logs out.
 */
package com.facebook.login;

import android.app.Activity;
import android.content.Intent;

import com.facebook.AccessToken;
import com.facebook.CallbackManagerImpl;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;

import java.util.Collection;

public class LoginManager {

    /** The request code of the sign-in screen. */
    public static final int REQUEST_CODE = 7301;
    public static final String ACTION_SIGN_IN = "social.login.SIGN_IN";

    private static final LoginManager instance = new LoginManager();

    private String answerUserId;
    private String answerError;
    private AccessToken current;
    private int tokens;

    public static LoginManager getInstance() {
        return instance;
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
        ((CallbackManagerImpl) callbackManager).registerCallback(REQUEST_CODE, (resultCode, data) -> finish(callback));
    }

    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        activity.startActivityForResult(new Intent(ACTION_SIGN_IN), REQUEST_CODE);
    }

    public void logOut() {
        current = null;
    }

    private synchronized void finish(FacebookCallback<LoginResult> callback) {
        String userId = answerUserId;
        String error = answerError;
        answerUserId = null;
        answerError = null;
        if (error != null) {
            callback.onError(new FacebookException(error));
        } else if (userId == null) {
            callback.onCancel();
        } else {
            current = new AccessToken("token-" + userId + "-" + (++tokens), userId);
            callback.onSuccess(new LoginResult(current));
        }
    }

    // ---- run side ----

    /** The next sign-in succeeds as this user; the profile service holds the name (none if null). */
    public synchronized void answerSuccess(String userId, String name) {
        answerUserId = userId;
        answerError = null;
        GraphRequest.setProfile(userId, name);
    }

    /** The next sign-in fails with this message. */
    public synchronized void answerError(String message) {
        answerUserId = null;
        answerError = message;
    }

    /** The signed-in user's token, null after logout or before any login. */
    public synchronized AccessToken getCurrentToken() {
        return current;
    }
}
