/*
 * Contract for a third-party login provider: login reports through a callback, and the hosting
 * activity's results and new intents must be forwarded to it.
 */
package com.tallara.dbtlogin;

import android.app.Activity;
import android.content.Intent;

/**
 * 第三方登录渠道
 */
public interface DBTLoginChannel {

    /** 登录，结果经 loginCallback.doFinish 返回 */
    void login(Activity baseActivity, String sdkType, String key, DBTLoginCallback loginCallback);

    /** 发起登录的 Activity 收到的结果交给渠道 */
    void onActivityResult(int requestCode, int resultCode, Intent intent);

    void onNewIntent(Activity activity, Intent intent);

    void logout(Activity activity);
}
