/* Stand-in for the social login SDK's result callback (see com.facebook.login.LoginManager): success, cancel, error. */
package com.facebook;

public interface FacebookCallback<T> {

    void onSuccess(T result);

    void onCancel();

    void onError(FacebookException error);
}
