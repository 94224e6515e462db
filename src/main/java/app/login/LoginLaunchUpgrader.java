/*
 * Moves a user logged in under an older login scheme into the current one when the app starts.
 * upgradeIfNeeded checks three things in order: a completion flag in shared preferences, a legacy
 * token in LoginStore and a sync-info map. Only when all three are absent does it read and decrypt
 * an older stored UserInfo. It then replays that user as a login request through LoginRequester,
 * and a successful result is saved to LoginStore. The sync-info map is loaded lazily and kept in
 * memory, while toUserInfo builds a UserInfo from the login data LoginStore currently holds.
 */
package app.login;

import android.text.TextUtils;

import com.common.account.adapter.LoginAdapterManager;
import com.common.account.bean.LoginAccountInfo;
import com.common.account.bean.LoginDateBean;
import com.common.account.bean.LoginResultBean;
import com.common.account.bean.LoginUserInfo;
import com.common.account.utils.LoginFormat;
import com.common.common.UserApp;
import com.common.common.login.UserInfo;
import com.common.common.utils.SharedPreferencesUtil;
import com.google.gson.Gson;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.channel.AesUtils;
import codec.StringDecoder;
import callback.LoginCallback;
import loginflow.LoginStore;

/**
 * 登录启动升级工具类
 *
 * <p>
 * 主要职责：
 * 1. 兼容旧版登录数据升级
 * 2. 将本地旧登录信息迁移到新登录体系
 * 3. 缓存并读取 syncInfo 用户信息
 * 4. 将新版登录数据转换为 UserInfo
 * 5. 控制登录升级流程是否需要执行
 *
 */
public class LoginLaunchUpgrader {

    /**
     * Volatile so that the double-checked locking in getInstance never hands out a partly
     * constructed object.
     */
    private static volatile LoginLaunchUpgrader instance;

    /**
     * AES 解密 KEY
     */
    private final static String decryptKey = StringDecoder.decode(new byte[]{}, new byte[]{});

    /**
     * sync 用户信息缓存
     */
    private Map<String, Object> syncInfoCache;

    /**
     * Private so that getInstance is the only way to obtain an instance.
     */
    private LoginLaunchUpgrader() {
    }

    /**
     * 旧版本登录数据迁移
     *
     * @return true：存在旧数据并已发起迁移
     *         false：不存在旧数据
     */
    private boolean migrateLegacyLogin() {
        // Returns true whenever a stored user was found, even though the login request it starts
        // finishes asynchronously and may still fail.
        UserInfo userInfo = readUserInfo();
        boolean hasUser = (userInfo != null);
        if (hasUser) {
            // Tourists are re-registered with type 5 and the tourist subType. Their old userId is
            // handed to submitLogin so it is written into the returned user info on success; every
            // other user goes through migrateUser.
            if (userInfo.type == UserInfo.UserType.TOURIST) {
                HashMap<String, Object> params = new HashMap<>();
                params.put("type", 5);
                params.put("subType", LoginFormat.TOURIST.getSubType());
                submitLogin(params, userInfo.userId);
            } else {
                migrateUser(userInfo);
            }
        }
        return hasUser;
    }

    /**
     * 获取单例
     */
    public static LoginLaunchUpgrader getInstance() {
        if (instance == null) {
            synchronized (LoginLaunchUpgrader.class) {
                if (instance == null) {
                    instance = new LoginLaunchUpgrader();
                }
            }
        }
        return instance;
    }

    /**
     * syncInfo 是否存在
     */
    private boolean hasSyncInfo() {
        return !getSyncInfo().isEmpty();
    }

    /**
     * 将旧版 UserInfo 转换为新版登录数据
     */
    private void migrateUser(UserInfo userInfo) {
        // 根据旧版 type 映射 subType
        int subType = 0;
        // Maps the old account type to the new subType. APP uses the literal 6, and a type not
        // listed here, such as SDK, leaves subType at 0.
        if (userInfo.type == UserInfo.UserType.WECHAT) {
            subType = LoginFormat.WT.getSubType();
        } else if (userInfo.type == UserInfo.UserType.QQ) {
            subType = LoginFormat.QQ.getSubType();
        } else if (userInfo.type == UserInfo.UserType.FACEBOOK) {
            subType = LoginFormat.FB.getSubType();
        } else if (userInfo.type == UserInfo.UserType.LINE) {
            subType = LoginFormat.LINE.getSubType();
        } else if (userInfo.type == UserInfo.UserType.APP) {
            subType = 6;
        } else if (userInfo.type == UserInfo.UserType.GOOGLE) {
            subType = LoginFormat.GOOGLE.getSubType();
        } else if (userInfo.type == UserInfo.UserType.GOOGLE_GAME_SERVICE) {
            subType = LoginFormat.GOOGLE_GAME_SERVICE.subType;
        }

        HashMap<String, Object> params = new HashMap<>(8);
        // Non-tourist migrations are sent with type 2 and carry the old openId, name, icon and
        // unionId.
        params.put("type", 2);
        params.put("subType", subType);
        params.put("openId", userInfo.openId);
        params.put("name", userInfo.userName);
        params.put("icon", userInfo.icon);
        params.put("unionId", userInfo.unionId);

        log(" name :" + userInfo.userName);
        log(" icon :" + userInfo.icon);
        log(" openId :" + userInfo.openId);
        // An empty openId tells submitLogin to leave the open id in the result untouched.
        submitLogin(params, "");
    }

