package com.weltaria.common.managers;

import android.app.Activity;

/**
 * 动态链接：打开应用的链接的归因，以及分享链接
 */
public interface FirebaseDynamicLinksManager {

    /** 检查 activity 是否由动态链接打开，并记录归因 */
    void checkLoadedByDynamicLinks(Activity activity);

    /** 按 JSON（title、content、urlparam）生成短链接并用系统分享 */
    void shareDynamicLinks(Activity activity, String shareJson);

    /** 打开应用的链接，没有时为 null */
    String getCurDynamicLinks();
}
