/*
 * Runs a Facebook SDK login for a caller and reports the outcome through DBTLoginCallback.doFinish
 * with a status of "success", "fail" or "cancel". login checks two string resources, registers a
 * fresh CallbackManager with the shared LoginManager and starts a public_profile login. The SDK
 * only delivers that result once the host forwards the activity result to onActivityResult. On
 * success an asynchronous Graph "me" request fetches the profile, and convertToUserInfo turns its
 * name and the token's user id into a JSON UserInfo string. convertToUserInfo reports parse
 * failures to the callback that login stored in a field.
 */
package com.tallara.dbtlogin;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import androidx.annotation.Keep;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.common.common.UserApp;
import com.common.common.login.UserInfo;

import java.util.Arrays;

import org.json.JSONObject;

import app.log.AppLog;

/**
 * Facebook 登录
 */
@Keep
public class DBTLoginChannelFacebook implements DBTLoginChannel {
    /**
     * Created anew on every login call and null until the first one, so onActivityResult ignores
     * any result that arrives before a login.
     */
    private CallbackManager mFaceBookCallBack;
    /**
     * Set by login before any check can fail, so convertToUserInfo reports to the caller of the
     * most recent login.
     */
    private DBTLoginCallback callback;

    @Override
    public void login(Activity baseActivity, String sdkType, String key, final DBTLoginCallback loginCallback) {
        // Without a callback there is no way to report, so nothing is started or stored.
        if (loginCallback == null) {
            AppLog.error("接受facebook接口的回调为空");
            return;
        }
        this.callback = loginCallback;
        // Resource ids are looked up by name in the app's own package at run time, so the key must
        // exist as a string resource of the host app.
        String fbAppId = baseActivity.getString(
                baseActivity.getResources()
                        .getIdentifier("facebook_app_id", "string",
                                baseActivity.getPackageName()));
        // An empty value or the literal "1" counts as unconfigured: a toast is shown and the flow
        // ends with fail before any SDK call.
        if (TextUtils.isEmpty(fbAppId) || "1".equals(fbAppId)) {
            UserApp.showToast(baseActivity, "没有配置facebook_app_id!!!");
            loginCallback.doFinish("fail", "没有配置facebook_app_id!!!");
            return;
        }
        String fbSchemeId = baseActivity.getString(
                baseActivity.getResources()
                        .getIdentifier("fb_login_protocol_scheme", "string",
                                baseActivity.getPackageName()));
        if (TextUtils.isEmpty(fbSchemeId) || "1".equals(fbSchemeId)) {
            UserApp.showToast(baseActivity, "没有配置fb_login_protocol_scheme!!!");
            loginCallback.doFinish("fail", "没有配置fb_login_protocol_scheme!!!");
            return;
        }
        AppLog.info("DBTLoginChannelFacebook---login---fbAppId:" + fbAppId + ",fbSchemeId:" + fbSchemeId);
        // Because onActivityResult forwards only to the manager held in the field, only the
        // listener registered by the most recent login call receives results.
        mFaceBookCallBack = CallbackManager.Factory.create();
        LoginManager.getInstance().registerCallback(mFaceBookCallBack
                , new FacebookCallback<LoginResult>() {

                    @Override
                    public void onCancel() {
                        AppLog.info("登录取消");
                        loginCallback.doFinish("cancel", "user cancel");
                    }

                    @Override
                    public void onError(FacebookException error) {
                        if (error != null) {
                            AppLog.info("登录失败：code:" + error.getMessage());
                        } else {
                            AppLog.info("登录失败：code: null");
                        }
                        loginCallback.doFinish("fail", "登录失败");
                    }

                    @Override
                    public void onSuccess(LoginResult loginResult) {
                        AppLog.info("DBTLoginChannelFacebook---login---onSuccess---loginResult:" + loginResult);
                        if (loginResult != null) {
                            //提取个人资料
                            GraphRequest graphRequest = GraphRequest.newMeRequest(loginResult.getAccessToken(), new GraphRequest.GraphJSONObjectCallback() {
                                @Override
                                public void onCompleted(JSONObject object, GraphResponse response) {
                                    if (object != null) {
                                        // If conversion fails, convertToUserInfo has already
                                        // reported fail and returns null, so nothing more is sent
                                        // here.
                                        String userInfo = convertToUserInfo(loginResult.getAccessToken().getUserId(), object);
                                        if (userInfo != null) {
                                            loginCallback.doFinish("success", userInfo);
                                        }
                                    } else {
                                        AppLog.info("获取用户信息失败：loginResult: null");
                                        loginCallback.doFinish("fail", "登录失败");
                                    }
                                }
                            });
                            // The request runs asynchronously; the success doFinish comes from its
                            // completion callback, after onSuccess has returned.
                            graphRequest.executeAsync();
                        } else {
                            AppLog.info("登录失败：loginResult: null");
                            loginCallback.doFinish("fail", "登录失败");
                        }
                    }
                });
        // Only public_profile is requested, and the Graph response is read only for its name.
        LoginManager.getInstance().logInWithReadPermissions(baseActivity, Arrays.asList("public_profile"));
    }

    /**
     * Builds UserInfo from the profile's name and the user id. The id fills openId, userId and
     * unionId alike, and the picture URL is derived from it. A missing name makes getString throw,
     * which reports fail through the stored callback and returns null. Example: id 42 with name
     * Ann gives nickName and userName Ann and all three id fields 42.
     */
    private String convertToUserInfo(String userId, JSONObject responseJsonObject) {
        AppLog.info("DBTLoginChannelFacebook---convertToUserInfo---userId:" + userId);
        UserInfo userInfo = new UserInfo();
        try {
            userInfo.nickName = responseJsonObject.getString("name");
            userInfo.icon = "http://graph.facebook.com/" + userId + "/picture?type=large";
            userInfo.openId = userId;
            userInfo.userName = userInfo.nickName;
            userInfo.userId = userInfo.openId;
            userInfo.unionId = userInfo.openId;
        } catch (Exception e) {
            AppLog.info("获取用户信息失败：onComplete 解析数据异常");
            callback.doFinish("fail", "用户信息解析数据异常");
            return null;
        }
        // HTML escaping is off so characters such as = and & in the icon URL are written literally
        // instead of as unicode escapes.
        Gson gson = new GsonBuilder().disableHtmlEscaping().create();
        String jsonString = gson.toJson(userInfo);
        return jsonString;
    }

    /**
     * The host activity must call this with its results; the SDK completes the login only through
     * this forward.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        AppLog.info("DBTLoginChannelFacebook---onActivityResult---requestCode:" + requestCode + ",resultCode:" + resultCode);
        if (mFaceBookCallBack != null) {
            mFaceBookCallBack.onActivityResult(requestCode, resultCode, intent);
        }
    }

    @Override
    public void onNewIntent(Activity activity, Intent intent) {

    }

    /**
     * Clears the SDK's login state only; the stored callback and callback manager are kept.
     */
    @Override
    public void logout(Activity activity) {
        AppLog.info("DBTLoginChannelFacebook---logout");
        LoginManager.getInstance().logOut();
    }


}