    /**
     * 日志打印
     */
    private void log(String msg) {
        LoginUiHelper.logAccount("LoginLaunchAtomicUtil: " + msg);
    }

    /**
     * 读取旧版 UserInfo
     */
    private UserInfo readUserInfo() {
        UserInfo userInfo = null;
        try {
            String userInfoJson;
            // The current key is read first and the older key only when the current one is empty.
            // If both are empty, nothing is decrypted or parsed and null is returned.
            String encrypt = SharedPreferencesUtil.getInstance().getString("login_user_info_current", "");
            if (TextUtils.isEmpty(encrypt)) {
                encrypt = SharedPreferencesUtil.getInstance().getString("login_user_info", "");
            }

            if (!encrypt.equals("")) {
                // Decryption or parsing failures are caught below, so the method returns whatever
                // was parsed before the failure, usually null.
                String decrypt = AesUtils.decrypt(encrypt, decryptKey, "0000000000000000");
                log("getUserInfo1_0: " + decrypt);
                userInfoJson = decrypt;
            } else {
                userInfoJson = null;
            }

            if (userInfoJson != null) {
                userInfo = new Gson().fromJson(userInfoJson, UserInfo.class);
            }

            // A stored tourist is dropped when the app's configured login types do not contain
            // "0", so migrateLegacyLogin then acts as if no user were stored.
            if (userInfo != null && userInfo.type == UserInfo.UserType.TOURIST) {
                String loginTypes = LoginAdapterManager.getInstance().getAppLoginType();
                if (!loginTypes.contains("0")) {
                    userInfo = null;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return userInfo;
    }

    /**
     * 提交登录请求
     */
    private void submitLogin(HashMap<String, Object> params, String openId) {
        // The request is asynchronous, so these callbacks run after the caller has returned.
        // Failure and offline results are only logged.
        LoginRequester.getInstance().login(false, params, new LoginCallback() {
            @Override
            public void offLine() {
                log("");
            }

            @Override
            public void onFail(String error, String code) {
                log("" + code + " msg " + error);
            }

            @Override
            public void onSuccess(LoginResultBean item) {
                log("升级首次登录成功");

                // Replaces the open id in the returned user info with the caller's value, such as
                // a tourist's old userId, before the result is persisted.
                if (!TextUtils.isEmpty(openId)) {
                    LoginDateBean data = item.getData();
                    if (data != null) {
                        LoginUserInfo userInfo = data.getUserInfo();
                        if (userInfo != null) {
                            userInfo.setOpenId(openId);
                        }
                    }
                }

                // Persists the possibly modified result through LoginStore.
                LoginStore.getInstance().saveLogin(item);
            }
        });
    }

    /**
     * 获取 syncInfo
     */
    public Map<String, Object> getSyncInfo() {
        // Loaded once and then served from memory. When the completion flag is set, the decrypted
        // text is empty or the JSON fails to parse, an empty map is cached instead. Later calls
        // return that map without reading preferences again.
        if (syncInfoCache == null) {
            boolean atomicLoginSuccess = SharedPreferencesUtil.getInstance().getBoolean("account_login3_success", false);
            if (atomicLoginSuccess) {
                syncInfoCache = new HashMap<>();
                return syncInfoCache;
            }

            log("getUserInfo");
            String userInfo = UserApp.getSharePrefParamValue(
                    UserApp.curApp(),
                    "syncinfo_userinfo",
                    ""
            );

            String decryptUserInfo = AesUtils.decrypt(
                    userInfo,
                    decryptKey,
                    "0000000000000000"
            );

            log("userInfo:" + decryptUserInfo);

            if (TextUtils.isEmpty(decryptUserInfo)) {
                syncInfoCache = new HashMap<>();
                return syncInfoCache;
            }

            try {
                // Gson parses into a raw Map, so nested objects come back as maps and numbers as
                // Double.
                syncInfoCache = new Gson().fromJson(
                        decryptUserInfo,
                        Map.class
                );
            } catch (Exception e) {
                syncInfoCache = new HashMap<>();
            }
            log("syncInfoUserInfo:" + syncInfoCache.toString());
        }
        return syncInfoCache;
    }

    /**
     * 清空 syncInfo 缓存
     */
    public void clearSyncInfo() {
        // Empties the cached map but keeps the instance, so getSyncInfo does not reload from
        // preferences and hasSyncInfo reports false afterwards.
        if (syncInfoCache != null) {
            syncInfoCache.clear();
        }
    }

    /**
     * 将新版 LoginData 转换为 UserInfo
     */
    public UserInfo toUserInfo() {
        // Returns null when LoginStore has no data; with data but no user info, only
        // authCredential is filled.
        LoginDateBean loginData = LoginStore.getInstance().getLoginData();

        if (loginData == null) {
            return null;
        }

        LoginUserInfo login3Info = loginData.getUserInfo();
        List<LoginAccountInfo> accountInfos = loginData.getAccountInfo();

        UserInfo userInfo =
                new UserInfo();

        userInfo.authCredential = loginData.getAuthCredential();

        if (login3Info != null) {

            // The user name fills both nickName and userName, and the open id fills both openId
            // and userId.
            userInfo.nickName =
                    login3Info.getUserName();

            userInfo.userName =
                    login3Info.getUserName();

            userInfo.icon =
                    login3Info.getIcon();

            userInfo.openId =
                    login3Info.getOpenId();

            userInfo.userId =
                    login3Info.getOpenId();

            // loginType comes from the first account entry. type is set only when an account entry
            // exists and userType is non-empty; otherwise it keeps the default of a new UserInfo.
            if (accountInfos != null && !accountInfos.isEmpty()) {

                userInfo.loginType =
                        accountInfos.get(0).getLoginType();

                if (!TextUtils.isEmpty(
                        login3Info.getUserType()
                )) {

                    switch (
                            login3Info.getUserType()
                            ) {

                        // The userType codes map as follows: 1 to WECHAT, 2 to QQ, 3 to FACEBOOK,
                        // 5 to LINE, 7 to GOOGLE and 8 to GOOGLE_GAME_SERVICE. Any other non-empty
                        // code, such as 4 or 6, becomes SDK.
                        case "1":

                            userInfo.type =
                                    UserInfo
                                            .UserType
                                            .WECHAT;

                            break;

                        case "2":

                            userInfo.type =
                                    UserInfo
                                            .UserType
                                            .QQ;

                            break;

                        case "3":

                            userInfo.type =
                                    UserInfo
                                            .UserType
                                            .FACEBOOK;

                            break;

                        case "5":

                            userInfo.type =
                                    UserInfo
                                            .UserType
                                            .LINE;

                            break;

                        case "7":

                            userInfo.type =
                                    UserInfo
                                            .UserType
                                            .GOOGLE;

                            break;

                        case "8":

                            userInfo.type =
                                    UserInfo
                                            .UserType
                                            .GOOGLE_GAME_SERVICE;

                            break;

                        default:

                            userInfo.type =
                                    UserInfo
                                            .UserType
                                            .SDK;

                            break;
                    }
                }
            }

            // The visitor flag overrides the mapping above, so type becomes TOURIST. The device id
            // replaces userId only when the open id was empty.
            if (login3Info.isVisitorFlag()) {

                if (TextUtils.isEmpty(
                        userInfo.userId
                )) {

                    userInfo.userId =
                            login3Info.getDeviceId();
                }

                userInfo.type =
                        UserInfo
                                .UserType
                                .TOURIST;
            }
        }

        return userInfo;
    }

    /**
     * 检查并执行登录升级
     */
    public void upgradeIfNeeded() {
        // While this flag is set nothing is migrated, and the same flag makes getSyncInfo cache an
        // empty map.
        boolean atomicLoginSuccess = SharedPreferencesUtil.getInstance().getBoolean("account_login3_success", false);
        if (atomicLoginSuccess) {
            log("");
            return;
        }

        // A legacy token in LoginStore ends the check here without starting any migration.
        if (!TextUtils.isEmpty(LoginStore.getInstance().getLegacyToken())) {
            log("首次升级,旧版本2.0");
            return;
        }

        // Existing sync info is only logged. The stored older UserInfo is read and replayed only
        // when there is no sync info.
        if (hasSyncInfo()) {
            log("首次升级,旧版本1.5");
        } else {
            if (migrateLegacyLogin()) {
                log("首次升级,旧版本1.0");
            }
        }
    }
}
