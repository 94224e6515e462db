/* Stand-in for the social login SDK's login result (see e): the access token of the signed-in user. */
package com.facebook.login;

import com.facebook.AccessToken;

public class f {

    private final AccessToken accessToken;

    public f(AccessToken accessToken) {
        this.accessToken = accessToken;
    }

    public AccessToken a() {
        return accessToken;
    }
}
