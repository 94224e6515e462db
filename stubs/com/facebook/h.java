/* Stand-in for the social login SDK's result callback (see com.facebook.login.e): success, cancel, error. */
package com.facebook;

public interface h<T> {

    void a(T result);

    void a();

    void a(FacebookException error);
}
