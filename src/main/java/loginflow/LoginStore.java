/*
 * Keeps the login in SharedPreferences. saveLogin writes the result data as JSON, state 1 and a
 * version-3 success flag. clearLogin empties the data, sets state 0 and empties the legacy token,
 * but keeps the flag. Readers parse the stored JSON on every call. getAuthCredential prefers the
 * new credential and falls back to the legacy token.
 */
package loginflow;

import android.text.TextUtils;

import com.common.account.bean.LoginAccountInfo;
import com.common.account.bean.LoginDateBean;
import com.common.account.bean.LoginResultBean;
import com.common.common.utils.SharedPreferencesUtil;
import com.google.gson.Gson;

import java.util.List;

/**
 * 保存的登录：登录数据、登录状态（1 为已登录），以及旧版 2.0 的登录凭证
 */
public class LoginStore {

    private static final String KEY_LOGIN_DATA = "account_login_data";
    private static final String KEY_LOGIN_STATE = "account_login_state";
    /** 新版（3.0）登录成功过，LoginLaunchUpgrader 读它决定是否升级 */
    private static final String KEY_LOGIN3_SUCCESS = "account_login3_success";
    /** 旧版 2.0 保存的登录凭证 */
    private static final String KEY_LEGACY_TOKEN = "login_token";

    private static final LoginStore instance = new LoginStore();

    public static LoginStore getInstance() {
        return instance;
    }

    public void saveLogin(LoginResultBean item) {
        SharedPreferencesUtil.getInstance().setString(KEY_LOGIN_DATA, new Gson().toJson(item.getData()));
        SharedPreferencesUtil.getInstance().setInt(KEY_LOGIN_STATE, 1);
        // clearLogin never resets this flag, so it stays true after logout or cancellation.
        SharedPreferencesUtil.getInstance().setBoolean(KEY_LOGIN3_SUCCESS, true);
    }

    /** 退出或注销后清除 */
    public void clearLogin() {
        SharedPreferencesUtil.getInstance().setString(KEY_LOGIN_DATA, "");
        SharedPreferencesUtil.getInstance().setInt(KEY_LOGIN_STATE, 0);
        SharedPreferencesUtil.getInstance().setString(KEY_LEGACY_TOKEN, "");
    }

    public LoginDateBean getLoginData() {
        String json = SharedPreferencesUtil.getInstance().getString(KEY_LOGIN_DATA, "");
        // Empty text gives null; otherwise each call parses a new bean.
        return TextUtils.isEmpty(json) ? null : new Gson().fromJson(json, LoginDateBean.class);
    }

    public int getLoginState() {
        return SharedPreferencesUtil.getInstance().getInt(KEY_LOGIN_STATE, 0);
    }

    public String getLegacyToken() {
        return SharedPreferencesUtil.getInstance().getString(KEY_LEGACY_TOKEN, "");
    }

    /** 登录凭证：新版的，没有时为旧版 2.0 的 */
    public String getAuthCredential() {
        LoginDateBean data = getLoginData();
        if (data != null && !TextUtils.isEmpty(data.getAuthCredential())) {
            return data.getAuthCredential();
        }
        // Can be an empty string when neither credential exists.
        return getLegacyToken();
    }

    /** 上次登录的方式（第一个账号的登录类型），没有时为空串 */
    public String getLoginType() {
        LoginDateBean data = getLoginData();
        List<LoginAccountInfo> accounts = data == null ? null : data.getAccountInfo();
        // Null data, a null or empty account list, or a null type all give an empty string.
        if (accounts == null || accounts.isEmpty() || accounts.get(0).getLoginType() == null) {
            return "";
        }
        return accounts.get(0).getLoginType();
    }
}
