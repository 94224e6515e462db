/*
 * Accepted values of the appType setting; C_GAME_APP is the default in UserApp.getAppType.
 */
package com.common.common;

/**
 * 应用类型，由清单 meta-data "appType" 给出。
 */
public class AppType {
    public static final String C_GAME_APP = "C_GAME_APP";
    public static final String U3D_GAME_APP = "U3D_GAME_APP";
    public static final String SDK = "SDK";
}
