/*
 * Plain public-field holder for the user handed to the game; type uses its own UserType enum,
 * separate from LoginFormat.
 */
package com.common.common.login;

/**
 * 交给游戏的用户信息（旧版 1.0 也以它的 JSON 保存）
 */
public class UserInfo {

    public enum UserType {
        TOURIST, WECHAT, QQ, FACEBOOK, LINE, APP, GOOGLE, GOOGLE_GAME_SERVICE, SDK
    }

    public String userId;
    public String openId;
    public String unionId;
    public String userName;
    public String nickName;
    public String icon;
    public String authCredential;
    public String loginType;
    public UserType type;
}
