/*
 * One shared instance returning the language of the first configured locale, such as "en".
 */
package com.common.common.utils;

import android.content.Context;

/**
 * 系统语言。
 */
public class LocaleUtils {

    private static final LocaleUtils instance = new LocaleUtils();

    public static LocaleUtils getInstance() {
        return instance;
    }

    public String getLanguage(Context context) {
        return context.getResources().getConfiguration().getLocales().get(0).getLanguage();
    }
}
