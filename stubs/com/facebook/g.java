/*
 * Stand-in for the social login SDK's callback manager (see com.facebook.login.e): the activity
 * that started a login hands its results here, and the login registered for that request code
 * ends. g.a.a() makes one.
 */
package com.facebook;

import android.content.Intent;

public interface g {

    /** An activity result; true when a registered login took it. */
    boolean a(int requestCode, int resultCode, Intent data);

    class a {
        public static g a() {
            return new CallbackManagerImpl();
        }
    }
}
