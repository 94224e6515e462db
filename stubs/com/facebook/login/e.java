/*
 * Stand-in for the social login SDK's login manager (the real one signs in through the social
 * network's app or site, not available here). e.b() is the manager. a(activity, permissions)
 * opens the sign-in screen for a result; when the activity hands that result to the callback
 * manager registered with a(callbackManager, callback), the login ends as the run set it before:
 * success as a user (whose profile GraphRequest then serves), an error, or, when nothing was set,
 * cancel. c() logs out.
 */
package com.facebook.login;

import android.app.Activity;
import android.content.Intent;

import com.facebook.AccessToken;
import com.facebook.CallbackManagerImpl;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.g;
import com.facebook.h;

import java.util.Collection;

public class e {

    /** The request code of the sign-in screen. */
    public static final int REQUEST_CODE = 7301;
    public static final String ACTION_SIGN_IN = "social.login.SIGN_IN";

    private static final e instance = new e();

    private String answerUserId;
    private String answerError;
    private AccessToken current;
    private int tokens;

    public static e b() {
        return instance;
    }

    public void a(g callbackManager, h<f> callback) {
        ((CallbackManagerImpl) callbackManager).registerCallback(REQUEST_CODE, (resultCode, data) -> finish(callback));
    }

    public void a(Activity activity, Collection<String> permissions) {
        activity.startActivityForResult(new Intent(ACTION_SIGN_IN), REQUEST_CODE);
    }

    public void c() {
        current = null;
    }

    private synchronized void finish(h<f> callback) {
        String userId = answerUserId;
        String error = answerError;
        answerUserId = null;
        answerError = null;
        if (error != null) {
            callback.a(new FacebookException(error));
        } else if (userId == null) {
            callback.a();
        } else {
            current = new AccessToken("token-" + userId + "-" + (++tokens), userId);
            callback.a(new f(current));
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
