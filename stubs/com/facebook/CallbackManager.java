/*
 * Stand-in for the social login SDK's callback manager (see com.facebook.login.LoginManager): the
 * activity that started a login hands its results here, and the login registered for that request
 * code ends. CallbackManager.Factory.create() makes one.
 */
package com.facebook;

import android.content.Intent;

public interface CallbackManager {

    /** An activity result; true when a registered login took it. */
    boolean onActivityResult(int requestCode, int resultCode, Intent data);

    class Factory {
        public static CallbackManager create() {
            return new CallbackManagerImpl();
        }
    }
}
