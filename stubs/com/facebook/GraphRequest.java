/*
 * Stand-in for the social login SDK's graph request (the real one asks a remote service, not
 * available here). GraphRequest.newMeRequest(token, callback) is the signed-in user's profile
 * request; executeAsync() answers it on the main thread with the profile ({"id", "name"}) that the
 * stand-in service holds for the token's user, or with no object and an error when it holds none.
 */
package com.facebook;

import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

public class GraphRequest {

    public interface GraphJSONObjectCallback {
        void onCompleted(JSONObject object, GraphResponse response);
    }

    private static final Map<String, String> names = new HashMap<>();

    private final AccessToken token;
    private final GraphJSONObjectCallback callback;

    private GraphRequest(AccessToken token, GraphJSONObjectCallback callback) {
        this.token = token;
        this.callback = callback;
    }

    public static GraphRequest newMeRequest(AccessToken token, GraphJSONObjectCallback callback) {
        return new GraphRequest(token, callback);
    }

    public void executeAsync() {
        new Handler(Looper.getMainLooper()).post(() -> {
            JSONObject profile = profile(token == null ? null : token.getUserId());
            callback.onCompleted(profile, new GraphResponse(profile, profile == null ? "no profile" : null));
        });
    }

    private static synchronized JSONObject profile(String userId) {
        String name = names.get(userId);
        if (name == null) {
            return null;
        }
        try {
            return new JSONObject().put("id", userId).put("name", name);
        } catch (JSONException e) {
            return null;
        }
    }

    /** The stand-in service's profile of a user; a null name removes it. */
    public static synchronized void setProfile(String userId, String name) {
        if (name == null) {
            names.remove(userId);
        } else {
            names.put(userId, name);
        }
    }
}
