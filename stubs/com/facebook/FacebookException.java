/* Stand-in for the social login SDK's error (see com.facebook.login.LoginManager). */
package com.facebook;

public class FacebookException extends RuntimeException {

    public FacebookException(String message) {
        super(message);
    }
}
